package com.android.ziru.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.cameraview.camera.CameraPictrueView;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

/**
 * The camera screen of a photo request: hosts CameraPictrueView, which sets itself up when the
 * form's opening animation ends and answers through GalleryFinal's callback.
 */
public class ZRCameraForm extends ZiRuForm {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new CameraPictrueView(getZRActivity());
    }
}
