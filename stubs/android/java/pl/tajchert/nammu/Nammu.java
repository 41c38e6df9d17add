/*
 * Replacement for Nammu (pl.tajchert.nammu, not served): the called members over the platform's
 * runtime permissions. A permission already held is granted at once; otherwise it is asked for and the
 * callback waits for the activity's onRequestPermissionsResult.
 */
package pl.tajchert.nammu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

public final class Nammu {

    private static final SparseArray<PermissionCallback> pedidos = new SparseArray<PermissionCallback>();
    private static int proximoCodigo = 1;
    /** Nothing to set up: the platform keeps the permissions. */
    public static void init(Context ctx) {
    }

    public static void askForPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
            return;
        }
        int codigo = proximoCodigo++ & 0xFF;
        pedidos.put(codigo, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, codigo);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pedidos.get(requestCode);
        if (callback == null) {
            return;
        }
        pedidos.remove(requestCode);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionGranted();
        } else {
            callback.permissionRefused();
        }
    }

    private Nammu() {
    }
}
