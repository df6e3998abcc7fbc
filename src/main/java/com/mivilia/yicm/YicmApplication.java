/*
 * Application subclass that, when the process starts, stores the application context and itself in
 * static fields and creates the WeChat and QQ SDK clients from the app IDs in AppConstant. Other
 * code reaches these through getInstance(), the static sContext and the instance getters, which
 * return null until onCreate has run. The SDK objects sit in static fields, so one client of each
 * kind serves the whole process.
 */
package com.mivilia.yicm;

import android.app.Application;
import android.content.Context;

import com.mivilia.yicm.constant.AppConstant;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * Application
 */
public class YicmApplication extends Application {

    public static Context sContext;
    private static IWXAPI SApi;
    private static Tencent sTencent;
    private static YicmApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        instance = this;
        // Both SDK registrations need the context captured above, so they come after it.
        regToWx();
        regToQQ();
    }


    public static YicmApplication getInstance() {
        return instance;
    }
    
    public Context getContext() {
        return getApplicationContext();
    }

    
    private void regToWx() {
        // The WeChat API object is built first and then registered under the same app ID;
        // getIWXAPI hands out this one object.
        SApi = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID, true);
        SApi.registerApp(AppConstant.WX_APP_ID);
    }
    
    public IWXAPI getIWXAPI() {
        return SApi;
    }


    private void regToQQ() {
        sTencent = Tencent.createInstance(AppConstant.QQ_APP_ID, this);
    }

    public Tencent getTencent() {
        return sTencent;
    }


}
