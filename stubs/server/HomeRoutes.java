// Stand-in for the shop's backend (NOT the real server): the /api/home endpoints.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import places.PlaceData;

class HomeRoutes {

    static void register(final ShopServer s) {
        // lat, lng: the home page (banner, channels, activities, special channels, discount strips,
        // "you like" goods) of the store nearest to that point
        s.on("GET", "/api/home/index\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                double lat = r.qDouble("lat", 0), lng = r.qDouble("lng", 0);
                JSONArray stores = s.data().getJSONArray("stores");
                JSONObject nearest = null;
                for (int i = 0; i < stores.size(); i++) {
                    JSONObject st = stores.getJSONObject(i);
                    if (nearest == null || PlaceData.distanceKm(lat, lng, st.getDoubleValue("lat"), st.getDoubleValue("lng"))
                            < PlaceData.distanceKm(lat, lng, nearest.getDoubleValue("lat"), nearest.getDoubleValue("lng"))) {
                        nearest = st;
                    }
                }
                return ShopServer.ok(s.data().getJSONObject("home").get(nearest.getString("id")), null, null);
            }
        });
    }
}
