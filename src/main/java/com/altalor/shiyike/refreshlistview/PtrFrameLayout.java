/*
 * Moves the content view by translationY, while PtrIndicator keeps the pixel offset and the
 * threshold. Interception starts a drag once the finger has moved down past the touch slop and the
 * handler agrees; onTouchEvent then turns each move into a damped offset. On release the content
 * either settles at the threshold and a refresh starts, or it animates back to 0. mRefreshing
 * blocks new drags and refreshes until refreshComplete clears it.
 */
package com.altalor.shiyike.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.altalor.shiyike.refreshlistview.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh container. Its last child is the content. A downward drag that starts while the
 * handler allows it (checkCanDoRefresh, usually: content at its top) pulls the content down;
 * releasing past the refresh offset, or autoRefresh(), calls onRefreshBegin. The content stays at
 * that offset until refreshComplete() moves it back.
 */
public class PtrFrameLayout extends FrameLayout {
    /**
     * Finger movement is divided by this value, so a 17 px move shifts the content 10 px.
     */
    private static final float RESISTANCE = 1.7f;
    private static final int OFFSET_TO_REFRESH_DP = 60;

    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private PtrHandler mPtrHandler;
    private View mContent;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mBeingDragged;
    private boolean mRefreshing;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp converted to px with rounding: at density 3 this is 180.5, so 180.
        mPtrIndicator.setOffsetToRefresh(
                (int) (OFFSET_TO_REFRESH_DP * getResources().getDisplayMetrics().density + 0.5f));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // With several children, the last one (drawn on top) is the one that moves.
            mContent = getChildAt(getChildCount() - 1);
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /**
     * Starts a refresh without a pull; does nothing while one is running.
     */
    public void autoRefresh() {
        if (!mRefreshing) {
            startRefresh();
        }
    }

    /**
     * Ends the refresh and moves the content back to the top.
     */
    public void refreshComplete() {
        mRefreshing = false;
        if (!mBeingDragged) {
            // While a drag is in progress the finger keeps control, and the release then places
            // the content.
            movePos(0, true);
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * Only downward movement counts: y must be more than the touch slop below the down point.
     */
    private boolean canStartDrag(float y) {
        return !mRefreshing && mContent != null && mPtrHandler != null
                && y - mDownY > mTouchSlop
                && mPtrHandler.checkCanDoRefresh(this, mContent, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // A new gesture never continues the previous drag.
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && canStartDrag(ev.getY())) {
                    mBeingDragged = true;
                    // The indicator's last Y is set where the drag starts, so the slop distance is
                    // not added to the offset.
                    mPtrIndicator.onPressDown(ev.getY());
                }
                break;
            default:
                break;
        }
        // Returning true once dragging sends ACTION_CANCEL to the child and routes the rest of the
        // gesture to onTouchEvent.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Consumes the down so that the following moves arrive here even when no child
                // takes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    if (!canStartDrag(ev.getY())) {
                        // Still consumed, so the gesture stays here until a drag can start.
                        return true;
                    }
                    mBeingDragged = true;
                    mPtrIndicator.onPressDown(ev.getY());
                }
                // Each move adds its damped delta to the current offset, and max(0, ...) keeps the
                // content from going above its resting place.
                float offset = mPtrIndicator.onMove(ev.getY()) / RESISTANCE;
                movePos(Math.max(0, (int) (mPtrIndicator.getCurrentPosY() + offset)), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    onRelease();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void onRelease() {
        // A release at or beyond the threshold stops the content exactly at the threshold and
        // starts a refresh; below it, the content goes back to 0.
        if (mPtrIndicator.isOverOffsetToRefresh() && !mRefreshing) {
            movePos(mPtrIndicator.getOffsetToRefresh(), true);
            startRefresh();
        } else if (!mRefreshing) {
            movePos(0, true);
        }
    }

    private void movePos(int pos, boolean animate) {
        // The indicator takes the new offset at once, even when the view only reaches it by
        // animation, so isOverOffsetToRefresh reads the target.
        mPtrIndicator.setCurrentPos(pos);
        if (mContent == null) {
            return;
        }
        if (animate) {
            mContent.animate().translationY(pos).setDuration(200).start();
        } else {
            // Cancelling first keeps a running settle animation from overriding the offset set by
            // the finger.
            mContent.animate().cancel();
            mContent.setTranslationY(pos);
        }
    }
}
