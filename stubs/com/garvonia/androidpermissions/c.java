// Stand-in for the android-permissions library's manager (not served by any registry):
// c.a(context).a(permissions, callback) calls a() at once when every permission is already
// granted; otherwise PermissionRequestActivity asks for them, and its answer (the b.a_2
// broadcast, received through k) gives a() when none was denied, else b().
package com.garvonia.androidpermissions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.b.k;

import java.util.Set;

public class c {

    /** a() when every permission is granted, b() when any is denied. */
    public interface a_2 {
        void a();

        void b();
    }

    private final Context context;

    private c(Context context) {
        this.context = context;
    }

    public static c a(Context context) {
        return new c(context);
    }

    public void a(Set<String> permissions, final a_2 callback) {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.a();
            return;
        }
        final k broadcasts = k.a(context);
        broadcasts.a(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.a(this);
                String[] denied = intent.getStringArrayExtra("com.garvonia.androidpermissions.PERMISSIONS_DENIED");
                if (denied.length == 0) {
                    callback.a();
                } else {
                    callback.b();
                }
            }
        }, new IntentFilter("com.garvonia.androidpermissions.PERMISSIONS_REQUEST"));
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[permissions.size()]));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
