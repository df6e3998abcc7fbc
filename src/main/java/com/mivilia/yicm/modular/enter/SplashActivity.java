/*
 * Full-screen splash that waits two seconds on a DownTimer and then, in onFinish, opens the guide
 * page on first launch or MainActivity otherwise, finishing itself either way.
 */
package com.mivilia.yicm.modular.enter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mivilia.yicm.R;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.server.utils.downtime.DownTimer;
import com.mivilia.yicm.server.utils.downtime.DownTimerListener;
import com.mivilia.yicm.utils.SharePreUtils;

public class SplashActivity extends Activity implements DownTimerListener {


    private DownTimer mDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        setContentView(R.layout.act_enter_splash);

        mDownTimer = new DownTimer();
        mDownTimer.setListener(this);
        // 2000 ms; onTick does nothing, so only onFinish matters.
        mDownTimer.startDown(2000L);

    }

    private void goToGuidePage() {
        Intent intent = new Intent(this, GuidePageAct.class);
        startActivity(intent);
        finish();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginAct.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {


    }

    @Override
    public void onFinish() {
        // isFirst defaults to true when it is absent, so a fresh install sees the guide once; it
        // is then set to false so later launches skip it.
        if (SharePreUtils.getInstance().getBoolean("isFirst", true)) {
            goToGuidePage();
            SharePreUtils.getInstance().putBoolean("isFirst", false);
        } else if (SharePreUtils.getInstance().getString("sessionid").equals("")) {
            goToMain();
        } else {
            goToMain();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer if the splash is closed before the two seconds run out.
        mDownTimer.stopDown();
    }
}
