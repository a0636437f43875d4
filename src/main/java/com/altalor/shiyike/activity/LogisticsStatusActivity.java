/*
 * Shows the delivery steps of one order in a list. The order id comes from the intent extra "id"
 * and goes into the delivery view.json path. On the main thread the reply list is cast to
 * LogisticBean and handed to the adapter.
 */
package com.altalor.shiyike.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.LogisticListAdapter;
import com.altalor.shiyike.bean.LogisticBean;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.NetOper;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流信息：订单（extra "id"）的物流步骤，最新一步在最前。
 */
public class LogisticsStatusActivity extends BaseActivity {

    private ListView mListView;
    private LogisticListAdapter mAdapter;
    private int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_statsu);
        initViews();
        initDatas();
    }

    @Override
    public void initViews() {
        mListView = (ListView) findViewById(R.id.listview);
        // Starts with an empty list, so the ListView has an adapter before the request returns.
        mAdapter = new LogisticListAdapter(this, new ArrayList<LogisticBean>());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initDatas() {
        // A missing extra gives 0, and a request is still built for order 0.
        mOrderId = getIntent().getIntExtra("id", 0);
        String url = NetOper.HTTP_PREFIX + "/order/" + mOrderId + "/delivery/view.json";
        NetApi.getInstance().getLogisticList(url, new IListListener() {
            @Override
            public <T> void commonList(final List<T> list) {
                ThreadUtil.runAtMain(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        // A null list means the request failed: only a toast is shown and the list
                        // stays as it was.
                        if (list == null) {
                            ToastUtils.showToast(LogisticsStatusActivity.this, "获取物流信息失败");
                            return;
                        }
                        // Set only after a reply arrives, so an empty list of steps shows the
                        // no-data layout.
                        mListView.setEmptyView(findViewById(R.id.layout_no_data));
                        mAdapter.setList((List<LogisticBean>) list);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
