/*
 * Robolectric tests drive the app's order screens through their real views against the server at
 * AppConstant.BASE_URL, and check what is shown against the server state read directly through
 * action(). Helpers open the order screen from the mine tab, find the list of the ViewPager page
 * currently selected, render each bound row as a pipe-separated string and wait until that
 * rendering equals the expected rows. The tests then cancel, refund, confirm receipt, view
 * logistics and pay, and check both the screens and status() or serverOrders(). Some tests point
 * BASE_URL at port 1 on localhost so that requests fail to connect, then reload.
 */
package com.mivilia.yicm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.yicm.constant.AppConstant;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.PayDialog;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.main.TabFragmentPagerAdapter;
import com.mivilia.yicm.modular.mine.MyOrderAct;
import com.mivilia.yicm.modular.mine.OrderDetailsAct;
import com.mivilia.yicm.modular.mine.OrderFra;
import com.mivilia.yicm.modular.mine.ViewLogisticsAct;
import com.mivilia.yicm.modular.shopcar.ConfirmOrderAct;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.request.mine.OrderReq;
import com.mivilia.yicm.server.request.shopcard.OtherPayReq;
import com.mivilia.yicm.server.request.shopcard.SubmitOrderReq;
import com.mivilia.yicm.server.response.mine.OrderListResp;
import com.mivilia.yicm.server.response.shopcard.WeChatPayResp;
import com.mivilia.yicm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders by status and their details, cancel / confirm / refund, logistics, pay. */
public class OrderTest extends AppTest {

    /** Mine tab → the order entry with this id → the order screen. */
    private static MyOrderAct orders(MainActivity main, int entryId) {
        // The mine tab is tapped first so that the order entries are on screen. The entry chosen
        // decides which page MyOrderAct opens on; the to-pay entry, for instance, lands on page
        // index 1.
        tap(main, R.id.item_4_ll);
        tap(main, entryId);
        return next(main, MyOrderAct.class);
    }

