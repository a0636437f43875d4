/*
 * Builds every HTTP request the app sends to its backend. Each static method joins one of the base
 * prefixes with an endpoint path. Parameters go either into a query string or into a body string
 * of the form key=value&key=value. The result is passed to OkHttpUtil get, post or delete with the
 * caller's callback, and the OkHttp Call comes back so the caller can cancel or track it. The
 * prefixes are the only shared state. They are read at the moment each request is built, so a
 * change made by setServerUrl affects every later request but none already issued. Free text is
 * percent-encoded as UTF-8, while ids and numbers are joined in raw. Several methods return null
 * instead of a Call when encoding fails or required location data is missing, so callers must
 * check for null.
 */
package com.altalor.shiyike.netapi;

import android.text.TextUtils;

import com.altalor.shiyike.bean.Order;
import com.altalor.shiyike.bean.OrderDetail;
import com.altalor.shiyike.netapi.httpclient.OkHttpUtil;
import com.altalor.shiyike.netapi.listener.ICallback;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;

/**
 * Holds no per-request state. Apart from the three public prefix fields, every member is a static
 * method that builds a string and sends it at once.
 */
public class NetOper {
    /**
     * Base for nearly all endpoints below. It is public and non-final, so any code can reassign
     * it. Each method reads it when called, so in-flight requests keep whatever value they were
     * built with.
     */
    public static String HTTP_PREFIX = "https://member.shop.example/api";
    /**
     * Base for image addresses. setServerUrl replaces it with its photoUrl argument.
     */
    public static String HTTP_IMG_PREFIX = "https://images.shop.example";
    /**
     * Base for the payment host. Only getSignPayInfo and verifyPayResult build their URLs from it;
     * every other request uses HTTP_PREFIX.
     */
    public static String HTTP_PAY_PREFIX = "https://pay.shop.example";

    public static void setServerUrl(String serverUrl, String payUrl, String photoUrl) {
        if (!CString.isNullOrEmpty(serverUrl)) {
            HTTP_PREFIX = serverUrl;
        }

        if (!CString.isNullOrEmpty(payUrl)) {
            HTTP_PAY_PREFIX = payUrl;
        }

        if (!CString.isNullOrEmpty(photoUrl)) {
            HTTP_IMG_PREFIX = photoUrl;
        }
    }

    /**
     * 用户注册=>获取手机验证码
     *
     * @param tel      手机号码
     */
    public static Call getVerifyCode(String tel, Callback callback) {

        String getVerifyCodeUrl = HTTP_PREFIX + "/base/sendVerifyCode.json";
        // The phone number goes into the body raw, not URL-encoded, giving a body such as
        // "mobile=13800000000". Only plain digit strings pass through unchanged.
        String data = "mobile=" + tel;
        Call call = OkHttpUtil.post(getVerifyCodeUrl, data, callback);
        return call;
    }

    /**
     * 用户登录
     *
     * @param tel      手机号
     * @param verify   验证码
     */
    public static Call login(String tel, String verify, Callback callback) {
        // POSTs a body of exactly two fields, mobile then code, e.g.
        // "mobile=13800000000&code=1234". Neither value is encoded.
        StringBuilder URL = new StringBuilder();
        URL.append(HTTP_PREFIX + "/user/login.json");
        StringBuilder builder = new StringBuilder();
        builder.append("mobile=" + tel);
        builder.append("&code=" + verify);
        Call call = OkHttpUtil.post(URL.toString(), builder.toString(), callback);
        return call;
    }

    /**
     * 用户退出账号
     */
    public static Call logout() {
        // Sends a GET with null as the callback and hands back only the Call. unLogin targets the
        // same path but uses POST with a callback.
        String Url = HTTP_PREFIX + "/user/logout.json";
        Call call = OkHttpUtil.get(Url, null);
        return call;
    }

