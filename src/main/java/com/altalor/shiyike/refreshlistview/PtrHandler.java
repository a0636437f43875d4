/*
 * Refresh contract: one method decides whether a refresh may start for the given frame, content
 * and header views, and another is called when the refresh begins.
 */
package com.altalor.shiyike.refreshlistview;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    void onRefreshBegin(final PtrFrameLayout frame);
}
