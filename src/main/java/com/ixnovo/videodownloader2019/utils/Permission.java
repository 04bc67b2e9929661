/*
 * Wraps an action behind a set of permissions. check runs the action at once when each permission
 * is held; otherwise it asks for the whole set under requestCode. Whoever receives the permission
 * result then calls grantedPermission, which runs the action, or notgrantedPermission, which only
 * shows a toast.
 */
package com.ixnovo.videodownloader2019.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * An action that waits on permissions: it runs at once when they are held, otherwise once the
 * user grants them.
 */
public class Permission {
    private final String[] permissions;
    private final Runnable action;
    private final int requestCode;

    public Permission(String[] permissions, Runnable action, int requestCode) {
        this.permissions = permissions;
        this.action = action;
        this.requestCode = requestCode;
    }

    public void check(Activity activity) {
        for (String permission : permissions) {
            // One missing permission is enough to ask for all of them; an empty array skips the
            // loop and runs the action straight away.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        action.run();
    }

    public void grantedPermission(Activity activity) {
        action.run();
    }

    public void notgrantedPermission(Activity activity) {
        Toast.makeText(activity, "This needs the storage permission. Please allow it to go on.", Toast.LENGTH_LONG).show();
    }
}
