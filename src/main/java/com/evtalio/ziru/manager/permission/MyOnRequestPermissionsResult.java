/*
 * Callback for a permission request's outcome, registered in PermissionListenerManager under its
 * request code.
 */
package com.evtalio.ziru.manager.permission;

import android.support.annotation.NonNull;

public interface MyOnRequestPermissionsResult {

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults);


}
