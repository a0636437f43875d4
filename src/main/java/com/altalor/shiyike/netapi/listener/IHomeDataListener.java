/*
 * Callback that hands back the status code and the JsHomeInfo lists for the home page.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsHomeInfo;

public interface IHomeDataListener {
    void onDataInfo(int code, JsHomeInfo homeInfo);
}
