/*
 * Callback that hands back the status code, the JsSignPayInfo payment data and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsSignPayInfo;

public interface ISignPayListener {
    void onInfoGot(int code, JsSignPayInfo signPayInfo, String api);
}
