package com.mivilia.yicm.server.utils.downtime;

import android.os.CountDownTimer;

/**
 * Countdown with a 1 s tick. Create and start it on the main thread.
 */
public class DownTimer {

    private CountDownTimer mTimer;
    private DownTimerListener mListener;

    public void setListener(DownTimerListener listener) {
        mListener = listener;
    }

    /**
     * Starts counting down from millis; a running countdown is restarted.
     */
    public void startDown(long millis) {
        stopDown();
        mTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mListener != null) {
                    mListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        };
        mTimer.start();
    }

    /**
     * Safe when never started.
     */
    public void stopDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
