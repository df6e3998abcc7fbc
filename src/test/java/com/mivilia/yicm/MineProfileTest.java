/*
 * Covers the mine tab and the profile, real-name, feedback and address screens against the
 * in-process server. Each test logs in a seeded account and then checks both what the screens show
 * and what the server now holds, read through action(). The UriImageView shadow makes setImageURI
 * decode from a file path, so images the test writes to disk can be displayed. Photo flows run in
 * order: the grantap permission request is answered first, then the pick and crop intents are
 * answered with receiveResult and JPEG files the test writes itself. The static helpers mine,
 * answerPermission, jpeg and nextRow are shared with MineRecordsTest.
 */
package com.mivilia.yicm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.captain_miao.grantap.PermissionActivity;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.mine.EditNameAct;
import com.mivilia.yicm.modular.mine.MessageAreaAct;
import com.mivilia.yicm.modular.mine.ModifyDataAct;
import com.mivilia.yicm.modular.mine.ReceAddress2Act;
import com.mivilia.yicm.server.request.common.SendMsgReq;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.enter.RegisterReq;
import com.mivilia.yicm.server.request.message.MessageListReq;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.utils.SharePreUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's summary, profile, real name, feedback and address. */
@Config(shadows = MineProfileTest.UriImageView.class)
public class MineProfileTest extends AppTest {

    /** ImageView.setImageURI decodes through file descriptors that Robolectric's legacy graphics lack. */
    @Implements(ImageView.class)
    public static class UriImageView extends ShadowView {
        /**
         * Robolectric injects here the ImageView this shadow stands behind, so the replaced method
         * can call the real setImageBitmap.
         */
        @RealObject
        private ImageView mImageView;

        @Implementation
        protected void setImageURI(Uri uri) {
            // Only the Uri's path is used, so this works for file Uris that point at a readable
            // local file.
            mImageView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        }
    }

    /** Opens the mine tab and waits for the user info. */
    static MainActivity mine(final MainActivity main) {
        // item_4_ll is the mine tab. A non-empty recommendation code is the sign that the user
        // info response has been applied.
        tap(main, R.id.item_4_ll);
        waitFor(() -> !text(main, R.id.reco_code_tv).isEmpty());
        return main;
    }

