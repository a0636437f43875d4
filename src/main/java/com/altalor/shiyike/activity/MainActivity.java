/*
 * Hosts the four bottom tabs and swaps their fragments into realtabcontent. initViews builds one
 * indicator per entry of the parallel TAGS, NAMES, ICONS and FRAGMENTS arrays and opens tab 0.
 * initDatas registers a receiver on broadcast_filter that switches tabs or redraws the cart badge;
 * it stays registered until onDestroy. A scan result from an external scanner app is parsed by
 * Utils.homeUrlSwitch and opened as a channel list or a product detail.
 */
package com.altalor.shiyike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.NaviParam;
import com.altalor.shiyike.fragment.CartFragment;
import com.altalor.shiyike.fragment.CategoryFragment;
import com.altalor.shiyike.fragment.HomeFragment;
import com.altalor.shiyike.fragment.MineFragment;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.utils.Utils;

/**
 * 主页面：首页、分类、购物车、我的四个标签。
 */
public class MainActivity extends BaseActivity {

    /**
     * The four arrays are parallel: index i gives the tag, title, icon and fragment class of tab
     * i, so they must keep the same length and order; index 2 is the cart.
     */
    private static final String[] TAGS = {"home", "category", "cart", "mine"};
    private static final int[] NAMES = {R.string.navi_home_name, R.string.navi_category_name,
            R.string.navi_cart_name, R.string.navi_mine_name};
    private static final int[] ICONS = {R.drawable.main_bottom_tab_home, R.drawable.main_bottom_tab_category,
            R.drawable.main_bottom_tab_cart, R.drawable.main_bottom_tab_mine};
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, CategoryFragment.class, CartFragment.class, MineFragment.class};

    /**
     * Request code that onActivityResult uses to pick out a scan reply.
     */
    private static final int REQUEST_SCAN = 30000;

    private TabWidget mTabs;
    private TextView mCartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initDatas();
    }

    @Override
    public void initViews() {
        mTabs = (TabWidget) findViewById(android.R.id.tabs);
        for (int i = 0; i < TAGS.length; i++) {
            View indicator = getLayoutInflater().inflate(
                    i == 2 ? R.layout.cart_indicator : R.layout.tab_indicator, null);
            ((TextView) indicator.findViewById(R.id.tab_name)).setText(NAMES[i]);
            ((ImageView) indicator.findViewById(R.id.img_icon)).setImageResource(ICONS[i]);
            mTabs.addView(indicator);
            // A final copy of i for the click listener, so each indicator opens its own tab.
            final int index = i;
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
        }
        // Looked up after the loop, once the cart indicator (tab 2) is in the view tree.
        mCartCount = (TextView) findViewById(R.id.tv_cart_count);
        // Called after the loop, so the tab widget already has its children when tab 0 is
        // selected.
        setCurrentTab(0);
    }

    @Override
    public void initDatas() {
        // Registered here rather than in onResume: the screens that start MainActivity send
        // broadcast_filter right away and then finish.
        registerReceiver(mReceiver, new IntentFilter("broadcast_filter"));
        // Shows the count already held in Cart when the screen opens; later changes arrive as
        // refresh_incart broadcasts.
        refreshCartCount();
    }

    private void setCurrentTab(int index) {
        mTabs.setCurrentTab(index);
        // The tab fragments keep their root view and are attached and detached, not recreated.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The chosen index's fragment is added the first time and attached after that; every other
        // fragment that is still attached gets detached, so at most one shows. Example: the first
        // switch from tab 0 to 2 detaches home and adds a new CartFragment under the tag "cart".
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.realtabcontent, Fragment.instantiate(this, FRAGMENTS[i].getName()), TAGS[i]);
                } else {
                    ft.attach(fragment);
                }
            } else if (fragment != null && !fragment.isDetached()) {
                ft.detach(fragment);
            }
        }
        // commitAllowingStateLoss lets a tab switch from the broadcast receiver go through even
        // after the activity state has been saved; that switch is lost if the activity is later
        // restored.
        ft.commitAllowingStateLoss();
    }

    public void activeCategory() {
        setCurrentTab(1);
    }

    public void setIsLogined(boolean isLogined, String uid, String icon) {
        ((MeApplication) getApplication()).setIsLogined(isLogined);
        // The cart tab does not reload by itself after a login.
        sendBroadcast(new Intent("com.refresh.cart"));
    }

    /** Asks the scanner app for a code; the scanned link opens as a home link. */
    public void scanQRCode() {
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores anything but an OK reply to the scan request, and any reply with no data.
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK || data == null) {
            return;
        }
        // homeUrlSwitch may return null for a link it cannot parse; null and any type other than
        // channel or detail both end at the "仅显示" toast.
        NaviParam navi = (NaviParam) Utils.homeUrlSwitch(data.getStringExtra("SCAN_RESULT"));
        Intent i;
        if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_CHANNEL) {
            i = new Intent(this, ChannelListActivity.class);
            i.putExtra("store_id", navi.getStoreId());
            i.putExtra("site_id", navi.getSiteId());
            i.putExtra("channel_id", navi.getChannelId());
            i.putExtra("banner_avatar", navi.getChannelAvatar());
        } else if (navi != null && navi.getParamType() == Utils.PARAM_TYPE_DETAIL) {
            i = new Intent(this, ProductDetailActivity.class);
            i.putExtra("detail_sku_id", navi.getSkuId());
            i.putExtra("detail_store_id", navi.getStoreId());
        } else {
            ToastUtils.showToast(this, "仅显示");
            return;
        }
        startActivity(i);
    }

    private void refreshCartCount() {
        int num = Cart.getInstance().getTotalNumber();
        mCartCount.setText(String.valueOf(num));
        mCartCount.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String what = intent.getStringExtra("broadcast_intent");
            // from_detail opens the cart tab, from_order_list the mine tab, and refresh_incart
            // redraws the badge; other values are ignored.
            if ("from_detail".equals(what)) {
                setCurrentTab(2);
            } else if ("from_order_list".equals(what)) {
                setCurrentTab(3);
            } else if ("refresh_incart".equals(what)) {
                refreshCartCount();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initDatas.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
