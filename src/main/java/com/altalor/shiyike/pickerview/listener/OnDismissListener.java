/*
 * Callback run when a picker is dismissed; it receives an untyped Object.
 */
package com.altalor.shiyike.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
