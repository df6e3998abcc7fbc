package com.mivilia.yicm;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.mivilia.yicm.constant.AppConstant;
import com.mivilia.yicm.modular.enter.BindingPhoneAct;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J08–J11: WeChat, QQ and Alipay sign-in and binding a phone. The test plays the WeChat app through the real SDK. */
public class SignInTest extends AppTest {

    /** Puts a WeChat app on the device as the SDK recognises it: signed with the certificate the SDK checks for. */
    static void installWeChat() throws IOException {
        InputStream in = IWXAPI.class.getResourceAsStream("WXApiImplComm.class");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(bytes.toString("ISO-8859-1"));
        assertTrue(cert.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What the SDK handed to the WeChat app. */
    static Bundle toWeChat() {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** WeChat answers through the SDK's channel to the app's WXEntryActivity (Android skips onStart/onResume when onCreate finishes). */
    static WXEntryActivity answer(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConstant.WX_APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        if (!wx.get().isFinishing()) {
            wx.start().resume().visible();
        }
        return wx.get();
    }

    private static SendAuth.Resp signIn(LoginAct login, String code) {
        tap(login, R.id.wechat_login_img);
        SendAuth.Req req = new SendAuth.Req(toWeChat());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = req.state;
        resp.code = code;
        return resp;
    }

    private static UserInfoResp.Data me() {
        return action().getUserInfo(new Sessionid(session())).getData();
    }

    @Test
    public void weChatUserBindsPhoneOnce_thenSignsInStraightAway() throws IOException {
        installWeChat();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        SendAuth.Resp cancel = signIn(login, null);
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(cancel).isFinishing());
        waitForToast("取消登陆");

        BindingPhoneAct bind = next(answer(signIn(login, "wx-openid-lisi")), BindingPhoneAct.class);
        assertEquals("wx-openid-lisi", bind.getIntent().getStringExtra("wechatId"));
        type(bind, R.id.phone_et, "1380000000");
        tap(bind, R.id.get_veri_code_tv);
        waitForToast("请输入正确的手机");
        type(bind, R.id.phone_et, PHONE_NEW);
        tap(bind, R.id.confirm_tv);
        waitForToast("请输入验证码");
        tap(bind, R.id.get_veri_code_tv);
        waitForToast("验证码已发送");
        type(bind, R.id.veri_code_et, mServer.lastCode(PHONE_NEW));
        tap(bind, R.id.confirm_tv);
        next(login, MainActivity.class);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals("李四", me().getName());

        SharePreUtils.getInstance().putString("sessionid", "");
        LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
        next(answer(signIn(again, "wx-openid-lisi")), MainActivity.class);
        assertEquals(PHONE_NEW, me().getPhone());
    }

    @Test
    public void qqAndAlipayAnswerAsCancelled() {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        tap(login, R.id.qq_login_img);
        waitForToast("取消登陆");
        tap(login, R.id.alipay_login_img);
        waitForToast("授权失败authCode:null");
    }
}
