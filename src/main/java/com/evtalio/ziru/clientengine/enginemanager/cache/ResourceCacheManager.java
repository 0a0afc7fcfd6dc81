/*
 * Stores downloaded URLs as files in a ziru_res folder under the app cache dir, each file named by
 * the MD5 hex of its URL. Callers check hasCache, read with getCacheStream and call loadToCache on
 * a miss. The download runs on OkHttp's threads. It writes a .part file first and then renames it,
 * so the cache name never shows a half-written file.
 */
package com.evtalio.ziru.clientengine.enginemanager.cache;

import android.content.Context;

import com.evtalio.ziru.utils.encrypt.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Files cache of the http images that pages load: a miss is fetched in the background, so the
 * next load of the same URL is served from the cache.
 */
public class ResourceCacheManager {

    private static ResourceCacheManager instance;
    private final File dir;
    private final OkHttpClient client = new OkHttpClient();

    private ResourceCacheManager(Context context) {
        // The folder is created once, on the first getInstance; a folder that already exists is
        // left as it is.
        dir = new File(context.getCacheDir(), "ziru_res");
        dir.mkdirs();
    }

    public static synchronized ResourceCacheManager getInstance(Context context) {
        if (instance == null) {
            // Takes the application context so the single instance holds no activity.
            instance = new ResourceCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    private File fileOf(String url) {
        // The same URL always maps to the same file. The name is a fixed 32-character hex string,
        // free of the slashes and colons a URL contains.
        return new File(dir, Md5Utils.encode(url));
    }

    public boolean hasCache(String url) {
        // True only for an existing regular file. A download still in progress has the .part name
        // and does not count.
        return fileOf(url).isFile();
    }

    public InputStream getCacheStream(String url) {
        try {
            return new FileInputStream(fileOf(url));
        } catch (FileNotFoundException e) {
            // With no cache file the result is null, so callers must check for null.
            return null;
        }
    }

    public void loadToCache(final String url) {
        // Returns at once, so the current load is not served from the cache; only later loads are.
        // Each call for the same URL starts its own download.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx answer writes nothing, so the URL stays a miss and a later load
                // fetches it again. Closing the response frees its connection.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Writes to the cache name with .part appended, for example <md5>.part, so readers
                // never find a partial file under the cache name.
                File part = new File(dir, fileOf(url).getName() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                part.renameTo(fileOf(url));
            }
        });
    }
}
