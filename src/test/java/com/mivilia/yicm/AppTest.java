package com.mivilia.yicm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.server.ShopServer;
import com.mivilia.yicm.constant.AppConstant;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.YicmAction;
import com.mivilia.yicm.utils.SharePreUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh shop server replacement per test, and the waiting helpers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PHONE = "13800000001";       // seeded, approved
    protected static final String PHONE_NEW = "13800000002";   // seeded, not yet approved
    protected static final String PSW = "123456";

    protected ShopServer mServer;
    /** Every screen this test built, so that none outlives it. */
    private static final List<ActivityController<?>> sScreens = new ArrayList<>();

    @Before
    public void startServer() {
        mServer = new ShopServer(0);
        mServer.start();
        AppConstant.BASE_URL = "http://localhost:" + mServer.getPort() + "/";
    }

    /** Destroys the test's screens, top first, as the system does when the task goes; then the server stops. */
    @After
    public void stopServer() {
        for (int i = sScreens.size() - 1; i >= 0; i--) {
            sScreens.get(i).close();
        }
        sScreens.clear();
        mServer.stop();
    }

    /** Builds a screen as the system starts it (created, started, resumed, visible). */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
        sScreens.add(screen);
        return screen.setup().get();
    }

    /** Runs the main looper until the condition holds, while the worker threads answer. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.nanoTime() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for this toast text; the toast is used up, so a later wait needs a new one. */
    protected static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /** Waits until the activity starts another one, and builds it as the system would. */
    protected static <T extends Activity> T next(final Activity from, Class<T> cls) {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertNotNull(started[0].getComponent());
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return open(cls, started[0]);
    }

    /** Lets the main looper and the worker threads run for a while (for things that must not happen). */
    protected static void settle() {
        final long end = System.nanoTime() + 500_000_000L;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.nanoTime() > end;
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The API object the screens use, to read what the server holds. */
    protected static YicmAction action() {
        return new YicmAction(RuntimeEnvironment.getApplication());
    }

    protected static String session() {
        return SharePreUtils.getInstance().getString("sessionid");
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts a WeChat app on the device that the real SDK accepts (the signature it checks, the pay entry
     * it looks up), so that sendReq really hands requests over.
     */
    protected static void installWeChat() throws Exception {
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** What the SDK handed to the WeChat app. */
    protected static Bundle toWeChat() {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /**
     * WeChat answers through the SDK's own channel to the app's entry activity; as on Android, it is
     * not resumed when it finishes in onCreate.
     */
    protected static <T extends Activity> T answer(BaseResp resp, Class<T> entry) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=" + AppConstant.WX_APP_ID;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        ActivityController<T> wx = Robolectric.buildActivity(entry, intent);
        sScreens.add(wx);
        wx.create();
        if (!wx.get().isFinishing()) {
            wx.start().resume().visible();
        }
        return wx.get();
    }

    /** Signs in on the login screen as a user does, and returns the main screen it opens. */
    protected static MainActivity login(String phone, String psw) {
        LoginAct login = open(LoginAct.class, null);
        type(login, R.id.phone_et, phone);
        type(login, R.id.psw_et, psw);
        tap(login, R.id.login_tv);
        MainActivity main = next(login, MainActivity.class);
        assertEquals(false, SharePreUtils.getInstance().getString("sessionid").isEmpty());
        return main;
    }
}
