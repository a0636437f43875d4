// Stand-in for the shop's backend (NOT the real server): the /api/cart endpoints.
// A cart line in ShopServer.carts is {id, storeId, skuId, quantity, isChoosed}.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CartRoutes {

    static void register(final ShopServer s) {
        s.on("GET", "/api/cart/index\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return ShopServer.ok(null, stores(s, r.user), null);
            }
        });
    }

    /** The user's cart as [CartStore {id, name, items:[CartSku]}], stores in the order first added. */
    static JSONArray stores(ShopServer s, JSONObject user) {
        JSONArray out = new JSONArray();
        for (JSONObject line : ShopServer.userList(s.carts, user)) {
            JSONObject product = s.productOfSku(line.get("skuId"));
            JSONObject store = s.store(line.get("storeId"));
            if (product == null || store == null) {
                continue;
            }
            JSONObject cartStore = ShopServer.byId(out, store.get("id"));
            if (cartStore == null) {
                cartStore = new JSONObject(true);
                cartStore.put("id", store.get("id"));
                cartStore.put("name", store.get("name"));
                cartStore.put("items", new JSONArray());
                out.add(cartStore);
            }
            JSONObject sku = ShopServer.byId(product.getJSONArray("skus"), line.get("skuId"));
            JSONObject item = new JSONObject(true);
            item.put("id", line.get("id"));
            item.put("skuId", sku.get("id"));
            item.put("skuName", product.get("name"));
            item.put("avatar", sku.get("avatar"));
            item.put("price", sku.get("price"));
            item.put("marketPrice", sku.get("marketPrice"));
            item.put("mode", ShopServer.text(sku.get("model")));
            item.put("quantity", line.get("quantity"));
            item.put("isChoosed", line.get("isChoosed"));
            item.put("flag", product.getString("promotionTag") == null ? "" : product.getString("promotionTag"));
            cartStore.getJSONArray("items").add(item);
        }
        return out;
    }
}
