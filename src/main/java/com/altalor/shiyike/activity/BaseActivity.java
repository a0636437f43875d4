/*
 * Shared base for the app's screens. It reports onResume and onPause to MobclickAgent, offers a
 * progress dialog, and lets any screen close all open screens with one broadcast. onCreate
 * registers a receiver for the "com.teneke.exit.notify" action, onDestroy unregisters it, and
 * seendExitBrodcast sends that action so every registered instance finishes. Subclasses supply
 * initViews and initDatas and decide when to call them.
 */
package com.altalor.shiyike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.altalor.shiyike.refreshlistview.PtrClassicFrameLayout;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.widget.CommonProgress;

public abstract class BaseActivity extends FragmentActivity {

    public PtrClassicFrameLayout mPtrFrame;
    public TextView mTitleTextView;
    private CommonProgress mProgress;

    public Button refreshBtn;
    public LinearLayout statusLayout;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that override onCreate must call super, or the exit receiver is never
        // registered for that screen.
        registerExitBrodcast();
    };

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent is told when the screen resumes here and when it pauses in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * 初始化View，仅包含findViewById等操作，无业务相关
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initDatas();

    /**
     * finishActivity 入口
     */
    public  void finishActivity(View view) {
        finish();
    }

    public void showProgress() {
        // Each call builds a new dialog and overwrites the field, so dismissProgress can only
        // reach the most recently shown one.
        mProgress = new CommonProgress(this, null, -1);
        mProgress.show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog exists or it is already hidden; the field is cleared after
        // dismissing.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * 广播监听退出应用
     */
    private BroadcastReceiver mExitAppReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again inside onReceive even though the filter only admits this
            // one action.
            if ("com.teneke.exit.notify".equals(intent.getAction())) {
                LogUtil.e("#########", "I am " + getLocalClassName() + ",now finishing myself...");
                BaseActivity.this.finish();
            }
        }
    };

    public void registerExitBrodcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.teneke.exit.notify");
        registerReceiver(mExitAppReceiver, filter);
    }

    public void unRegisterExitBrodcast() {
        // Setting the field to null turns any later call into a no-op.
        if (mExitAppReceiver != null) {
            unregisterReceiver(mExitAppReceiver);
            mExitAppReceiver = null;
        }
    }

    protected void onDestroy() {
        // The receiver is released before the framework tears the activity down.
        unRegisterExitBrodcast();
        super.onDestroy();
    }
    /**
     * @Description 发送广播退出应用
     */
    public void seendExitBrodcast() {
        LogUtil.d("", "sendBroadcast com.teneke.exit.notify");
        Intent intent = new Intent();
        intent.setAction("com.teneke.exit.notify");
        // The sending activity is registered too, so it also receives the broadcast and finishes
        // itself.
        sendBroadcast(intent);
    }


}
