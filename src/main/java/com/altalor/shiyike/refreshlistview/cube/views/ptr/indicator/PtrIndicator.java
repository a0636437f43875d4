/*
 * Plain state that PtrFrameLayout reads and writes; it never moves a view itself.
 */
package com.altalor.shiyike.refreshlistview.cube.views.ptr.indicator;

/**
 * How far the content is pulled down (px), and the distance a release must pass to refresh.
 */
public class PtrIndicator {
    private int mCurrentPos = 0;
    private int mOffsetToRefresh = 0;
    private float mLastY;

    public void onPressDown(float y) {
        mLastY = y;
    }

    /**
     * Returns the distance moved since the last call (positive downwards).
     */
    public float onMove(float y) {
        // Needs onPressDown first so the first delta has a base: a last Y of 100 and y of 130
        // return 30, and 130 becomes the new base.
        float offset = y - mLastY;
        mLastY = y;
        return offset;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public void setOffsetToRefresh(int offset) {
        mOffsetToRefresh = offset;
    }

    public boolean isOverOffsetToRefresh() {
        // Equality counts as over, so stopping exactly at the threshold still refreshes.
        return mCurrentPos >= mOffsetToRefresh;
    }
}
