// Stand-in for the shop's backend (NOT the real server): the user's receiving addresses
// (/api/user/myaddresslist.json, /api/user/address.json, /api/user/address/{id}.json), the city list
// and the store search of the location picker. An address in ShopServer.addresses is
// {id, type "address", mobile, poiLat, poiLng, address, receiverName, tag, poiName}.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import places.PlaceData;

class AddressRoutes {

    /** Form fields an address must have. */
    static final String[] REQUIRED = {"receiverName", "mobile", "poiName", "address"};

    static void register(final ShopServer s) {
        s.on("GET", "/api/user/myaddresslist\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return ShopServer.ok(null, ShopServer.userList(s.addresses, r.user), null);
            }
        });
        // [id=&]receiverName=&mobile=&poiName=&address=&poiLat=&poiLng=[&tag=]: adds, or edits the
        // user's address of that id (receiverName, poiName and address URL-encoded); answers data.info.id
        s.on("POST", "/api/user/address\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                for (String k : REQUIRED) {
                    if (r.f(k) == null || ShopServer.urlDecode(r.f(k)).trim().isEmpty()) {
                        return ShopServer.fail("地址信息不完整");
                    }
                }
                List<JSONObject> list = ShopServer.userList(s.addresses, r.user);
                JSONObject a;
                if (r.f("id") != null) {
                    a = find(list, r.f("id"));
                    if (a == null) {
                        return ShopServer.fail("地址不存在");
                    }
                } else {
                    a = new JSONObject(true);
                    a.put("id", String.valueOf(s.nextId()));
                    a.put("type", "address");
                    list.add(a);
                }
                for (String k : REQUIRED) {
                    a.put(k, ShopServer.urlDecode(r.f(k)));
                }
                a.put("poiLat", String.valueOf(r.fDouble("poiLat", 0)));
                a.put("poiLng", String.valueOf(r.fDouble("poiLng", 0)));
                a.put("tag", r.f("tag") == null ? "" : r.f("tag"));
                return ShopServer.ok(a, null, null);
            }
        });
        s.on("DELETE", "/api/user/address/(\\w+)\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                List<JSONObject> list = ShopServer.userList(s.addresses, r.user);
                JSONObject a = find(list, r.group(1));
                if (a == null) {
                    return ShopServer.fail("地址不存在");
                }
                list.remove(a);
                return ShopServer.ok();
            }
        });
        s.on("GET", "/api/home/citylist\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONArray cities = s.data().getJSONArray("cities");
                JSONArray out = new JSONArray();
                for (int i = 0; i < cities.size(); i++) {
                    JSONObject c = new JSONObject(true);
                    c.put("id", cities.getJSONObject(i).getString("id"));
                    c.put("name", cities.getJSONObject(i).getString("name"));
                    out.add(c);
                }
                return ShopServer.ok(null, out, null);
            }
        });
        // cityId[&lat=&lng=][&keyword=]&pageIndex=&pageSize=: the city's stores whose name or address
        // holds the keyword, nearest first when a point is given, as AddressInfo {id, name, address, lat, lng}
        s.on("GET", "/api/store/search\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                final double lat = r.qDouble("lat", Double.NaN), lng = r.qDouble("lng", Double.NaN);
                String key = r.q("keyword") == null ? "" : r.q("keyword").trim();
                JSONArray stores = s.data().getJSONArray("stores");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = 0; i < stores.size(); i++) {
                    JSONObject st = stores.getJSONObject(i);
                    if (st.getString("cityId").equals(r.q("cityId"))
                            && (st.getString("name").contains(key) || st.getString("address").contains(key))) {
                        found.add(st);
                    }
                }
                if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            return Double.compare(PlaceData.distanceKm(lat, lng, a.getDoubleValue("lat"), a.getDoubleValue("lng")),
                                    PlaceData.distanceKm(lat, lng, b.getDoubleValue("lat"), b.getDoubleValue("lng")));
                        }
                    });
                }
                int index = r.qInt("pageIndex", 1), size = r.qInt("pageSize", 50);
                JSONArray out = new JSONArray();
                for (Object o : ShopServer.page(found, index, size)) {
                    JSONObject st = (JSONObject) o, v = new JSONObject(true);
                    v.put("id", st.getString("id"));
                    v.put("name", st.getString("name"));
                    v.put("address", st.getString("address"));
                    v.put("lat", st.getString("lat"));
                    v.put("lng", st.getString("lng"));
                    out.add(v);
                }
                return ShopServer.ok(null, out, ShopServer.pageinfo(index, size, found.size()));
            }
        });
    }

    static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject a : list) {
            if (a.getString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }
}
