/*
 * Order callback passing one Order, a list of orders, the api string and an order code string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.bean.Order;

import java.util.ArrayList;

public interface IOrderListener {
    void onCartInfo(int code, Order order, ArrayList<Order> orders, String api, String orderCode);
}
