/*
 * Bean pairing a channel's image URL text with its list of SKU beans.
 */
package com.altalor.shiyike.netapi.typedef;

import com.altalor.shiyike.bean.SKU;

import java.util.ArrayList;

/**
 * A channel page: its banner image and its goods.
 */
public class JsChannelInfo {
    private String channelAvatar;
    /**
     * Stays null, not empty, when the reply carries no list.
     */
    private ArrayList<SKU> list;

    public String getChannelAvatar() {
        return channelAvatar;
    }

    public void setChannelAvatar(String channelAvatar) {
        this.channelAvatar = channelAvatar;
    }

    public ArrayList<SKU> getList() {
        return list;
    }

    public void setList(ArrayList<SKU> list) {
        this.list = list;
    }
}
