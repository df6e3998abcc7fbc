/*
 * Drives the app's WeChat and QQ share flows, the recommend code and the customer-service call end
 * to end. Each test logs in, opens a dialog and taps a target, then checks the request the WeChat
 * SDK was handed. It then feeds a response back through WXEntryActivity and checks the toast, the
 * dialogs and the coupon count. The helpers are combined in a set order: latest waits for a new
 * dialog, share taps a target and rebuilds the outgoing request, and sent builds the response to
 * answer it with. Dialog identity is the shared state: latest compares against the dialog shown
 * before, so a prompt can be told apart from the share sheet that opened it.
 */
package com.mivilia.yicm;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.captain_miao.grantap.PermissionActivity;
import com.mivilia.yicm.modular.home.GoodsDetails2Act;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to WeChat and QQ, the recommend code, the share coupon and calling service. */
public class ShareTest extends AppTest {

    /** Taps a share target in the dialog, then waits for what the SDK hands to WeChat. */
    private static SendMessageToWX.Req share(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Peeking rather than taking leaves the started intent queued, so toWeChat can still read
        // it on the next line.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // The SDK request is rebuilt from what toWeChat returns, so the assertions read the scene,
        // title and media exactly as they would leave the app.
        return new SendMessageToWX.Req(toWeChat());
    }

    /**
     * Only errCode is set; every other response field keeps its default, which is enough for
     * WXEntryActivity to pick the success or cancel branch.
     */
    private static SendMessageToWX.Resp sent(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    /** Waits for a dialog other than old to show. */
    private static Dialog latest(final Dialog old) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // When old is null and no dialog exists yet, the first test is already false, so
                // isShowing is never called on a null dialog.
                return ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Switches to the fourth tab and waits for the recommend code to appear, which shows the user
     * info has loaded; returns the same activity so calls can chain.
     */
    private static MainActivity mine(final MainActivity main) {
        tap(main, R.id.item_4_ll);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(main, R.id.reco_code_tv).isEmpty();
            }
        });
        return main;
    }

    @Test
    public void shareGoodsToWeChatMomentsAndQq() throws Exception {
        installWeChat();
        final MainActivity main = login(PHONE, PSW);
        final ListView top10 = (ListView) main.findViewById(R.id.top_10_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than two rows are needed because row 2 is clicked next; a shorter or
                // missing adapter would click a row that doesn't exist yet.
                return top10.getAdapter() != null && top10.getAdapter().getCount() > 2;
            }
        });
        top10.performItemClick(null, 2, 0);
        final GoodsDetails2Act details = next(main, GoodsDetails2Act.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The share content (title, description, picture) comes from the loaded goods, so
                // sharing before the name shows would send empty fields.
                return !text(details, R.id.name_tv).isEmpty();
            }
        });
        tap(details, R.id.share_img);
        // Passing null accepts whatever dialog shows first, which here is the share sheet.
        Dialog dialog = latest(null);

        SendMessageToWX.Req req = share(dialog, R.id.wechat_ll);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://www.shop.example/app/goods/3", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("板蓝根颗粒", req.message.title);
        assertEquals("清热解毒，凉血利咽。", req.message.description);
        assertTrue(req.message.thumbData.length > 0); // the goods picture, from the server
        // The activity must be finishing once it has handled the response; the toast then reports
        // the outcome.
        assertTrue(answer(sent(BaseResp.ErrCode.ERR_OK), WXEntryActivity.class).isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // The same dialog is reused, so after the first share it must still accept taps.
        req = share(dialog, R.id.pyq_ll);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(answer(sent(BaseResp.ErrCode.ERR_USER_CANCEL), WXEntryActivity.class).isFinishing());
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.qq_ll).performClick();
        waitForToast("取消");
        assertTrue(dialog.isShowing());
    }

    @Test
    public void recommendCopyCodeAndShareForOneCoupon() throws Exception {
        installWeChat();
        final MainActivity main = mine(login(PHONE, PSW));
        // The user starts with 2 coupons, so a successful share must take the count to 3.
        assertEquals("2", text(main, R.id.coupon_num_tv));
        tap(main, R.id.copy_tv);
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TJ0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(main, R.id.reco_courtesy_ll);
        Dialog reco = latest(null);
        SendMessageToWX.Req req = share(reco, R.id.wx_ll);
        // Tapping a target dismisses the recommend dialog before the WeChat answer comes back.
        assertFalse(reco.isShowing());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://www.shop.example/app/download", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        WXEntryActivity wx = answer(sent(BaseResp.ErrCode.ERR_OK), WXEntryActivity.class);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Waiting for a dialog other than reco picks up the reward prompt that follows the success
        // toast.
        Dialog prompt = latest(reco);
        assertEquals("成功领取优惠券", ((TextView) prompt.findViewById(R.id.content_tv)).getText().toString());
        prompt.findViewById(R.id.ok_tv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.coupon_num_tv).equals("3");
            }
        });
        // Checked only after the prompt is confirmed and the count has updated, so the entry
        // activity finishes while the prompt flow runs.
        assertTrue(wx.isFinishing());
        // The server agrees with the screen: 2 + 1 = 3 coupons.
        assertEquals(3, action().getUserInfo(new Sessionid(session())).getData().getCoupons());

        tap(main, R.id.reco_courtesy_ll);
        reco = latest(prompt);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share(reco, R.id.pyq_ll).scene);
        answer(sent(BaseResp.ErrCode.ERR_OK), WXEntryActivity.class);
        // After the second successful share no new prompt shows (the latest dialog is still reco)
        // and the server count stays at 3.
        settle();
        assertSame(reco, ShadowDialog.getLatestDialog());
        assertEquals(3, action().getUserInfo(new Sessionid(session())).getData().getCoupons());
    }

    @Test
    public void callServiceAsksForPhonePermission() {
        MainActivity main = login(PHONE, PSW);
        tap(main, R.id.item_4_ll);
        tap(main, R.id.customer_service_ll);
        Dialog dialog = latest(null);
        String[] perms = {Manifest.permission.CALL_PHONE};

        // CALL_PHONE is not granted yet, so confirming starts PermissionActivity instead of
        // placing the call.
        dialog.findViewById(R.id.ok_tv).performClick();
        PermissionActivity ask = next(main, PermissionActivity.class);
        // Drains the queued PermissionActivity intent so the next started activity checked belongs
        // to the next step.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A denial reaches the waiting listener through PermissionActivity, which shows the
        // refusal toast and leaves the dialog open for another try.
        ask.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.app_refuse_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ok_tv).performClick();
        ask = next(main, PermissionActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The system grant is set first, so the permission checks that follow the granted answer
        // agree with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        ask.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The grant lets the call go straight to ACTION_CALL with the service number, not to a
        // dialer.
        assertEquals("tel:0000 5550100", call.getData().toString());
    }
}
