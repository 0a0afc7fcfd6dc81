/*
 * Keeps one shared registry, created on first use, of one-shot permission-result listeners keyed
 * by request code. The same pattern is used as for activity results. addPermission registers a
 * listener, and a later code replaces an earlier one. callbackResult calls the matching listener
 * once, removes it and returns whether any listener matched.
 */
package com.evtalio.ziru.manager.permission;

import java.util.HashMap;
import java.util.Map;

public class PermissionListenerManager {
    private static PermissionListenerManager permissionListenerManager = null;
    public HashMap<Integer,MyOnRequestPermissionsResult> permissionMap=new HashMap<>();
    public static PermissionListenerManager getInstance(){
        if(permissionListenerManager==null){
            permissionListenerManager=new PermissionListenerManager();
        }
        return permissionListenerManager;
    }
    public void addPermission(int requestCode, MyOnRequestPermissionsResult permission){
        permissionMap.put(requestCode, permission);
    }

    /**
     * Returns false when nothing is registered for requestCode.
     */
    public boolean callbackResult(int requestCode, String[] permissions, int[] grantResults){
        boolean isBack=false;
        for (Map.Entry<Integer, MyOnRequestPermissionsResult>  permission: permissionMap.entrySet()
                ) {
            int key=permission.getKey();
            if(key==requestCode){
                MyOnRequestPermissionsResult listener=permission.getValue();
                listener.onRequestPermissionsResult(requestCode,permissions,grantResults);
                // The removal happens inside the entry-set loop; the break that follows stops the
                // iteration before a ConcurrentModificationException can be thrown.
                deletePermission(key, listener);
                isBack= true;
                break;
            }
        }
        return isBack;
    }
    public void deletePermission(int requestCode, MyOnRequestPermissionsResult permission){
        permissionMap.remove(requestCode);
    }
}
