/*
 * Callback for an activity result, registered with ActivityForResultManager under its request
 * code.
 */
package com.evtalio.ziru.manager.activityforresult;

import android.content.Intent;

public interface OnActivityForResult {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
