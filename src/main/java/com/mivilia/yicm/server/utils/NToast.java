package com.mivilia.yicm.server.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. Call on the main thread.
 */
public class NToast {

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
