package io.vov.vitamio.activity;

import android.os.Handler;

/**
 * Publishes PlayModule's handler, so that other components can post messages 16 to 19 to it.
 */
public class PlayModuleSingleton {

    private static final PlayModuleSingleton sInstance = new PlayModuleSingleton();
    private Handler mHandler;

    public static PlayModuleSingleton getInstance() {
        return sInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }
}
