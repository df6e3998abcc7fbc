/*
 * Checks where SplashActivity routes: the guide on a first launch, the main screen on a later one.
 * splash() opens the splash screen and advances the main looper two seconds so its delayed
 * hand-off runs. Both launches share one test because the second result depends on what the first
 * pass through the guide leaves behind.
 */
package com.mivilia.yicm;

import android.widget.TextView;

import com.mivilia.yicm.modular.enter.GuidePageAct;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.enter.SplashActivity;
import com.mivilia.yicm.modular.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;

/** The start routes through the guide once, then to the main screen. */
public class StartTest extends AppTest {

    private SplashActivity splash() {
        SplashActivity splash = open(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void firstLaunchShowsGuideThenLogin_laterLaunchShowsMain() {
        GuidePageAct guide = next(splash(), GuidePageAct.class);
        // The guide lays out exactly three pages.
        assertEquals(3, ((android.widget.LinearLayout) guide.findViewById(R.id.doc_ll)).getChildCount());
        tap(guide, R.id.start_tv);
        next(guide, LoginAct.class);

        MainActivity main = next(splash(), MainActivity.class);
        // The main screen opens on its first page, the home tab.
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        assertEquals("首页", ((TextView) main.findViewById(R.id.tv_1)).getText().toString());
    }
}
