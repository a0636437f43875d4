/*
 * Search entry screen that focuses the keyword field, loads hot and history keywords for the app's
 * located coordinate, and lays them out three per row. Every search route leads to gotoGoodsList:
 * the search button, the keyboard search action and tapping a keyword. gotoGoodsList opens
 * GoodsListActivity with the keyword and any store_id, then closes this screen. Clearing history
 * asks the server to delete it and empties the local list and layout only when the reply code is
 * 0. onCreate runs initDatas first, which sets mApp and the lists. initViews then reads
 * mLocateAddress from mApp, and getHotKeys needs that coordinate.
 */
package com.altalor.shiyike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Coordinate;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ISearchTipsListener;
import com.altalor.shiyike.netapi.typedef.JsSearchTipsInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLayoutHot;
    private LinearLayout mLayoutHistory;
    private LinearLayout mBtnClear;
    /**
     * Backing lists for the keyword rows; addHotKeyView and addHistoryKeyView read cell text from
     * them by index.
     */
    private ArrayList<String> mHotlist = null;
    private ArrayList<String> mHistorylist = null;
    /**
     * Last keyword chosen by any route; it is passed to gotoGoodsList.
     */
    private String mChooseKey = null;
    private TextView mBtnSearch = null;
    private EditText mInput = null;
    private MeApplication mApp = null;
    /**
     * Set in initViews from the application and read by getHotKeys for the request coordinates.
     */
    private Coordinate mLocateAddress = null;
    /**
     * Taken from the intent and may be null; it is forwarded to the results screen only when
     * non-empty.
     */
    private String mStoreId = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.img_back).setOnClickListener(this);
        // This order is required: initViews uses mApp from initDatas, and getHotKeys uses the
        // coordinate that initViews stores.
        initDatas();
        initViews();
        showInputSoftKeyboard();
        getHotKeys();
    }

    /**
     * Focuses the input and asks for the soft keyboard 200 ms after scheduling, on the main thread
     * (the views may not be touched from the Timer's thread). The Timer is neither kept nor cancelled.
     */
    private void showInputSoftKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                /* 获取InputMethodManager，显示软键盘 */
                mInput.setFocusable(true);
                mInput.setFocusableInTouchMode(true);
                mInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }, 200);
    }

    @Override
    public void initDatas() {
        mStoreId = getIntent().getStringExtra("store_id");
        mApp = (MeApplication) getApplication();
        mHotlist = new ArrayList<String>();
        mHistorylist = new ArrayList<String>();
    }

    public void getHotKeys(){
        // Depends on mLocateAddress, so it must run after initViews.
        NetApi.getInstance().getSearchTips("", mLocateAddress.getLat(), mLocateAddress.getLng(), new ISearchTipsListener() {
            @Override
            public void onTipsInfo(final int ret, final JsSearchTipsInfo tips, final String error) {
                LogUtil.d("", "GET SEARCH TIPS: " + ret);
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 with tips renders keywords, a non-zero code shows the error text,
                        // and code 0 with null tips does nothing.
                        if(ret == 0 && tips != null){
                            refreshKeywords(tips);
                        }else if(ret != 0){
                            ToastUtils.showToast(SearchActivity.this, "获取数据出错 " + error);
                        }
                    }
                });
            }
        });
    }

    public void deleteHistoryKeys(){
        NetApi.getInstance().deleteHistoryTips(new ISearchTipsListener() {
            @Override
            public void onTipsInfo(final int ret, final JsSearchTipsInfo tips, final String error) {
                LogUtil.d("", "GET SEARCH TIPS: " + ret);
                // On a non-zero code nothing changes and no message is shown; the local list and
                // its views are cleared only after the server reports success.
                if(ret == 0){
                    ThreadUtil.runAtMain(new Runnable() {
                        @Override
                        public void run() {
                            if(mHistorylist != null){
                                mHistorylist.clear();
                                mLayoutHistory.removeAllViews();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initViews() {
        mLayoutHot = (LinearLayout) findViewById(R.id.layout_hot_value);
        mLayoutHistory = (LinearLayout) findViewById(R.id.layout_history_value);
        mInput = (EditText) findViewById(R.id.tv_sku_keyword);
        mBtnSearch = (TextView) findViewById(R.id.tv_search);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                LogUtil.d("", " ### CHOOSE KEYWORD: " + mChooseKey);
                // Empty input is ignored silently here, while the keyboard action path shows a
                // toast.
                if (mInput.getText().toString().length() > 0) {
                    mChooseKey = mInput.getText().toString();
                    gotoGoodsList(mChooseKey);
                    
                }
            }
        });
        mBtnClear = (LinearLayout) findViewById(R.id.layout_clear_history_search);
        mBtnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteHistoryKeys();
            }
        });
        
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {				
				// The toast for empty input appears for any editor action, not just search.
				if (TextUtils.isEmpty(mInput.getText().toString())) {
					ToastUtil.show("请输入关键字");
				} else {
					// Only the search action hides the keyboard and starts a search; other
					// non-empty actions do nothing.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							 imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);      
						}
						mChooseKey = mInput.getText().toString();
						gotoGoodsList(mChooseKey);
					}
				}
				// Returning false leaves the event unconsumed, so default editor handling still
				// runs.
				return false;
			}
		});
        
        mLocateAddress = mApp.getLocate();
    }

    /**
     * Splits each list into full rows of three plus one partial row; for example, 7 hot keys give
     * row 2 and last 1, so rows 1 and 2 show indexes 0 to 5 and row 3 shows index 6 alone.
     */
    public void refreshKeywords(JsSearchTipsInfo tips){
        int count = 0;
        if(tips.getHotlist() != null){
            if(mHotlist != null){
                mHotlist.clear();
            }
            mHotlist.addAll(tips.getHotlist());
            count = mHotlist.size();
            int row = count / 3;
            int last = count % 3;
            for(int i = 1; i <= row; i++){
                addHotKeyView(i, false, 0);
            }
            if(last > 0){
                addHotKeyView(row + 1, true, last);
            }
        }
        // Same row split as the hot keys, but built from the history list and added to the history
        // layout.
        if(tips.getHistorylist() != null){
            if(mHistorylist != null){
                mHistorylist.clear();
            }
            mHistorylist.addAll(tips.getHistorylist());
            count = mHistorylist.size();
            int row = count / 3;
            int last = count % 3;
            for(int i = 1; i <= row; i++){
                addHistoryKeyView(i, false, 0);
            }
            if(last > 0){
                addHistoryKeyView(row + 1, true, last);
            }
        }
    }
    
    /**
     * Row is 1-based and covers list indexes row*3-3 to row*3-1. For a last row, remainCount 1 or
     * 2 hides the unused cells; for example, row 3 with remainCount 2 shows indexes 6 and 7 and
     * hides the third cell.
     */
    public void addHotKeyView(int row, boolean isLast, int remainCount){
        View view = getLayoutInflater().inflate(R.layout.item_search_tip_row, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_tip_layout_row);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_tip1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_tip2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv_tip3);
        // Each cell searches for its own displayed text, so one listener shape serves all three
        // cells.
        tv1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TextView tv = (TextView)arg0;
                mChooseKey = (String) tv.getText();
                gotoGoodsList(mChooseKey);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TextView tv = (TextView)arg0;
                mChooseKey = (String) tv.getText();
                gotoGoodsList(mChooseKey);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TextView tv = (TextView)arg0;
                mChooseKey = (String) tv.getText();
                gotoGoodsList(mChooseKey);
            }
        });
       
        // A full row must have all three indexes present in mHotlist, which the count / 3 split in
        // refreshKeywords guarantees.
        if(!isLast){
            tv1.setText(mHotlist.get((row * 3) - 3));
            tv2.setText(mHotlist.get((row * 3) - 2));
            tv3.setText(mHotlist.get((row * 3) - 1));
        }else{
            if(remainCount == 1){
                tv1.setText(mHotlist.get((row * 3) - 3));
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
            }else if(remainCount == 2){
                tv1.setText(mHotlist.get((row * 3) - 3));
                tv2.setText(mHotlist.get((row * 3) - 2));
                tv3.setVisibility(View.GONE);
            }
        }
        mLayoutHot.addView(view);
    }
    
    /**
     * Same layout and index rules as addHotKeyView, but reads mHistorylist and appends to
     * mLayoutHistory.
     */
    public void addHistoryKeyView(int row, boolean isLast, int remainCount){
        View view = getLayoutInflater().inflate(R.layout.item_search_tip_row, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_tip_layout_row);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_tip1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_tip2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv_tip3);
        tv1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TextView tv = (TextView)arg0;
                mChooseKey = (String) tv.getText();
                gotoGoodsList(mChooseKey);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TextView tv = (TextView)arg0;
                mChooseKey = (String) tv.getText();
                gotoGoodsList(mChooseKey);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                TextView tv = (TextView)arg0;
                mChooseKey = (String) tv.getText();
                gotoGoodsList(mChooseKey);
            }
        });
        if(!isLast){
            tv1.setText(mHistorylist.get((row * 3) - 3));
            tv2.setText(mHistorylist.get((row * 3) - 2));
            tv3.setText(mHistorylist.get((row * 3) - 1));
        }else{
            if(remainCount == 1){
                tv1.setText(mHistorylist.get((row * 3) - 3));
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
            }else if(remainCount == 2){
                tv1.setText(mHistorylist.get((row * 3) - 3));
                tv2.setText(mHistorylist.get((row * 3) - 2));
                tv3.setVisibility(View.GONE);
            }
        }
        mLayoutHistory.addView(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Closes with no transition animation; super is still called and its result returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener in onCreate; other ids fall through
        // unchanged.
        switch(v.getId()){
        case R.id.img_back:
            SearchActivity.this.finish();
            overridePendingTransition(0, 0);
            break;
        default:
            break;
        }
    }

    private void gotoGoodsList(String keyword) {
        // This guard also covers keyword cells whose text is empty.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.show("关键字不能为空");
        } else {
            Intent intent =
                    new Intent(SearchActivity.this, GoodsListActivity.class);
            intent.putExtra("keyword", keyword);
            // store_id is added only when it was supplied, so the results screen gets it only in
            // that case.
            if (!CString.isNullOrEmpty(mStoreId)) {
                intent.putExtra("store_id", mStoreId);
            }
            startActivity(intent);
            // This screen closes as soon as the results screen is started.
            finish();
        }

    }

    @Override
    public void finishActivity(View view) {
        finish();
    }
}
