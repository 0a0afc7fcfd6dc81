/*
 * Switches a shared OkHttpClient between 10-second and 30-second timeouts, depending on whether
 * the API URL contains "upgrade". It does this by writing the client's private connectTimeout,
 * readTimeout and writeTimeout fields through reflection, so every later call made with that same
 * client object uses the new values. A switch happens only from the exact opposite value: an
 * "upgrade" URL moves 30000 ms to 10000 ms, and any other URL moves 10000 ms to 30000 ms. A client
 * at any third value is left alone.
 */
package com.evtalio.ziru.network.client.okhttpclient;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

public class TimeoutSwitcher {
    public static void toggleTimeouts(OkHttpClient client, String apiUrl) {
        try {
            if (apiUrl.contains("upgrade") && client.connectTimeoutMillis() == 30 * 1000) {
                // 切换到 10秒
                Field connectTimeoutField = client.getClass().getDeclaredField("connectTimeout");
                connectTimeoutField.setAccessible(true);
                connectTimeoutField.setInt(client, 10 * 1000);

                Field readTimeoutField = client.getClass().getDeclaredField("readTimeout");
                readTimeoutField.setAccessible(true);
                readTimeoutField.setInt(client, 10 * 1000);

                Field writeTimeoutField = client.getClass().getDeclaredField("writeTimeout");
                writeTimeoutField.setAccessible(true);
                writeTimeoutField.setInt(client, 10 * 1000);
            } else if (!apiUrl.contains("upgrade") && client.connectTimeoutMillis() == 10 * 1000) {
                // 切换到 30秒
                Field connectTimeoutField = client.getClass().getDeclaredField("connectTimeout");
                connectTimeoutField.setAccessible(true);
                connectTimeoutField.setInt(client, 30 * 1000);

                Field readTimeoutField = client.getClass().getDeclaredField("readTimeout");
                readTimeoutField.setAccessible(true);
                readTimeoutField.setInt(client, 30 * 1000);

                Field writeTimeoutField = client.getClass().getDeclaredField("writeTimeout");
                writeTimeoutField.setAccessible(true);
                writeTimeoutField.setInt(client, 30 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
