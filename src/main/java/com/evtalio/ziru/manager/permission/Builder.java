/*
 * Collects dialog text and an icon through chained setters, then shows an AlertDialog on the
 * stored activity. The values are read only when a show method runs, so every setter must be
 * called before it. In showDialog the positive button requests one runtime permission, and only on
 * API 23 and above. In showIntentDialog the positive button opens this app's system details
 * settings page through startActivityForResult, so the return arrives with the given request code.
 * The negative button only dismisses the dialog.
 */
package com.evtalio.ziru.manager.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class Builder {
	private Activity activity;
	private String cancel;
	private int icon;
	private String message;
	private String ok;
	private String title;
	//申请权限
	public Builder(Activity activity){
		this.activity=activity;
	}
	public String getCancel() {
		return cancel;
	}

	public int getIcon() {
		return icon;
	}

	public String getMessage() {
		return message;
	}

	public String getOk() {
		return ok;
	}

	public String getTitle() {
		return title;
	}

	public Builder setCancel(String cancel) {
		this.cancel = cancel;
		return this;
	}


	public Builder setIcon(int icon) {
		this.icon = icon;
		return  this;
		
	}

	public Builder setMessage(String message) {
		this.message = message;
		return this;
	}

	public Builder setOk(String ok) {
		this.ok = ok;
		return this;
	}

	public Builder setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Requests with request code 0, so the result reaches onRequestPermissionsResult with code 0.
	 */
	public void showDialog(final String permission){
		new AlertDialog.Builder(activity).setMessage(message).setIcon(icon).setTitle(title).
				setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Below API 23 permissions are granted at install, so confirming does
						// nothing there.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							ActivityCompat.requestPermissions(activity,new String[]{permission},0);
						}
					}
				}).setNegativeButton(cancel, null).create().show();

	}
	public void showDialog(final String permission,final int requestcode){
		new AlertDialog.Builder(activity).setMessage(message).setIcon(icon).setTitle(title).
				setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							// Uses the caller's code, so the result can be matched to a listener
							// registered under the same code.
							ActivityCompat.requestPermissions(activity,new String[]{permission},requestcode);
						}
					}
				}).setNegativeButton(cancel, null).create().show();

	}

	/**
	 * 引导用户到设置中去进行设置
	 */
	public void showIntentDialog(String name, final int requestcode) {
		new AlertDialog.Builder(activity).setMessage(message).setIcon(icon).setTitle(title).
				setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// A "package" URI naming this app, so the settings screen opens on this
						// app's own page.
						Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
						intent.setData(uri);
						activity.startActivityForResult(intent, requestcode);
						
					}
				}).setNegativeButton(cancel, null).create().show();
	}

}
