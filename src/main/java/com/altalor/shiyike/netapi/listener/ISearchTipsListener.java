/*
 * Callback that hands back the status code, the JsSearchTipsInfo and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsSearchTipsInfo;

public interface ISearchTipsListener {
    void onTipsInfo(int code, JsSearchTipsInfo tipsInfo, String api);
}
