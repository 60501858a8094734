/*
 * Checks every listed permission against the activity, then either runs the task at once or
 * requests only the ones still denied, so a partial grant still prompts for the rest.
 */
package Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Runs a task once its permissions are granted, or asks for the missing ones with requestCode; the
 * activity's onRequestPermissionsResult takes the answer.
 */
public class Permission {
    private final String[] permissions;
    private final Runnable task;
    private final int requestCode;

    public Permission(String[] permissions, Runnable task, int requestCode) {
        this.permissions = permissions;
        this.task = task;
        this.requestCode = requestCode;
    }

    public void check(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // With an empty permissions array nothing is missing, so the task runs straight away.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            task.run();
        } else {
            // The task does not run on this path; toArray sizes the array to the missing count, so
            // 1 of 2 granted gives a one-element request.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public void notgrantedPermission(Activity activity) {
        Toast.makeText(activity, "This feature needs the storage permission.", Toast.LENGTH_LONG).show();
    }
}
