package com.evtalio.ziru.network;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtalio.ziru.clientengine.view.ZiRuForm;

/**
 * Shown in place of every form when the server answers that it is in maintenance (HTTP 555).
 */
public class ServiceMaintenaceForm extends ZiRuForm {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setTextColor(0xFF333333);
        text.setTextSize(18);
        text.setText(getTitle() + "\n请稍后再试");
        return text;
    }
}
