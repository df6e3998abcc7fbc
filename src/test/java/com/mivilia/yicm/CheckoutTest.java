/*
 * Drives the checkout screens end to end on top of the shared AppTest harness: cart ticks lead to
 * the confirm screen, a submit leads to the order screen with its pay dialog, and the server is
 * then asked what order it holds. The helpers chain in a fixed order: confirm opens the screen and
 * waits for postage, tapCoupon and pickCoupon change the discount, and submit must come last
 * because the confirm screen finishes. Prices on screen are yuan, while the server's order fields
 * are in fen, so 402 on screen matches 40200. AppConstant.BASE_URL is static and shared, so a test
 * that points it elsewhere must set it back.
 */
package com.mivilia.yicm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.yicm.constant.AppConstant;
import com.mivilia.yicm.dialog.PayDialog;
import com.mivilia.yicm.modular.home.GoodsDetails2Act;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.mine.OrderDetailsAct;
import com.mivilia.yicm.modular.shopcar.BuyOrderAct;
import com.mivilia.yicm.modular.shopcar.ConfirmOrderAct;
import com.mivilia.yicm.modular.shopcar.NotUsedCouponAct;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.request.mine.OrderReq;
import com.mivilia.yicm.server.request.shopcard.AddShopCardReq;
import com.mivilia.yicm.server.response.mine.CouponListResp;
import com.mivilia.yicm.server.response.mine.OrderInfoResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check out the cart, pick a coupon, buy now. */
public class CheckoutTest extends AppTest {

