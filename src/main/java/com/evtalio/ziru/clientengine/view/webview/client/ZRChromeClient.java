package com.evtalio.ziru.clientengine.view.webview.client;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the engine's WebViews: the platform's default handling.
 */
public class ZRChromeClient extends WebChromeClient {
}
