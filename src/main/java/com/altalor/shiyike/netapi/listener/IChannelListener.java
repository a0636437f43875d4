/*
 * Callback for channel goods results. It passes the status code, the JsChannelInfo, the JsPageInfo
 * paging data and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsChannelInfo;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;

public interface IChannelListener {
    void onGoodsInfo(int code, JsChannelInfo channelInfo, JsPageInfo jsPageInfo, String api);
}
