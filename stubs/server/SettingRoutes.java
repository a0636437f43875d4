// Stand-in for the shop's backend (NOT the real server): the /api/setting endpoints.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SettingRoutes {

    static void register(final ShopServer s) {
        // info {lastVer, version, required, url}: lastVer when currentVersion is not older than the data's version
        s.on("GET", "/api/setting/1/version/check\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject v = s.data().getJSONObject("version");
                String current = r.q("currentVersion");
                if (current == null || current.isEmpty()) {
                    return ShopServer.fail("缺少当前版本号");
                }
                JSONObject info = new JSONObject(true);
                info.put("lastVer", ShopServer.compareVersions(current, v.getString("version")) >= 0);
                info.put("version", v.getString("version"));
                info.put("required", v.getBooleanValue("required"));
                info.put("url", s.absolute(v.getString("url")));
                return ShopServer.ok(info, null, null);
            }
        });
        // the bare VersionInfo that UpgradeUtils reads: new_version is the data's version code
        s.on("GET", "/api/setting/upgrade\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject v = s.data().getJSONObject("version");
                JSONObject info = new JSONObject(true);
                info.put("apk_url", s.absolute(v.getString("url")));
                info.put("featrue", v.getString("features"));
                info.put("file_len", 0);
                info.put("new_version", v.getIntValue("code"));
                return new ShopServer.Reply(200, "application/json;charset=utf-8", info.toJSONString().getBytes(ShopServer.UTF8));
            }
        });
        // content (GET): kept in the data's "feedback" list
        s.on("GET", "/api/setting/feedback\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                String content = r.q("content");
                if (content == null || content.isEmpty()) {
                    return ShopServer.fail("内容不能为空");
                }
                if (s.data().getJSONArray("feedback") == null) {
                    s.data().put("feedback", new JSONArray());
                }
                s.data().getJSONArray("feedback").add(content);
                return ShopServer.ok();
            }
        });
        s.on("GET", "/api/setting/(help|faq)", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                return ShopServer.html(s.data().getString(r.group(1)));
            }
        });
        s.on("GET", "/api/setting/appshare\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONObject info = new JSONObject(true);
                info.putAll(s.data().getJSONObject("share"));
                info.put("url", s.absolute(info.getString("url")));
                return ShopServer.ok(info, null, null);
            }
        });
        // the data's servers with absolute URLs, in data.list
        s.on("GET", "/api/setting/selectedServer\\.json", false, new ShopServer.Handler() {
            public ShopServer.Reply handle(ShopServer.Req r) {
                JSONArray list = new JSONArray();
                for (Object o : s.data().getJSONArray("servers")) {
                    JSONObject server = new JSONObject(true);
                    server.putAll((JSONObject) o);
                    for (String k : new String[] {"apiUrl", "payUrl", "imgUrl"}) {
                        server.put(k, s.absolute(server.getString(k)));
                    }
                    list.add(server);
                }
                return ShopServer.ok(null, list, null);
            }
        });
    }
}
