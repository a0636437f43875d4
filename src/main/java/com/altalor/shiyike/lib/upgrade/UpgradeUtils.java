/*
 * Checks for a newer app build by fetching version data through HttpUtils, parsing it as JSON into
 * VersionInfo, and comparing its new_version with the installed versionCode. When the server's
 * number is higher, an upgrade dialog carrying that data is shown on the given FragmentManager.
 * Network errors and token callbacks are ignored, so a failed check shows nothing.
 */
package com.altalor.shiyike.lib.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;

import com.android.volley.VolleyError;
import com.altalor.shiyike.lib.json.JSONUtils;
import com.altalor.shiyike.lib.volley.HttpUtils;
import com.altalor.shiyike.lib.volley.VolleyListener;

public final class UpgradeUtils {

    public static void checkUpgrade(final Context context, String url, final FragmentManager fm) {
        HttpUtils.getVolley(context, url, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }

            @Override
            public void onResponse(String resp) {
                VersionInfo verInfo = JSONUtils.parseJSON(resp, VersionInfo.class);
                int currVersion = getCurrVersion(context);
                // Strictly greater: equal versions show no dialog, and if the lookup below fell
                // back to 0, any positive new_version triggers the dialog.
                if (verInfo.new_version > currVersion) {
                    MyDialogFragment dlg = new MyDialogFragment();
                    dlg.setVersionInfo(verInfo);
                    dlg.show(fm, null);
                }
            }

            @Override
            public void onToken(String token, String resp) {
            }
        });
    }

    /**
     * Reads this app's versionCode from PackageManager, returning 0 if its own package info cannot
     * be found.
     */
    public static int getCurrVersion(Context context) {
        int version = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    // 私有化构造函数
    private UpgradeUtils() {
    }

}
