/*
 * Stores string pairs in a private SharedPreferences file, passing both key and value through one
 * Encryptor. It reads them back by encrypting the requested key and decrypting the stored value.
 * All three methods are synchronized and share one Editor, and each write commits synchronously.
 */
package com.evtalio.ziru.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtalio.ziru.utils.encrypt.Encryptor;

public class EncryptedPreferences {
    public final String prefsName = "dafy_data";
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Encryptor cipher;

    public EncryptedPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
        cipher = new Encryptor("YOUR_ENCRYPTION_KEY", "YOUR_ENCRYPTION_KEY");
    }

    public synchronized void remove (String key) {
        // Empty or null keys skip encryption and are used as they are.
        if (!TextUtils.isEmpty(key)) {
            key = cipher.encrypt(key);
        }
        editor.remove(key).commit();
    }

    public synchronized boolean put (String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            key = cipher.encrypt(key);
        }
        if (!TextUtils.isEmpty(value)) {
            value = cipher.encrypt(value);
        }
        // commit writes synchronously and returns whether the write succeeded; an empty value is
        // stored unencrypted.
        return editor.putString(key, value).commit();
    }

    public synchronized String get (String key, String defaultValue) {
        String result = null;
        // A stored entry is found only if encrypting this key yields the same string that put
        // produced.
        if (!TextUtils.isEmpty(key)) {
            key = cipher.encrypt(key);
        }
        result =  prefs.getString(key, defaultValue);
        // When the key is absent, a non-empty defaultValue is also passed through decrypt.
        if (!TextUtils.isEmpty(result)) {
            result = cipher.decrypt(result);
        }
        return result;
    }
}
