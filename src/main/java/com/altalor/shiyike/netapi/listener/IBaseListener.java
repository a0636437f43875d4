/*
 * Callback contract through which a request hands back its code, its parsed JsResponseInfo and the
 * api string it was made for.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsResponseInfo;

public interface IBaseListener {
    void onInfoGot(int code, JsResponseInfo info, String api);
}
