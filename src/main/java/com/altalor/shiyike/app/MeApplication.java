/*
 * Runs one-time setup when the process starts and holds session state shared across the app.
 * onCreate initializes the map SDK, the toast helper, the Volley queue, the stored token, the
 * social platform keys and payment, in that order. It then publishes itself in the static
 * meApplication field. The login flag and member live on the instance, while the location is
 * static and shared.
 */
package com.altalor.shiyike.app;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.umeng.socialize.PlatformConfig;
import com.altalor.shiyike.bean.Coordinate;
import com.altalor.shiyike.bean.Member;
import com.altalor.shiyike.lib.pay.PayOnLine;
import com.altalor.shiyike.lib.volley.VolleyUtil;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.utils.ConfigUtil;
import com.altalor.shiyike.utils.ToastUtil;

public class MeApplication extends Application {
	private boolean isLogined = false;
	private Member mUser;
	public static Coordinate locate = null;
	/**
	 * Assigned only at the end of onCreate, so it is still null while the setup calls there run.
	 */
	public static MeApplication meApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		//初始化ToastUtil
		ToastUtil.setContext(this);
		//初始化请求队列
		initImageLoader(this);
		//初始化数据
		getUserInfo();
		initData();
		// 初始化支付
		PayOnLine.getInstance().initPay(this, null);
		meApplication = this;
	}

	private void initData() {
		//微信 appid appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		//新浪微博 appkey appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
		// QQ和Qzone appid appkey
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}
	
	/*
	 * 退出时监听事件
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 初始化Volley请求队列.
	 * 
	 * @param context
	 *            Application 上下文.
	 */
	public void initImageLoader(Context context) {
		// The context argument is ignored; the application context is passed instead.
		VolleyUtil.getRequestQueue(getApplicationContext());
	}

	public Member getMember() {
		return mUser;
	}

	public void setMember(Member member) {
		mUser = member;
	}

	public void setIsLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	public boolean isLogined() {
		return isLogined;
	}
	
	
	/*
	 * 获得用户信息
	 */
	public void getUserInfo() {
		ConfigUtil.getInstance(this).get("member_name", null);
		String token = ConfigUtil.getInstance(this).get(
				"member_token", null);
		// Restores the saved token into NetApi at startup; when none is stored, null is passed.
		NetApi.getInstance().setToken(token);
	}
	
	
	public Coordinate getLocate() {
		return locate;
	}

	/**
	 * Writes the static field, so getLocate on any instance sees the value.
	 */
	public void setLocate(Coordinate locate) {
		MeApplication.locate = locate;
	}

}
