/*
 * Callback for a page of messages: the status code, a list of JsMsgInfo, the JsPageInfo paging
 * data and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.netapi.typedef.JsMsgInfo;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;

import java.util.ArrayList;

public interface IMsgListener {
    void onMsgList(int code, ArrayList<JsMsgInfo> array, JsPageInfo jsPageInfo, String api);
}
