package com.mivilia.yicm.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground on a shared worker pool and hands the result to onSuccess / onFailure on
 * the main thread. Used by BaseActivity and BaseFragment.
 * Results are delivered even when the screen is finishing, and never from inside request(); as
 * Android does for a destroyed screen, none reach a listener that is destroyed.
 */
final class AsyncRunner {

    /**
     * The state passed to onFailure: doInBackground threw (HttpException or anything else); the
     * exception is the result.
     */
    static final int REQUEST_ERROR = -1;

    interface Listener {
        Object doInBackground(int requestCode, String id);

        void onSuccess(int requestCode, Object result);

        void onFailure(int requestCode, int state, Object result);

        boolean isDestroyed();
    }

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "yicm-request");
            t.setDaemon(true);
            return t;
        }
    });

    private AsyncRunner() {
    }

    static void request(final Listener listener, final int requestCode) {
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = listener.doInBackground(requestCode, null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!listener.isDestroyed()) {
                                listener.onSuccess(requestCode, result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!listener.isDestroyed()) {
                                listener.onFailure(requestCode, REQUEST_ERROR, e);
                            }
                        }
                    });
                }
            }
        });
    }
}
