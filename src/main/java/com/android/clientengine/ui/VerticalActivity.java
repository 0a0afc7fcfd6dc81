/*
 * Shows the web page whose address arrives in the "url" intent extra, inside a JavaScript-enabled
 * WebView under a title bar with a back button. loadPage first checks that a mobile or Wi-Fi
 * connection exists; without one it shows a non-cancelable dialog whose retry button calls
 * loadPage again and whose other button closes the screen. MyWebViewClient keeps every link inside
 * the WebView and shows the loading dialog from page start to page finish. onDestroy detaches and
 * destroys the WebView.
 */
package com.android.clientengine.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellevex.commonlibrary.CommonManager;
import com.evtalio.ziru.clientengine.ZiRuBaseActivity;
import com.evtalio.ziru.utils.AndroidUtils;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.dafy.splash.view.LoadingDialog;
import com.bellevex.commonlibrary.view.MyDialog;
import com.shanfq.dafymobile.R;

public class VerticalActivity extends ZiRuBaseActivity {

	private WebView webView;
	private MyDialog errorDialog;
	private LoadingDialog loadingDialog;
	private LinearLayout rootLayout;
	private String tag = "VerticalActivity";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z2_activity_vertical_screen);

		TextView top_title = (TextView) findViewById(R.id.top_title_text);
		top_title.setText("\u5728\u7ebf\u5ba2\u670d");
		findViewById(R.id.top_goback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Held so onDestroy can detach the WebView from its parent before destroying it.
		rootLayout = (LinearLayout) findViewById(R.id.ll);
		webView = (WebView) findViewById(R.id.df_vertical_screen_webView);
		webView.getSettings().setJavaScriptEnabled(true); // 设置js为开启
		webView.setWebViewClient(new MyWebViewClient());
		webView.setHorizontalScrollBarEnabled(false);

		loadingDialog = new LoadingDialog(this, "\u6b63\u5728\u52a0\u8f7d\u4e2d...", com.bellevex.dafy.splash.R.style.loadingDialog);

		loadPage();
	}

	/**
	 * Any earlier error dialog is dismissed first, so a retry never stacks dialogs.
	 */
	private void loadPage() {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		if (AndroidUtils.isNetworkUnavailable(this)) {
			showErrorDialog("\u65e0\u6cd5\u94fe\u63a5\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
		} else {
			String url = getIntent().getStringExtra("url");
			if (url != null) {
				try {
					// A failing loadUrl is logged and reported through the engine's info message
					// instead of ending the screen.
					webView.loadUrl(url);
				} catch (Exception e) {
					Logger.e(tag, e.getMessage());
					CommonManager.clientEngine2.info("\u52a0\u8f7d\u7a97\u53e3html\u5730\u5740\u5931\u8d25");
				}
			} else {
				// A missing extra only shows a toast; the screen stays open without loading
				// anything.
				Toast.makeText(this, "\u52a0\u8f7d\u5730\u5740\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			}
			Logger.d(tag, "SERVER_URL = " + url);

		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Fires for every page start, including links loaded through shouldOverrideUrlLoading;
			// the dialog is dismissed again in onPageFinished.
			loadingDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}

	private void showErrorDialog(String message) {
		if (errorDialog != null) {
			errorDialog.dismiss();
		}
		errorDialog = new MyDialog(VerticalActivity.this);
		// Not cancelable, so back cannot dismiss it; the user must pick retry or cancel.
		errorDialog.setCancelable(false);
		errorDialog.setTitle("\u63d0\u793a").setMessage(message).setNegativeButton("\u53d6\u6d88",
				new MyDialog.OnClickDialogListener() {

					@Override
					public void onClick(MyDialog dialog) {
						dialog.dismiss();
						VerticalActivity.this.finish();
					}
				}).setPositiveButton("\u91cd\u8bd5", new MyDialog.OnClickDialogListener() {

			@Override
			public void onClick(MyDialog dialog) {
				dialog.dismiss();
				loadPage();
			}
		});
		errorDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is removed from the layout before destroy, so the destroyed view is no
		// longer in the hierarchy.
		rootLayout.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
	}

}
