/*
 * Holds the home page data as six separate lists of JsBaseDataInfo: banners, channels,
 * recommendations, activities, hot goods and likely likes. The class has no logic beyond getters
 * and setters. Each setter stores the list reference it is given, and each getter returns that
 * same list, so a caller that edits a returned list changes what this object holds. Any list that
 * was never set stays null, so readers should check for null before iterating.
 */
package com.altalor.shiyike.netapi.typedef;

import java.util.ArrayList;

public class JsHomeInfo {
    /**
     * Banner entries. Unlike the other five lists, this one carries no comment of its own.
     */
    private ArrayList<JsBaseDataInfo> bannerlist;

    //频道
    private ArrayList<JsBaseDataInfo> channellist;

    //推荐
    private ArrayList<JsBaseDataInfo> recommendlist;

    //活动
    private ArrayList<JsBaseDataInfo> activitylist;

    //热销商品
    private ArrayList<JsBaseDataInfo> hotgoodslist;

    //你可能喜欢
    private ArrayList<JsBaseDataInfo> youlikelist;

    /**
     * Returns the stored reference itself, or null if setBannerlist was never called.
     */
    public ArrayList<JsBaseDataInfo> getBannerlist() {
        return bannerlist;
    }

    public void setBannerlist(ArrayList<JsBaseDataInfo> bannerlist) {
        this.bannerlist = bannerlist;
    }

    public ArrayList<JsBaseDataInfo> getChannellist() {
        return channellist;
    }

    public void setChannellist(ArrayList<JsBaseDataInfo> channellist) {
        this.channellist = channellist;
    }

    public ArrayList<JsBaseDataInfo> getRecommendlist() {
        return recommendlist;
    }

    public void setRecommendlist(ArrayList<JsBaseDataInfo> recommendlist) {
        this.recommendlist = recommendlist;
    }

    public ArrayList<JsBaseDataInfo> getActivitylist() {
        return activitylist;
    }

    public void setActivitylist(ArrayList<JsBaseDataInfo> activitylist) {
        this.activitylist = activitylist;
    }

    public ArrayList<JsBaseDataInfo> getHotgoodslist() {
        return hotgoodslist;
    }

    public void setHotgoodslist(ArrayList<JsBaseDataInfo> hotgoodslist) {
        this.hotgoodslist = hotgoodslist;
    }

    public ArrayList<JsBaseDataInfo> getYoulikelist() {
        return youlikelist;
    }

    public void setYoulikelist(ArrayList<JsBaseDataInfo> youlikelist) {
        this.youlikelist = youlikelist;
    }
}
