/*
 * Stand-in for the LinkFace liveness SDK's screen (a camera device): "开始检测" records the asked
 * actions as the detection data (JSON bytes) and hands the listener that data and a JPEG of a
 * plain frame as the face picture.
 */
package com.linkface.liveness;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.linkface.ocr.card.CardScanActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class LivenessActivity extends Activity {

    public interface Listener {
        void onDetected(byte[] data, byte[] picture, Activity scan);
    }

    public static Listener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button start = new Button(this);
        start.setText("开始检测");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] actions = getIntent().getStringArrayExtra("actions");
                byte[] data = ("{\"actions\":" + new JSONArray(java.util.Arrays.asList(actions)) + ",\"at\":"
                        + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8);
                listener.onDetected(data, CardScanActivity.frame(LivenessActivity.this), LivenessActivity.this);
            }
        });
        setContentView(start);
    }
}
