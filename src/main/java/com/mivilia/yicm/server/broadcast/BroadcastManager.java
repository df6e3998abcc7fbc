/*
 * One shared helper that posts in-app broadcasts by action name through LocalBroadcastManager, so
 * they reach only receivers registered inside this app.
 */
package com.mivilia.yicm.server.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts by action name.
 */
public class BroadcastManager {

    private static BroadcastManager instance;
    private Context mContext;

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new BroadcastManager();
        }
        // Every call swaps in the application context, which lives as long as the app, so an
        // Activity passed here is never held.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public void sendBroadcast(String action) {
        // The Intent carries only the action, with no extras.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
    }
}
