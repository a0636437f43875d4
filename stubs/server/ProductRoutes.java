// Stand-in for the shop's backend (NOT the real server): product detail, model search, product and
// store collections and their lists, store info. Collections are kept per user in ShopServer.productCollects
// ({id, createTime, count, sku:{SKU}}) and ShopServer.storeCollects ({id, createTime, store:{...}}).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class ProductRoutes {

    static void register(final ShopServer s) {
        // storeId: the SKU as the app's ProductInfo; isCollect for the user of the token
        s.on("GET", "/api/p/(\\d+)\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return detail(s, r, s.sku(r.group(1)));
            }
        });
        // id (current SKU), productId, storeId, mode ["v1","v2"]: the SKU of that model combination
        s.on("GET", "/api/p/searchbymode\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject product = s.product(r.q("productId"));
                JSONArray mode;
                try {
                    mode = JSON.parseArray(r.q("mode"));
                } catch (Exception e) {
                    mode = null;
                }
                JSONArray skus = product == null ? new JSONArray() : product.getJSONArray("skus");
                for (int i = 0; mode != null && i < skus.size(); i++) {
                    if (skus.getJSONObject(i).getJSONArray("model").equals(mode)) {
                        return detail(s, r, skus.getJSONObject(i));
                    }
                }
                return ShopServer.fail("该规格暂时无货");
            }
        });
        // storeId: the user collects the SKU {id} of that store
        s.on("POST", "/api/p/(\\d+)/collect\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject sku = s.sku(r.group(1));
                JSONObject store = s.store(r.f("storeId"));
                if (sku == null || store == null || !ShopServer.sells(s.productOfSku(sku.get("id")), store.get("id"))) {
                    return ShopServer.fail("商品不存在");
                }
                if (productCollect(s, r.user, r.group(1), r.f("storeId")) != null) {
                    return ShopServer.fail("已经关注过了");
                }
                int count = 0;
                for (JSONObject line : ShopServer.userList(s.carts, r.user)) {
                    if (line.getString("skuId").equals(r.group(1)) && line.getString("storeId").equals(r.f("storeId"))) {
                        count = line.getIntValue("quantity");
                    }
                }
                JSONObject c = entry(s);
                c.put("count", count);
                c.put("sku", s.skuView(sku, s.productOfSku(sku.get("id")), store));
                ShopServer.userList(s.productCollects, r.user).add(c);
                return ShopServer.ok();
            }
        });
        s.on("POST", "/api/p/(\\d+)/uncollect\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject c = productCollect(s, r.user, r.group(1), r.f("storeId"));
                if (c == null) {
                    return ShopServer.fail("尚未关注该商品");
                }
                ShopServer.userList(s.productCollects, r.user).remove(c);
                return ShopServer.ok();
            }
        });
        // the user's collected SKUs, each with its count in the user's cart
        s.on("GET", "/api/user/myproductlist\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                for (JSONObject c : ShopServer.userList(s.productCollects, r.user)) {
                    int count = 0;
                    for (JSONObject line : ShopServer.userList(s.carts, r.user)) {
                        if (line.getString("skuId").equals(c.getJSONObject("sku").getString("id"))
                                && line.getString("storeId").equals(c.getJSONObject("sku").getString("storeId"))) {
                            count = line.getIntValue("quantity");
                        }
                    }
                    c.put("count", count);
                }
                return ShopServer.ok(null, ShopServer.userList(s.productCollects, r.user), null);
            }
        });
        s.on("GET", "/api/user/mystorelist\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return ShopServer.ok(null, ShopServer.userList(s.storeCollects, r.user), null);
            }
        });
        // the store as the app's StoreInfo; isCollect for the user of the token
        s.on("GET", "/api/store/(\\d+)\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject store = s.store(r.group(1));
                if (store == null) {
                    return ShopServer.fail("门店不存在");
                }
                JSONObject info = storeView(store);
                info.put("registerTime", store.get("registerTime"));
                info.put("isCollect", r.user != null && storeCollect(s, r.user, r.group(1)) != null);
                return ShopServer.ok(info, null, null);
            }
        });
        s.on("POST", "/api/store/(\\d+)/collect\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject store = s.store(r.group(1));
                if (store == null) {
                    return ShopServer.fail("门店不存在");
                }
                if (storeCollect(s, r.user, r.group(1)) != null) {
                    return ShopServer.fail("已经收藏过了");
                }
                JSONObject c = entry(s);
                c.put("store", storeView(store));
                ShopServer.userList(s.storeCollects, r.user).add(c);
                return ShopServer.ok();
            }
        });
        s.on("POST", "/api/store/(\\d+)/uncollect\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject c = storeCollect(s, r.user, r.group(1));
                if (c == null) {
                    return ShopServer.fail("尚未收藏该门店");
                }
                ShopServer.userList(s.storeCollects, r.user).remove(c);
                return ShopServer.ok();
            }
        });
    }

    /** The app's ProductInfo for this SKU in the request's store. */
    static ShopServer.Reply detail(ShopServer s, ShopServer.Req r, JSONObject sku) {
        JSONObject product = sku == null ? null : s.productOfSku(sku.get("id"));
        JSONObject store = s.store(r.q("storeId"));
        if (product == null || store == null || !ShopServer.sells(product, store.get("id"))) {
            return ShopServer.fail("商品不存在");
        }
        JSONArray pairs = new JSONArray();
        JSONArray skus = product.getJSONArray("skus");
        for (int i = 0; i < skus.size(); i++) {
            JSONArray model = skus.getJSONObject(i).getJSONArray("model");
            if (model.size() > 1) {
                JSONObject pair = new JSONObject(true);
                pair.put("pairFirst", model.get(0));
                pair.put("pairSecond", model.get(1));
                pairs.add(pair);
            }
        }
        JSONObject info = new JSONObject(true);
        info.put("id", sku.get("id"));
        info.put("productId", product.get("id"));
        info.put("name", product.get("name"));
        info.put("avatar", sku.get("avatar"));
        info.put("price", sku.get("price"));
        info.put("marketPrice", sku.get("marketPrice"));
        info.put("number", sku.get("number"));
        info.put("mode", ShopServer.text(sku.get("model")));
        info.put("selectedmode", sku.get("model"));
        info.put("allmode", ShopServer.text(product.get("allmode")));
        info.put("modepairs", ShopServer.text(pairs));
        info.put("images", product.get("images"));
        info.put("desc", ShopServer.text(product.get("desc")));
        info.put("vendorInfo", ShopServer.text(product.get("vendorInfo")));
        info.put("isCollect", r.user != null && productCollect(s, r.user, sku.getString("id"), r.q("storeId")) != null);
        JSONObject st = new JSONObject(true);
        for (String k : new String[] {"id", "name", "startTime", "endTime"}) {
            st.put(k, store.get(k));
        }
        info.put("store", st);
        return ShopServer.ok(info, null, null);
    }

    /** A store as the app's StoreInfoBean.Store reads it. */
    static JSONObject storeView(JSONObject store) {
        JSONObject v = new JSONObject(true);
        for (String k : new String[] {"id", "name", "lat", "lng", "photo", "address", "phone", "startTime", "endTime"}) {
            v.put(k, store.get(k));
        }
        return v;
    }

    static JSONObject entry(ShopServer s) {
        JSONObject c = new JSONObject(true);
        c.put("id", s.nextId());
        c.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return c;
    }

    static JSONObject productCollect(ShopServer s, JSONObject user, String skuId, String storeId) {
        for (JSONObject c : ShopServer.userList(s.productCollects, user)) {
            JSONObject sku = c.getJSONObject("sku");
            if (sku.getString("id").equals(skuId) && sku.getString("storeId").equals(storeId)) {
                return c;
            }
        }
        return null;
    }

    static JSONObject storeCollect(ShopServer s, JSONObject user, String storeId) {
        for (JSONObject c : ShopServer.userList(s.storeCollects, user)) {
            if (c.getJSONObject("store").getString("id").equals(storeId)) {
                return c;
            }
        }
        return null;
    }
}
