/*
 * Stand-in for the Tencent QQ SDK's Tencent entry point (the real SDK is not served by any registry).
 * It answers as a device without the QQ app would: login() and shareToQQ() post the listener's
 * onCancel() to the main looper (never synchronously) and nothing is signed in or shared.
 * onActivityResultData() handles nothing (returns false); handleResultData() does nothing.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * No QQ app to sign in with: the listener's onCancel() runs on the main thread. Returns 0.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        postCancel(listener);
        return 0;
    }

    /**
     * No QQ app to share to: the listener's onCancel() runs on the main thread.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        postCancel(listener);
    }

    /**
     * No QQ activity is ever started, so no result belongs to this SDK.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        // nothing to deliver
    }

    private void postCancel(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
