/*
 * Plain bean for home page data, with a getter and setter per field. The same type nests through
 * items, so a group and its entries share one shape.
 */
package com.altalor.shiyike.netapi.typedef;

import java.util.ArrayList;

/**
 * One home page entry (banner, channel, activity, goods). url is a relative link parsed by
 * Utils.homeUrlSwitch; items holds the entries of a group.
 */
public class JsBaseDataInfo {
    private String title;
    private String titlesub;
    private String icon;
    /**
     * Kept as raw text; nothing here resolves or checks the link.
     */
    private String url;
    private String channelAvatar;
    /**
     * price and marketPrice read 0.0 when absent, so a real 0 cannot be told apart from a missing
     * value.
     */
    private double price;
    private double marketPrice;
    /**
     * Entries of a group use this same class. An entry with no nested entries keeps null here
     * rather than an empty list, so readers must check before iterating.
     */
    private ArrayList<JsBaseDataInfo> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlesub() {
        return titlesub;
    }

    public void setTitlesub(String titlesub) {
        this.titlesub = titlesub;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannelAvatar() {
        return channelAvatar;
    }

    public void setChannelAvatar(String channelAvatar) {
        this.channelAvatar = channelAvatar;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public ArrayList<JsBaseDataInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<JsBaseDataInfo> items) {
        this.items = items;
    }
}
