/*
 * Callback that receives the index of the item a picker has selected.
 */
package com.altalor.shiyike.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
