/*
 * Stand-in for grantap's PermissionListener (the library is not served by any registry).
 * CheckPermission calls exactly one of these, on the main thread, once the answer is known.
 */
package com.example.captain_miao.grantap.listeners;

public interface PermissionListener {

    void permissionGranted();

    void permissionDenied();
}
