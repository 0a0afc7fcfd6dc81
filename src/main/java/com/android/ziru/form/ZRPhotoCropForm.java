/*
 * Builds the crop preview from the form data and turns the confirm tap into a GalleryFinal answer.
 * onCreateView parses the photo list, then cuts and scales the first photo using the crop sizes
 * from GalleryFinal's FunctionConfig. It keeps the result in cropped, together with the source
 * path. save is reached only through the confirm button; it writes cropped beside the source and
 * reports success or failure to GalleryFinal's callback.
 */
package com.android.ziru.form;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The crop screen of a photo request: its data is the photo list (JSON) followed by the edit
 * flag. It shows the first photo cut to the centre in the asked proportions and scaled to the
 * asked crop size, and the confirm button saves that and answers through GalleryFinal's callback.
 */
public class ZRPhotoCropForm extends ZiRuForm {

    /**
     * Both fields are set in onCreateView before the confirm button exists, so save finds them
     * filled.
     */
    private Bitmap cropped;
    private String source;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String data = getData();
        // The JSON array runs up to the last ']' and the edit flag follows it, so the substring
        // keeps that bracket: for "[{...}]true" it keeps "[{...}]".
        List<PhotoInfo> photos = JSON.parseArray(data.substring(0, data.lastIndexOf(']') + 1), PhotoInfo.class);
        source = photos.get(0).getPhotoPath();
        FunctionConfig config = GalleryFinal.getFunctionConfig();
        Bitmap original = BitmapFactory.decodeFile(source);
        // The largest centred cut in the asked proportions.
        float scale = Math.min(original.getWidth() / (float) config.getCropWidth(), original.getHeight() / (float) config.getCropHeight());
        // Example: a 4000x3000 photo with a 1000x1000 crop gives scale min(4, 3) = 3, a 3000x3000
        // cut at x = 500, y = 0, then a scale down to 1000x1000; Math.max keeps each side at least
        // one pixel, which createBitmap needs.
        int width = Math.max(1, (int) (config.getCropWidth() * scale));
        int height = Math.max(1, (int) (config.getCropHeight() * scale));
        Bitmap cut = Bitmap.createBitmap(original, (original.getWidth() - width) / 2, (original.getHeight() - height) / 2, width, height);
        cropped = Bitmap.createScaledBitmap(cut, config.getCropWidth(), config.getCropHeight(), true);

        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(0xFF000000);
        ImageView preview = new ImageView(inflater.getContext());
        preview.setImageBitmap(cropped);
        layout.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button confirm = new Button(inflater.getContext());
        confirm.setText("完成");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(confirm, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return layout;
    }

    private void save() {
        // The JPEG goes into the source photo's folder, named with the current time in
        // milliseconds; on a write error the callback gets the failure message and no success
        // follows.
        File out = new File(new File(source).getParentFile(), "CROP" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            GalleryFinal.getCallback().onHanlderFailure(GalleryFinal.getRequestCode(), "保存图片失败");
            return;
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(out.getPath());
        List<PhotoInfo> result = new ArrayList<>();
        result.add(photo);
        GalleryFinal.getCallback().onHanlderSuccess(GalleryFinal.getRequestCode(), result);
    }
}
