/*
 * Tests the cart end to end. It covers adding goods from the details screen and from the home
 * top-10 list, the gates that stop guests, unapproved users and goods not sold in the user's
 * region, the quantity rules of the spec popup and of the cart rows, and deleting. The static
 * helpers reach into the screens by view id, by a private PopupWindow field read through
 * reflection, and by fragment index: 0 owns the home list's popup and 1 is the cart. They also
 * read the server's cart directly so the screen can be compared with what was stored. In every
 * case tested, quantities move in steps of 10 and never go below 10.
 */
package com.mivilia.yicm;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.home.GoodsDetails2Act;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.main.fragment.ShoppingCarFra;
import com.mivilia.yicm.modular.mine.SettingAct;
import com.mivilia.yicm.server.request.LoadMWithIdReq;
import com.mivilia.yicm.server.response.shopcard.ShopCardListResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add to cart, go to the cart, view it, change quantities, delete. */
public class CartTest extends AppTest {

    // helpers (CheckoutTest uses them too)

    /** The row of the top-10 list on the home tab showing this goods name. */
    static View top10Row(MainActivity main, final String name) {
        final ListView lv = main.findViewById(R.id.top_10_lv);
        final View[] row = new View[1];
        // Rows appear only after the home list loads from the server, so this polls until one
        // shows the name; the one-slot array carries the found row out of the callback.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = rowNamed(lv, name);
                return row[0] != null;
            }
        });
        return row[0];
    }

    static View rowNamed(ListView lv, String name) {
        // Only laid-out children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView title = lv.getChildAt(i).findViewById(R.id.title_tv);
            // A prefix match lets a short name find a longer title (维生素C finds 维生素C片), and
            // children without a title view are skipped.
            if (title != null && title.getText().toString().startsWith(name)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    /** Home tab → top-10 row → goods details, loaded. */
    static GoodsDetails2Act details(MainActivity main, String name) {
        ListView lv = main.findViewById(R.id.top_10_lv);
        View row = top10Row(main, name);
        // performItemClick goes through the list's item click listener as a tap would, with the
        // row's adapter position.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        final GoodsDetails2Act details = next(main, GoodsDetails2Act.class);
        // The details screen counts as loaded once the name field holds text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(details, R.id.name_tv).length() > 0;
            }
        });
        return details;
    }

    /** The content of the spec popup the screen keeps in this field (a SelectGoodsInfo2View). */
    static View popup(final Object owner, final String field) {
        final PopupWindow[] popup = new PopupWindow[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The field is read again every round and stays null until the screen has made the
                // popup.
                popup[0] = (PopupWindow) field(owner, field);
                return popup[0] != null && popup[0].isShowing();
            }
        });
        return popup[0].getContentView();
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, so the field must be declared
            // there and not in a superclass.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * View-level versions of AppTest's tap and text, for popups, rows and fragment roots, which
     * are not activities.
     */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the spec chip with this name in the popup. */
    static void chip(View popup, String spec) {
        ViewGroup chips = popup.findViewById(R.id.specifications_ll);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Chips are matched by their exact text, and the first equal one is clicked.
            if (((TextView) chips.getChildAt(i)).getText().toString().equals(spec)) {
                chips.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + spec);
    }

    /** Types a number into the InputNumDialog that is showing and confirms it. */
    static Dialog typeNum(String num) {
        // The newest dialog has to be the number dialog opened by the last tap on a quantity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.num_et)).setText(num);
        dialog.findViewById(R.id.confirm_tv).performClick();
        // Idling runs the confirm click's effects before the caller checks whether the dialog
        // closed.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** What the server holds in the signed-in user's cart. */
    static List<ShopCardListResp.Data> cart() {
        LoadMWithIdReq req = new LoadMWithIdReq();
        req.setSessionid(session());
        req.setPage(1);
        // One page of up to 50 rows holds the few rows these tests create.
        req.setLimit(50);
        return action().shoppingCardList(req).getData();
    }

    static int nums(String gid, String gmodel) {
        for (ShopCardListResp.Data d : cart()) {
            // String.valueOf turns null into "null" on both sides, so nums("3", null) finds the
            // row that was stored with no spec.
            if (d.getGid().equals(gid) && String.valueOf(gmodel).equals(String.valueOf(d.getGmodel()))) {
                return d.getGnums();
            }
        }
        // A missing row counts as 0.
        return 0;
    }

    static void waitNums(final String gid, final String gmodel, final int nums) {
        // Polls the server, because quantity changes are sent in the background and the screen may
        // update first.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nums(gid, gmodel) == nums;
            }
        });
    }

    /** Taps the cart tab and waits until the list shows what the server holds. */
    static ListView cartTab(MainActivity main) {
        AppTest.tap(main, R.id.item_2_ll);
        return cartList(main);
    }

    static ListView cartList(MainActivity main) {
        // The pull-to-refresh widget wraps the ListView, and getRefreshableView returns the list
        // itself.
        final ListView lv = ((PullToRefreshListView) cartFra(main).getView().findViewById(R.id.ptr_lv)).getRefreshableView();
        // The expected size is read from the server once, before the wait starts.
        final int size = cart().size();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count is two more than the data rows, so count - 2 is compared with
                // the server's size; an empty prefix matches any titled row, so a non-empty cart
                // also needs a row on screen.
                return lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == size
                        && (size == 0 || rowNamed(lv, "") != null);
            }
        });
        return lv;
    }

    static ShoppingCarFra cartFra(MainActivity main) {
        // Fragment 1 is the cart page; the cast fails if the fragments come in another order.
        return (ShoppingCarFra) main.getSupportFragmentManager().getFragments().get(1);
    }

    @Test
    public void addToCartFromDetailsAndHome_sameSpecAddsUp() {
        MainActivity main = login(PHONE, PSW);
        GoodsDetails2Act details = details(main, "维生素C");
        AppTest.tap(details, R.id.add_shop_cart_tv);
        View popup = popup(details, "mAddShopCartView");
        assertEquals("库存600件", text(popup, R.id.stock_tv));
        chip(popup, "200片");
        // Picking the 200片 chip switches the shown spec and price to that spec's values.
        assertEquals("200片", text(popup, R.id.specifications_tv));
        assertEquals("45", text(popup, R.id.price_tv));
        tap(popup, R.id.add_tv);
        // One plus tap from the starting 10 gives 20.
        assertEquals("20", text(popup, R.id.num_tv));
        tap(popup, R.id.confirm_tv);
        waitForToast("成功加入购物车");
        assertFalse(((PopupWindow) field(details, "mAddShopCartView")).isShowing());
        // Server rows are keyed by goods id and spec, here goods 5 with spec 200片.
        assertEquals(20, nums("5", "200片"));

        // the same goods and spec again: the row grows
        AppTest.tap(details, R.id.add_shop_cart_tv);
        popup = popup(details, "mAddShopCartView");
        chip(popup, "200片");
        // Clears toasts so that the wait below sees only the toast from this confirm.
        ShadowToast.reset();
        tap(popup, R.id.confirm_tv);
        waitForToast("成功加入购物车");
        // With no plus tap the default 10 is added, so 20 + 10 = 30, and the 100片 spec is still
        // absent.
        assertEquals(30, nums("5", "200片"));
        assertEquals(0, nums("5", "100片"));

        // from the home list: seeded row goods 1 "0.25g*24粒" x10 grows by the typed 15
        details.finish();
        View row = top10Row(main, "阿莫西林");
        ShadowToast.reset();
        tap(row, R.id.add_cart_tv);
        // The home list's popup is held by fragment 0, not by the activity.
        popup = popup(main.getSupportFragmentManager().getFragments().get(0), "mAddShopCartView");
        tap(popup, R.id.num_tv);
        typeNum("15");
        assertEquals("15", text(popup, R.id.num_tv));
        tap(popup, R.id.confirm_tv);
        waitForToast("成功加入购物车");
        // 10 seeded + 15 typed = 25; the cart now holds 3 rows (goods 3, 1 and 5).
        assertEquals(25, nums("1", "0.25g*24粒"));
        assertEquals(3, cart().size());
    }

    @Test
    public void addToCart_gatesAndQuantityRules() {
        // logged out: details and the home list open the login screen
        MainActivity guest = open(MainActivity.class, null);
        GoodsDetails2Act details = details(guest, "维生素C");
        AppTest.tap(details, R.id.add_shop_cart_tv);
        // A guest is sent to the login screen instead of getting a popup.
        assertEquals(LoginAct.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        AppTest.tap(details, R.id.shopcar_ll);
        assertEquals(LoginAct.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        tap(top10Row(guest, "维生素C"), R.id.add_cart_tv);
        assertEquals(LoginAct.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // not yet approved: the details buttons and the home list refuse
        MainActivity main = login(PHONE_NEW, PSW);
        details = details(main, "维生素C");
        AppTest.tap(details, R.id.add_shop_cart_tv);
        assertEquals("请前往资质管理进行认证", ShadowToast.getTextOfLatestToast());
        // The refusal is a toast, and the field stays null, so no popup was made.
        assertNull(field(details, "mAddShopCartView"));
        ShadowToast.reset();
        AppTest.tap(details, R.id.shopcar_ll);
        assertEquals("请前往资质管理进行认证", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(top10Row(main, "维生素C"), R.id.add_cart_tv);
        assertEquals("请前往资质管理进行认证", ShadowToast.getTextOfLatestToast());

        // approved, but goods 2 is not sold in 广东省
        main = login(PHONE, PSW);
        details = details(main, "布洛芬");
        AppTest.tap(details, R.id.add_shop_cart_tv);
        // The region check refuses goods 2 for the seeded account, and again no popup is made.
        assertEquals("此商品不支持在当前地区销售", ShadowToast.getTextOfLatestToast());
        assertNull(field(details, "mAddShopCartView"));

        // the popup's quantity rules: stock 30, below 10 and above stock refused
        details = details(main, "电子血压计");
        AppTest.tap(details, R.id.add_shop_cart_tv);
        View popup = popup(details, "mAddShopCartView");
        tap(popup, R.id.reduce_tv);
        // Minus at 10 leaves 10.
        assertEquals("10", text(popup, R.id.num_tv));
        tap(popup, R.id.num_tv);
        // A typed 5 is below 10: the dialog stays open and the count does not change.
        Dialog dialog = typeNum("5");
        assertTrue(dialog.isShowing());
        typeNum("99999999999");                                   // past the int range: ignored too
        assertTrue(dialog.isShowing());
        assertEquals("10", text(popup, R.id.num_tv));
        dialog.dismiss();
        tap(popup, R.id.add_tv);
        tap(popup, R.id.add_tv);
        tap(popup, R.id.add_tv);
        // Three plus taps from 10 reach 40, above the stock of 30, so confirm is disabled; one
        // minus brings 30 and enables it again.
        assertEquals("40", text(popup, R.id.num_tv));
        assertFalse(popup.findViewById(R.id.confirm_tv).isEnabled());
        tap(popup, R.id.reduce_tv);
        assertTrue(popup.findViewById(R.id.confirm_tv).isEnabled());
        tap(popup, R.id.confirm_tv);
        waitForToast("成功加入购物车");
        // Goods 9 with spec 上臂式 is stored at exactly the stock.
        assertEquals(30, nums("9", "上臂式"));
    }

    @Test
    public void cartIconOnDetailsOpensCartTab() {
        MainActivity main = login(PHONE, PSW);
        GoodsDetails2Act details = details(main, "维生素C");
        AppTest.tap(details, R.id.shopcar_ll);
        // The cart icon starts MainActivity and finishes details, and the main screen built
        // earlier moves to page 1, the cart.
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        ListView lv = cartList(main);
        // Child 1 is the first data row, and goods 3 is on top.
        assertEquals("板蓝根颗粒", text(lv.getChildAt(1), R.id.title_tv));

        // logged out and in as another user, the same main screen shows that user's cart
        AppTest.tap(main, R.id.item_4_ll);
        AppTest.tap(main, R.id.setting_img);
        SettingAct setting = next(main, SettingAct.class);
        AppTest.tap(setting, R.id.logout_tv);
        LoginAct login = next(setting, LoginAct.class);
        type(login, R.id.phone_et, PHONE_NEW);
        type(login, R.id.psw_et, PSW);
        AppTest.tap(login, R.id.login_tv);
        // The stored session marks the login as done; the same main object is then checked.
        waitFor(() -> !session().isEmpty());
        // The cart now shows the second user's seeded row.
        assertEquals("维生素C片", HomeTest.rows(cartTab(main), R.id.title_tv).get(0));
    }

    @Test
    public void cartListTicksTotalAndQuantities() {
        MainActivity main = login(PHONE, PSW);
        final ListView lv = cartTab(main);
        View fra = cartFra(main).getView();
        // newest first: row 2 (goods 3, no spec, 12 x20), row 1 (goods 1, 15 x10)
        View r0 = lv.getChildAt(1);
        View r1 = lv.getChildAt(2);
        assertEquals("板蓝根颗粒", text(r0, R.id.title_tv));
        assertEquals("默认规格", text(r0, R.id.specifications_tv));
        assertEquals("12", text(r0, R.id.price_tv));
        assertEquals("20", text(r0, R.id.num_tv));
        assertEquals("0.25g*24粒", text(r1, R.id.specifications_tv));
        assertEquals("15", text(r1, R.id.price_tv));
        // Nothing is ticked at first, so the total is 0.
        assertEquals("0", text(fra, R.id.total_tv));
        tap(r0, R.id.select_img);
        // Ticking goods 3 adds 12 x 20 = 240, and goods 1 then adds 15 x 10 = 150, for 390.
        assertEquals("240", text(fra, R.id.total_tv));
        tap(lv.getChildAt(2), R.id.select_img);
        assertEquals("390", text(fra, R.id.total_tv));
        // With every row ticked, select-all unticks them all (0); tapped again, it ticks them all
        // (390).
        tap(fra, R.id.all_select_ll);
        assertEquals("0", text(fra, R.id.total_tv));
        tap(fra, R.id.all_select_ll);
        assertEquals("390", text(fra, R.id.total_tv));

        // plus and minus by 10, stored on the server; the total follows
        tap(lv.getChildAt(2), R.id.add_tv);
        assertEquals("20", text(lv.getChildAt(2), R.id.num_tv));
        waitNums("1", "0.25g*24粒", 20);
        // Plus takes goods 1 to 20: 15 x 20 + 240 = 540.
        assertEquals("540", text(fra, R.id.total_tv));
        tap(lv.getChildAt(1), R.id.reduce_rv);
        waitNums("3", null, 10);
        // Minus takes goods 3 from 20 to 10.
        assertEquals("10", text(lv.getChildAt(1), R.id.num_tv));
        // at 10 minus does nothing
        tap(lv.getChildAt(1), R.id.reduce_rv);
        // settle gives any request time to land before the row and the server are checked for no
        // change.
        settle();
        assertEquals("10", text(lv.getChildAt(1), R.id.num_tv));
        assertEquals(10, nums("3", null));

        // a typed quantity is stored; below 10 is refused and the count stays
        tap(lv.getChildAt(1), R.id.num_tv);
        // 9 is below 10, so the dialog stays open and the next typeNum reuses it.
        Dialog dialog = typeNum("9");
        assertTrue(dialog.isShowing());
        typeNum("35");
        waitNums("3", null, 35);
        assertEquals("35", text(lv.getChildAt(1), R.id.num_tv));
        // more than the stock (1000): the server refuses and the count goes back
        tap(lv.getChildAt(1), R.id.num_tv);
        typeNum("5000");
        // The server refuses 5000, so the wait is for the row to show 35 again, and the server row
        // keeps 35.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(lv.getChildAt(1), R.id.num_tv).equals("35");
            }
        });
        assertEquals(35, nums("3", null));

        // a pull-up past the end, goods added on the home tab, back: the cart is loaded from page 1
        cartFra(main).onPullUpToRefresh((PullToRefreshListView) fra.findViewById(R.id.ptr_lv));
        settle();
        AppTest.tap(main, R.id.item_1_ll);
        tap(top10Row(main, "复方甘草片"), R.id.add_cart_tv);
        tap(popup(main.getSupportFragmentManager().getFragments().get(0), "mAddShopCartView"), R.id.confirm_tv);
        waitForToast("成功加入购物车");
        // The newly added 复方甘草片 has to be the first row.
        assertEquals("复方甘草片", HomeTest.rows(cartTab(main), R.id.title_tv).get(0));
    }

    @Test
    public void deleteCartItems() {
        MainActivity main = login(PHONE, PSW);
        ListView lv = cartTab(main);
        View fra = cartFra(main).getView();
        // The right title label turns on edit mode, becomes 取消 and shows the delete button.
        AppTest.tap(main, R.id.title_right_tv);
        assertEquals("取消", AppTest.text(main, R.id.title_right_tv));
        assertEquals(View.VISIBLE, fra.findViewById(R.id.delete_tv).getVisibility());
        // nothing ticked: nothing sent
        tap(fra, R.id.delete_tv);
        settle();
        // With nothing ticked, the server still holds both rows after settling.
        assertEquals(2, cart().size());
        tap(lv.getChildAt(1), R.id.select_img);
        tap(fra, R.id.delete_tv);
        // Deletion is confirmed on the server before the list is reloaded and compared.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart().size() == 1;
            }
        });
        lv = cartList(main);
        // The ticked child 1 was goods 3, so only goods 1 is left.
        assertEquals("阿莫西林胶囊", text(lv.getChildAt(1), R.id.title_tv));
        assertEquals("1", cart().get(0).getGid());
        // select all, delete
        AppTest.tap(main, R.id.title_left_tv);
        tap(fra, R.id.delete_tv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cart().isEmpty();
            }
        });
        // An empty cart leaves only the two extra adapter rows.
        assertEquals(0, cartList(main).getAdapter().getCount() - 2);

        // another tab and back: the labels still go with edit mode
        AppTest.tap(main, R.id.item_3_ll);
        // On another tab the left title label is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.title_left_tv).getVisibility());
        AppTest.tap(main, R.id.item_2_ll);
        // Back on the cart tab, edit mode is still on, so 全选 and 取消 come back.
        assertEquals("全选", AppTest.text(main, R.id.title_left_tv));
        assertEquals("取消", AppTest.text(main, R.id.title_right_tv));
    }
}
