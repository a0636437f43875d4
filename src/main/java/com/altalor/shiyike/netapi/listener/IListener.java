/*
 * Generic result callback carrying a status code, a typed result and the api string.
 */
package com.altalor.shiyike.netapi.listener;

public interface IListener<T> {
    void onResultGot(int code, T t, String api);
}
