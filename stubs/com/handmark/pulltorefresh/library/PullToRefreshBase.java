// Stand-in for the handmark pull-to-refresh library's base view (not the real library): a
// ScrollView whose content can be pulled down at the top; a pull past REFRESH_DP calls the
// OnRefreshListener, and no further pull starts until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Extends ScrollView and moves its own child, unlike the handmark library, whose base is a
 * LinearLayout wrapping a separate refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends ScrollView {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int REFRESH_DP = 80;

    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean pulling, refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startPull(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling && !startPull(ev)) {
            return super.onTouchEvent(ev);
        }
        float pull = Math.max(0, ev.getY() - downY);
        View content = getChildAt(0);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (content != null) {
                // No header or loading indicator is shown, unlike the handmark library, which
                // shows one above the content as it is pulled.
                content.setTranslationY(pull / 2);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            if (content != null) {
                content.setTranslationY(0);
            }
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (action == MotionEvent.ACTION_UP && pull >= REFRESH_DP * getResources().getDisplayMetrics().density) {
                refreshing = true;
                if (listener != null) {
                    listener.onRefresh(this);
                }
            }
        }
        return true;
    }

    // Notes where a touch went down, and starts a pull on a downward move at the top.
    private boolean startPull(MotionEvent ev) {
        if (mode != Mode.PULL_FROM_START || refreshing || !isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
                && getScrollY() == 0 && ev.getY() - downY > touchSlop) {
            pulling = true;
        }
        return pulling;
    }
}
