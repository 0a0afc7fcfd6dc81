package com.bellevex.advertisement;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellevex.commonlibrary.manager.JpushManager;
import com.bellevex.commonlibrary.manager.SmSManager;
import com.bellevex.dafy.splash.upgrade.UpgradeVersionController;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.io.File;

/**
 * The screen after the splash and the guide: shows the downloaded splash image for a moment,
 * then opens the root page (rootWindow) in its place, or the page of a pending deep link or
 * notification. A tap on the image opens the root page and, once that open has taken this form's
 * place, the image's link (strLinkUrl) above it.
 */
public class AdvertisementForm extends ZiRuForm {

    private static final long SHOW_MILLIS = 2000;
    private final Handler handler = new Handler();
    private String pendingLink;
    private final Runnable openRoot = new Runnable() {
        @Override
        public void run() {
            // A deep link of a cold start, or a notification opened while the app was closed,
            // opens its own page in place of the root page.
            String scheme = getClientEngine().getSharedData("dafyScheme");
            String notification = getClientEngine().loadData("notification");
            // A link that opens nothing goes on as a start without one.
            if ((TextUtils.isEmpty(scheme) || SmSManager.handADShemeEvent(AdvertisementForm.this, scheme))
                    && (TextUtils.isEmpty(notification) || JpushManager.handADJpushEvent(AdvertisementForm.this, notification))) {
                getClientEngine().openForm(AdvertisementForm.this, ZiRuConstants.rootWindow, "", 2, "", 0);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        File picture = new File(UpgradeVersionController.image_download_dest_path);
        if (picture.isFile()) {
            image.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String link = getClientEngine().loadData("strLinkUrl");
                    if (!TextUtils.isEmpty(link)) {
                        handler.removeCallbacks(openRoot);
                        pendingLink = link;
                        openRoot.run();
                    }
                }
            });
        }
        return image;
    }

    @Override
    public void onFormLoaded() {
        super.onFormLoaded();
        handler.postDelayed(openRoot, new File(UpgradeVersionController.image_download_dest_path).isFile() ? SHOW_MILLIS : 0);
    }

    @Override
    public void onFormUnloaded() {
        super.onFormUnloaded();
        // The root page's open has finished and taken this form's place: the link goes above it.
        if (pendingLink != null) {
            getClientEngine().openForm(null, pendingLink, "", 0, "", 1);
        }
    }
}
