/*
 * Shows one page or HTML body chosen by the int "type" extra. Type 1 loads the help page and type
 * 2 the FAQ page under NetOper.HTTP_PREFIX. Type 3 fetches a message by "msg_id", type 4 renders
 * the "content" extra as HTML, and type 5 loads the "url" extra only if it passes isWebUrl.
 */
package com.altalor.shiyike.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.NetOper;
import com.altalor.shiyike.netapi.listener.IMsgListener;
import com.altalor.shiyike.netapi.typedef.JsMsgInfo;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private TextView titleTv;
	private int type;
	private int msgId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpercenter);
		webView = (WebView) findViewById(R.id.webiew);
		titleTv = (TextView) findViewById(R.id.title_textview);
		Intent intent = getIntent();
		// A missing extra gives -1, which matches no branch, so nothing is loaded and the title
		// keeps its layout text.
		type = intent.getIntExtra("type", -1);
		if(type == 1){
			webView.loadUrl(NetOper.HTTP_PREFIX+"/setting/help");
			titleTv.setText("帮助中心");
		}else if(type == 2){
			webView.loadUrl(NetOper.HTTP_PREFIX+"/setting/faq");
			titleTv.setText("常见问题");
		}else if(type == 3){
			msgId = intent.getIntExtra("msg_id", -1);
			titleTv.setText("消息");
			refreshMsgDetail();
		}else if(type == 4){
			titleTv.setText("内容");
			String content = intent.getStringExtra("content");
			// A null base URL makes the WebView resolve relative links in the HTML against
			// about:blank.
			webView.loadDataWithBaseURL(null,content, "text/html", "UTF-8",null);
		}else if(type == 5){
			String url = intent.getStringExtra("url");
			if (isWebUrl(url)) {
				webView.loadUrl(url);
			}
		}
		WebSettings webSettings = webView.getSettings();
		// File access is turned off while JavaScript stays on for the content chosen above.
		webSettings.setAllowFileAccess(false);
		webSettings.setJavaScriptEnabled(true);
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initDatas() {

	}

	public void finishActivity(View view) {
		finish();
	}
	
	/**
	 * 刷新消息详细内容
	 */
	private void refreshMsgDetail() {
		LogUtil.d("", "do get message detail");
		// The default of -1 for a missing "msg_id" lands here, so no request is made.
		if (msgId <= -1) {
			ToastUtil.show("消息ID无效：" + msgId);
		} else {
			NetApi.getInstance().getMessageDetail(msgId, new IMsgListener() {

				@Override
				public void onMsgList(int ret, ArrayList<JsMsgInfo> msgs, JsPageInfo pageInfo, final String error) {
					LogUtil.d("", "refresh msg, ret: " + ret);
					ThreadUtil.runAtMain(new Runnable() {
						public void run() {
							// Success here is ret 0 with a non-empty list; only the first message
							// supplies the title and the HTML body.
							if (ret == 0 && msgs != null && !msgs.isEmpty()) {
								String msgContent = msgs.get(0).getContent();
								titleTv.setText(msgs.get(0).getTitle());
								webView.loadDataWithBaseURL(null,msgContent, "text/html", "UTF-8",null);
							} else {
								ToastUtil.show("获取消息详情出错 " + error);
							}
						}
					});
				}

			});
		}
	}

}
