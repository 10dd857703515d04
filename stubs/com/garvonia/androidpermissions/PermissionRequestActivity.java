// Stand-in for the android-permissions library's request activity (not served by any registry;
// declared in the manifest): asks for the permissions named in its intent, sends the answer as
// the BroadcastService broadcast (granted and denied sets) and finishes. A name the answer does not grant,
// as when the request is cancelled and the answer is empty, counts as denied.
package com.garvonia.androidpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garvonia.androidpermissions.services.BroadcastService;

import java.util.HashSet;
import java.util.Set;

public class PermissionRequestActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "com.garvonia.androidpermissions.PERMISSIONS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Set<String> granted = new HashSet<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        Set<String> denied = new HashSet<String>();
        for (String permission : getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)) {
            if (!granted.contains(permission)) {
                denied.add(permission);
            }
        }
        new BroadcastService(this).broadcastPermissionRequestResult(granted, denied);
        finish();
    }
}
