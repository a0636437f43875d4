/*
 * Fills a grid of hot-item cells from a list of JsBaseDataInfo. Each cell shows the item's title,
 * its formatted price, a struck-through market price, a network image and a cart icon. Tapping the
 * icon passes the item's URL to Utils.homeUrlSwitch, which yields a NaviParam carrying store and
 * SKU ids. add2Cart then posts a one-unit add request through NetApi and handles the reply on the
 * main thread: success records the SKU in the Cart singleton and broadcasts a refresh, result 401
 * opens LoginActivity, and any other result shows a failure toast. Nothing appears until setData
 * supplies a list.
 */
package com.altalor.shiyike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.altalor.shiyike.R;
import com.altalor.shiyike.activity.LoginActivity;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.NaviParam;
import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.typedef.JsBaseDataInfo;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;

public class Adapter_GridView_hot extends BaseAdapter {
    private Context context;
    /**
     * Backing list, set only through setData. It may be null, and getCount and getView then treat
     * the grid as empty.
     */
    private ArrayList<JsBaseDataInfo> mData;

    public Adapter_GridView_hot(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must trigger
     * a refresh for the grid to redraw.
     */
    public void setData(ArrayList<JsBaseDataInfo> data){
        this.mData = data;
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero, so the grid asks for no cells until data arrives.
        int len = 0;
        if(mData != null){
            len = mData.size();
        }
        return len;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View currentView, ViewGroup arg2) {
        HolderView holderView = null;

        // A new cell is inflated without a parent, and its child views are cached in a HolderView
        // stored on the view's tag. The strike-through paint is configured only here, and recycled
        // cells keep it.
        if (currentView == null) {
            holderView = new HolderView();
            LayoutInflater inflater = LayoutInflater.from(context);
            //把视图解析成对象
            currentView = inflater.inflate(
                    R.layout.adapter_grid_hot_home, null);

            holderView.iv_pic = (NetworkImageView) currentView.findViewById(R.id.iv_adapter_grid_pic);
            holderView.tv_sku_title = (TextView) currentView.findViewById(R.id.tv_sku_name);
            holderView.tv_sku_price = (TextView) currentView.findViewById(R.id.tv_sku_price);
            holderView.tv_sku_market_price = (TextView) currentView.findViewById(R.id.tv_sku_market_price);
            holderView.iv_cart = (ImageView) currentView.findViewById(R.id.img_cart);

            // The market price is drawn with a strike-through beside the current price. setFlags
            // replaces all of the paint's flags, which is why anti-aliasing is switched back on on
            // the next line.
            holderView.tv_sku_market_price.getPaint().setColor(Color.parseColor("#666666"));
            holderView.tv_sku_market_price.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG);
            holderView.tv_sku_market_price.getPaint().setAntiAlias(true);


            currentView.setTag(holderView);
        } else {
            holderView = (HolderView) currentView.getTag();
        }

        //add2Cart
        holderView.iv_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addSkuToCart(position);
            }
        });

        // Each field is read from mData.get(position) on every bind. The same placeholder drawable
        // is used as both the loading image and the error image for the icon.
        if(mData != null){
            holderView.tv_sku_title.setText(mData.get(position).getTitle());

            holderView.tv_sku_price.setText(NumberUtils.formatPrice(mData.get(position).getPrice()));
            //market price
            holderView.tv_sku_market_price.setText(NumberUtils.formatPrice(mData.get(position).getMarketPrice()));

            //imageload
            ImageUtils.setNetWorkImageView(holderView.iv_pic, mData.get(position).getIcon()
                    , R.drawable.img_home_recom_default, R.drawable.img_home_recom_default);
        }
        return currentView;
    }
    /**
     * Child views of one cell, looked up once per inflated view and reached afterwards through the
     * view's tag.
     */
    public class HolderView {
        private NetworkImageView iv_pic;
        private TextView tv_sku_title;
        private TextView tv_sku_price;
        private TextView tv_sku_market_price;//市场价格
        private ImageView iv_cart;
    }

    /**
     * add2Cart
     * @param storeId
     * @param skuId
     */
    public void add2Cart(final int storeId, final int skuId){
        LogUtil.d("", "storeId: " + storeId + " , productId: " + skuId);
        NetApi.getInstance().addtoCart("" + skuId, "" + storeId, 1, new ICartListener() {
            @Override
            public void onCartInfo(final int ret, final CartSku info, final ArrayList<CartStore> cStores, final String error) {
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("", "add shop info: " + info);
                        // ret 0 means success. The local Cart singleton receives a SKU that
                        // carries only the store and SKU ids, with quantity 1, and its SKU count
                        // is raised by one. The broadcast then tells listeners to refresh the
                        // in-cart number.
                        if (ret == 0) {
                            LogUtil.d("", "add succeed");
                            ToastUtils.showToast(context, "加入购物车成功");

                            //add sku to cart
                            SKU item = new SKU();
                            item.setStoreId(storeId);
                            item.setId(skuId);
                            Cart.getInstance().addIntoCart(item, 1);
                            Cart.getInstance().addSku(1);

                            //notify number changed
                            notifyInCartNumChanged(context);

                        } else {
                            LogUtil.d("", "add failed");
                            // Result 401 shows a login prompt and opens the login screen instead
                            // of the generic failure toast.
                            if (ret == 401) {
                                ToastUtils.showToast(context, "请登录后再购物");
                                gotoLogin(context);
                            } else {
                                LogUtil.d("", "## ret : " + ret + " error code: " + error);
                                ToastUtils.showToast(context, "添加失败");
                            }
                        }
                    }
                });
            }
        });

    }


    /**
     * Maps a cell position to store and SKU ids. Nothing happens when the list is empty, the item
     * has no URL, or homeUrlSwitch returns null for it. A non-null result is cast to NaviParam, so
     * homeUrlSwitch must return that type for any URL handled here.
     */
    private void addSkuToCart(int position){
        if(mData != null && mData.size() > 0){
            String url = mData.get(position).getUrl();
            if(url != null){
                Object obj = Utils.homeUrlSwitch(url);
                if(obj != null){
                    NaviParam item = (NaviParam)obj;
                    add2Cart(item.getStoreId(), item.getSkuId());
                }
            }
        }
    }

    /**
     * Sends the "broadcast_filter" action with the extra "broadcast_intent" set to
     * "refresh_incart". Receivers registered for that action read the extra to decide to refresh
     * the cart count.
     */
    private void notifyInCartNumChanged(Context context){
        Intent intent = new Intent();
        intent.setAction("broadcast_filter");
        intent.putExtra("broadcast_intent", "refresh_incart");
        context.sendBroadcast(intent);
    }

    /**
     * Opens the login screen from the given context; add2Cart calls it when the add request
     * returns 401.
     */
    public void gotoLogin(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }
}