    /**
     * 获取首页信息
     */
    public static Call getHomeData(int storeId, double lat, double lng, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/home/index.json?");

        // -1 means no store is selected. With storeId 12, lat 31.2 and lng 121.5 the query is
        // "store=12&lat=31.2&lng=121.5". With -1 it is "lat=31.2&lng=121.5". Coordinates are
        // always sent and use Java's default double formatting, so an unset location appears as
        // 0.0.
        if (storeId != -1) {
            homeDataURL.append("store=" + storeId);
            homeDataURL.append("&lat=" + lat);
            homeDataURL.append("&lng=" + lng);
        } else {
            homeDataURL.append("lat=" + lat);
            homeDataURL.append("&lng=" + lng);
        }
        // Logs the full URL, including the user's coordinates.
        LogUtil.d("", "getHomeData URL: " + homeDataURL.toString());
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /**
     * 获取门店信息
     */
    public static Call getStoreInfo(int storeId, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        // The store id is a path segment, not a query parameter. Store 8 gives "/store/8.json".
        homeDataURL.append(HTTP_PREFIX + "/store/" + storeId + ".json");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    //==========================个人中心===========================

    /**
     * 获取用户地址列表
     * 个人中心-用户收货地址列表
     */
    public static Call getUserAddress(ICallback listener) {
        // This overload passes an ICallback rather than an okhttp3.Callback. OkHttpUtil.get
        // accepts both kinds of listener.
        String Url = HTTP_PREFIX + "/user/myaddresslist.json";
        Call call = OkHttpUtil.get(Url, listener);
        return call;
    }

    /**
     * 添加或者编辑收货地址
     *
     * @param addrId     地址ID，为空时新增
     * @param detailAddr 详细地址
     * @param tag        地址标签
     */
    public static Call addModifyAddress(String addrId, String reciverName, String tel,
                                        String poiName, String detailAddr, String latitude,
                                        String longitude, String tag, ICallback listener) {
        String Url = HTTP_PREFIX + "/user/address.json";

        // reciverName and poiName are required: URLEncoder.encode throws a NullPointerException on
        // null. detailAddr alone may be null and is then left unencoded.
        try {
            reciverName = URLEncoder.encode(reciverName, "UTF-8");
            poiName = URLEncoder.encode(poiName, "UTF-8");
            detailAddr = detailAddr == null ? null : URLEncoder.encode(detailAddr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("", "" + e.getMessage());
            // Returning null means no request was sent. The listener is never called in that case,
            // so the caller must treat null as a failure.
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // A non-empty addrId edits an existing address and a missing one creates a new address.
        // Either way the body starts without a leading "&", e.g. "id=5&receiverName=..." or
        // "receiverName=...".
        if (!TextUtils.isEmpty(addrId)) {
            builder.append("id=" + addrId);
            builder.append("&receiverName=" + reciverName);
        } else {
            builder.append("receiverName=" + reciverName);
        }

        // tel, latitude, longitude and tag are joined in raw. Only receiver name, POI name and
        // detailed address were encoded above.
        builder.append("&mobile=" + tel);
        builder.append("&poiName=" + poiName);
        // A null detailed address becomes an empty "address=" field, so the key is always present.
        builder.append("&address=" + (detailAddr == null ? "" : detailAddr));
        // A missing coordinate is sent as "0", so both coordinate keys always appear in the body.
        builder.append("&poiLat=" + (latitude == null ? "0" : latitude));
        builder.append("&poiLng=" + (longitude == null ? "0" : longitude));

        // The tag field is left out entirely when it is null or empty, not sent blank.
        if (!TextUtils.isEmpty(tag)) {
            builder.append("&tag=" + tag);
        }

        Call call = OkHttpUtil.post(Url, builder.toString(), listener);
        return call;
    }

    /**
     * 获取收藏的产品列表
     */
    public static Call productCollection(ICallback listener) {
        // Lists the user's saved products. The user is not named in the URL.
        String homeDataURL = HTTP_PREFIX + "/user/myproductlist.json";
        Call call = OkHttpUtil.get(homeDataURL, listener);
        return call;
    }

    /**
     * 商品收藏
     */
    public static Call collection(int productId, int storeId,
                                  ICallback listener) {
        // The product id goes into the path and the store id into the body. Product 42 in store 3
        // POSTs "storeId=3" to "/p/42/collect.json".
        String homeDataURL = HTTP_PREFIX + "/p/" + productId + "/collect.json";
        StringBuilder builder = new StringBuilder();
        builder.append("storeId=" + storeId);
        Call call = OkHttpUtil.post(homeDataURL, builder.toString(), listener);
        return call;
    }

    /**
     * 商品取消收藏
     */
    public static Call cancelCollection(int productId, int storeId,
                                        ICallback listener) {
        // Mirrors collection with the uncollect path and the same storeId body.
        String homeDataURL = HTTP_PREFIX + "/p/" + productId + "/uncollect.json";
        StringBuilder builder = new StringBuilder();
        builder.append("storeId=" + storeId);
        Call call = OkHttpUtil.post(homeDataURL, builder.toString(), listener);
        return call;
    }

    /**
     * 意见反馈
     */
    public static Call doFeedback(String feedBackContent, ICallback listener) {
        String homeDataURL = HTTP_PREFIX + "/setting/feedback.json";
        StringBuilder builder = new StringBuilder();
        try {
            // The content is encoded as UTF-8 and must be non-null. Spaces become "+" and
            // non-ASCII text becomes %XX sequences.
            builder.append("content=" + URLEncoder.encode(feedBackContent, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("", "" + e.getMessage());
            return null;
        }
        Call call = OkHttpUtil.post(homeDataURL, builder.toString(), listener);
        return call;
    }


    //获取物流信息
    public static Call getLogisticList(String urlString, Callback callback) {
        // The caller supplies the complete URL and no prefix is added. The StringBuilder only
        // copies the string before the GET.
        StringBuilder URL = new StringBuilder(urlString);
        Call call = OkHttpUtil.get(URL.toString(), callback);
        return call;
    }

    // 门店收藏
    public static Call storeCollect(int storeID, ICallback listener) {
        StringBuilder Url = new StringBuilder();
        Url.append(HTTP_PREFIX + "/store/" + storeID
                + "/collect.json");
        // POSTs an empty body. The store id travels only in the path.
        Call call = OkHttpUtil.post(Url.toString(), "", listener);
        return call;
    }

    // 取消收藏门店
    public static Call storeCancelCollect(int storeID, ICallback listener) {
        StringBuilder Url = new StringBuilder();
        Url.append(HTTP_PREFIX + "/store/" + storeID
                + "/uncollect.json");
        // Same empty-body POST as storeCollect, aimed at the uncollect path.
        Call call = OkHttpUtil.post(Url.toString(), "", listener);
        return call;
    }


    // 检查更新
    public static Call doCheckUpdateVersion(String currentVersion, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        // The "1" path segment is fixed. currentVersion is appended raw after the "?".
        // checkVersion builds the same URL.
        homeDataURL.append(HTTP_PREFIX + "/setting/1/version/check.json?");
        homeDataURL.append("currentVersion=" + currentVersion);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }


    //获取用户相关信息
    public static Call getUserInfo(Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        // The URL ends in a bare "?" with no parameters, so only the prefix and path carry
        // meaning.
        homeDataURL.append(HTTP_PREFIX + "/user/info.json?");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    //修改用户相关资料
    public static Call modifyUserInfo(String userName, int sex, int age, String avatarUrl, Callback callback) {
        // The user name is encoded and must be non-null. An encoding failure returns null with no
        // request sent.
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("name=" + URLEncoder.encode(userName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("", "" + e.getMessage());
            return null;
        }
        // sex is always included, written as a decimal string, e.g. "&sex=1".
        builder.append("&sex=" + String.valueOf(sex));

        if (!TextUtils.isEmpty(String.valueOf(age))) {
            builder.append("&ageGroup=" + String.valueOf(age));
        }

        // The avatar URL is appended raw and only when non-empty, so an existing avatar is not
        // overwritten with a blank.
        if (!TextUtils.isEmpty(avatarUrl)) {
            builder.append("&avatar=" + avatarUrl);
        }

        // Posts the profile to "/user.json", directly under the prefix.
        Call call = OkHttpUtil.post(HTTP_PREFIX + "/user.json", builder.toString(), callback);
        return call;
    }


    /**
     * 消息通知
     */
    public static Call getMessageList(int pageIndex, int pageSize, Callback callback) {

        StringBuilder homeDataURL = new StringBuilder();
        // Both paging values are always sent, e.g. "pageIndex=1&pageSize=20". getMessages builds
        // an identical URL.
        homeDataURL.append(HTTP_PREFIX + "/notice/pagelist.json?");
        homeDataURL.append("pageIndex=" + pageIndex);
        homeDataURL.append("&pageSize=" + pageSize);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /**
     * 消息通知(详情)
     * @param id    公告ID
     */
    public static Call getMessageDetail(int id, Callback callback) {

        StringBuilder homeDataURL = new StringBuilder();
        // Notice 17 maps to "/notice/17.json".
        homeDataURL.append(HTTP_PREFIX + "/notice/" + id + ".json");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    //=============================================购物车================================

    /**
     * 获取购物车
     */
    public static Call getCart(Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        // Reads the whole cart with a parameterless GET.
        homeDataURL.append(HTTP_PREFIX + "/cart/index.json");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);

        return call;
    }

    /**
     * 添加到购物车
     */
    public static Call addtoCart(String skuId, String storeID, int num, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/cart/add.json");

        StringBuilder builder = new StringBuilder();
        // Builds a body such as "storeId=5&skuId=A1&quantity=2". The string ids go in raw, and a
        // null id becomes the text "null".
        builder.append("storeId=" + storeID);
        builder.append("&skuId=" + skuId);
        builder.append("&quantity=" + num);

        Call call = OkHttpUtil.post(homeDataURL.toString(), builder.toString(), callback);
        return call;
    }

    /**
     * 购物车减少商品
     */
    public static Call reduceFromCart(String skuId, String storeID, Callback callback) {

        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/cart/subtract.json");

        // Sends only store and SKU; unlike addtoCart there is no quantity field.
        StringBuilder builder = new StringBuilder();
        builder.append("storeId=" + storeID);
        builder.append("&skuId=" + skuId);

        Call call = OkHttpUtil.post(homeDataURL.toString(), builder.toString(), callback);
        return call;
    }

    /**
     * 购物车修改商品数量
     */
    public static Call modifyFormCart(int cartId, int number, Callback callback) {

        StringBuilder homeDataURL = new StringBuilder();
        // The cart id appears twice, in the path and as the id field. Cart 9 set to 3 POSTs
        // "id=9&quantity=3" to "/cart/9/quantity.json".
        homeDataURL.append(HTTP_PREFIX + "/cart/" + cartId + "/quantity.json");

        StringBuilder builder = new StringBuilder();
        builder.append("id=" + cartId);
        builder.append("&quantity=" + number);

        Call call = OkHttpUtil.post(homeDataURL.toString(), builder.toString(), callback);
        return call;
    }

    /**
     * 购物车删除商品接口
     */
    public static Call deleteCart(String cartId, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/cart/" + cartId + ".json");
        // Sends an HTTP DELETE with an empty body; the cart entry is named only by the path.
        Call call = OkHttpUtil.delete(homeDataURL.toString(), "", callback);
        return call;
    }

    /**
     * 购物车清空所有商品
     */
    public static Call clearCart(Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/cart/clear.json");
        // Also a DELETE with an empty body, this time on a fixed path with no id.
        Call call = OkHttpUtil.delete(homeDataURL.toString(), "", callback);
        return call;
    }


    //============================================订单====================================

    /**
     * 请求与登录用户相关的订单
     */
    public static Call getOrderList(int statu, int deliveryType, int payStatus, String keyword, int pageIndex, int pageSize, Callback callback) {
        StringBuilder builder = new StringBuilder();
        // All six parameters are always sent, in this order. keyword is joined unencoded, and a
        // null keyword turns into the literal text "null" through string concatenation.
        builder.append(HTTP_PREFIX + "/order/pagelist.json?");
        builder.append("status=" + statu);
        builder.append("&deliveryType=" + deliveryType);
        builder.append("&payStatus=" + payStatus);
        builder.append("&keyword=" + keyword);
        builder.append("&pageIndex=" + pageIndex);
        builder.append("&pageSize=" + pageSize);
        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    /**
     * 获取订单详情
     */
    public static Call getOrderDetail(String orderId, Callback callback) {
        StringBuilder builder = new StringBuilder();
        // The order id is a path segment and the URL ends in a bare "?". requestOrderDetail builds
        // the same request.
        builder.append(HTTP_PREFIX + "/order/" + orderId + ".json?");
        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    /**
     * 意见反馈（GET方式）
     *
     * @param content  反馈内容
     */
    public static Call callback(String content, Callback callback) {
        StringBuilder builder = new StringBuilder();
        try {
            // Sends feedback as a GET with the encoded content in the query, while doFeedback
            // POSTs it in the body. content must be non-null.
            builder.append(HTTP_PREFIX + "/setting/feedback.json?content=" + URLEncoder.encode(content, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("", "" + e.getMessage());
            return null;
        }
        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    /**
     * 下单
     */
    public static Call doOrder(Order order, Callback callback) {
        StringBuilder builder = new StringBuilder();
        // The eight fixed fields are always written in this order, using each getter's default
        // string form. Only msg and desc below are encoded.
        builder.append("storeId=" + order.getStoreId());
        builder.append("&source=" + order.getSource());
        builder.append("&deliveryType=" + order.getDeliveryType());
        builder.append("&deliveryTime=" + order.getDeliveryTime());
        builder.append("&totalAmount=" + order.getTotalAmount());
        builder.append("&discountAmount=" + order.getDiscountAmount());
        builder.append("&freightAmount=" + order.getFreightAmount());
        builder.append("&receivableAmount=" + order.getReceivableAmount());

        // The message is added only when non-empty. If encoding fails the whole order is abandoned
        // and null returned, so no partial order is ever posted.
        if (!CString.isNullOrEmpty(order.getMessage())) {
            try {
                builder.append("&msg=" + URLEncoder.encode(order.getMessage(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("", "" + e.getMessage());
                return null;
            }
        }

        // The description follows the same rule as msg: optional, encoded, and null is returned on
        // failure.
        if (!CString.isNullOrEmpty(order.getDesc())) {
            try {
                builder.append("&desc=" + URLEncoder.encode(order.getDesc(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("", "" + e.getMessage());
                return null;
            }
        }

        builder.append("&addressId=" + order.getAddressId());
        // The items field is the bracketed text from OrderDetailJs, joined in without URL
        // encoding. An empty or null list leaves "items=" with nothing after it.
        builder.append("&items=" + OrderDetailJs(order.getItems()));

        // Logs the whole order body, including the address id and amounts.
        LogUtil.d("", "" + HTTP_PREFIX + "/order.json" + builder.toString());

        Call call = OkHttpUtil.post(HTTP_PREFIX + "/order.json", builder.toString(), callback);
        return call;

    }

    /**
     * 将商品设置成json格式
     */
    public static String OrderDetailJs(ArrayList<OrderDetail> list) {
        // Two items, SKU 3 with quantity 2 and SKU 7 with quantity 1, give
        // "[{skuId:3,quantity:2},{skuId:7,quantity:1}]". A null or empty list returns "".
        StringBuilder builder = new StringBuilder();
        if (list != null && list.size() > 0) {
            builder.append("[");
            for (OrderDetail detail : list) {
                builder.append("{skuId:" + detail.getSkuId() + ",");
                builder.append("quantity:" + detail.getQuantity() + "},");
            }
            // Removes the comma after the last element. This runs only inside the non-empty
            // branch, so a trailing comma always exists to delete.
            builder.deleteCharAt(builder.toString().length() - 1);
            builder.append("]");
        }
        return builder.toString();
    }

    /**
     * /order/:id/delivery/view.json
     * 获取配送信息
     */
    public static Call getDelivery(String orderId, Callback callback) {
        StringBuilder builder = new StringBuilder();
        // Fetches delivery details for one order, with the id as a path segment.
        builder.append(HTTP_PREFIX + "/order/" + orderId + "/delivery/view.json");
        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    /**
     * 确认收货
     */
    public static Call confirmReceive(String id, Callback callback) {
        // Posts to "/delivery/confirm.json" under the order. confirmHasReceive and
        // comfirHasReceieveGoods post to "/confirm.json" instead.
        String Url = HTTP_PREFIX + "/order/" + id + "/delivery/confirm.json";
        Call call = OkHttpUtil.post(Url, "", callback);
        return call;
    }

    /**
     * 订单确认接口
     */
    public static Call paying(String orderNum, int ruquestPayType, Callback callback) {
        String Url = HTTP_PREFIX + "/order/" + orderNum + "/paying.json";
        // Sends the payment type as the only body field, e.g. "payType=1" posted to
        // "/order/ABC/paying.json".
        Call call = OkHttpUtil.post(Url, "payType=" + ruquestPayType, callback);
        return call;
    }

    /**
     * 支付成功
     * /order/:id/paysuccess.json
     *
     * @param urlString 订单ID
     */
    public static Call paySucceed(String urlString, Callback listener) {
        StringBuilder Url = new StringBuilder();
        // Despite the parameter name, the argument is an order id placed in the path, not a URL.
        Url.append(HTTP_PREFIX + "/order/" + urlString + "/paysuccess.json");
        Call call = OkHttpUtil.post(Url.toString(), "", listener);
        return call;
    }

    /**
     * 支付失败
     * /order/:id/payfail.json
     *
     * @param urlString 订单ID
     */
    public static Call payFailed(String urlString, Callback listener) {
        StringBuilder Url = new StringBuilder();
        // Same empty-body POST as paySucceed, to the payfail path.
        Url.append(HTTP_PREFIX + "/order/" + urlString + "/payfail.json");
        Call call = OkHttpUtil.post(Url.toString(), "", listener);
        return call;
    }

    /**
     * 获取城市列表
     */
    public static Call getCityList(Callback listener) {
        // Fetches the city list with a parameterless GET.
        String url = HTTP_PREFIX + "/home/citylist.json";
        Call call = OkHttpUtil.get(url, listener);
        return call;
    }

    //=======================================搜索=======================================
    public static Call getSearchTips(String storeId, double lat, double lng, Callback callback) {
        // Accepts three cases. A store id plus positive coordinates sends all three. A store id
        // with either coordinate at or below zero sends only storeId. With no store id, both
        // coordinates must be above zero, otherwise nothing is sent and null is returned. Any
        // coordinate at or below zero counts as missing.
        StringBuilder builder = new StringBuilder();
        builder.append(HTTP_PREFIX + "/p/searchtips.json?");

        if (!CString.isNullOrEmpty(storeId)) {
            builder.append("storeId=" + storeId);
            if (lat > 0 && lng > 0) {
                builder.append("&lat=" + lat);
                builder.append("&lng=" + lng);
            }
        } else {
            if (lat > 0 && lng > 0) {
                builder.append("lat=" + lat);
                builder.append("&lng=" + lng);
            } else {
                LogUtil.d("", "参数不对");
                return null;
            }
        }
        LogUtil.d("", "URL:" + builder.toString());

        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    public static Call deleteHistoryTips(Callback callback) {
        StringBuilder builder = new StringBuilder();
        builder.append(HTTP_PREFIX + "/p/delSearchHistory.json");
        // Clears search history with a GET; no body or parameters are sent.
        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    public static Call searchGoods(String storeId, double lat, double lng, int groupId, int categoryId, String keyword,
                                   int sortType, int pageIndex, int pageSize, Callback callback) {
        // call stays null when the store and location check below fails. A null return therefore
        // means no request was made, not that one failed.
        Call call = null;
        StringBuilder URL = null;
        // 既无门店也无有效坐标时不请求
        if (!(TextUtils.isEmpty(storeId) && (lat <= 0 || lng <= 0))) {
            URL = new StringBuilder();
            URL.append(HTTP_PREFIX + "/p/search.json?");

            // When a store is given, coordinates are left out entirely, even if they are valid.
            if (!CString.isNullOrEmpty(storeId)) {
                URL.append("storeId=" + storeId);
            } else {
                URL.append("lat=" + lat);
                URL.append("&lng=" + lng);
            }


            // A zero or negative group or category id means no filter, so that key is left out.
            if (groupId > 0) {
                URL.append("&groupId=" + groupId);
            }

            if (categoryId > 0) {
                URL.append("&categoryId=" + categoryId);
            }

            // The keyword is the only encoded field here. An encoding failure returns null from
            // inside the branch, so no request is sent.
            if (!TextUtils.isEmpty(keyword)) {
                try {
                    URL.append("&keyword=" + URLEncoder.encode(keyword, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LogUtil.e("", "" + e.getMessage());
                    return null;
                }
            }

            // Unlike the other filters, 0 is a valid sortType. Only negative values omit it.
            if (sortType >= 0) {
                URL.append("&sortType=" + sortType);
            }

            // Paging keys appear only for positive values. With 0 the server applies its own
            // defaults, and the URL never ends in an empty key.
            if (pageIndex > 0) {
                URL.append("&pageIndex=" + pageIndex);
            }

            if (pageSize > 0) {
                URL.append("&pageSize=" + pageSize);
            }

            LogUtil.d("", "### get search URL: " + URL.toString());
            call = OkHttpUtil.get(URL.toString(), callback);
        }/* end of if */

        return call;
    }

    public static Call getChannelGoods(String storeId, int siteId, int channelId, int pageIndex, int pageSize, Callback callback) {
        //获取栏目商品列表

        StringBuilder builder = new StringBuilder(HTTP_PREFIX + "/p/channel.json?");

        // storeId, siteId and channelId are always sent. storeId goes in raw, so a null id becomes
        // "null".
        builder.append("storeId=" + storeId);
        builder.append("&siteId=" + siteId);
        builder.append("&channelId=" + channelId);

        // Paging follows the same positive-only rule as searchGoods.
        if (pageIndex > 0) {
            builder.append("&pageIndex=" + pageIndex);
        }

        if (pageSize > 0) {
            builder.append("&pageSize=" + pageSize);
        }

        LogUtil.d("", "### get channel URL: " + builder.toString());
        Call call = OkHttpUtil.get(builder.toString(), callback);
        return call;
    }

    /**门店搜索
     *
     * @param cityId  城市ID
     * @param keyword 搜索关键字（可选）
     */
    public static Call searchStoreList(String cityId, String lat, String lng, String keyword, String pageIndex, String pageSize,
                                       Callback callback) {

        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/store/search.json?");
        // cityId, pageIndex and pageSize are always sent, even when null, which then appears as
        // the literal "null". The coordinate strings are added only when non-empty.
        homeDataURL.append("cityId=" + cityId);

        if (!TextUtils.isEmpty(lat)){
            homeDataURL.append("&lat=" + lat);
        }
        if (!TextUtils.isEmpty(lng)){
            homeDataURL.append("&lng=" + lng);
        }
        // The keyword is optional and encoded. A failure returns null and no request is sent.
        if (!TextUtils.isEmpty(keyword)){
            try {
                homeDataURL.append("&keyword=" + URLEncoder.encode(keyword, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtil.e("", "" + e.getMessage());
                return null;
            }
        }

        homeDataURL.append("&pageIndex=" + pageIndex);
        homeDataURL.append("&pageSize=" + pageSize);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    // 获取未读订单数
    public static Call unReadOrderNum(Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        // Fetches order statistics with a parameterless GET.
        homeDataURL.append(HTTP_PREFIX + "/order/statis.json");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }


    //  查看订单详情
    public static Call requestOrderDetail(String orderId,Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        // Same URL as getOrderDetail, including the trailing "?".
        homeDataURL.append(HTTP_PREFIX + "/order/" + orderId + ".json?");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /** 添加商品到购物车
     */
    public static Call addShoppingCart(int storeId,String productId, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/cart/add.json");

        StringBuilder builder = new StringBuilder();
        // Posts to the same endpoint as addtoCart but sends no quantity field. The productId
        // argument is sent as skuId.
        builder.append("storeId=" + storeId);
        builder.append("&skuId=" + productId);

        Call call = OkHttpUtil.post(homeDataURL.toString(), builder.toString(), callback);
        return call;
    }

    /** 退出登录
     */
    public static Call unLogin(Callback callback) {

        StringBuilder builder = new StringBuilder();
        builder.append(HTTP_PREFIX + "/user/logout.json");
        // Logs out with a POST and an empty body, unlike logout's GET.
        Call call = OkHttpUtil.post(builder.toString(), "", callback);
        return call;
    }

    /**
     * 确认收货
     */
    public static Call confirmHasReceive(String orderId, Callback callback) {
        StringBuilder builder = new StringBuilder();
        // comfirHasReceieveGoods builds the same request.
        builder.append(HTTP_PREFIX + "/order/" + orderId + "/confirm.json");
        Call call = OkHttpUtil.post(builder.toString(), "", callback);
        return call;
    }

    /** 获取收藏的门店列表
     */
    public static Call hasCollectionStores(Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/user/mystorelist.json");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /**
     * 我的订单确认已收货
     */
    public static Call comfirHasReceieveGoods(String orderID, Callback callback){
        StringBuilder builder = new StringBuilder(HTTP_PREFIX + "/order/" + orderID + "/confirm.json");
        return OkHttpUtil.post(builder.toString(),"",callback);
    }

    /**
     * 取消订单
     * @param orderID    订单ID
     */
    public static Call cancleOrder(String orderID,Callback callback){
        // Cancels an order with an empty-body POST, the id given only in the path.
        StringBuilder builder =new StringBuilder(HTTP_PREFIX+"/order/"+orderID+"/cancel.json");
        return OkHttpUtil.post(builder.toString(),"",callback);
    }

    /**
     * 获取商品分类列表
     */
    public static Call getCategoryDatas(String storeId,String PC_Lat,String PC_Lon,Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/p/index.json?");
        // Only the two coordinate strings go into the query, both raw; a null coordinate becomes
        // the text "null".
        homeDataURL.append("lat=" + PC_Lat);
        homeDataURL.append("&lng=" + PC_Lon);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /**  删除指定收货地址
     */
    public static Call delMyAddress(String addressId, Callback callback) {
        StringBuilder homeDataURL = new StringBuilder();
        // Deletes address 4 with a DELETE on "/user/address/4.json" and an empty body.
        homeDataURL.append(HTTP_PREFIX + "/user/address/" + addressId + ".json");
        Call call = OkHttpUtil.delete(homeDataURL.toString(), "", callback);
        return call;
    }

    /**
     * 获取商品详情
     * @param productId     产品ID
     */
    public static Call productDetail(String productId, int storeId, Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        // The product id goes in the path and the store id in the query, e.g.
        // "/p/42.json?storeId=3".
        homeDataURL.append(HTTP_PREFIX + "/p/" + productId + ".json"+"?storeId="+storeId);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;

    }

    /**
     * 根据当前选择的模式一次获取商品详情
     * @param mode   模式值
     */
    public static Call productDetailByModel(String skuId, int storeId, String productId, ArrayList<String> mode, Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/p/searchbymode.json?");
        homeDataURL.append("id=" + skuId);
        homeDataURL.append("&productId=" + productId);
        homeDataURL.append("&storeId=" + storeId);

        // The mode text comes from generateModel and is not URL-encoded, so quotes and brackets
        // reach OkHttpUtil as they are.
        homeDataURL.append("&mode=" + generateModel(mode));

        LogUtil.d("", "productDetailByModel URL: " + homeDataURL.toString());

        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;

    }

    //  模式转json字符串
    public static String generateModel(ArrayList<String> mode) {
        // Each value is wrapped in double quotes with no escaping. ["Red", "L"] becomes
        // "[\"Red\",\"L\"]", while a null or empty list gives "".
        StringBuilder builder = new StringBuilder();
        if (mode != null && mode.size() > 0) {
            builder.append("[");
            for (String moded : mode) {
                builder.append("\"" + moded + "\",");
            }
            // Removes the comma after the last value, as in OrderDetailJs. The list is known to be
            // non-empty here, so the comma always exists.
            builder.deleteCharAt(builder.toString().length() - 1);
            builder.append("]");
        }
        return builder.toString();
    }

    /**  获取我的地址
     */
    public static Call getMyAddressList(Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        // Same endpoint as getUserAddress, but takes an okhttp3.Callback.
        homeDataURL.append(HTTP_PREFIX + "/user/myaddresslist.json");
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /**不同状态下请求订单数据
     * @param type 订单类型，"all" 表示不限
     */
    public static Call getOrderList(String type,String deliveryType,String keyWord,int pageindex, int pagesize, Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        homeDataURL.append(HTTP_PREFIX + "/order/pagelist.json?");
        // type must be non-null because equals is called on it. The value "all" drops the type
        // filter; any other value, e.g. "1", begins the query with "type=1".
        if (!type.equals("all")) {
            homeDataURL.append("type=" + type);
        }
        // The remaining keys all start with "&". The optional filters are added only when
        // non-empty, and keyWord goes in raw.
        if (!TextUtils.isEmpty(deliveryType)){
            homeDataURL.append("&deliveryType=" + deliveryType);
        }
        if (!TextUtils.isEmpty(keyWord)){
            homeDataURL.append("&keyword=" + keyWord);
        }
        // Paging is always sent, so type "1" with pages 1 and 10 yields
        // "?type=1&pageIndex=1&pageSize=10".
        homeDataURL.append("&pageIndex=" + pageindex);
        homeDataURL.append("&pageSize=" + pagesize);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }

    /**检查更新
     * @param version  版本号
     */
    public static Call checkVersion(String version,Callback callback){
        StringBuilder homeDataURL = new StringBuilder();
        // Same URL as doCheckUpdateVersion. version is appended raw.
        homeDataURL.append(HTTP_PREFIX + "/setting/1/version/check.json?");
        homeDataURL.append("currentVersion=" + version);
        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }


    public static Call getMessages(int pageIndex, int pageSize, Callback callback) {

        StringBuilder homeDataURL = new StringBuilder();
        // Identical to getMessageList.
        homeDataURL.append(HTTP_PREFIX + "/notice/pagelist.json?");
        homeDataURL.append("pageIndex=" + pageIndex);
        homeDataURL.append("&pageSize=" + pageSize);

        Call call = OkHttpUtil.get(homeDataURL.toString(), callback);
        return call;
    }



    public static Call getSignPayInfo(String payinfo, Callback listener) {
        // Uses the pay prefix. payinfo is appended without encoding, so any encoding must be done
        // by the caller before passing it in.
        StringBuilder builder = new StringBuilder(HTTP_PAY_PREFIX + "/uppay/unifiedOrder.json?");
        builder.append("args=" + payinfo);
        // Logs the full payment argument string.
        LogUtil.d("", "### ready sign pay string: " + builder.toString());
        return OkHttpUtil.get(builder.toString(), listener);
    }


    public static Call verifyPayResult(String payResult, ICallback listener) {
        StringBuilder builder = new StringBuilder();
        try {
            // Logs the raw payment result before encoding. The result must be non-null for
            // URLEncoder.encode.
            LogUtil.d("", "### verify pay result: " + payResult);
            builder.append("args=" + URLEncoder.encode(payResult, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e("", "" + e.getMessage());
            return null;
        }
        LogUtil.d("", "### verify pay result string: " + builder.toString());
        // POSTs the encoded result as the single args field to the pay host, not to HTTP_PREFIX.
        return OkHttpUtil.post(HTTP_PAY_PREFIX + "/uppay/validityALIPAYSyncRet.json", builder.toString(), listener);
    }



    public static Call pollPayResult(String orderId, ICallback listener) {
        // Issues a single status GET on the main prefix. Repeated polling is left to the caller.
        StringBuilder builder = new StringBuilder(HTTP_PREFIX + "/order/" + orderId + "/paystatus.json");
        return OkHttpUtil.get(builder.toString(), listener);
    }


    public static Call getDeliveryInfo(int storeId, ICallback listener) {
        StringBuilder builder = new StringBuilder(HTTP_PREFIX + "/setting/storeParameter.json?");
        // The store id is the only query parameter, e.g. "storeParameter.json?storeId=3".
        builder.append("storeId=" + storeId);

        return OkHttpUtil.get(builder.toString(), listener);
    }

    /**
     * 获取服务器地址配置
     */
    public static Call getServerUrls(ICallback listener) {
        // Always sent to whatever HTTP_PREFIX holds at call time, so it works with the prefix that
        // setServerUrl may later replace.
        StringBuilder builder = new StringBuilder(HTTP_PREFIX + "/setting/selectedServer.json");
        return OkHttpUtil.get(builder.toString(), listener);
    }

    public static Call getShareUrl(ICallback listener) {
        // Fetches share settings with a parameterless GET on the current prefix.
        StringBuilder builder = new StringBuilder(HTTP_PREFIX + "/setting/appshare.json");
        return OkHttpUtil.get(builder.toString(), listener);
    }
}
