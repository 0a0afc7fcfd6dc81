/*
 * Stand-in for the LinkFace OCR SDK's scan screen (a camera device): the fields the camera would
 * read (named by the "fields" extra) are typed in; "识别" hands the listener the card ("kind" bank
 * or id) with a JPEG of a plain frame as its picture.
 */
package com.linkface.ocr.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.idcard.IDCard;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardScanActivity extends Activity {

    public interface Listener {
        void onCardScanned(Card card, byte[] picture, Activity scan);
    }

    public static Listener listener;
    private final Map<String, EditText> inputs = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String name : getIntent().getStringArrayExtra("fields")) {
            EditText input = new EditText(this);
            input.setHint(name);
            inputs.put(name, input);
            layout.addView(input);
        }
        Button scan = new Button(this);
        scan.setText("识别");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanned();
            }
        });
        layout.addView(scan);
        setContentView(layout);
    }

    public EditText input(String name) {
        return inputs.get(name);
    }

    private void scanned() {
        Map<String, String> read = new LinkedHashMap<>();
        for (Map.Entry<String, EditText> e : inputs.entrySet()) {
            read.put(e.getKey(), e.getValue().getText().toString());
        }
        Card card = "bank".equals(getIntent().getStringExtra("kind")) ? new BankCard(read) : new IDCard(read);
        listener.onCardScanned(card, frame(this), this);
    }

    /** A JPEG of a plain frame, as the camera stand-in's picture. */
    public static byte[] frame(Activity activity) {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF607D8B);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
