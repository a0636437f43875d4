/*
 * Subclasses put their click handling in onNoDoubleClick, and onClick lets calls through to it by
 * elapsed time.
 */
package com.altalor.shiyike.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when at least MIN_CLICK_DELAY_TIME ms have passed since the last one
 * passed on, so a quick second tap is dropped.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts one delay in the past, so the first click always passes. For example, clicks at 5000,
     * 5600 and 6000 ms run, drop, run, because a dropped click does not move lastClickTime.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        // Uptime is monotonic, so wall-clock changes cannot block or release clicks.
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
