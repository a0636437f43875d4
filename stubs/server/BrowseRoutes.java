// Stand-in for the shop's backend (NOT the real server): the browse endpoints under /api/p —
// the category tree, search tips and history, the goods search and a channel's goods.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import places.PlaceData;

class BrowseRoutes {

    static void register(final ShopServer s) {
        // the groups of the data, each with its rows of categories
        s.on("GET", "/api/p/index\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return ShopServer.ok(null, s.data().getJSONArray("groups"), null);
            }
        });
        // hot keywords of the data, and the user's searches (newest first; none without a user)
        s.on("GET", "/api/p/searchtips\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject tips = new JSONObject(true);
                tips.put("hotlist", s.data().getJSONArray("hotKeywords"));
                tips.put("historylist", r.user == null ? new ArrayList<String>() : ShopServer.userList(s.searchHistory, r.user));
                return ShopServer.ok(tips, null, null);
            }
        });
        s.on("GET", "/api/p/delSearchHistory\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                ShopServer.userList(s.searchHistory, r.user).clear();
                return ShopServer.ok();
            }
        });
        // storeId, else the store nearest to lat/lng; [groupId] [categoryId] [keyword: in the name or
        // the category] [sortType: 21/22 price up/down, 11/12 sales up/down, else the data's order]
        // [pageIndex] [pageSize]: a page of the store's SKUs
        s.on("GET", "/api/p/search\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject store = store(s, r);
                if (store == null) {
                    return ShopServer.fail("门店不存在");
                }
                String keyword = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase();
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray products = s.data().getJSONArray("products");
                for (int i = 0; i < products.size(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    if (!ShopServer.sells(p, store.get("id"))
                            || r.qInt("groupId", 0) > 0 && p.getIntValue("groupId") != r.qInt("groupId", 0)
                            || r.qInt("categoryId", 0) > 0 && p.getIntValue("categoryId") != r.qInt("categoryId", 0)
                            || !(p.getString("name").toLowerCase().contains(keyword)
                                || p.getString("category").toLowerCase().contains(keyword))) {
                        continue;
                    }
                    JSONArray skus = p.getJSONArray("skus");
                    for (int j = 0; j < skus.size(); j++) {
                        found.add(s.skuView(skus.getJSONObject(j), p, store));
                    }
                }
                int sort = r.qInt("sortType", 0);
                if (sort == 21 || sort == 22 || sort == 11 || sort == 12) {
                    final String key = sort > 20 ? "price" : "count";
                    Comparator<JSONObject> by = new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            return Double.compare(a.getDoubleValue(key), b.getDoubleValue(key));
                        }
                    };
                    Collections.sort(found, sort % 2 == 1 ? by : Collections.reverseOrder(by));
                }
                if (!keyword.isEmpty() && r.user != null) {
                    List<String> history = ShopServer.userList(s.searchHistory, r.user);
                    history.remove(r.q("keyword").trim());
                    history.add(0, r.q("keyword").trim());
                }
                int index = Math.max(1, r.qInt("pageIndex", 1));
                int size = r.qInt("pageSize", 10) > 0 ? r.qInt("pageSize", 10) : 10;
                return ShopServer.ok(null, ShopServer.page(found, index, size), ShopServer.pageinfo(index, size, found.size()));
            }
        });
        // storeId, siteId, channelId [pageIndex] [pageSize]: the channel's banner and a page of its
        // SKUs that the store sells
        s.on("GET", "/api/p/channel\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject store = s.store(r.q("storeId"));
                JSONObject channel = ShopServer.byId(s.data().getJSONArray("channels"), r.q("channelId"));
                if (store == null || channel == null || !String.valueOf(channel.get("siteId")).equals(r.q("siteId"))) {
                    return ShopServer.fail("栏目不存在");
                }
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray skuIds = channel.getJSONArray("skuIds");
                for (int i = 0; i < skuIds.size(); i++) {
                    JSONObject p = s.productOfSku(skuIds.get(i));
                    if (p != null && ShopServer.sells(p, store.get("id"))) {
                        found.add(s.skuView(s.sku(skuIds.get(i)), p, store));
                    }
                }
                int index = Math.max(1, r.qInt("pageIndex", 1));
                int size = r.qInt("pageSize", 10) > 0 ? r.qInt("pageSize", 10) : 10;
                JSONObject info = new JSONObject(true);
                info.put("channelAvatar", channel.get("channelAvatar"));
                info.put("list", ShopServer.page(found, index, size));
                return ShopServer.ok(info, null, ShopServer.pageinfo(index, size, found.size()));
            }
        });
    }

    /** The store of the query's storeId, else the store nearest to its lat/lng. */
    static JSONObject store(ShopServer s, ShopServer.Req r) {
        if (r.q("storeId") != null && !r.q("storeId").isEmpty()) {
            return s.store(r.q("storeId"));
        }
        double lat = r.qDouble("lat", 0), lng = r.qDouble("lng", 0);
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        JSONArray stores = s.data().getJSONArray("stores");
        for (int i = 0; i < stores.size(); i++) {
            JSONObject st = stores.getJSONObject(i);
            double d = PlaceData.distanceKm(lat, lng, st.getDoubleValue("lat"), st.getDoubleValue("lng"));
            if (d < bestD) {
                bestD = d;
                best = st;
            }
        }
        return best;
    }
}
