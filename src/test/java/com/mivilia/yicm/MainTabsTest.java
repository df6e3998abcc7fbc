/*
 * Drives the app's main screen in Robolectric against the in-process server held in mServer.
 * launch() clears the first-run flag, opens the splash, advances the main looper and takes the
 * MainActivity the splash started. setInfo writes straight into the server's info map by
 * reflection, so a value can be in place before the screen asks for it. shownDialog waits until a
 * showing dialog's content_tv carries the given text. One test checks the version dialog and its
 * download intent. The other checks which tabs need a login, the pager page and title bar for each
 * tab, and the first back press.
 */
package com.mivilia.yicm;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.mivilia.server.ShopServer;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.enter.SplashActivity;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.utils.SharePreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version check, tabs and exit. */
public class MainTabsTest extends AppTest {

    /** A later launch: the splash opens the main screen. */
    private MainActivity launch() {
        // The flag must be false before the splash is created, because the route the splash takes
        // is chosen while it starts.
        SharePreUtils.getInstance().putBoolean("isFirst", false);
        SplashActivity splash = open(SplashActivity.class, null);
        // Two seconds of looper time let a delayed step the splash posts run; without it next()
        // would find no started MainActivity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash, MainActivity.class);
    }

    /** Puts an info page into the in-process server's state (the server offers no call to change it). */
    @SuppressWarnings("unchecked")
    private void setInfo(String type, String content) throws Exception {
        // The chain follows ShopServer.mShop, then its mState, then the infos map. A renamed field
        // throws NoSuchFieldException here rather than failing quietly.
        Object shop = field(ShopServer.class, "mShop").get(mServer);
        Object state = field(shop.getClass(), "mState").get(shop);
        // The put holds the shop object's monitor, so it cannot interleave with code that
        // synchronizes on that same object.
        synchronized (shop) {
            ((Map<String, String>) field(state.getClass(), "infos").get(state)).put(type, content);
        }
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField sees only fields declared on cls itself, not inherited ones, so each
        // step passes the runtime class of the object it reads.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Dialog shownDialog(final String text) {
        // A one-slot array lets the anonymous Callable hand its match back, since a captured local
        // must be effectively final.
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every shown dialog is checked on each poll, and when several match, the last one
                // in the list wins.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    View tv = d.findViewById(R.id.content_tv);
                    // Dialogs without a content_tv view, or already dismissed, are skipped rather
                    // than cast.
                    if (d.isShowing() && tv != null && text.equals(((android.widget.TextView) tv).getText().toString())) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void newerVersionShowsDialogAndOpensDownloadPage() throws Exception {
        // Sets info entry "5" to "2" before launch; the test expects the startup version check to
        // read this as a newer version.
        setInfo("5", "2");
        MainActivity main = launch();
        Dialog dialog = shownDialog("发现新版本");
        dialog.findViewById(R.id.ok_tv).performClick();
        // The OK click must start exactly this ACTION_VIEW intent. getNextStartedActivity consumes
        // it, so a later call does not see it again.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivilia.yicm", view.getDataString());
        // OK leaves the dialog open, so cancel is still reachable and must close it.
        dialog.findViewById(R.id.cancel_tv).performClick();
        assertTrue(!dialog.isShowing());
    }

    private static String title(MainActivity main) {
        return text(main, R.id.title_tv);
    }

    @Test
    public void loggedOutTabsAskLogin_loggedInTabsOpen_backOnceWarns() {
        MainActivity main = launch();
        android.support.v4.view.ViewPager vp = main.findViewById(R.id.vp);
        View bar = main.findViewById(R.id.title_ll);
        tap(main, R.id.item_3_ll);
        assertEquals(2, vp.getCurrentItem());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("学习园地", title(main));
        // While logged out, the cart tab starts LoginAct instead of switching pages. next()
        // consumes that start.
        tap(main, R.id.item_2_ll);
        next(main, LoginAct.class);
        tap(main, R.id.item_4_ll);
        // Still page 2, which shows that the logged-out mine tab did not switch pages either.
        assertEquals(2, vp.getCurrentItem());
        tap(main, R.id.item_1_ll);
        assertEquals(0, vp.getCurrentItem());
        // Only the home page hides the title bar; page 2 showed it.
        assertEquals(View.GONE, bar.getVisibility());

        // logs in on the screen the mine tab opened; MainActivity is singleTask, so this one comes back
        LoginAct login = next(main, LoginAct.class);
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.psw_et, PSW);
        tap(login, R.id.login_tv);
        // Login ends by starting MainActivity, and because of singleTask the existing main
        // instance is reused, so the test keeps using it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(login).getNextStartedActivity();
                return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
        tap(main, R.id.item_2_ll);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("购物车", title(main));
        assertEquals("编辑", text(main, R.id.title_right_tv));
        tap(main, R.id.item_4_ll);
        assertEquals(3, vp.getCurrentItem());
        assertEquals(View.GONE, bar.getVisibility());
        // Null here means the mine tab switched pages after login instead of asking for a login
        // again.
        assertNull(shadowOf(main).getNextStartedActivity());

        // once only: a second press would end the process
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // One press only shows the warning toast and leaves the activity running.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }
}
