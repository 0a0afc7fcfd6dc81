/*
 * Shows a dialog anchored to the bottom of the screen, with an optional title and three buttons
 * for camera, photo album and cancel. Each press is reported to a listener supplied by the caller,
 * together with one of three click-type constants. The constructor applies the style and layout
 * first, then sizes the window, then looks up and wires the buttons.
 */
package com.android.ziru;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.finalteam.galleryfinal.R;

public class MenuDialog extends Dialog {

    /**
     * Values handed to MenuClickListener.onclick. For example, the album button sends CLICK_PHOTO
     * (1) and the cancel button sends CLICK_CANCEL (2).
     */
    public final static int CLICK_CAMERA =0;
    public final static int CLICK_PHOTO  =1;
    public final static int CLICK_CANCEL =2;
    /**
     * Called without a null check on every press, so a null listener makes any button throw.
     */
    MenuClickListener listener;
    private String strTitle;
    Button bottomOpenPhotos;
    Button bottomOpenCamera;
    Button bottomHideMenu;

    public MenuDialog(@NonNull Context context,String strTitle,MenuClickListener listener){
        super(context, R.style.bottom_dialog);//使用dialog style
        // This must come before initView, because the findViewById lookups there find nothing
        // until the layout is set.
        setContentView(R.layout.bottom_dialog_layout);
        this.listener = listener;
        this.strTitle = strTitle;
        initStyle();
        initView();
    }

    /**
     * Receives the dialog and the click type, so one callback can handle all three buttons and
     * close the dialog itself.
     */
    public interface MenuClickListener{
        void onclick(Dialog dialog,int clickType);
    }

    private void initStyle(){
        //控制它显示的位置
        Window window = getWindow();
        // Bottom gravity together with full width and wrapped height makes the menu sit as a sheet
        // along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed attributes only take effect once they are written back to the window.
        window.setAttributes(lp);
    }

    private void initView() {
        // 设置标题
        if (!TextUtils.isEmpty(strTitle)) {
            Button bottom_title = (Button) findViewById(R.id.myself_personalInfo_title);
            bottom_title.setText(strTitle);
        }
        bottomOpenPhotos = (Button) findViewById(R.id.myself_personalInfo_openPhtots);
        bottomOpenCamera = (Button) findViewById(R.id.myself_personalInfo_openCamera);
        bottomHideMenu = (Button) findViewById(R.id.myself_personalInfo_hideMenu);
        bottomOpenPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No button dismisses the dialog itself, so the listener gets the dialog to do so.
                listener.onclick(MenuDialog.this,CLICK_PHOTO);
            }
        });
        bottomOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onclick(MenuDialog.this,CLICK_CAMERA);
            }
        });
        bottomHideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onclick(MenuDialog.this,CLICK_CANCEL);
            }
        });
    }
}