    /**
     * Follows the ViewPager's current page, so after a tap on one of the tab labels every later
     * call reads the newly selected fragment's list. fra.getView() must not be null, so that
     * fragment's view must already exist.
     */
    private static ListView list(MyOrderAct act) {
        ViewPager vp = (ViewPager) act.findViewById(R.id.vp);
        OrderFra fra = (OrderFra) ((TabFragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        return ((PullToRefreshListView) fra.getView().findViewById(R.id.ptr_lv)).getRefreshableView();
    }

    /** The rows the current tab shows, each bound by the list's own adapter. */
    private static List<View> rows(MyOrderAct act) {
        ListView lv = list(act);
        List<View> rows = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // Adapter positions include header and footer views, so the loop skips both ends. With one
        // header, five orders and one footer, getCount() is 7 and i runs from 1 to 5, giving five
        // rows. A null adapter gives an empty list. Passing null as convertView makes the adapter
        // inflate and bind a fresh view for every row, whether or not it is on screen.
        for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
            rows.add(a.getView(i, null, lv));
        }
        return rows;
    }

    private static int count(MyOrderAct act) {
        ListView lv = list(act);
        // Uses the same arithmetic as rows(). With one header and one footer around 20 orders, it
        // returns 22 - 1 - 1 = 20.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** "order number|status|count|total|left button|right button|goods rows" ("-" for a hidden button). */
    private static String show(View row) {
        // The count and the total are looked up inside the parent of goods_count_tv, so that no
        // other view in the row with the same id can match. The other fields are searched from the
        // whole row.
        View sum = (View) row.findViewById(R.id.goods_count_tv).getParent();
        StringBuilder b = new StringBuilder();
        for (TextView tv : new TextView[]{(TextView) row.findViewById(R.id.order_num_tv),
                (TextView) row.findViewById(R.id.status_tv), (TextView) sum.findViewById(R.id.goods_count_tv),
                (TextView) sum.findViewById(R.id.price_tv), (TextView) row.findViewById(R.id.left_tv),
                (TextView) row.findViewById(R.id.right_tv)}) {
            // Any visibility other than VISIBLE prints "-". For example, a to-ship row renders as
            // "…|退款|-|1" because its right button is hidden.
            b.append(tv.getVisibility() == View.VISIBLE ? tv.getText() : "-").append('|');
        }
        // The last field is the number of child views in goods_ll, not a text.
        return b.append(((ViewGroup) row.findViewById(R.id.goods_ll)).getChildCount()).toString();
    }

    /** Waits until the current tab shows exactly these rows. */
    private static List<View> waitRows(final MyOrderAct act, final String... expected) {
        // Rows are rebuilt on every check because the list rebinds when its data arrives. The
        // order of the expected rows matters. Passing no rows means the tab must end up empty,
        // which is how a removed order is awaited.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (View row : rows(act)) {
                    shown.add(show(row));
                }
                return shown.equals(Arrays.asList(expected));
            }
        });
        // Returns rows bound after the match, so clicks on them use the listeners of the current
        // data.
        return rows(act);
    }

    private static OrderDetailsAct details(MyOrderAct act, int index) {
        ListView lv = list(act);
        // The position passed on includes the header offset, because item-click listeners receive
        // adapter positions, not row indexes.
        lv.performItemClick(rows(act).get(index), lv.getHeaderViewsCount() + index, 0);
        final OrderDetailsAct details = next(act, OrderDetailsAct.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The state text stays empty until the details have loaded, so the wait ends once
                // the request has answered.
                return !text(details, R.id.order_states_tv).isEmpty();
            }
        });
        return details;
    }

    /** Taps a button that opens a confirm dialog, checks its text and confirms. */
    private static void confirm(View button, String question) {
        button.performClick();
        // The latest dialog is the one the click opened, which holds the question in content_tv.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_tv).performClick();
    }

    private static String status(String orderId) {
        // Reads the status straight from the server, bypassing the UI. The tests compare it as
        // returned: "0" while unpaid, "5" after a cancel or refund, "3" after receipt.
        return action().orderDetails(new OrderReq(session(), orderId)).getData().getStatus();
    }

    private static List<String> serverOrders(String status) {
        // Only the first page of up to 20 orders is read, so any orders past 20 would not appear
        // in the result.
        CouponListReq req = new CouponListReq();
        req.setSessionid(session());
        req.setStatus(status);
        req.setPage(1);
        req.setLimit(20);
        List<String> ids = new ArrayList<>();
        for (OrderListResp.Data d : action().orderList(req).getData()) {
            ids.add(d.getOrderid());
        }
        return ids;
    }

    @Test
    public void ordersByStatusAndDetails() {
        final MainActivity main = login(PHONE, PSW);
        MyOrderAct all = orders(main, R.id.all_order_ll);
        // the badges of the mine tab count the orders to pay / to ship / to receive
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (text(main, R.id.pending_payment_num_tv) + text(main, R.id.pending_delivery_num_tv)
                        + text(main, R.id.goods_received_num_tv)).equals("111");
            }
        });
        // All five orders are expected newest first, each with the buttons its state allows.
        waitRows(all, "202402010005|订单已取消|10|992|-|-|1", "202403050004|订单已完成|30|289|-|再次购买|2",
                "202404100003|待收货|2|410|查看物流|确认收货|1", "202404200002|等待卖家发货|10|252|退款|-|1",
                "202405010001|等待买家付款|20|282|取消订单|付款|2");
        // The server lists the same orders in the same order as the screen, ids 5 down to 1.
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), serverOrders("10"));

        MyOrderAct toPay = orders(main, R.id.pending_payment_rl);
        assertEquals(1, ((ViewPager) toPay.findViewById(R.id.vp)).getCurrentItem());
        waitRows(toPay, "202405010001|等待买家付款|20|282|取消订单|付款|2");
        // Each tab label switches the pager page; the waitRows calls below then read that page's
        // list.
        tap(toPay, R.id.tv_3);
        waitRows(toPay, "202404200002|等待卖家发货|10|252|退款|-|1");
        tap(toPay, R.id.tv_4);
        waitRows(toPay, "202404100003|待收货|2|410|查看物流|确认收货|1");
        tap(toPay, R.id.tv_2);
        OrderDetailsAct d = details(toPay, 0);
        assertEquals("张三 13800000001 广东省广州市天河区天河路1号 202405010001 2024-05-01 10:00:00",
                text(d, R.id.nickname_tv) + " " + text(d, R.id.phone_num_tv) + " " + text(d, R.id.address_tv) + " "
                        + text(d, R.id.order_num_tv) + " " + text(d, R.id.order_time_tv));
        // The goods price 270 plus the freight 12, with 0 in price_right_tv, gives the total 282.
        assertEquals("270 12 0 282", text(d, R.id.goods_price_tv) + " " + text(d, R.id.freight_tv) + " "
                + text(d, R.id.price_right_tv) + " " + text(d, R.id.total_tv));
        assertEquals("等待买家付款 取消订单 付款", text(d, R.id.order_states_tv) + " " + text(d, R.id.left_tv) + " "
                + text(d, R.id.right_tv));
        ViewGroup goods = (ViewGroup) d.findViewById(R.id.ll);
        assertEquals(2, goods.getChildCount());
        // The second goods view is checked for its title and quantity.
        assertEquals("板蓝根颗粒 10", ((TextView) goods.getChildAt(1).findViewById(R.id.title_tv)).getText() + " "
                + ((TextView) goods.getChildAt(1).findViewById(R.id.num_tv)).getText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // opened from the list: no pay dialog

        // with no connection the details don't load: the buttons answer instead
        AppConstant.BASE_URL = "http://localhost:1/";
        // Port 1 on localhost refuses the connection, so the details request fails with a
        // connection toast. The left button then answers with an error message, since no order
        // data is held.
        ListView lv = list(toPay);
        lv.performItemClick(rows(toPay).get(0), lv.getHeaderViewsCount(), 0);
        OrderDetailsAct none = next(toPay, OrderDetailsAct.class);
        waitForToast("网络连接失败");
        tap(none, R.id.left_tv);
        waitForToast("信息错误");
    }

    @Test
    public void aPageThatFailedToLoadComesWithTheNextPullUp() {
        MainActivity main = login(PHONE, PSW);
        // Five orders already exist, so 16 more make 21. That is one full page of 20 and one row
        // on the next page.
        for (int i = 0; i < 16; i++) {                                    // 21 orders: a page and one
            action().submitOrder(new SubmitOrderReq(session(), null, "3", null, null, null, null, null, null,
                    null, 1, 0, "", 0, 0, "1", ""));
        }
        final MyOrderAct all = orders(main, R.id.all_order_ll);
        waitFor(() -> count(all) == 20);
        ViewPager vp = (ViewPager) all.findViewById(R.id.vp);
        OrderFra fra = (OrderFra) ((TabFragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        PullToRefreshListView ptr = (PullToRefreshListView) fra.getView().findViewById(R.id.ptr_lv);
        String server = AppConstant.BASE_URL;
        AppConstant.BASE_URL = "http://localhost:1/";                       // the network is down
        // The first pull-up fails to connect. The second, once the URL is back, must still fetch
        // the second page, so a failed load must not move the page on.
        fra.onPullUpToRefresh(ptr);
        waitForToast("网络连接失败");
        AppConstant.BASE_URL = server;
        fra.onPullUpToRefresh(ptr);
        waitFor(() -> count(all) == 21);
        // Index 20 is the only row on the second page, the oldest order.
        assertEquals("202405010001|等待买家付款|20|282|取消订单|付款|2", show(rows(all).get(20)));
    }

    @Test
    public void cancelRefundConfirmMoveOrdersBetweenTabs() {
        final MainActivity main = login(PHONE, PSW);
        MyOrderAct act = orders(main, R.id.pending_payment_rl);
        View row = waitRows(act, "202405010001|等待买家付款|20|282|取消订单|付款|2").get(0);
        // Confirming the cancel removes the row from the to-pay tab, and the server then reports
        // the order as "5".
        confirm(row.findViewById(R.id.left_tv), "确定取消订单？");
        waitRows(act);
        assertEquals("5", status("1"));

        tap(act, R.id.tv_3);
        row = waitRows(act, "202404200002|等待卖家发货|10|252|退款|-|1").get(0);
        // After the refund the to-ship tab empties as well.
        confirm(row.findViewById(R.id.left_tv), "确定申请退款？");
        waitForToast("申请退货成功");
        waitRows(act);
        // the refund is settled at once: both orders show as closed, in the list and in the details
        tap(act, R.id.tv_1);
        waitRows(act, "202402010005|订单已取消|10|992|-|-|1", "202403050004|订单已完成|30|289|-|再次购买|2",
                "202404100003|待收货|2|410|查看物流|确认收货|1", "202404200002|订单已取消|10|252|-|-|1",
                "202405010001|订单已取消|20|282|-|-|2");
        // Index 3 is the refunded order's row; its bottom button bar is hidden.
        OrderDetailsAct refunded = details(act, 3);
        assertEquals("订单已取消", text(refunded, R.id.order_states_tv));
        assertEquals(View.GONE, refunded.findViewById(R.id.bottom_ll).getVisibility());

        // confirm receipt from the details: they reload with the new state, the list follows
        tap(act, R.id.tv_4);
        waitRows(act, "202404100003|待收货|2|410|查看物流|确认收货|1");
        final OrderDetailsAct d = details(act, 0);
        // The details ask "确认收货？" while the list row asks "确定收货？", so confirm() checks each
        // wording exactly.
        confirm(d.findViewById(R.id.right_tv), "确认收货？");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(d, R.id.order_states_tv).equals("订单已完成");
            }
        });
        assertEquals("再次购买", text(d, R.id.right_tv));
        assertEquals(View.GONE, d.findViewById(R.id.left_tv).getVisibility());
        assertEquals("3", status("3"));
        waitRows(act);
        // All five orders are still listed by the server after the changes.
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), serverOrders("10"));
        // the badges follow
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badges are hidden once nothing remains to pay, to ship or to receive.
                return main.findViewById(R.id.pending_payment_num_tv).getVisibility() == View.GONE
                        && main.findViewById(R.id.pending_delivery_num_tv).getVisibility() == View.GONE
                        && main.findViewById(R.id.goods_received_num_tv).getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void actionsTheStateNoLongerAllows_showTheServersMessage() {
        MyOrderAct act = orders(login(PHONE_NEW, PSW), R.id.all_order_ll);
        List<View> rows = waitRows(act, "202402020010|订单已取消|10|280|-|-|1", "202403060009|订单已完成|10|69|-|再次购买|1",
                "202404110008|待收货|20|198|查看物流|确认收货|1", "202404210007|等待卖家发货|10|145|退款|-|1",
                "202405020006|等待买家付款|10|120|取消订单|付款|1");
        // the same account acts on another phone meanwhile; this list is not refreshed yet
        action().cancleOrder(new OrderReq(session(), "6"));
        action().refundApply(new OrderReq(session(), "7"));
        // The server rejects both actions; the toasts show its messages and the statuses stay "5".
        confirm(rows.get(4).findViewById(R.id.left_tv), "确定取消订单？");
        waitForToast("当前订单状态不可取消");
        confirm(rows.get(3).findViewById(R.id.left_tv), "确定申请退款？");
        waitForToast("当前订单状态不可申请退款");
        assertEquals("5 5", status("6") + " " + status("7"));
        // Both pay options are refused for the cancelled order with the same message.
        rows.get(4).findViewById(R.id.right_tv).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.ali_pay_rl).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        waitForToast("当前订单状态不可支付");
        pay.findViewById(R.id.wechat_pay_rl).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        waitForToast("当前订单状态不可支付");

        // receipt confirmed on its row: the row turns to buying again and no longer asks to confirm
        ListView lv = list(act);
        // Scrolls the shipped order's row, the third one, into view, then idles the main looper so
        // the list lays out its children. Its child index is its adapter position minus the first
        // visible position: with one header and a first visible position of 2, that is 1 + 2 - 2 =
        // 1.
        lv.setSelection(lv.getHeaderViewsCount() + 2);                   // the shipped order's row in view
        shadowOf(Looper.getMainLooper()).idle();
        final View shipped = lv.getChildAt(lv.getHeaderViewsCount() + 2 - lv.getFirstVisiblePosition());
        confirm(shipped.findViewById(R.id.right_tv), "确定收货？");
        // The attached on-screen row is watched, rather than a detached copy from rows(), so the
        // status must change in the view the list itself shows.
        waitFor(() -> ((TextView) shipped.findViewById(R.id.status_tv)).getText().toString().equals("订单已完成"));
        // The right button now reads "再次购买", and a click on it opens no dialog.
        shipped.findViewById(R.id.right_tv).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String logistics(Activity from) {
        // Waits for the express number, then joins the status, company, number and address.
        final ViewLogisticsAct act = next(from, ViewLogisticsAct.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(act, R.id.express_num_tv).isEmpty();
            }
        });
        return text(act, R.id.status_tv) + " " + text(act, R.id.company_tv) + " " + text(act, R.id.express_num_tv)
                + " " + text(act, R.id.address_tv);
    }

    @Test
    public void shippedOrderShowsItsLogistics() {
        MyOrderAct act = orders(login(PHONE, PSW), R.id.goods_received_rl);
        View row = waitRows(act, "202404100003|待收货|2|410|查看物流|确认收货|1").get(0);
        // The logistics screen is reached from a list row here, and from the details screen for
        // the second account.
        row.findViewById(R.id.left_tv).performClick();
        assertEquals("运输中 顺丰速运 SF1234567890 广东省广州市天河区天河路1号", logistics(act));

        act = orders(login(PHONE_NEW, PSW), R.id.goods_received_rl);
        waitRows(act, "202404110008|待收货|20|198|查看物流|确认收货|1");
        OrderDetailsAct d = details(act, 0);
        tap(d, R.id.left_tv);
        assertEquals("已发货 中通快递 ZT9876543210 北京市北京市东城区东长安街1号", logistics(d));
    }

    private static WXPayEntryActivity wechatAnswers(int errCode) {
        // Builds a WeChat pay response carrying only the error code and passes it to answer()
        // along with WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return answer(resp, WXPayEntryActivity.class);
    }

    @Test
    public void pay() throws Exception {
        // after checking out the cart the order screen offers to pay: Alipay's answer is "cancelled"
        MainActivity main = login(PHONE, PSW);
        tap(main, R.id.item_2_ll);
        final ListView cart = ((PullToRefreshListView) main.findViewById(R.id.ptr_lv)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the cart has at least one row beyond its headers before selecting
                // everything.
                return cart.getAdapter() != null && cart.getAdapter().getCount() > cart.getHeaderViewsCount();
            }
        });
        tap(main, R.id.all_select_ll);
        tap(main, R.id.settlement_tv);
        final Activity confirmOrder = next(main, ConfirmOrderAct.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Submitting before the address and total have loaded is avoided by waiting for
                // both.
                return !text(confirmOrder, R.id.nickname_tv).isEmpty() && !text(confirmOrder, R.id.total_tv).isEmpty();
            }
        });
        tap(confirmOrder, R.id.submit_tv);
        // Unlike opening details from the list, arriving here after submitting brings up the pay
        // dialog by itself.
        final OrderDetailsAct d = next(confirmOrder, OrderDetailsAct.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PayDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog pay = ShadowDialog.getLatestDialog();
        String orderId = d.getIntent().getStringExtra("orderId");
        // The dialog shows the same amount as the order total, 402.
        assertEquals(text(d, R.id.total_tv), ((TextView) pay.findViewById(R.id.price_tv)).getText().toString());
        assertEquals("402", text(d, R.id.total_tv));
        pay.findViewById(R.id.ali_pay_rl).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        waitForToast("支付失败");
        // A failed payment leaves the order unpaid on the server and on screen.
        assertEquals("0", status(orderId));
        assertEquals("等待买家付款", text(d, R.id.order_states_tv));

        // from a to-pay row, by WeChat: the server's parameters go to WeChat as a PayReq
        installWeChat();
        MyOrderAct act = orders(main, R.id.pending_payment_rl);
        String num = action().orderDetails(new OrderReq(session(), orderId)).getData().getOrdernum();
        // The new order is listed first, so index 1 is order 1, whose pay dialog shows 282.
        View row = waitRows(act, num + "|等待买家付款|30|402|取消订单|付款|2",
                "202405010001|等待买家付款|20|282|取消订单|付款|2").get(1);
        row.findViewById(R.id.right_tv).performClick();
        pay = ShadowDialog.getLatestDialog();
        assertEquals("282", ((TextView) pay.findViewById(R.id.price_tv)).getText().toString());
        pay.findViewById(R.id.wechat_pay_rl).performClick();
        pay.findViewById(R.id.pay_tv).performClick();
        // A one-element array lets the anonymous Callable store the intent it finds.
        final Intent[] toWechat = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes and returns the oldest started intent, or null,
                // so polling stops at the first activity launched.
                toWechat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return toWechat[0] != null;
            }
        });
        assertEquals("com.tencent.mm", toWechat[0].getComponent().getPackageName());
        PayReq req = new PayReq();
        // fromBundle reads the intent extras back into PayReq fields, and the six fields are
        // compared with those the server returns for order "1".
        req.fromBundle(toWechat[0].getExtras());
        WeChatPayResp.Data answered = action().wechatPay(new OtherPayReq(session(), "1", 2)).getData();
        assertEquals(answered.getAppid() + " " + answered.getPartnerid() + " " + answered.getPrepayid() + " "
                        + answered.getNoncestr() + " " + answered.getTimestamp() + " " + answered.getSign(),
                req.appId + " " + req.partnerId + " " + req.prepayId + " " + req.nonceStr + " " + req.timeStamp + " " + req.sign);
        Dialog loading = ShadowDialog.getLatestDialog();                  // the spinner is gone again
        assertTrue(loading instanceof LoadDialog && !loading.isShowing());

        // WeChat answers "cancelled", then "paid"
        WXPayEntryActivity wx = wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitForToast("取消支付");
        // A cancelled payment closes the WeChat entry activity but leaves the pay dialog open.
        assertTrue(wx.isFinishing() && pay.isShowing());
        // Cancelling on the server before the success answer lets the reloads below show the order
        // as cancelled.
        action().cancleOrder(new OrderReq(session(), orderId)); // meanwhile, on another phone
        wx = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        waitForToast("支付成功");
        assertTrue(wx.isFinishing());
        assertFalse(pay.isShowing());
        // the list reloads from the server (which never marks anything paid)
        waitRows(act, "202405010001|等待买家付款|20|282|取消订单|付款|2");
        assertEquals("0", status("1"));
        // the order screen reloads as well: the order no longer awaits payment, no pay dialog comes up again
        waitFor(() -> text(d, R.id.order_states_tv).equals("订单已取消"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof PayDialog && shown.isShowing());
        }
    }
}
