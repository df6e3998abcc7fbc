/*
 * Stand-in for the Tencent QQ SDK's UiError. The app only receives it as a parameter and reads
 * nothing from it; the stand-in Tencent never creates one.
 */
package com.tencent.tauth;

public class UiError {
}
