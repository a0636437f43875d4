// Stand-in for the shop's backend (NOT the real server): sign-in by SMS code, the user's profile,
// order counts for the Mine tab, and notices. The "SMS" is not sent: the code comes back in the
// reply (data.info.code), where the app reads it, and is kept in ShopServer.smsCodes.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

class AccountRoutes {

    static void register(final ShopServer s) {
        final SecureRandom random = new SecureRandom();
        // mobile: a new 6-digit code replaces the number's earlier one
        s.on("POST", "/api/base/sendVerifyCode\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                String mobile = r.f("mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return ShopServer.fail("手机号格式不正确");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                s.smsCodes.put(mobile, code);
                JSONObject info = new JSONObject(true);
                info.put("code", code);
                return ShopServer.ok(info, null, null);
            }
        });
        // mobile, code: only the last code sent to the number, once; info = the member with a new token
        s.on("POST", "/api/user/login\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                String mobile = r.f("mobile");
                String code = s.smsCodes.get(mobile);
                if (code == null || !code.equals(r.f("code"))) {
                    return ShopServer.fail("验证码错误");
                }
                s.smsCodes.remove(mobile);
                String token = s.loginToken(mobile);
                JSONObject info = member(s.users.get(mobile));
                info.put("token", token);
                return ShopServer.ok(info, null, null);
            }
        });
        // answers 200 with or without a valid token; a valid one stops working
        s.on("POST", "/api/user/logout\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                if (r.token != null) {
                    s.tokens.remove(r.token);
                }
                return ShopServer.ok();
            }
        });
        s.on("GET", "/api/user/info\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return ShopServer.ok(member(r.user), null, null);
            }
        });
        // name (URL-encoded), sex (0 unknown, 1 male, 2 female), ageGroup (0 none, else 1..7)
        s.on("POST", "/api/user\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                String name = ShopServer.urlDecode(r.f("name"));
                int sex = r.fInt("sex", -1);
                int ageGroup = r.fInt("ageGroup", 0);
                if (name == null || name.isEmpty()) {
                    return ShopServer.fail("昵称不能为空");
                }
                if (sex < 0 || sex > 2 || ageGroup < 0 || ageGroup > 7) {
                    return ShopServer.fail("资料不正确");
                }
                r.user.put("name", name);
                r.user.put("sex", sex);
                r.user.put("ageGroup", ageGroup);
                return ShopServer.ok(member(r.user), null, null);
            }
        });
        // the user's orders (ShopServer.orders, by userId) counted as the order list's type filters count them
        s.on("GET", "/api/order/statis\\.json", true, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                int unPay = 0, unSend = 0, unReceive = 0;
                for (JSONObject o : s.orders) {
                    if (o.getIntValue("userId") != r.userId()) {
                        continue;
                    }
                    int status = o.getIntValue("status");
                    boolean paid = o.getIntValue("payStatus") == 900;
                    if (status == 100 && !paid) {
                        unPay++;
                    } else if (paid && (status == 100 || status == 210 || status == 220)) {
                        unSend++;
                    } else if (status == 400) {
                        unReceive++;
                    }
                }
                JSONObject info = new JSONObject(true);
                info.put("unPayCount", unPay);
                info.put("unSendCount", unSend);
                info.put("unReceiveCount", unReceive);
                return ShopServer.ok(info, null, null);
            }
        });
        // pageIndex (1-based), pageSize; 0 or less means 1 and 20
        s.on("GET", "/api/notice/pagelist\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONArray notices = s.data().getJSONArray("notices");
                int index = Math.max(1, r.qInt("pageIndex", 1));
                int size = r.qInt("pageSize", 20) <= 0 ? 20 : r.qInt("pageSize", 20);
                return ShopServer.ok(null, ShopServer.page(notices, index, size),
                        ShopServer.pageinfo(index, size, notices.size()));
            }
        });
        s.on("GET", "/api/notice/(\\d+)\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject notice = ShopServer.byId(s.data().getJSONArray("notices"), r.group(1));
                return notice == null ? ShopServer.fail("消息不存在") : ShopServer.ok(notice, null, null);
            }
        });
    }

    /** The app's Member: {name, sex, ageGroup, avatar}. */
    static JSONObject member(JSONObject user) {
        JSONObject m = new JSONObject(true);
        m.put("name", user.get("name"));
        m.put("sex", user.get("sex"));
        m.put("ageGroup", user.get("ageGroup"));
        m.put("avatar", user.get("avatar"));
        return m;
    }
}
