/*
 * Base activity that removes the title bar and status bar before the window is built, and gives
 * subclasses a main-thread delay through one shared Handler plus a screen log line.
 */
package com.elberen.kfs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.elberen.kfs.util.AppConfig;

/**
 * Base of every screen: full screen, without a title bar.
 */
public class FullScreenActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window changes come before super.onCreate, and so before any setContentView,
        // because requestWindowFeature fails once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs the task on the main thread after delayMillis.
     */
    public void runDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    /**
     * Records the screen shown through the app's log.
     */
    public void setScreenName(String name) {
        AppConfig.log("screen: " + name);
    }

    /**
     * Same as setScreenName; both only write one log line.
     */
    public void logScreen(String name) {
        setScreenName(name);
    }
}
