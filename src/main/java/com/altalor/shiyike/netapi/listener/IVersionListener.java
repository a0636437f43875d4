/*
 * Callback that hands back the status code, the JsVersionInfo and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsVersionInfo;

public interface IVersionListener {
    void onInfoGot(int code, JsVersionInfo versionInfo, String api);
}
