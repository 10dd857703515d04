/*
 * Packs a permission request's granted and denied names into one intent and sends it through the
 * local broadcast manager, so only receivers registered with that manager in this process get it.
 */
package com.garvonia.androidpermissions.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Set;

public class BroadcastService {
    private final Context context;

    public BroadcastService(Context context) {
        this.context = context;
    }

    /**
     * Sends the granted and denied sets as string arrays under fixed extra keys. An empty set
     * gives an empty array, and a null set throws before anything is sent.
     */
    public void broadcastPermissionRequestResult(Set<String> permissionsGranted, Set<String> permissionsDenied) {
        // Receivers must register for this exact action to be handed the result.
        Intent intent = new Intent("com.garvonia.androidpermissions.PERMISSIONS_REQUEST");
        intent.putExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED",
                permissionsGranted.toArray(new String[permissionsGranted.size()]));
        intent.putExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED",
                permissionsDenied.toArray(new String[permissionsDenied.size()]));
        // Delivery is asynchronous: sendBroadcast returns before any receiver runs.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }
}
