/*
 * Settings screen with links to feedback, help, common problems and about pages, plus logout. The
 * help and common-problem entries open the same web view screen and differ only in the type extra
 * they pass. The logout button is shown only while the application reports a logged-in user.
 * Confirming the dialog calls the logout API, whose handler clears the tokens, login flag and
 * cart, broadcasts refresh requests and closes this screen.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.fragment.MineFragment;
import com.altalor.shiyike.listener.NoDoubleClickListener;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IBaseListener;
import com.altalor.shiyike.netapi.typedef.JsResponseInfo;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.DialogUtil;
import com.altalor.shiyike.utils.ThreadUtil;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity
{
	private Button mBtnLogout;
	private MeApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settting);
		initViews();
		initDatas();
	}

	@Override
	public void finishActivity(View view)
	{
		finish();
	}

	@Override
	public void initViews()
	{
		findViewById(R.id.callback_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CallBackActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.help_center_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                // The type extra is the only thing that separates this entry from the
                // common-problem one below, which passes 2.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.common_problem_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        
        MeApplication meApplication = (MeApplication) getApplication();
        // Visibility is decided only when the views are built in onCreate, so a change of login
        // state while this screen stays open does not update the button.
        if(!meApplication.isLogined()) {
            findViewById(R.id.unlogin_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.unlogin_btn).setVisibility(View.VISIBLE);
        }
		mBtnLogout = (Button) findViewById(R.id.unlogin_btn);
		mBtnLogout.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				DialogUtil dialogUtil = new DialogUtil();
				dialogUtil.showDialog(SettingActivity.this, "确定退出登录？");
				// The sure listener is attached after showDialog, and logout runs only when the
				// user confirms.
				dialogUtil.setSureClickLintener(new DialogUtil.SureClickLintener() {

					@Override
					public void onclick() {
					    unLogin();
					}
				});
			}
		});
		findViewById(R.id.common_about_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
	}
	
	/**
	 * 退出登陆
	 */
	private void unLogin(){
	    NetApi.getInstance().unlogin(new IBaseListener() {

            @Override
            public void onInfoGot(int ret, JsResponseInfo base, String info) {
                // The handler does not look at ret, so local logout state is cleared whatever the
                // server answered. The work is moved to the main thread because it sends
                // broadcasts and finishes the activity.
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // The saved member_token is emptied and the NetApi token set to null, so
                        // the session is cleared both in ConfigUtil and in NetApi.
                        ConfigUtil.getInstance(SettingActivity.this).put("member_token", "");
                        NetApi.getInstance().setToken(null);
                        
                        // mApp is assigned in initDatas, which runs right after initViews in
                        // onCreate, so it is set before any logout click can happen.
                        if(mApp!=null){
                            mApp.setIsLogined(false);
                        }
                        
                        Intent intent = new Intent(MineFragment.REFRESH_UI_RECEIVER);
                        SettingActivity.this.sendBroadcast(intent);
                   		Cart.getInstance().resetCart();
                   		Cart.getInstance().setTotalNumber(0);
                   		// A second broadcast with action broadcast_filter and extra refresh_incart
                   		// lets receivers registered for that action refresh cart data after the
                   		// cart has been reset to zero items.
                   		Intent intentReferCart = new Intent();
                        intentReferCart.setAction("broadcast_filter");
                        intentReferCart.putExtra("broadcast_intent", "refresh_incart");
                        sendBroadcast(intentReferCart);
                        SettingActivity.this.finish();
                    }
                });
            }
        });
	}

	@Override
	public void initDatas()
	{
	    mApp = (MeApplication) getApplication();
	}

}