    /** Cart tab → tick the rows with these names → settle → the confirm screen, user info and postage loaded. */
    private static ConfirmOrderAct confirm(MainActivity main, String... names) {
        // Opening the cart tab returns its list, whose rows are found by goods name.
        ListView lv = CartTest.cartTab(main);
        for (String name : names) {
            // Each name toggles its row's tick, so a row already ticked from an earlier confirm
            // becomes unticked.
            CartTest.tap(CartTest.rowNamed(lv, name), R.id.select_img);
        }
        CartTest.tap(CartTest.cartFra(main).getView(), R.id.settlement_tv);
        final ConfirmOrderAct confirm = next(main, ConfirmOrderAct.class);
        // Postage is the last value to load, so the user info is read only once it shows.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(confirm, R.id.postage_tv).equals("12元");
            }
        });
        assertEquals("张三", text(confirm, R.id.nickname_tv));
        assertEquals("13800000001", text(confirm, R.id.phone_num_tv));
        assertEquals("广东省广州市天河区天河路1号", text(confirm, R.id.address_tv));
        return confirm;
    }

    /** Submits and returns the order the server then holds, after the order screen opened with the pay dialog. */
    private static OrderInfoResp.Data submit(Activity screen, int zfee) {
        // Submitting finishes the confirm screen and starts the order screen, so the caller must
        // not use the confirm screen afterwards.
        tap(screen, R.id.submit_tv);
        OrderDetailsAct details = next(screen, OrderDetailsAct.class);
        assertTrue(screen.isFinishing());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof PayDialog && dialog.isShowing();
            }
        });
        // zfee is in fen and the dialog shows whole yuan: 40200 / 100 gives "402".
        assertEquals(String.valueOf(zfee / 100),
                CartTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.price_tv));
        // The order id comes from the order screen's intent and is checked against the server's
        // own record; status "0" is the state right after submit.
        OrderInfoResp.Data order = action().orderDetails(new OrderReq(session(),
                details.getIntent().getStringExtra("orderId"))).getData();
        assertEquals("0", order.getStatus());
        assertEquals(zfee, order.getZfee());
        return order;
    }

    /** Opens the coupon list from the confirm screen and taps the coupon with this threshold (yuan, two decimals). */
    private static NotUsedCouponAct tapCoupon(Activity confirm, final String req) {
        tap(confirm, R.id.coupon_rl);
        NotUsedCouponAct coupons = next(confirm, NotUsedCouponAct.class);
        // The coupon list sits inside a pull-to-refresh wrapper, so rows are read from its inner
        // ListView.
        final ListView lv = ((PullToRefreshListView) coupons.findViewById(R.id.ptr_lv)).getRefreshableView();
        // A one-element array lets the anonymous Callable store the matching row for use after the
        // wait.
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < lv.getChildCount(); i++) {
                    TextView v = lv.getChildAt(i).findViewById(R.id.req_tv);
                    // When more than one row shows this threshold, the last one on screen is used.
                    if (v != null && v.getText().toString().equals(req)) {
                        row[0] = lv.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        // The adapter count holds two rows besides the coupons, so two are taken off before
        // comparing.
        assertEquals(2, lv.getAdapter().getCount() - 2);   // only the unused coupons 1 and 2
        lv.performItemClick(row[0], lv.getPositionForView(row[0]), 0);
        // Idling the main looper runs the work the click posted, such as a toast or the screen
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        return coupons;
    }

    /** Picks the coupon with this threshold, which the coupon screen accepts, and hands its answer back. */
    private static void pickCoupon(Activity screen, String req) {
        NotUsedCouponAct coupons = tapCoupon(screen, req);
        assertTrue(coupons.isFinishing());
        // Robolectric does not route results between activities, so the coupon screen's result
        // code and intent are delivered to the caller by hand.
        shadowOf(screen).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
    }

    /**
     * Asks the server for the first page, up to 20, of this user's coupons with the given status
     * and returns their ids.
     */
    private static List<String> coupons(String status) {
        CouponListReq req = new CouponListReq();
        req.setSessionid(session());
        req.setStatus(status);
        req.setPage(1);
        req.setLimit(20);
        List<String> cids = new ArrayList<>();
        for (CouponListResp.Data c : action().couponList(req).getData()) {
            cids.add(c.getCid());
        }
        return cids;
    }

    @Test
    public void checkOutTheCart() {
        MainActivity main = login(PHONE, PSW);
        // nothing ticked: settle does nothing
        CartTest.cartTab(main);
        CartTest.tap(CartTest.cartFra(main).getView(), R.id.settlement_tv);
        // With no rows ticked, settle starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        ConfirmOrderAct confirm = confirm(main, "板蓝根", "阿莫西林");
        // 12 x20 + 15 x10 + postage 12
        assertEquals("402", text(confirm, R.id.total_tv));
        // 402 yuan is 40200 fen, and 390 of it is goods, 12 postage, no coupon.
        OrderInfoResp.Data order = submit(confirm, 40200);
        assertEquals(39000, order.getGfee());
        assertEquals(1200, order.getExpressfee());
        assertEquals(0, order.getYfee());
        assertEquals(2, order.getGoods().size());
        assertEquals("张三", order.getName());
        // A successful order removes the bought rows from the server's cart.
        assertTrue(CartTest.cart().isEmpty());
        // the cart tab reloads
        assertEquals(0, CartTest.cartList(main).getAdapter().getCount() - 2);
    }

    @Test
    public void pickACoupon_byTheGoodsSubtotal() {
        MainActivity main = login(PHONE, PSW);
        // Two items are added straight through the server so the cart holds the quantities the
        // totals below need.
        action().addShoppingCard(new AddShopCardReq(session(), "11", "10只装", 10));  // 9.9 x10
        action().addShoppingCard(new AddShopCardReq(session(), "5", "100片", 200));   // 25 x200
        // goods 99: coupon 1 (above 100) is refused, though postage brings the total to 111
        ConfirmOrderAct confirm = confirm(main, "医用外科口罩");
        assertEquals("111", text(confirm, R.id.total_tv));
        // 99 yuan of goods is under the 100 threshold, so a toast answers and the coupon screen
        // stays open.
        NotUsedCouponAct coupons = tapCoupon(confirm, "100.00");
        assertEquals("未达到使用优惠券条件", ShadowToast.getTextOfLatestToast());
        assertFalse(coupons.isFinishing());
        // The refused attempt's confirm screen is closed so the next confirm starts from the cart
        // tab again.
        confirm.finish();

        // goods 5000 (masks unticked, vitamin C ticked): coupon 1 taken off, then coupon 2, whose 5000 is reached
        confirm = confirm(main, "医用外科口罩", "维生素C");
        assertEquals("5012", text(confirm, R.id.total_tv));
        pickCoupon(confirm, "100.00");
        assertEquals("满100减10", text(confirm, R.id.coupon_tv));
        // Coupon 1 takes 10 off: 5012 − 10 = 5002.
        assertEquals("5002", text(confirm, R.id.total_tv));
        pickCoupon(confirm, "5000.00");
        assertEquals("满5000减200", text(confirm, R.id.coupon_tv));
        // Picking coupon 2 replaces coupon 1 rather than adding to it: 5012 − 200 = 4812.
        assertEquals("4812", text(confirm, R.id.total_tv));
        OrderInfoResp.Data order = submit(confirm, 481200);
        assertEquals(20000, order.getYfee());
        assertEquals(500000, order.getGfee());
        // After the order, status "1" lists only coupon 1 and coupon 2 appears under status "2".
        assertEquals("[1]", coupons("1").toString());
        assertTrue(coupons("2").contains("2"));
        // Only the vitamin C row leaves the cart; the masks and the two other rows stay.
        assertEquals(3, CartTest.cart().size());
    }

    /** The user info did not load: submit is answered, not sent; a picked coupon still applies. */
    private static void withoutUserInfo(Activity screen, String url, String total) {
        // The caller must point BASE_URL at an unreachable address before the screen opens, so the
        // user-info load fails with this toast.
        waitForToast("网络连接失败");
        // The real server is restored here so the coupon list and later calls can reach it.
        AppConstant.BASE_URL = url;
        // Without user info the screen refuses the submit itself with a toast.
        tap(screen, R.id.submit_tv);
        waitForToast("信息错误");
        pickCoupon(screen, "100.00");
        assertEquals("满100减10", text(screen, R.id.coupon_tv));
        // No postage was loaded, so the total is goods minus 10: 240 − 10 = 230 for the cart, 3000
        // − 10 = 2990 for buy now.
        assertEquals(total, text(screen, R.id.total_tv));
    }

    @Test
    public void userInfoNotLoaded_submitIsAnswered_aCouponStillApplies() {
        MainActivity main = login(PHONE, PSW);
        // Kept so withoutUserInfo can restore the working address.
        String url = AppConstant.BASE_URL;
        CartTest.tap(CartTest.rowNamed(CartTest.cartTab(main), "板蓝根"), R.id.select_img);
        CartTest.tap(CartTest.cartFra(main).getView(), R.id.settlement_tv);
        AppConstant.BASE_URL = "http://localhost:1/";                 // no connection as the screen opens
        withoutUserInfo(next(main, ConfirmOrderAct.class), url, "230");

        // The same check for the buy-now screen; without the add tap the amount stays at 10 at 300
        // each.
        GoodsDetails2Act details = CartTest.details(main, "蛋白粉");
        AppTest.tap(details, R.id.now_buy_tv);
        View popup = CartTest.popup(details, "mBuyNowView");
        CartTest.chip(popup, "800g");
        CartTest.tap(popup, R.id.confirm_tv);
        AppConstant.BASE_URL = "http://localhost:1/";
        withoutUserInfo(next(details, BuyOrderAct.class), url, "2990");
    }

    @Test
    public void buyNow() {
        MainActivity main = login(PHONE, PSW);
        GoodsDetails2Act details = CartTest.details(main, "蛋白粉");
        AppTest.tap(details, R.id.now_buy_tv);
        View popup = CartTest.popup(details, "mBuyNowView");
        CartTest.chip(popup, "800g");
        // One add tap raises the amount from 10 to 20.
        CartTest.tap(popup, R.id.add_tv);
        CartTest.tap(popup, R.id.confirm_tv);
        final BuyOrderAct buy = next(details, BuyOrderAct.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(buy, R.id.postage_tv).equals("12元");
            }
        });
        assertEquals("蛋白粉", text(buy, R.id.goods_tv));
        assertEquals("800g", text(buy, R.id.specifications_tv));
        // Prices show in whole yuan: 300 × 20 + 12 postage = 6012.
        assertEquals("300", text(buy, R.id.price_tv));
        assertEquals("20", text(buy, R.id.num_tv));
        assertEquals("张三", text(buy, R.id.nickname_tv));
        // 300 x20 + 12
        assertEquals("6012", text(buy, R.id.total_tv));
        OrderInfoResp.Data order = submit(buy, 601200);
        assertEquals("7", order.getGoods().get(0).getGid());
        assertEquals("800g", order.getGoods().get(0).getGmodel());
        assertEquals(20, order.getGoods().get(0).getGnums());
        // The server's stock for goods 7 reads 180 once the 20 are ordered.
        assertEquals(180, action().getGoodsDetails(session(), "7").getData().getStock());
        // Buy now goes around the cart, so the cart keeps both rows it had.
        assertEquals(2, CartTest.cart().size());
    }
}
