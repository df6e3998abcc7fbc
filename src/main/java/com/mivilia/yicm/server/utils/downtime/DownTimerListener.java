package com.mivilia.yicm.server.utils.downtime;

/**
 * Callbacks of DownTimer, on the main thread.
 */
public interface DownTimerListener {

    void onTick(long millisUntilFinished);

    void onFinish();
}
