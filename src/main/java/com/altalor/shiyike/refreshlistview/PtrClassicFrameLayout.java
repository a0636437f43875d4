/*
 * Adds only a per-screen key to the pull-to-refresh container; all touch and refresh behaviour
 * comes from PtrFrameLayout.
 */
package com.altalor.shiyike.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PtrFrameLayout as placed in the list screens' layouts.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    private String mLastUpdateTimeKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Names the screen whose last refresh time belongs to this frame (its class name is the key).
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        // Any two objects of the same class give the same key, so all instances of one screen
        // share it.
        mLastUpdateTimeKey = object.getClass().getName();
    }
}
