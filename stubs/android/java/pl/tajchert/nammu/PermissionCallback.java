/*
 * Replacement for Nammu's PermissionCallback (pl.tajchert.nammu, not served).
 */
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
