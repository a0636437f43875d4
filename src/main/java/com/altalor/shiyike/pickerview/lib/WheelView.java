/*
 * Draws a list of adapter items as a vertical wheel and turns touch input into a scroll position
 * measured in items. Dragging changes position directly. On release, a Scroller works out where a
 * fling would end, that end is rounded to a whole item, and a second Scroller animation carries
 * position there. computeScroll copies the scroller's pixel value back into position on every
 * frame; when the animation ends it snaps to an integer and calls the listener. onDraw only reads
 * position and the adapter, so every path that changes position must call invalidate.
 */
package com.altalor.shiyike.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.altalor.shiyike.pickerview.adapter.WheelAdapter;
import com.altalor.shiyike.pickerview.listener.OnItemSelectedListener;

/**
 * A wheel of VISIBLE rows; the centre row is the selected item. Dragging or flinging scrolls it,
 * and it always comes to rest on a whole item, then reports that item's index.
 */
public class WheelView extends View {
    /**
     * Rows that fit in the measured height; onDraw draws a few rows beyond these so that partly
     * shown rows appear while scrolling.
     */
    private static final int VISIBLE = 5;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label = "";
    private boolean cyclic = true;
    /** Scroll position in items; the item at round(position) is in the centre. */
    private float position;
    private float lastY;
    /**
     * Row height in px is 2.2 times the 18sp text size: at scaledDensity 3 the text is 54 px and a
     * row is 118.8 px.
     */
    private final float itemHeight;
    private final Paint paintOut = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        itemHeight = textSize * 2.2f;
        paintOut.setTextSize(textSize);
        paintOut.setTextAlign(Paint.Align.CENTER);
        paintOut.setColor(0xffa8a8a8);
        // Copies every setting of paintOut, including size and centre alignment, before only the
        // colour is changed.
        paintCenter.set(paintOut);
        paintCenter.setColor(0xff2a2a2a);
        scroller = new Scroller(context);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Re-clamps the current index to the new item count and stops any scroll. With position 7
        // and 5 new items, a cyclic wheel keeps item 2 and a non-cyclic one moves to 4.
        setCurrentItem(getCurrentItem());
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(getCurrentItem());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setCurrentItem(int index) {
        // Stopping the scroller keeps computeScroll from overwriting the new position on the next
        // frame; no listener is called here.
        scroller.forceFinished(true);
        int count = count();
        // The index is clamped even on a cyclic wheel: 9 with 5 items gives 4, and -1 gives 0.
        position = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    public int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(position);
        // A cyclic wheel wraps the rounded position into 0..count-1, so -1 with 5 items gives ((-1
        // % 5) + 5) % 5 = 4; otherwise the position is clamped.
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for VISIBLE rows of height, about 594 px in the example above, unless the parent's
        // spec is smaller or exact.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paintOut.getFontMetrics();
        // Offset from a row's centre to its text baseline, so the glyphs are centred vertically on
        // y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // Draws rows floor(position) - 3 through floor(position) + 4. At position 3.4 that is rows
        // 0 to 7, enough to cover partly shown rows at both edges.
        int first = (int) Math.floor(position) - VISIBLE / 2 - 1;
        for (int i = first; i <= first + VISIBLE + 2; i++) {
            // A non-cyclic wheel leaves indexes outside the list blank; a cyclic one wraps them,
            // so row -1 shows the last item.
            if (!cyclic && (i < 0 || i >= count)) {
                continue;
            }
            float y = centerY + (i - position) * itemHeight;
            // Only the row within half a row of the middle gets the dark paint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            canvas.drawText(adapter.getItem(((i % count) + count) % count) + label, x, y + baseline,
                    center ? paintCenter : paintOut);
        }
        // paintOut is borrowed for the divider lines and its text colour is put back afterwards,
        // because the next onDraw draws text with it.
        paintOut.setColor(0xffd5d5d5);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintOut);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintOut);
        paintOut.setColor(0xffa8a8a8);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items the touch is not consumed, so it can go elsewhere.
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps the parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up by one row height adds 1 to position; clamp holds a
                // non-cyclic wheel between the first and last item.
                position = clamp(position + (lastY - event.getY()) / itemHeight);
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // The scroller works in whole pixels, so position is converted to px here and back
                // in computeScroll.
                int start = (int) (position * itemHeight);
                // Negated because an upward fling has a negative Y velocity but must increase
                // position.
                int vy = -(int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // This fling is used only to read its end point through getFinalY; the wide bounds
                // keep that end from being cut short.
                scroller.fling(0, start, 0, vy, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                // Come to rest on a whole item.
                int end = (int) (Math.round(clamp(scroller.getFinalY() / itemHeight)) * itemHeight);
                scroller.forceFinished(true);
                scroller.startScroll(0, start, 0, end - start,
                        Math.max(200, Math.min(800, Math.abs(end - start))));
                invalidate();
                break;
        }
        return true;
    }

    private float clamp(float p) {
        return cyclic ? p : Math.max(0, Math.min(p, count() - 1));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY() / itemHeight;
            if (scroller.isFinished()) {
                // Removes the error of the int pixel path, so 475 / 118.8 = 3.998 becomes exactly
                // 4 and the drawn centre row matches getCurrentItem.
                position = Math.round(position);
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(getCurrentItem());
                }
            }
            // The new frame calls computeScroll again until the scroller is done.
            invalidate();
        }
    }
}
