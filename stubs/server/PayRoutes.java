// Stand-in for the pay server (NOT the real one): signs an order for the wallet
// (/pay/uppay/unifiedOrder.json) and checks the wallet's Alipay answer
// (/pay/uppay/validityALIPAYSyncRet.json). The wallet itself is com.standin.wallet.WalletStandIn.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.standin.wallet.WalletStandIn;

class PayRoutes {

    static void register(final ShopServer s) {
        // args=<JSON {number, storeId, subject, body, amount, payType}>: info {return_code, prepay_id
        // (WeChat) or alipay_args (Alipay)} for an unpaid order of that amount that is paying that way
        s.on("GET", "/pay/uppay/unifiedOrder\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject args = JSON.parseObject(r.q("args"));
                JSONObject order = args == null ? null : OrderRoutes.find(s, r.user, args.getString("number"));
                if (order == null || order.getIntValue("payStatus") == OrderRoutes.PAID) {
                    return ShopServer.fail(order == null ? "订单不存在" : "订单已支付");
                }
                JSONObject rec = OrderRoutes.record(s, order);
                int payType = args.getIntValue("payType");
                if (rec.getIntValue("payType") != payType) {
                    return ShopServer.fail("支付方式不一致");
                }
                if (Math.abs(args.getDoubleValue("amount") - order.getDoubleValue("receivableAmount")) > 0.005) {
                    return ShopServer.fail("支付金额不正确");
                }
                String signed = (payType == 4 ? "wx" : "ali") + order.getString("number") + "-" + s.nextId();
                rec.put("signed", signed);
                JSONObject info = new JSONObject(true);
                info.put("return_code", true);
                info.put(payType == 4 ? "prepay_id" : "alipay_args", signed);
                return ShopServer.ok(info, null, null);
            }
        });
        // args=<URL-encoded wallet answer>: info {validity} = the wallet paid an order this server signed
        s.on("POST", "/pay/uppay/validityALIPAYSyncRet\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                String answer = String.valueOf(ShopServer.urlDecode(r.f("args")));
                boolean valid = false;
                for (JSONObject order : s.orders) {
                    JSONObject rec = s.payRecords.get(order.getString("id"));
                    if (order.getIntValue("userId") == r.userId() && rec != null && rec.get("signed") != null
                            && answer.equals(WalletStandIn.PAID + rec.getString("signed"))) {
                        rec.put("verified", true);
                        valid = true;
                    }
                }
                JSONObject info = new JSONObject(true);
                info.put("validity", valid);
                return ShopServer.ok(info, null, null);
            }
        });
    }
}
