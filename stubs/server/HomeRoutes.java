// Stand-in for the shop's backend (NOT the real server): the /api/home endpoints.
package server;

import com.alibaba.fastjson.JSONObject;

class HomeRoutes {

    static void register(final ShopServer s) {
        // lat, lng: the home page (banner, channels, activities, special channels, discount strips,
        // "you like" goods) of the store nearest to that point
        s.on("GET", "/api/home/index\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject nearest = BrowseRoutes.store(s, r);
                return ShopServer.ok(s.data().getJSONObject("home").get(nearest.getString("id")), null, null);
            }
        });
    }
}
