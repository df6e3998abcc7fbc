/*
 * Stand-in for the Tencent QQ SDK's IUiListener (the real SDK is not served by any registry).
 * Only the three callbacks the app implements; the stand-in Tencent calls onCancel().
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
