/*
 * Builds the picker once in the constructor: it inflates a full-size overlay for the activity's
 * content view, fills five numeric wheels, and ties the day wheel's range to the year and month
 * wheels. show adds the overlay and plays the in animation. dismiss plays the out animation and
 * removes the overlay after its duration, so isShowing, which checks the overlay's parent, stays
 * true until then. Submit reads the wheels back into a Calendar, clamps the day, and hands the
 * Date to the listener. Every click on submit, cancel or the outside area ends in dismiss.
 */
package com.altalor.shiyike.pickerview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.altalor.shiyike.R;
import com.altalor.shiyike.pickerview.adapter.WheelAdapter;
import com.altalor.shiyike.pickerview.lib.WheelView;
import com.altalor.shiyike.pickerview.listener.OnItemSelectedListener;
import com.altalor.shiyike.pickerview.utils.PickerViewAnimateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker (year, month, day, hour, minute wheels) that slides up from the bottom of the
 * activity's content view. Submit reports the chosen time to the OnTimeSelectListener.
 */
public class TimePickerView implements View.OnClickListener {
    public enum Type {
        ALL
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /**
     * Bounds of the year wheel. A year's index is the year minus START_YEAR, so 2024 sits at index
     * 34 of 111 items.
     */
    private static final int START_YEAR = 1990, END_YEAR = 2100;

    /**
     * Holds the activity's android.R.id.content view, not the window's decor view itself; the
     * overlay is added to and removed from it.
     */
    private final ViewGroup decorView;
    /**
     * The overlay; its parent is non-null exactly while the picker is showing.
     */
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    private final WheelView year, month, day, hour, min;
    private final Animation inAnim, outAnim;
    private OnTimeSelectListener timeSelectListener;
    /**
     * True from the start of the out animation until the overlay is removed, so a second dismiss
     * cannot start another animation and removal.
     */
    private boolean dismissing;

    public TimePickerView(Context context, Type type) {
        // context must be an Activity, or this cast throws ClassCastException.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against decorView without attaching, then given MATCH_PARENT FrameLayout
        // parameters, so the overlay covers the whole content area once added.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_basepickerview, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        // The time wheels go inside contentContainer, the part that animates in and out.
        inflater.inflate(R.layout.pickerview_time, contentContainer);
        // Both animations are loaded once and reused by every show and dismiss.
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Years run 1990 to 2100, months 1 to 12, hours 0 to 23 and minutes 0 to 59. Days run 1 to
        // 31 until setTime narrows them.
        year = wheel(R.id.year, R.string.pickerview_year, START_YEAR, END_YEAR);
        month = wheel(R.id.month, R.string.pickerview_month, 1, 12);
        day = wheel(R.id.day, R.string.pickerview_day, 1, 31);
        hour = wheel(R.id.hour, R.string.pickerview_hours, 0, 23);
        min = wheel(R.id.min, R.string.pickerview_minutes, 0, 59);
        // The number of days follows the chosen year and month.
        OnItemSelectedListener monthChanged = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Only the day range is rebuilt. The chosen day is not clamped here, which is why
                // onClick clamps it.
                day.setAdapter(new NumericWheelAdapter(1, daysInMonth()));
            }
        };
        year.setOnItemSelectedListener(monthChanged);
        month.setOnItemSelectedListener(monthChanged);
        // Starts the wheels at the current time.
        setTime(null);
    }

    /**
     * label is a string resource id; its text is read through the overlay's context.
     */
    private WheelView wheel(int id, int label, int from, int to) {
        WheelView wheel = (WheelView) rootView.findViewById(id);
        wheel.setLabel(rootView.getContext().getString(label));
        wheel.setAdapter(new NumericWheelAdapter(from, to));
        return wheel;
    }

    private int value(WheelView wheel) {
        // Maps the wheel's position back to its number; e.g. month index 1 gives 2, February.
        return (Integer) wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        // clear resets every field, so no leftover time of day affects the result. Calendar months
        // are 0-based, hence the minus one.
        c.clear();
        c.set(value(year), value(month) - 1, 1);
        // Example: year 2024 with month 2 gives 29, and year 2023 with month 2 gives 28.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Shows date on the wheels; null means now. */
    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        // Year and month are set before daysInMonth runs, since it reads them from the wheels. The
        // date must fall between START_YEAR and END_YEAR for this index to be in range.
        year.setCurrentItem(c.get(Calendar.YEAR) - START_YEAR);
        // Calendar.MONTH is 0-based like the month wheel's index, e.g. MONTH 1 is index 1, which
        // shows 2.
        month.setCurrentItem(c.get(Calendar.MONTH));
        // The day range is rebuilt for the new month before the day is chosen, so 29 February 2024
        // maps to index 28 of 29 items.
        day.setAdapter(new NumericWheelAdapter(1, daysInMonth()));
        day.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        // Hour and minute values equal their wheel indexes, because both ranges start at 0.
        hour.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        min.setCurrentItem(c.get(Calendar.MINUTE));
    }

    public void setCyclic(boolean cyclic) {
        year.setCyclic(cyclic);
        month.setCyclic(cyclic);
        day.setCyclic(cyclic);
        hour.setCyclic(cyclic);
        min.setCyclic(cyclic);
    }

    /** Whether a tap outside the panel closes the picker. */
    public void setCancelable(boolean cancelable) {
        View outmost = rootView.findViewById(R.id.outmost_container);
        // A click on the outside area reaches onClick with an id that matches neither button, so
        // it only dismisses.
        outmost.setOnClickListener(cancelable ? this : null);
        // Clickable even when not cancelable, so taps outside the panel are consumed instead of
        // reaching the views beneath the overlay.
        outmost.setClickable(true);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }

    public void show() {
        // While a dismiss is still animating, the overlay keeps its parent, so show returns here
        // and the overlay is removed afterwards.
        if (isShowing()) {
            return;
        }
        decorView.addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        contentContainer.startAnimation(outAnim);
        // Removal waits for the out animation's duration so the animation plays to its end; the
        // flag is cleared only after removal.
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                dismissing = false;
            }
        }, outAnim.getDuration());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Day is set to 1 first, so the maximum is read for the chosen month before any
            // rollover can happen. clear leaves seconds and milliseconds at 0.
            c.set(value(year), value(month) - 1, 1, value(hour), value(min));
            // The day wheel may still hold a longer month's range.
            c.set(Calendar.DAY_OF_MONTH, Math.min(value(day), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // Example: wheels reading 2023, 2 and 31 submit 28 February 2023 rather than rolling
            // into March.
            timeSelectListener.onTimeSelect(c.getTime());
        }
        // Cancel, the outside area, and submit without a listener all reach only this dismiss.
        dismiss();
    }

    /**
     * Maps index i to minValue + i over an inclusive range. indexOf is the inverse and does no
     * range check.
     */
    private static class NumericWheelAdapter implements WheelAdapter<Integer> {
        private final int minValue, maxValue;

        NumericWheelAdapter(int minValue, int maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public int getItemsCount() {
            // Inclusive count, e.g. 1 to 31 gives 31 items and 0 to 59 gives 60.
            return maxValue - minValue + 1;
        }

        @Override
        public Integer getItem(int index) {
            return minValue + index;
        }

        @Override
        public int indexOf(Integer o) {
            return o - minValue;
        }
    }
}
