/*
 * Stand-in for grantap's CheckPermission builder (the library is not served by any registry).
 * check() really checks: when every permission is already granted it calls permissionGranted()
 * at once; otherwise it keeps the listener in a static table under a new request key and starts
 * the translucent PermissionActivity, which asks the system and reports the answer to that
 * listener (the host activities do not forward onRequestPermissionsResult).
 */
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.example.captain_miao.grantap.utils.PermissionUtils;

public class CheckPermission {

    // listeners waiting for PermissionActivity, by request key; touched on the main thread only
    private static final SparseArray<PermissionListener> sListeners = new SparseArray<PermissionListener>();
    private static int sNextKey = 1;

    private final Context mContext;
    private String[] mPermissions = new String[0];
    private PermissionListener mListener;

    private CheckPermission(Context context) {
        mContext = context;
    }

    public static CheckPermission from(Context context) {
        return new CheckPermission(context);
    }

    public CheckPermission setPermissions(String... permissions) {
        mPermissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public CheckPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public void check() {
        if (PermissionUtils.hasSelfPermissions(mContext, mPermissions)) {
            if (mListener != null) {
                mListener.permissionGranted();
            }
            return;
        }
        int key = sNextKey++;
        if (mListener != null) {
            sListeners.put(key, mListener);
        }
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, mPermissions);
        intent.putExtra(PermissionActivity.EXTRA_KEY, key);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Removes and returns the listener waiting under key (null if none).
     */
    static PermissionListener takeListener(int key) {
        PermissionListener listener = sListeners.get(key);
        sListeners.remove(key);
        return listener;
    }
}
