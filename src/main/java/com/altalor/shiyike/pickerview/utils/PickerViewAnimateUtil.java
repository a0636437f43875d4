/*
 * Maps a gravity value to a slide animation resource for showing or hiding a picker.
 */
package com.altalor.shiyike.pickerview.utils;

import android.view.Gravity;

import com.altalor.shiyike.R;

public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * Only an exact Gravity.BOTTOM matches, because the switch compares whole values. For example,
     * Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL returns INVALID (-1), so callers must check for
     * -1 before using the result as a resource id.
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }
        return INVALID;
    }
}
