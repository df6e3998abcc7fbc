/*
 * Covers the qualification, invoice, coupon and message screens against the in-process server,
 * checking what each screen shows and what the server stores afterwards. Helpers wait for text or
 * for a dialog to close. pick taps a row again until its server-fed picker opens. photo answers
 * the camera or album intent with a JPEG the test writes. rows builds a coupon page's rows
 * straight from its adapter. The permission, picker-wheel and JPEG helpers come from
 * MineProfileTest.
 */
package com.mivilia.yicm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.yicm.dialog.BottomList1Dialog;
import com.mivilia.yicm.modular.home.MessageAct;
import com.mivilia.yicm.modular.home.MessageTypeAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.mine.CouponAct;
import com.mivilia.yicm.modular.mine.CouponFra;
import com.mivilia.yicm.modular.mine.InvoiceManageAct;
import com.mivilia.yicm.modular.mine.QualManageAct;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.common.ShareGetCouReq;
import com.mivilia.yicm.server.request.message.MessageListReq;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.request.mine.DelCouponReq;
import com.mivilia.yicm.server.response.mine.CouponListResp;
import com.mivilia.yicm.server.response.mine.QualInfoResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static com.mivilia.yicm.MineProfileTest.answerPermission;
import static com.mivilia.yicm.MineProfileTest.jpeg;
import static com.mivilia.yicm.MineProfileTest.mine;
import static com.mivilia.yicm.MineProfileTest.nextRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Qualification, invoice, coupons and messages. */
public class MineRecordsTest extends AppTest {

    private static void waitForText(final Activity activity, final int id, final String want) {
        // Used where a field is filled in only after a server response arrives.
        waitFor(() -> want.equals(text(activity, id)));
    }

    private static void waitForDialogGone() {
        // The dialog is fixed when this is called, so a dialog opened later does not end the wait.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> !dialog.isShowing());
    }

