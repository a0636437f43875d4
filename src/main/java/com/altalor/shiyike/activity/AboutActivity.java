/*
 * Shows the app version and handles two taps: the update view starts an upgrade check against the
 * server's upgrade.json, and the logo opens the server selector. onCreate inflates the layout
 * before initViews and initDatas, because both look views up by id.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.lib.upgrade.UpgradeUtils;
import com.altalor.shiyike.netapi.NetOper;

/**
 * 关于：应用名称与版本，检查更新。点 logo 打开服务器选择（ServerSelectorActivity）。
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        initDatas();
    }

    @Override
    public void initViews() {
        // Both taps go to onClick, which tells them apart by view id.
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
    }

    @Override
    public void initDatas() {
        String version = "";
        try {
            // If the lookup throws, version stays empty and the label shows "版本号：" with nothing
            // after it.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.versions)).setText("版本号：" + version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                UpgradeUtils.checkUpgrade(this, NetOper.HTTP_PREFIX + "/setting/upgrade.json", getSupportFragmentManager());
                break;
            case R.id.logo:
                startActivity(new Intent(this, ServerSelectorActivity.class));
                break;
            default:
                break;
        }
    }
}
