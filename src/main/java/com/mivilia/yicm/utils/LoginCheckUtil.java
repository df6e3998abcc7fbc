package com.mivilia.yicm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivilia.yicm.modular.enter.LoginAct;

/**
 * Login and qualification checks, read from the prefs.
 */
public class LoginCheckUtil {

    private static LoginCheckUtil instance;

    private LoginCheckUtil() {
    }

    public static synchronized LoginCheckUtil getInstance() {
        if (instance == null) {
            instance = new LoginCheckUtil();
        }
        return instance;
    }

    /**
     * Logged in while the "sessionid" pref is not empty.
     */
    public boolean isLogin() {
        return !SharePreUtils.getInstance().getString("sessionid").equals("");
    }

    /**
     * Qualified (资质认证通过) when the "status" pref is "1".
     */
    public boolean isAuth() {
        return SharePreUtils.getInstance().getString("status").equals("1");
    }

    /**
     * Opens the login screen when not logged in. context may be a view's (non-Activity) context.
     */
    public void executeCheck(Context context) {
        if (!isLogin()) {
            Intent intent = new Intent(context, LoginAct.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
