/*
 * Data source for a wheel picker. It gives the item count, the item at an index, and the index of
 * a given item.
 */
package com.altalor.shiyike.pickerview.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
