package com.mivilia.yicm.thirdparty;

import com.mivilia.yicm.YicmApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * WeChat sign-in. The answer comes back to wxapi/WXEntryActivity.onResp with the auth code.
 */
public class Login {

    private static Login sInstance;

    private Login() {
    }

    public static synchronized Login getInstance() {
        if (sInstance == null) {
            sInstance = new Login();
        }
        return sInstance;
    }

    /**
     * 微信授权登录；未安装微信时 sendReq 什么也不做
     */
    public void weChatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "yicm_login";
        YicmApplication.getInstance().getIWXAPI().sendReq(req);
    }
}
