/*
 * Stand-in for grantap's helper activity (the library is not served by any registry).
 * Started by CheckPermission.check() with the permissions and a request key; it has no view of
 * its own (translucent theme in the manifest). onCreate asks the system with
 * ActivityCompat.requestPermissions(REQUEST_CODE); onRequestPermissionsResult finishes and reports
 * permissionGranted() when every result is PERMISSION_GRANTED, else permissionDenied() (an empty
 * result, i.e. a cancelled request, counts as denied). If it is finished before an answer
 * arrives, the waiting listener gets permissionDenied(). A recreated instance does not ask again.
 */
package com.example.captain_miao.grantap;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.example.captain_miao.grantap.utils.PermissionUtils;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String EXTRA_PERMISSIONS = "grantap_permissions";
    public static final String EXTRA_KEY = "grantap_key";
    public static final int REQUEST_CODE = 42;

    private int mKey;
    private boolean mAnswered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        mKey = getIntent().getIntExtra(EXTRA_KEY, 0);
        if (permissions == null || permissions.length == 0) {
            report(PermissionUtils.hasSelfPermissions(this, permissions));
            return;
        }
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        report(PermissionUtils.verifyPermissions(grantResults));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closed without an answer (not just recreated): the caller must not wait forever
        if (!mAnswered && isFinishing()) {
            report(false);
        }
    }

    private void report(boolean granted) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        if (!isFinishing()) {
            finish();
        }
        PermissionListener listener = CheckPermission.takeListener(mKey);
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.permissionGranted();
        } else {
            listener.permissionDenied();
        }
    }
}
