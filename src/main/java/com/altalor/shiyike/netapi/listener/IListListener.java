/*
 * Callback whose generic method accepts a list of any element type, chosen at each call.
 */
package com.altalor.shiyike.netapi.listener;

import java.util.List;

public interface IListListener  {
    <T> void commonList(List<T> list);
}
