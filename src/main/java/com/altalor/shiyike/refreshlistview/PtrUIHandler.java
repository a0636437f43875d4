/*
 * UI callbacks for a pull-to-refresh frame, one for each step: reset, prepare, begin and complete,
 * plus a callback for position changes.
 */
package com.altalor.shiyike.refreshlistview;

import com.altalor.shiyike.refreshlistview.cube.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {

    public void onUIReset(PtrFrameLayout frame);

    public void onUIRefreshPrepare(PtrFrameLayout frame);

    public void onUIRefreshBegin(PtrFrameLayout frame);

    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * Called as the position moves. It says whether a touch is in progress, and passes the frame's
     * status as a byte and the PtrIndicator that holds the position data.
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
