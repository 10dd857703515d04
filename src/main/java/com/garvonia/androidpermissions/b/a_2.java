package com.garvonia.androidpermissions.b;

import android.content.Context;
import android.content.Intent;
import android.support.v4.b.k;

import java.util.Set;

public class a_2 {
    private final Context a;

    public a_2(Context context) {
        this.a = context;
    }

    /**
     * Sends the granted and denied sets as string arrays under fixed extra keys. An empty set
     * gives an empty array, and a null set throws before anything is sent.
     */
    public void a(Set<String> permissionsGranted, Set<String> permissionsDenied) {
        Intent intent = new Intent("com.garvonia.androidpermissions.PERMISSIONS_REQUEST");
        intent.putExtra("com.garvonia.androidpermissions.PERMISSIONS_GRANTED",
                permissionsGranted.toArray(new String[permissionsGranted.size()]));
        intent.putExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED",
                permissionsDenied.toArray(new String[permissionsDenied.size()]));
        k.a(this.a).a(intent);
    }
}
