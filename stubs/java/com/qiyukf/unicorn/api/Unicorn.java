/*
 * Stand-in for the QiYu customer-service SDK (a hosted chat service): opens its service screen,
 * an activity of this stand-in that shows the title and where the consultation comes from.
 */
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class Unicorn {

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        context.startActivity(new Intent(context, ServiceActivity.class)
                .putExtra("title", title).putExtra("source", source.title));
    }

    public static class ServiceActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText(getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("source"));
            setContentView(text);
        }
    }
}