    /** Taps the row until its picker opens (the list comes from the server), picks `rows` below the first. */
    private static void pick(final Activity activity, final int rowId, int rows) {
        // The tap sits inside the condition because a tap before the list loads opens no picker.
        // Each poll taps again until a showing BottomList1Dialog appears.
        waitFor(() -> {
            tap(activity, rowId);
            return ShadowDialog.getLatestDialog() instanceof BottomList1Dialog
                    && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // rows = 0 confirms the first row; each step moves one row down.
        for (int i = 0; i < rows; i++) {
            nextRow(dialog.findViewById(R.id.list_ywpv));
        }
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    /** The photo the camera or album hands back to the screen. */
    private static void photo(Activity activity, int slotId, boolean camera, String name) throws Exception {
        tap(activity, slotId);
        // confirm_tv chooses the camera and middle_tv the album.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.confirm_tv : R.id.middle_tv).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        Intent answer = null;
        if (camera) {
            // For the camera, the screen passes an output Uri. The test writes a 12 px JPEG at
            // that path minus "/raw", and the answer carries no data because the picture is
            // already at the output.
            Uri out = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            jpeg(new File(out.getPath().substring("/raw".length())), 12);
        } else {
            // For the album, the answer's data is a file Uri to a 10 px JPEG in the cache dir
            // under the given name.
            answer = new Intent().setData(Uri.fromFile(jpeg(new File(RuntimeEnvironment.getApplication()
                    .getCacheDir(), name), 10)));
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
        // The upload runs behind a progress dialog; waiting for it to close means the server has
        // the image before the next step.
        waitForDialogGone();                                         // "正在上传图片"
    }

    private static QualInfoResp.Data qual() {
        return action().getQualInfo(new Sessionid(session())).getData();
    }

    @Test
    public void qualificationIsSubmittedWithPictures_resubmitKeepsTheOtherFields() throws Exception {
        MainActivity main = mine(login(PHONE_NEW, PSW));
        tap(main, R.id.qual_manage_ll);
        QualManageAct act = next(main, QualManageAct.class);
        type(act, R.id.enterprise_name_et, "北京李四药店");
        type(act, R.id.licence_num_et, "91110101MA0000002Y");
        type(act, R.id.contacts_et, "李四");
        type(act, R.id.contact_number_et, "13800000002");
        type(act, R.id.address_et, "东长安街2号");
        tap(act, R.id.enterprise_area_rl);
        Dialog area = ShadowDialog.getLatestDialog();
        // Three rows down the province wheel; then two rows down the district wheel, with the
        // middle wheel left at its default.
        for (int i = 0; i < 3; i++) {
            nextRow(area.findViewById(R.id.ypv_1));                   // 广东省
        }
        nextRow(area.findViewById(R.id.ypv_3));
        nextRow(area.findViewById(R.id.ypv_3));                       // 天河区
        area.findViewById(R.id.tv_ok).performClick();
        // The chosen area is shown as the three names joined by single spaces.
        assertEquals("广东省 广州市 天河区", text(act, R.id.enterprise_area_tv));
        // One row below the first type, while mechanism type keeps its first row.
        pick(act, R.id.enterprise_type_rl, 1);
        assertEquals("连锁药店", text(act, R.id.enterprise_type_tv));
        pick(act, R.id.mechanism_type_rl, 0);
        assertEquals("营利性机构", text(act, R.id.mechanism_type_tv));

        tap(act, R.id.submit_tv);
        // Submitting with no picture is refused before anything is sent.
        waitForToast("必须提交一张相关证件");

        // The first tap triggers the grantap request. Granting the permissions on the application
        // as well lets photo()'s own tap go straight to the menu.
        tap(act, R.id.add_pic_1_ll);
        answerPermission(act, PackageManager.PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Slot 1 gets a camera photo and slot 3 an album photo. Slot 2 stays empty, which is why
        // org_img is asserted empty below.
        photo(act, R.id.add_pic_1_ll, true, null);
        photo(act, R.id.add_pic_3_ll, false, "licence.jpg");
        tap(act, R.id.submit_tv);
        waitForToast("保存成功");
        assertTrue(act.isFinishing());

        QualInfoResp.Data held = qual();
        assertEquals("北京李四药店", held.getName());
        assertEquals("广东省 广州市 天河区", held.getArea());
        assertEquals("连锁药店", held.getTypes());
        assertEquals("营利性机构", held.getOrganization());
        assertTrue(held.getBiz_img().contains("/uploads/"));
        assertTrue(held.getOther_img().contains("/uploads/"));
        assertEquals("", held.getOrg_img());
        // The stored user status is 1 after the qualification is submitted.
        assertEquals(1, action().getUserInfo(new Sessionid(session())).getData().getStatus());

        tap(main, R.id.qual_manage_ll);
        act = next(main, QualManageAct.class);
        // A reopened screen loads the saved values from the server, so the name is waited for.
        waitForText(act, R.id.enterprise_name_et, "北京李四药店");
        assertEquals("广东省 广州市 天河区", text(act, R.id.enterprise_area_tv));
        final Activity shown = act;
        // The right title button keeps being tapped until the dialog shows the mailing-address
        // text that comes from the server.
        waitFor(() -> {                                              // 邮寄地址, from the server
            tap(shown, R.id.title_right_tv);
            return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_tv)).getText()
                    .toString().startsWith("请将资质证件复印件");
        });
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("连锁药店", text(act, R.id.enterprise_type_tv));
        type(act, R.id.address_et, "天河路8号");
        type(act, R.id.contacts_et, "");
        tap(act, R.id.submit_tv);
        // An empty contact field refuses the whole form, and the screen stays open for correction.
        waitForToast("资质信息不完整");                               // refused: the screen stays
        assertTrue(!act.isFinishing());
        type(act, R.id.contacts_et, "李四");
        tap(act, R.id.submit_tv);
        waitForToast("保存成功");
        QualInfoResp.Data again = qual();
        assertEquals("天河路8号", again.getAddress());
        assertEquals("北京李四药店", again.getName());
        assertEquals("广东省 广州市 天河区", again.getArea());
        assertEquals("连锁药店", again.getTypes());
        assertEquals("营利性机构", again.getOrganization());
        // Resubmitting without new photos keeps the earlier image URLs on the server, as well as
        // the untouched fields.
        assertEquals(held.getBiz_img(), again.getBiz_img());
        assertEquals(held.getOther_img(), again.getOther_img());
    }

    @Test
    public void invoiceIsSavedAndShownAgain_bothEmptyIsRefused() {
        MainActivity main = mine(login(PHONE, PSW));
        tap(main, R.id.invoice_manage_ll);
        InvoiceManageAct act = next(main, InvoiceManageAct.class);
        // Waiting for the seeded name shows the form has been filled from the server before it is
        // cleared.
        waitForText(act, R.id.enterprise_name_et, "广州张三大药房");
        type(act, R.id.enterprise_name_et, "");
        type(act, R.id.credit_code_et, "");
        tap(act, R.id.title_right_tv);
        // Both fields empty is refused, and so is one filled with the other still empty, below.
        waitForToast("请填写企业名称和信用代码");
        type(act, R.id.enterprise_name_et, "广州张三医药有限公司");
        tap(act, R.id.title_right_tv);                                  // the credit code still empty
        waitForToast("请填写企业名称和信用代码");
        type(act, R.id.credit_code_et, "91440101MA5XYZ0001");
        tap(act, R.id.title_right_tv);
        waitForToast("保存成功");
        assertTrue(act.isFinishing());
        assertEquals("广州张三医药有限公司", action().invoicInfo(new Sessionid(session())).getData().getName());

        tap(main, R.id.invoice_manage_ll);
        act = next(main, InvoiceManageAct.class);
        waitForText(act, R.id.enterprise_name_et, "广州张三医药有限公司");
        assertEquals("91440101MA5XYZ0001", text(act, R.id.credit_code_et));
    }

    /** The rows the page's list shows (built by its adapter, as the list does). */
    private static View[] rows(CouponAct act, int page) {
        // The fragment index is the page: 0 for the not-used tab, 1 for used and 2 for expired,
        // matching the taps below.
        View fragmentView = act.getSupportFragmentManager().getFragments().get(page).getView();
        ListView list = ((PullToRefreshListView) fragmentView.findViewById(R.id.ptr_lv)).getRefreshableView();
        // PullToRefreshListView wraps the list adapter with headers, so the fragment's own adapter
        // is unwrapped to count only coupon rows.
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View[] rows = new View[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each call builds fresh rows with no convertView, so they are not the views on
            // screen. Clicks on them still reach whatever listeners getView attaches.
            rows[i] = adapter.getView(i, null, list);
        }
        return rows;
    }

    private static String price(View row) {
        return ((TextView) row.findViewById(R.id.price_tv)).getText().toString();
    }

    private static List<CouponListResp.Data> coupons(String status) {
        CouponListReq req = new CouponListReq();
        req.setSessionid(session());
        req.setStatus(status);
        return action().couponList(req).getData();
    }

    @Test
    public void couponsByStatus_tickedOneIsDeleted_noneTickedIsRefused() {
        MainActivity main = mine(login(PHONE, PSW));
        tap(main, R.id.coupon_ll);
        final CouponAct act = next(main, CouponAct.class);
        // The not-used page loads asynchronously with two coupons, priced 10 and 200 in that
        // order.
        waitFor(() -> rows(act, 0).length == 2);
        assertEquals("10", price(rows(act, 0)[0]));
        assertEquals("200", price(rows(act, 0)[1]));
        tap(act, R.id.already_used_tv);
        waitFor(() -> rows(act, 1).length == 1);
        // The used coupon is identified by its 200 requirement rather than its price.
        assertEquals("200", ((TextView) rows(act, 1)[0].findViewById(R.id.req_tv)).getText().toString());
        tap(act, R.id.expired_tv);
        waitFor(() -> rows(act, 2).length == 1);
        assertEquals("5", price(rows(act, 2)[0]));

        tap(act, R.id.not_used_tv);
        tap(act, R.id.title_right_tv);                               // 编辑
        assertEquals("取消", text(act, R.id.title_right_tv));
        tap(act, R.id.delete_tv);
        // Delete with nothing ticked is refused with a toast.
        waitForToast("请选择需要删除的优惠券");
        // Ticks the first row, the 10 coupon, so only that one is deleted.
        rows(act, 0)[0].findViewById(R.id.select_img).performClick();
        tap(act, R.id.delete_tv);
        waitFor(() -> rows(act, 0).length == 1);
        assertEquals("200", price(rows(act, 0)[0]));
        // The row that moved up to position 0 shows the gray unticked image, so the tick did not
        // stay with the position.
        assertEquals(R.drawable.bg_circel_gray, shadowOf(((ImageView) rows(act, 0)[0].findViewById(R.id.select_img))
                .getDrawable()).getCreatedFromResId());                 // not ticked by the deleted row's tick
        // The server side agrees: one coupon of status "1" is left, with cid "2".
        assertEquals(1, coupons("1").size());
        assertEquals("2", coupons("1").get(0).getCid());

        // edit mode again; a coupon granted meanwhile comes in unticked on a pull-down
        tap(act, R.id.title_right_tv);                               // 取消
        tap(act, R.id.title_right_tv);                               // 编辑
        // A coupon is granted on the server behind the screen's back; the list only shows it after
        // the pull-down below.
        action().shareGetCoupon(new ShareGetCouReq(session(), 1));
        CouponFra fra = (CouponFra) act.getSupportFragmentManager().getFragments().get(0);
        // Calls the fragment's refresh handler directly, passing null for the view.
        fra.onPullDownToRefresh(null);
        waitFor(() -> rows(act, 0).length == 2);
        // Every row after the refresh, old and new, comes back unticked even though the screen is
        // still in edit mode.
        for (View row : rows(act, 0)) {
            assertEquals(R.drawable.bg_circel_gray, shadowOf(((ImageView) row.findViewById(R.id.select_img))
                    .getDrawable()).getCreatedFromResId());
        }
        // the ticked last row goes meanwhile: its tick goes with it
        rows(act, 0)[1].findViewById(R.id.select_img).performClick();
        action().delCoupons(new DelCouponReq(session(), coupons("1").get(1).getCid()));
        fra.onPullDownToRefresh(null);
        waitFor(() -> rows(act, 0).length == 1);
        tap(act, R.id.delete_tv);
        // With the ticked coupon gone, delete finds nothing ticked and is refused.
        waitForToast("请选择需要删除的优惠券");
    }

    private static ListView list(Activity act) {
        return (ListView) act.findViewById(R.id.lv);
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row from the adapter each time, so it reflects the adapter's current
        // data.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int dot(ListView list, int position) {
        // prompt_img is the row's unread dot; the method returns its visibility.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.prompt_img).getVisibility();
    }

    private static void longPressAndConfirm(ListView list, int position) {
        // Invokes the long-click listener directly with a null view and the position as the id,
        // then confirms the delete dialog's positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void messagesByType_readClearsTheDot_deleteOneAndAType() {
        final MainActivity main = login(PHONE, PSW);
        // The main screen's dot appears once the unread messages have loaded.
        waitFor(() -> main.findViewById(R.id.prompt_img).getVisibility() == View.VISIBLE);
        tap(main, R.id.msg_img);
        final MessageTypeAct types = next(main, MessageTypeAct.class);
        final ListView typeList = list(types);
        // Four message types; row 0 has an unread dot and row 3 has none.
        assertEquals(4, typeList.getAdapter().getCount());
        assertEquals("客服信息", rowText(typeList, 0, R.id.title_tv));
        assertEquals("客服回复", rowText(typeList, 0, R.id.content_tv));
        assertEquals(View.VISIBLE, dot(typeList, 0));
        assertEquals("系统信息", rowText(typeList, 3, R.id.title_tv));
        assertEquals(View.GONE, dot(typeList, 3));

        typeList.performItemClick(null, 0, 0);
        Intent open = shadowOf(types).getNextStartedActivity();
        final MessageAct messages = open(MessageAct.class, open);
        assertEquals("客服信息", text(messages, R.id.title_tv));
        final ListView messageList = list(messages);
        // The message list is filled asynchronously, so both a set adapter and two rows are waited
        // for.
        waitFor(() -> messageList.getAdapter() != null && messageList.getAdapter().getCount() == 2);
        assertEquals("您的发票已开具，请注意查收。", rowText(messageList, 0, R.id.content_tv));
        longPressAndConfirm(messageList, 0);
        waitFor(() -> messageList.getAdapter().getCount() == 1);
        // The server's list for type "1" has one message left.
        assertEquals(1, action().msgList(new MessageListReq(session(), "1")).getData().size());

        messages.finish();
        // Delivering the result to the types screen makes it reload, which clears row 0's dot once
        // the messages have been read.
        shadowOf(types).receiveResult(open, Activity.RESULT_CANCELED, null);
        waitFor(() -> dot(typeList, 0) == View.GONE);

        assertEquals("订单信息", rowText(typeList, 1, R.id.title_tv));
        // Long-pressing a type deletes the whole type, and the rows below move up one place.
        longPressAndConfirm(typeList, 1);
        waitFor(() -> typeList.getAdapter().getCount() == 3);
        assertEquals("优惠信息", rowText(typeList, 1, R.id.title_tv));
        assertEquals(0, action().msgList(new MessageListReq(session(), "2")).getData().size());
        // The server now has no messages of type "2" and three types remaining.
        assertEquals(3, action().msgTypeList(new Sessionid(session())).getData().size());
    }
}
