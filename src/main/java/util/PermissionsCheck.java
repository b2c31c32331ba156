/*
 * Requests the internet permission at runtime when a check against the given activity reports it
 * denied. checkPermissions hands off to getPermission, which sets a shared static message and
 * sends the request, and the answer comes back through onRequestPermissionsResult under the same
 * code.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionsCheck extends Activity {

    private static final int INTERNET_PERMISSION_CODE=2017;

    private static final String INTERNET_PERMISSION = Manifest.permission.INTERNET;

    private static String alertMessage = "";


    public static void checkPermissions(Activity activity) {

        // A request is made only on a denied result, so calling this again after a grant does
        // nothing.
        if (ContextCompat.checkSelfPermission(activity,
                INTERNET_PERMISSION) == PackageManager.PERMISSION_DENIED) {
           getPermission(activity,INTERNET_PERMISSION,INTERNET_PERMISSION_CODE);
        }

    }

    private static void getPermission(Activity activity,String permission,int PermissionCode){
        switch (permission){
            case INTERNET_PERMISSION:
                alertMessage="Please allow us to access data connection. It is mandatory!";
        }

        // This request code is what the result callback sees as requestCode.
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                PermissionCode);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the internet code is handled, and the check reads just the first entry because one
        // permission is requested.
        switch (requestCode) {
            case INTERNET_PERMISSION_CODE:{

            }
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission is granted.
            }
            return;
        }
    }
}
