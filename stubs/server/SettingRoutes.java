// Stand-in for the shop's backend (NOT the real server): the /api/setting endpoints.
package server;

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
    }
}
