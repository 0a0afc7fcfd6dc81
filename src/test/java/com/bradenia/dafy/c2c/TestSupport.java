package com.bradenia.dafy.c2c;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import c2cstub.StubServer;

import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server for a test and runs the main looper until a condition holds. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A server on a free port; settings come as key, value pairs. */
    public static StubServer startServer(String... settings) throws Exception {
        Properties p = new Properties();
        p.setProperty("port", "0");
        for (int i = 0; i + 1 < settings.length; i += 2) {
            p.setProperty(settings[i], settings[i + 1]);
        }
        return new StubServer(p);
    }

    private static final Map<WebView, String> FINISHED = new WeakHashMap<>();

    /**
     * Plays the part of the WebView's renderer, which Robolectric doesn't have: each WebView
     * under root whose last loaded URL has not been reported yet is told it finished loading.
     */
    public static void finishPageLoads(View root) {
        if (root instanceof WebView) {
            WebView web = (WebView) root;
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(FINISHED.get(web))
                    && shadowOf(web).getWebViewClient() != null) {
                FINISHED.put(web, url);
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
