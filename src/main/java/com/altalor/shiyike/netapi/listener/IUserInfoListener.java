/*
 * Member info callback passing the status code, the Member and an int updateType.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.bean.Member;

public interface IUserInfoListener {
    void onInfoGot(int code, Member member, int updateType);
}
