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
        // storeId, skuId[, quantity (1 when absent)]: adds to the user's line of that sku in that store
        s.on("POST", "/api/cart/add\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject product = s.productOfSku(r.f("skuId"));
                int quantity = r.fInt("quantity", 1);
                if (product == null || !ShopServer.sells(product, r.f("storeId"))) {
                    return ShopServer.fail("商品不存在");
                }
                if (quantity <= 0) {
                    return ShopServer.fail("数量不正确");
                }
                JSONObject line = line(s, r);
                if (line == null) {
                    line = new JSONObject(true);
                    line.put("id", s.nextId());
                    line.put("storeId", ShopServer.toInt(r.f("storeId"), 0));
                    line.put("skuId", ShopServer.toInt(r.f("skuId"), 0));
                    line.put("quantity", 0);
                    line.put("isChoosed", 1);
                    ShopServer.userList(s.carts, r.user).add(line);
                }
                line.put("quantity", line.getIntValue("quantity") + quantity);
                return ShopServer.ok(item(s, line), null, null);
            }
        });
        // storeId, skuId: one less of that line; the line goes at 0
        s.on("POST", "/api/cart/subtract\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject line = line(s, r);
                if (line == null) {
                    return ShopServer.fail("购物车中没有该商品");
                }
                line.put("quantity", line.getIntValue("quantity") - 1);
                if (line.getIntValue("quantity") <= 0) {
                    ShopServer.userList(s.carts, r.user).remove(line);
                }
                return ShopServer.ok(item(s, line), null, null);
            }
        });
        // id=&quantity=: the line's new quantity (1 or more)
        s.on("POST", "/api/cart/(\\d+)/quantity\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject line = ShopServer.byId(lines(s, r), r.group(1));
                int quantity = r.fInt("quantity", 0);
                if (line == null) {
                    return ShopServer.fail("购物车中没有该商品");
                }
                if (quantity <= 0) {
                    return ShopServer.fail("数量不正确");
                }
                line.put("quantity", quantity);
                return ShopServer.ok(item(s, line), null, null);
            }
        });
        s.on("DELETE", "/api/cart/(\\d+)\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject line = ShopServer.byId(lines(s, r), r.group(1));
                if (line == null) {
                    return ShopServer.fail("购物车中没有该商品");
                }
                ShopServer.userList(s.carts, r.user).remove(line);
                return ShopServer.ok(item(s, line), null, null);
            }
        });
        s.on("DELETE", "/api/cart/clear\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                ShopServer.userList(s.carts, r.user).clear();
                return ShopServer.ok();
            }
        });
    }

    /** The user's cart lines as an array (for look-ups by id). */
    static JSONArray lines(ShopServer s, ShopServer.Req r) {
        return new JSONArray(new java.util.ArrayList<Object>(ShopServer.userList(s.carts, r.user)));
    }

    /** The user's line for the form's storeId and skuId, or null. */
    static JSONObject line(ShopServer s, ShopServer.Req r) {
        for (JSONObject line : ShopServer.userList(s.carts, r.user)) {
            if (line.getString("storeId").equals(r.f("storeId")) && line.getString("skuId").equals(r.f("skuId"))) {
                return line;
            }
        }
        return null;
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
            cartStore.getJSONArray("items").add(item(s, line));
        }
        return out;
    }

    /** A cart line as the app's CartSku. */
    static JSONObject item(ShopServer s, JSONObject line) {
        JSONObject product = s.productOfSku(line.get("skuId"));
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
        return item;
    }
}
