/*
 * Dialog callbacks for confirm (with a result name), cancel and back.
 */
package com.evtalio.gesture;

import android.app.Dialog;

public interface OnClickButtonListener {
	public void onConfirmDialog(String resultName, Dialog dlg);

	public void onCancelDialog(Dialog dlg);

	public void onBack(Dialog dlg);
}
