/*
 * Callback that hands back a cart result: the status code, one CartSku, a list of CartStore
 * entries and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;

import java.util.ArrayList;

public interface ICartListener {
    void onCartInfo(int code, CartSku cartSku, ArrayList<CartStore> stores, String api);
}
