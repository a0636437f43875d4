/*
 * Callback for login results: the status code, the Member and the api string.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.bean.Member;

public interface ILoginListener {
    void onLoginInfo(int code, Member member, String api);
}
