/*
 * Callback for a page of goods: the status code, a list of SKU items and the JsPageInfo paging
 * data, with no api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;

import java.util.ArrayList;

public interface IGoodsListener {
    void onGoodsInfo(int code, ArrayList<SKU> array, JsPageInfo jsPageInfo);
}