    /** Answers the grantap permission request the activity started. */
    static void answerPermission(Activity activity, int result) {
        // The request must be the activity's next started intent; opening it as PermissionActivity
        // lets the test hand it a result directly.
        PermissionActivity ask = open(PermissionActivity.class, shadowOf(activity).getNextStartedActivity());
        // Both permissions get the same result, so a single call either grants everything or
        // denies everything.
        ask.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{result, result});
    }

    /** A real JPEG of this size. */
    static File jpeg(File file, int size) throws Exception {
        // Writes a black size-by-size RGB image. Tests later read this size back from bitmap
        // widths to tell which file was shown.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Taps the wheel one row below its middle, as a user picks the next row, and lets it settle. */
    static void nextRow(View wheel) {
        long t = SystemClock.uptimeMillis();
        // The touch point is at seven tenths of the height. For example, a 100 px wheel gets y =
        // 50 + 20 = 70, one fifth of the height below the middle.
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 5f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // One second of looper time lets the wheel's scroll animation finish before the selection
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static UserInfoResp.Data userInfo() {
        // Reads the profile from the server for the current session, bypassing the screens.
        return action().getUserInfo(new Sessionid(session())).getData();
    }

    @Test
    public void mineTabShowsTheUsersSummary() {
        MainActivity main = mine(login(PHONE, PSW));
        assertEquals("张三", text(main, R.id.nickname_tv));
        assertEquals("2", text(main, R.id.coupon_num_tv));
        assertEquals("TJ0001", text(main, R.id.reco_code_tv));
        assertEquals("1", text(main, R.id.pending_payment_num_tv));
        assertEquals("1", text(main, R.id.pending_delivery_num_tv));
        assertEquals("1", text(main, R.id.goods_received_num_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.copy_tv).getVisibility());
        // The mine tab stores the user's sex in shared preferences: 1 for this account and 2 for
        // PHONE_NEW below.
        assertEquals(1, SharePreUtils.getInstance().getInt("sex"));

        main = mine(login(PHONE_NEW, PSW));
        assertEquals("李四", text(main, R.id.nickname_tv));
        assertEquals("TJ0002", text(main, R.id.reco_code_tv));
        // The copy button is hidden for the second account, so its visibility depends on the user
        // data.
        assertEquals(View.GONE, main.findViewById(R.id.copy_tv).getVisibility());
        assertEquals(2, SharePreUtils.getInstance().getInt("sex"));

        // a session the server no longer knows, then the server gone: each is told once, not asked again and again
        SharePreUtils.getInstance().putString("sessionid", "expired");
        tap(main, R.id.item_1_ll);
        tap(main, R.id.item_4_ll);
        waitForToast("登录已失效");
        settle();
        // A zero count after settling is the check that the failure was reported once and not
        // retried.
        assertEquals(0, ShadowToast.shownToastCount());
        // With the server stopped, both the home tab and the mine tab must report the network
        // failure exactly once.
        mServer.stop();
        tap(main, R.id.item_1_ll);
        waitForToast("网络连接失败");
        tap(main, R.id.item_4_ll);
        waitForToast("网络连接失败");
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void avatarFromAlbumAndSexAreSaved_deniedPermissionIsRefused() throws Exception {
        MainActivity main = mine(login(PHONE, PSW));
        // Kept so the test can show afterwards that the upload replaced the avatar.
        String oldAvatar = userInfo().getAvatar();
        tap(main, R.id.modify_data_ll);
        ModifyDataAct act = next(main, ModifyDataAct.class);
        assertEquals("男", text(act, R.id.gender_tv));
        assertEquals("13800000001", text(act, R.id.phone_num_tv));

        tap(act, R.id.head_rl);
        answerPermission(act, PackageManager.PERMISSION_DENIED);
        // A denied request is refused with a toast, and no photo menu follows.
        waitForToast("权限被拒绝，无法使用该功能");

        tap(act, R.id.head_rl);
        answerPermission(act, PackageManager.PERMISSION_GRANTED);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.middle_tv).performClick();          // album
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg"), 16);
        // The album answer is a file Uri to a 16 px JPEG, so the 16 px image is the one passed on
        // to cropping.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(act).getNextStartedActivity();       // the crop screen writes its output
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output Uri's path starts with "/raw". Stripping that prefix gives the file
        // path, where the test writes an 8 px image, standing in for the crop screen.
        jpeg(new File(out.getPath().substring("/raw".length())), 8);
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, null);
        // A width of 8 rather than 16 proves the screen shows the cropped output and not the
        // picked original.
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) ((ImageView) act.findViewById(R.id.head_cimg))
                .getDrawable()).getBitmap().getWidth());

        tap(act, R.id.gender_rl);
        Dialog sex = ShadowDialog.getLatestDialog();
        // One row below the current selection on the sex wheel turns the shown value from male to
        // female.
        nextRow(sex.findViewById(R.id.list_ywpv));
        sex.findViewById(R.id.tv_ok).performClick();
        assertEquals("女", text(act, R.id.gender_tv));
        // The title's right button saves both changes and finishes the screen.
        tap(act, R.id.title_right_tv);
        waitFor(act::isFinishing);

        UserInfoResp.Data held = userInfo();
        assertEquals(2, held.getSex());
        assertTrue(held.getAvatar().contains("/uploads/"));
        assertFalse(held.getAvatar().equals(oldAvatar));
        // Reading at least one byte from the avatar URL shows the server stored and serves the
        // uploaded file.
        assertTrue(new java.net.URL(held.getAvatar()).openStream().read() != -1);
        // the mine tab reloads on EditInfoEvent and shows from the stored profile
        waitFor(() -> SharePreUtils.getInstance().getInt("sex") == 2);
        assertEquals(held.getAvatar(), SharePreUtils.getInstance().getString("avatar"));
    }

    @Test
    public void realNameIsSetOnceOnly() {
        action().getVeriCode(new SendMsgReq("13900000009", 1));
        // Registers a fresh account with the verification code the server recorded for that
        // number, so the account starts with no name.
        action().register(new RegisterReq("13900000009", mServer.lastCode("13900000009"), PSW, ""));
        MainActivity main = mine(login("13900000009", PSW));
        assertEquals("", text(main, R.id.nickname_tv));
        tap(main, R.id.modify_data_ll);
        ModifyDataAct act = next(main, ModifyDataAct.class);
        tap(act, R.id.real_name_rl);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice is confirmed before EditNameAct opens, and that screen shows its own dialog,
        // which must be closed with OK before typing.
        notice.findViewById(R.id.confirm_tv).performClick();
        EditNameAct edit = next(act, EditNameAct.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_tv).performClick();
        type(edit, R.id.name_et, "王五");
        tap(edit, R.id.title_right_tv);
        waitForToast("保存成功");
        assertTrue(edit.isFinishing());
        assertEquals("王五", userInfo().getName());
        assertEquals("王五", text(act, R.id.real_name_tv));
        // The real name reaches the mine tab later, as its nickname, so the test waits for it.
        waitFor(() -> "王五".equals(text(main, R.id.nickname_tv)));

        // The notice is dismissed first, so a second appearance would show up as showing again.
        notice.dismiss();
        tap(act, R.id.real_name_rl);                                 // no more editing
        assertFalse(notice.isShowing());
        // Once a real name is set, the row neither shows the notice nor starts an editor.
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void feedbackIsSent_emptyIsRefused() {
        MainActivity main = mine(login(PHONE, PSW));
        tap(main, R.id.message_area_ll);
        MessageAreaAct act = next(main, MessageAreaAct.class);
        // An empty submission is refused with a toast before any request is sent.
        tap(act, R.id.submit_btn);
        waitForToast("请输入您的意见或建议");
        type(act, R.id.content_et, "希望增加夜间配送");
        tap(act, R.id.submit_btn);
        // The success dialog appears only after the server answers, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("留言成功！", ((android.widget.TextView) done.findViewById(R.id.content_tv)).getText().toString());
        // The server's message list holds the feedback as its first entry.
        assertEquals("希望增加夜间配送",
                action().msgList(new MessageListReq(session(), "10")).getData().get(0).getContent());
        done.findViewById(R.id.ok_tv).performClick();
        // OK on the success dialog finishes the feedback screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void addressShowsTheUsersConsignee_editOffersCustomerService() {
        MainActivity main = mine(login(PHONE_NEW, PSW));
        tap(main, R.id.rece_address_ll);
        ReceAddress2Act act = next(main, ReceAddress2Act.class);
        assertEquals("李四", text(act, R.id.name_tv));
        assertEquals("13800000002", text(act, R.id.phone_num_tv));
        // The address row joins the stored region parts and the street with no separators.
        assertEquals("北京市北京市东城区东长安街1号", text(act, R.id.address_tv));
        tap(act, R.id.edit_address_ll);
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        // Editing the address opens a customer service dialog instead of an editing screen.
        assertTrue(service instanceof com.mivilia.yicm.dialog.CustomServiceDialog);
    }
}
