/*
 * Stand-in for the bank card recognition SDK's scan screen (a camera device): the card number is
 * entered in place of the picture the camera would read; confirming answers the card's fields,
 * with a JPEG of a plain frame as the card photo, and backing out answers nothing.
 */
package com.kernal.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

public class ScanCamera extends Activity {

    public EditText number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        number = new EditText(this);
        number.setHint("银行卡号");
        layout.addView(number);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanned();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    private void scanned() {
        String card = number.getText().toString().replace(" ", "");
        String[] info = new BankCardRecogUtils(this).getBankInfo(getIntent().getStringExtra("devCode"), card);
        File photo = new File(getCacheDir(), "bankcard_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap frame = Bitmap.createBitmap(428, 270, Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF1565C0);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            photo = null;
        }
        setResult(RESULT_OK, new Intent().putExtra("bankName", info[0]).putExtra("cradName", info[1])
                .putExtra("bankCode", info[2]).putExtra("cardType", info[3]).putExtra("cardNumber", card)
                .putExtra("photoUrl", photo == null ? "" : photo.getPath()));
        finish();
    }
}
