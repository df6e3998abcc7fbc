package com.mivilia.yicm;


import com.mivilia.yicm.modular.enter.BindingPhoneAct;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WeChat, QQ and Alipay sign-in and binding a phone. The test plays the WeChat app through the real SDK. */
public class SignInTest extends AppTest {

    private static SendAuth.Resp signIn(LoginAct login, String code) {
        tap(login, R.id.wechat_login_img);
        SendAuth.Req req = new SendAuth.Req(toWeChat());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        // The state is copied from the request so the response matches the request it answers.
        resp.state = req.state;
        resp.code = code;
        return resp;
    }

    private static UserInfoResp.Data me() {
        return action().getUserInfo(new Sessionid(session())).getData();
    }

    @Test
    public void weChatUserBindsPhoneOnce_thenSignsInStraightAway() throws Exception {
        installWeChat();
        LoginAct login = open(LoginAct.class, null);
        // A null code is enough here because the cancel error code set next is what the entry
        // activity acts on.
        SendAuth.Resp cancel = signIn(login, null);
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(cancel, WXEntryActivity.class).isFinishing());
        waitForToast("取消登陆");

        // The WeChat id reaches the binding screen as the "wechatId" extra.
        BindingPhoneAct bind = next(answer(signIn(login, "wx-openid-lisi"), WXEntryActivity.class), BindingPhoneAct.class);
        assertEquals("wx-openid-lisi", bind.getIntent().getStringExtra("wechatId"));
        // A ten-digit number fails the phone check, so no code is sent.
        type(bind, R.id.phone_et, "1380000000");
        tap(bind, R.id.get_veri_code_tv);
        waitForToast("请输入正确的手机");
        type(bind, R.id.phone_et, PHONE_NEW);
        // Confirming before a code is entered is refused.
        tap(bind, R.id.confirm_tv);
        waitForToast("请输入验证码");
        tap(bind, R.id.get_veri_code_tv);
        waitForToast("验证码已发送");
        // The code is read back from the test server's record for this phone.
        type(bind, R.id.veri_code_et, mServer.lastCode(PHONE_NEW));
        tap(bind, R.id.confirm_tv);
        next(login, MainActivity.class);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals("李四", me().getName());

        // Blanking the stored session forces a fresh sign-in instead of an automatic one.
        SharePreUtils.getInstance().putString("sessionid", "");
        LoginAct again = open(LoginAct.class, null);
        // The same WeChat id is now bound, so sign-in opens MainActivity with no binding step.
        next(answer(signIn(again, "wx-openid-lisi"), WXEntryActivity.class), MainActivity.class);
        assertEquals(PHONE_NEW, me().getPhone());
    }

    @Test
    public void qqAndAlipayAnswerAsCancelled() {
        LoginAct login = open(LoginAct.class, null);
        tap(login, R.id.qq_login_img);
        waitForToast("取消登陆");
        tap(login, R.id.alipay_login_img);
        waitForToast("授权失败authCode:null");
    }
}
