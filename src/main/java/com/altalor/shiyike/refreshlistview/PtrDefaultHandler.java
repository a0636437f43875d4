/*
 * Gives handlers a static pull check; subclasses still supply checkCanDoRefresh and
 * onRefreshBegin.
 */
package com.altalor.shiyike.refreshlistview;

import android.view.View;

/**
 * Handler base with the usual check: a pull may start only when the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // canScrollVertically(-1) is false once nothing is left to scroll upwards.
        return !content.canScrollVertically(-1);
    }
}
