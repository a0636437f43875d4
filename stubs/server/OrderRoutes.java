// Stand-in for the shop's backend (NOT the real server): placing an order from the user's cart
// lines (/api/order.json), its payment state (paying, paysuccess, payfail, paystatus) and the
// store's delivery parameters; the user's orders by type, one order, cancel, confirm receipt and its
// logistics steps, and ship(), which a test calls as the shop's staff would. An order in
// ShopServer.orders has the shape the order list and detail read: {id, number, storeId, storeName, totalAmount, discountAmount, freightAmount,
// receivableAmount, paidAmount, deliverType, deliveryTime, payStatus (100 unpaid, 900 paid),
// status (100 placed), userId, userName, source, createTime, payTime, message, desc, addressId,
// items:[{id, orderId, skuId, skuName, skuAvatar, quantity, price, amount, discountAmount}]}.
// A payment record in ShopServer.payRecords (by order id) is {payType, count, signed, verified, results}.
// Status moves: 100 placed -> 920 cancelled (unpaid only) or, once paid, -> 400 shipped (ship) -> 600
// received (confirm); sendTime, receiveTime and cancelTime record when.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderRoutes {

    static final int UNPAID = 100, PAID = 900, PLACED = 100, SHIPPED = 400, RECEIVED = 600, CANCELLED = 920;

    static void register(final ShopServer s) {
        // info: the store's parameter {"store.deliveryAmt", "store.deliveryFee", "store.deliveryDesc"}
        s.on("GET", "/api/setting/storeParameter\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject store = s.store(r.q("storeId"));
                return store == null ? ShopServer.fail("门店不存在") : ShopServer.ok(store.get("parameter"), null, null);
            }
        });
        // storeId, source, deliveryType, deliveryTime, amounts, [msg (URL-encoded)], [desc (URL-encoded)], addressId,
        // items=[{skuId:1,quantity:2},...]: an order of those lines of the user's cart, which leave the cart
        s.on("POST", "/api/order\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject store = s.store(r.f("storeId"));
                int type = r.fInt("deliveryType", 0);
                JSONArray wanted = r.f("items") == null || r.f("items").isEmpty() ? null : JSON.parseArray(r.f("items"));
                if (store == null) {
                    return ShopServer.fail("门店不存在");
                }
                if (type != 100 && type != 200) {
                    return ShopServer.fail("请选择送货方式");
                }
                if (type == 200 && ShopServer.byId(new JSONArray(new ArrayList<Object>(
                        ShopServer.userList(s.addresses, r.user))), r.f("addressId")) == null) {
                    return ShopServer.fail("收货地址不存在");
                }
                if (wanted == null || wanted.isEmpty()) {
                    return ShopServer.fail("没有选择商品");
                }
                List<JSONObject> cart = ShopServer.userList(s.carts, r.user);
                JSONObject order = new JSONObject(true);
                int id = s.nextId();
                JSONArray items = new JSONArray();
                List<JSONObject> ordered = new ArrayList<JSONObject>();
                double total = 0;
                for (int i = 0; i < wanted.size(); i++) {
                    JSONObject w = wanted.getJSONObject(i);
                    JSONObject line = null;
                    for (JSONObject l : cart) {
                        if (l.getString("storeId").equals(store.getString("id")) && l.getString("skuId").equals(w.getString("skuId"))) {
                            line = l;
                        }
                    }
                    int quantity = w.getIntValue("quantity");
                    if (line == null || quantity <= 0) {
                        return ShopServer.fail("购物车中没有该商品");
                    }
                    JSONObject sku = s.sku(line.get("skuId"));
                    double amount = cents(sku.getDoubleValue("price") * quantity);
                    total = cents(total + amount);
                    JSONObject item = new JSONObject(true);
                    item.put("id", s.nextId());
                    item.put("orderId", id);
                    item.put("skuId", sku.get("id"));
                    item.put("skuName", s.productOfSku(sku.get("id")).get("name"));
                    item.put("skuAvatar", sku.get("avatar"));
                    item.put("quantity", quantity);
                    item.put("price", sku.get("price"));
                    item.put("amount", amount);
                    item.put("discountAmount", 0);
                    items.add(item);
                    ordered.add(line);
                }
                JSONObject parameter = store.getJSONObject("parameter");
                double freight = type == 200 && total < parameter.getDoubleValue("store.deliveryAmt")
                        ? parameter.getDoubleValue("store.deliveryFee") : 0;
                order.put("id", id);
                order.put("number", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
                order.put("storeId", store.get("id"));
                order.put("storeName", store.get("name"));
                order.put("totalAmount", total);
                order.put("discountAmount", 0);
                order.put("freightAmount", freight);
                order.put("receivableAmount", cents(total + freight));
                order.put("paidAmount", 0);
                order.put("deliverType", type);
                order.put("deliveryTime", r.f("deliveryTime"));
                order.put("payStatus", UNPAID);
                order.put("status", PLACED);
                order.put("userId", r.userId());
                order.put("userName", r.user.get("name"));
                order.put("source", r.f("source"));
                order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                order.put("payTime", "");
                order.put("message", r.f("msg") == null ? "" : ShopServer.urlDecode(r.f("msg")));
                order.put("desc", r.f("desc") == null ? "" : ShopServer.urlDecode(r.f("desc")));
                order.put("addressId", type == 200 ? r.f("addressId") : "");
                order.put("items", items);
                s.orders.add(order);
                cart.removeAll(ordered);
                return ShopServer.ok(order, null, null);
            }
        });
        // payType=4 (WeChat) or 8 (Alipay): the payment starts
        s.on("POST", "/api/order/(\\w+)/paying\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                int payType = r.fInt("payType", 0);
                if (order == null || order.getIntValue("payStatus") == PAID) {
                    return ShopServer.fail(order == null ? "订单不存在" : "订单已支付");
                }
                if (payType != 4 && payType != 8) {
                    return ShopServer.fail("请选择支付方式");
                }
                JSONObject rec = record(s, order);
                rec.put("payType", payType);
                rec.put("count", rec.getIntValue("count") + 1);
                rec.remove("signed");
                rec.remove("verified");
                return result(rec, "paying");
            }
        });
        // the app's report of the wallet's answer; paid only for a payment the pay server signed
        // (and, for Alipay, verified)
        s.on("POST", "/api/order/(\\w+)/paysuccess\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                JSONObject rec = order == null ? null : record(s, order);
                if (rec == null || rec.get("signed") == null
                        || rec.getIntValue("payType") == 8 && !rec.getBooleanValue("verified")) {
                    return ShopServer.fail("支付未完成");
                }
                order.put("payStatus", PAID);
                order.put("paidAmount", order.get("receivableAmount"));
                order.put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return result(rec, "paysuccess");
            }
        });
        s.on("POST", "/api/order/(\\w+)/payfail\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                return order == null ? ShopServer.fail("订单不存在") : result(record(s, order), "payfail");
            }
        });
        // [type=unpay|unsend|unreceive|complete (else all)]&pageIndex=&pageSize=: the user's orders, newest first
        s.on("GET", "/api/order/pagelist\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (JSONObject o : s.orders) {
                    if (o.getIntValue("userId") == r.userId() && ofType(o, r.q("type"))) {
                        list.add(0, o);
                    }
                }
                int index = Math.max(1, r.qInt("pageIndex", 1));
                int size = r.qInt("pageSize", 20) <= 0 ? 20 : r.qInt("pageSize", 20);
                return ShopServer.ok(null, ShopServer.page(list, index, size), ShopServer.pageinfo(index, size, list.size()));
            }
        });
        // the order with addressInfo, the user's address it goes to (null for pick-up)
        s.on("GET", "/api/order/(\\d+)\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                if (order == null) {
                    return ShopServer.fail("订单不存在");
                }
                JSONObject info = new JSONObject(true);
                info.putAll(order);
                info.put("addressInfo", ShopServer.byId(new JSONArray(new ArrayList<Object>(
                        ShopServer.userList(s.addresses, r.user))), order.get("addressId")));
                return ShopServer.ok(info, null, null);
            }
        });
        s.on("POST", "/api/order/(\\d+)/cancel\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                if (order == null || order.getIntValue("status") != PLACED || order.getIntValue("payStatus") != UNPAID) {
                    return ShopServer.fail(order == null ? "订单不存在" : "订单当前状态不能取消");
                }
                move(order, CANCELLED, "cancelTime");
                return ShopServer.ok();
            }
        });
        s.on("POST", "/api/order/(\\d+)/confirm\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                if (order == null || order.getIntValue("status") != SHIPPED || order.getIntValue("payStatus") != PAID) {
                    return ShopServer.fail(order == null ? "订单不存在" : "订单尚未发货");
                }
                move(order, RECEIVED, "receiveTime");
                return ShopServer.ok();
            }
        });
        // list: the order's steps {id, step, desc, bizTime}, the latest first
        s.on("GET", "/api/order/(\\d+)/delivery/view\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                if (order == null) {
                    return ShopServer.fail("订单不存在");
                }
                JSONArray steps = new JSONArray();
                step(steps, "已下单", "订单已提交", order.get("createTime"));
                step(steps, "已付款", "订单已付款，等待" + order.get("storeName") + "发货", order.get("payTime"));
                step(steps, "已发货", "商品已由" + order.get("storeName") + "发出", order.get("sendTime"));
                step(steps, "已收货", "订单已确认收货", order.get("receiveTime"));
                step(steps, "已取消", "订单已取消", order.get("cancelTime"));
                return ShopServer.ok(null, steps, null);
            }
        });
        s.on("GET", "/api/order/(\\w+)/paystatus\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject order = find(s, r.user, r.group(1));
                if (order == null) {
                    return ShopServer.fail("订单不存在");
                }
                JSONObject info = new JSONObject(true);
                info.put("payStatus", order.get("payStatus"));
                return ShopServer.ok(info, null, null);
            }
        });
    }

    /** The shop's staff ship the paid order of this id that is not shipped yet; false when it can't be. */
    public static boolean ship(ShopServer s, int orderId) {
        synchronized (s) {
            for (JSONObject o : s.orders) {
                int status = o.getIntValue("status");
                if (o.getIntValue("id") == orderId && o.getIntValue("payStatus") == PAID
                        && (status == PLACED || status == 210 || status == 220)) {
                    move(o, SHIPPED, "sendTime");
                    return true;
                }
            }
            return false;
        }
    }

    static boolean ofType(JSONObject o, String type) {
        int status = o.getIntValue("status");
        boolean paid = o.getIntValue("payStatus") == PAID;
        if ("unpay".equals(type)) {
            return status == PLACED && !paid;
        } else if ("unsend".equals(type)) {
            return paid && (status == PLACED || status == 210 || status == 220);
        } else if ("unreceive".equals(type)) {
            return status == SHIPPED;
        } else if ("complete".equals(type)) {
            return status == RECEIVED || status == 900;
        }
        return true;
    }

    static void move(JSONObject order, int status, String timeKey) {
        order.put("status", status);
        order.put(timeKey, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /** An amount rounded to cents, as the shop keeps money. */
    static double cents(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** Puts a step that happened (at a time) first. */
    static void step(JSONArray steps, String step, String desc, Object time) {
        if (time == null || "".equals(time)) {
            return;
        }
        JSONObject st = new JSONObject(true);
        st.put("id", steps.size() + 1);
        st.put("step", step);
        st.put("desc", desc);
        st.put("bizTime", time);
        steps.add(0, st);
    }

    /** The user's order whose id or number is key, or null. */
    static JSONObject find(ShopServer s, JSONObject user, String key) {
        for (JSONObject o : s.orders) {
            if (o.getIntValue("userId") == user.getIntValue("id")
                    && (o.getString("id").equals(key) || o.getString("number").equals(key))) {
                return o;
            }
        }
        return null;
    }

    /** The order's payment record, created on first use. */
    static JSONObject record(ShopServer s, JSONObject order) {
        JSONObject rec = s.payRecords.get(order.getString("id"));
        if (rec == null) {
            rec = new JSONObject(true);
            rec.put("results", new JSONArray());
            s.payRecords.put(order.getString("id"), rec);
        }
        return rec;
    }

    /** Records what the app said; info {count} = the payments started for the order. */
    private static ShopServer.Reply result(JSONObject rec, String what) {
        rec.getJSONArray("results").add(what);
        JSONObject info = new JSONObject(true);
        info.put("count", rec.getIntValue("count"));
        return ShopServer.ok(info, null, null);
    }
}
