/*
 * Payment result callback taking an int type, a result code and a message string.
 */
package com.altalor.shiyike.netapi.listener;

public interface IOrderPayListener {
    void onInfoGot(int type, int resultCode, String msg);
}
