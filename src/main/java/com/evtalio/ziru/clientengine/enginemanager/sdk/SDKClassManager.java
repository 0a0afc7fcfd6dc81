/*
 * Runs plugin code by reflection on behalf of a form. Both methods map classUrl to a file path
 * through the form URL manager and ask the plugin manager to load it. They then load the class
 * named by the path's last segment, create it with a no-argument constructor and invoke the named
 * method. startSDK passes a callback and reports asynchronously, while startSynSDK returns a
 * string. Each saves pluginManager's currentPluginPath and pluginEnabled before loading and puts
 * those values back once the call is finished or fails.
 */
package com.evtalio.ziru.clientengine.enginemanager.sdk;

import android.content.Context;
import android.widget.Toast;

import com.evtalio.ziru.clientengine.enginemanager.FormViewManager;
import com.evtalio.ziru.clientengine.enginemanager.PluginManager;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SDKClassManager {

    private PluginManager pluginManager;

    private FormViewManager formViewManager;

    private Context context;

    public SDKClassManager(Context context, PluginManager pluginManager, FormViewManager formViewManager) {
        this.context = context;
        this.pluginManager = pluginManager;
        this.formViewManager = formViewManager;
    }

    /**
     * Loads the plugin registered under classUrl and creates the class named by the last path segment.
     * It then reflectively calls methodName(callbackName, form, data, callback).
     */
    public void startSDK(final ZiRuForm ziRuForm, String callbackName, String classUrl, final String methodName, String data, final onSDKResult sdkResultListener) {
        // Snapshot taken before loadPlugin, restored when the plugin reports back or the call
        // throws.
        final String currentPluginPath = pluginManager.currentPluginPath;
        final boolean pluginEnabled = pluginManager.pluginEnabled;

        final String filePath = formViewManager.getFormUrlsManager().getFormUrl(classUrl);
        if (!pluginManager.loadPlugin(context, filePath)) {
            // In this case the result listener is never called.
            Toast.makeText(context, "插件未找到", Toast.LENGTH_LONG).show();
        } else {
            // Example: "plugins/pay/com.x.Pay" gives "com.x.Pay"; a path with no "/" gives
            // lastIndexOf -1, so the whole path is used.
            String className = filePath.substring(filePath.lastIndexOf("/") + 1);
            try {
                // The plugin's own class loader is preferred, and the context's loader is used
                // when it is null.
                Class sdkClass = (pluginManager.getClassLoader() != null ? pluginManager.getClassLoader() : context.getClassLoader()).loadClass(className);
                Object sdkInstance = sdkClass.newInstance();
                // getDeclaredMethod matches only a method declared on the class itself with
                // exactly these four parameter types, not an inherited one.
                Method method = sdkInstance.getClass().getDeclaredMethod(methodName, String.class, ZiRuForm.class, String.class, onSDKResult.class);
                method.invoke(sdkInstance, callbackName, ziRuForm, data, new onSDKResult() {
                    @Override
                    public void onSDKForResult(final String serviceName, int responseCode, JSONObject result) {
                        // Restoring waits for the plugin's callback, so until then the fields keep
                        // whatever loadPlugin left.
                        pluginManager.currentPluginPath = currentPluginPath;
                        pluginManager.pluginEnabled = pluginEnabled;
                        // The listener never receives null data; a missing result becomes an empty
                        // object.
                        if (result == null)
                            result = new JSONObject();
                        sdkResultListener.onSDKForResult(serviceName, responseCode, result);
                    }
                });
            } catch (Exception e) {
                // Any failure while loading, creating or invoking, including an exception thrown
                // inside the plugin method, ends here; state is restored but the listener is not
                // called.
                e.printStackTrace();
                pluginManager.currentPluginPath = currentPluginPath;
                pluginManager.pluginEnabled = pluginEnabled;
            }
        }
    }

    /**
     * Returns null when the plugin is not found, an empty string on failure or a null return, and
     * otherwise the method's String result. The method must take (ZiRuForm, String).
     */
    public String startSynSDK(ZiRuForm ziRuForm, String classUrl, String methodName, String data) {
        final String currentPluginPath = pluginManager.currentPluginPath;
        final boolean pluginEnabled = pluginManager.pluginEnabled;

        final String filePath = formViewManager.getFormUrlsManager().getFormUrl(classUrl);
        String result = null;
        if (!pluginManager.loadPlugin(context, filePath)) {
            Toast.makeText(context, "插件未找到", Toast.LENGTH_LONG).show();
        } else {
            String className = filePath.substring(filePath.lastIndexOf("/") + 1);
            try {
                Class sdkClass = (pluginManager.getClassLoader() != null ? pluginManager.getClassLoader() : context.getClassLoader()).loadClass(className);
                Object sdkInstance = sdkClass.newInstance();
                Method method = sdkInstance.getClass().getDeclaredMethod(methodName, ZiRuForm.class, String.class);
                Object returned = method.invoke(sdkInstance, ziRuForm, data);
                if(returned != null)
                    result = (String)returned;
                else
                    result = "";
                pluginManager.currentPluginPath = currentPluginPath;
                pluginManager.pluginEnabled = pluginEnabled;
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
                pluginManager.currentPluginPath = currentPluginPath;
                pluginManager.pluginEnabled = pluginEnabled;
            }
        }
        return result;
    }
}
