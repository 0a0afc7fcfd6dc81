/*
 * Stand-in for the GalleryFinal fork the app was built with (not served by any registry). It
 * holds the configuration, the request code and the callback of the current photo request; the
 * app's own forms (ZRCameraForm, ZRPhotoSelectForm, ZRPhotoCropForm) do the work and answer
 * through getCallback(). The open calls accept a request when a configuration is set.
 */
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);

        void onHandlerCancle(int requestCode, String errorMsg);
    }

    private static CoreConfig coreConfig;
    private static FunctionConfig functionConfig;
    private static OnHanlderResultCallback callback;
    private static int requestCode;

    public static void init(CoreConfig config) {
        coreConfig = config;
        functionConfig = config.getFunctionConfig();
    }

    private static boolean open(int code, FunctionConfig config, OnHanlderResultCallback resultCallback) {
        if (coreConfig == null || resultCallback == null) {
            return false;
        }
        if (config != null) {
            functionConfig = config;
        }
        requestCode = code;
        callback = resultCallback;
        return true;
    }

    public static boolean openCamera(int code, OnHanlderResultCallback resultCallback) {
        return open(code, null, resultCallback);
    }

    public static boolean openGalleryViewSingle(int code, FunctionConfig config, OnHanlderResultCallback resultCallback) {
        return open(code, config, resultCallback);
    }

    public static boolean openGalleryViewMuti(int code, FunctionConfig config, OnHanlderResultCallback resultCallback) {
        return open(code, config, resultCallback);
    }

    public static boolean openViewEdit(int code, OnHanlderResultCallback resultCallback) {
        return open(code, null, resultCallback);
    }

    public static OnHanlderResultCallback getCallback() {
        return callback;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    public static FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public static CoreConfig getCoreConfig() {
        return coreConfig;
    }
}
