/*
 * Runs a system image pick and answers the pending GalleryFinal request with a copy of the chosen
 * image. onFormLoaded registers this form with ActivityForResultManager under PICK and then starts
 * the pick. The result comes back through onActivityResult, which cancels, fails or succeeds
 * through GalleryFinal's callback. The view itself is only a black background.
 */
package com.android.ziru.form;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.manager.activityforresult.ActivityForResultManager;
import com.evtalio.ziru.manager.activityforresult.OnActivityForResult;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The album screen of a photo request: lets the user pick one image from the device's gallery,
 * copies it into the photo folder and answers through GalleryFinal's callback.
 */
public class ZRPhotoSelectForm extends ZiRuForm implements OnActivityForResult {

    /**
     * Request code that ties the pick's result to this form; results with other codes go on to the
     * superclass.
     */
    private static final int PICK = 2002;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFF000000);
        return view;
    }

    @Override
    public void onFormLoaded() {
        super.onFormLoaded();
        // The listener is added before the pick starts, so the result for PICK can be routed back
        // here.
        ActivityForResultManager.getInstance().addListener(PICK, this);
        getZRActivity().startActivityForResult(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Uri uri = data == null ? null : data.getData();
        // A back press or a result without a URI counts as a cancel, with an empty message.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            GalleryFinal.getCallback().onHandlerCancle(GalleryFinal.getRequestCode(), "");
            return;
        }
        File folder = GalleryFinal.getCoreConfig().getTakePhotoFolder();
        folder.mkdirs();
        File copy = new File(folder, "IMG" + System.currentTimeMillis() + ".jpg");
        // The content URI is copied in 8 KB chunks into the take-photo folder as IMG plus the
        // current milliseconds, so the answer carries a plain file path; any read or write error
        // gives the failure callback instead.
        try (InputStream in = getZRActivity().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            GalleryFinal.getCallback().onHanlderFailure(GalleryFinal.getRequestCode(), "读取图片失败");
            return;
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoId(Utils.getRandom(10000, 99999));
        photo.setPhotoPath(copy.getPath());
        List<PhotoInfo> result = new ArrayList<>();
        result.add(photo);
        GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), result);
    }
}
