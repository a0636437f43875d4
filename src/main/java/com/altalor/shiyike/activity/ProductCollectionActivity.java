/*
 * Shows the user's collected products in a pull-to-refresh grid, and lets each one be added to or
 * removed from the shopping cart one unit at a time. Each resume clears the list and starts a
 * refresh, whose handler calls request; the reply replaces the contents of mList, which the
 * adapter was given, and then closes the pull header. The adapter's add and reduce callbacks both
 * go to addOrDelProductWithCart, which picks the action by the button's view id and the row by its
 * tag, calls NetApi, and applies the reply on the main thread. The cart badge shows totalcount,
 * which starts from the Cart singleton and moves with each add or reduce.
 */
package com.altalor.shiyike.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.ProductCollectionAdapter;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.CollectProduct;
import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.refreshlistview.PtrClassicFrameLayout;
import com.altalor.shiyike.refreshlistview.PtrDefaultHandler;
import com.altalor.shiyike.refreshlistview.PtrFrameLayout;
import com.altalor.shiyike.refreshlistview.PtrHandler;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProductCollectionActivity extends BaseActivity {

    /**
     * This screen's own copy of the cart total that the badge shows. It is read from Cart once in
     * initViews, then changed here by hand alongside Cart's addSku and reduceSku calls.
     */
    private int totalcount;
    private RelativeLayout mLayoutCartBg;
    private TextView cartNumTextView;
    private ImageView carImg = null;
    /**
     * One list object for the whole screen: created in initDatas, handed to the adapter, and later
     * cleared and refilled in place rather than swapped for a new list.
     */
    private List<CollectProduct> mList;
    private ProductCollectionAdapter mAdapter;
    private GridView mGirdView = null;

    /**
     * initViews must run before initDatas, because initDatas sets the adapter on the grid that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productcollection);
        initViews();
        initDatas();
    }

    /**
     * The refresh is posted 100 ms after resume instead of running at once. It also runs on the
     * first resume after onCreate, so the list is loaded by this path and not by initDatas.
     */
    protected void onResume() {
        super.onResume();

        mPtrFrame.postDelayed(new Runnable() {
            public void run() {
                if (mList != null && mList.size() > 0) {
                    mList.clear();
                }
                mPtrFrame.autoRefresh();
            }
        }, 100L);
    }

    public void initViews() {

        mTitleTextView = (TextView) findViewById(R.id.title_textview);
        mTitleTextView.setText(R.string.collection_product_title);
        mGirdView = (GridView) findViewById(R.id.gridview);
        carImg = (ImageView) findViewById(R.id.img_location);
        cartNumTextView = (TextView) findViewById(R.id.tv_cart_count);
        mLayoutCartBg = (RelativeLayout) findViewById(R.id.layout_cart_count_bg);
        // Seeds the badge from the shared cart. For example, a total of 3 shows "3", while 0 or
        // less hides the whole badge layout.
        totalcount = Cart.getInstance().getTotalNumber();
        if (totalcount > 0) {
            mLayoutCartBg.setVisibility(View.VISIBLE);
            cartNumTextView.setText("" + totalcount);
        } else {
            mLayoutCartBg.setVisibility(View.GONE);
        }
        // 下拉刷新相关
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // The pull handler's onRefreshBegin is what calls request, both for a user pull and for
        // autoRefresh from onResume.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!Utils.isNetworkAvailabel(ProductCollectionActivity.this)) {
                    mPtrFrame.refreshComplete();
                    ToastUtil.show(R.string.net_unnormal);
                }
                request();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // A pull only starts while the grid's content cannot scroll further up, so a
                // downward drag in mid-list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                        header);
            }
        });
        carImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gotoCart();
            }
        });
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long itemId) {

                // The list is checked before the tap's position is used to index it. A non-null
                // product must still carry a non-null sku, because sku.id is read without a check.
                if (null != mList && mList.size() > 0) {

                    CollectProduct collectProduct = mList.get(position);
                    if (null != collectProduct) {
                        SKU sku = collectProduct.sku;
                        gotoDetail(sku.id, sku.storeId);
                    }
                }

            }
        });
    }

    public void initDatas() {
        mList = new ArrayList<CollectProduct>();
        mAdapter = new ProductCollectionAdapter(
                ProductCollectionActivity.this, mList);
        mGirdView.setAdapter(mAdapter);

        // 向购物车里加商品
        mAdapter.setAddLineterInf(new ProductCollectionAdapter.AddLineterInf() {

            // Add and reduce share one handler, because the tapped view itself carries both the
            // action (its id) and the row (its tag).
            @Override
            public void add(final View v) {

                addOrDelProductWithCart(v);
            }
        });

        // 从购物车中减商品
        mAdapter.setReduceLineterInf(new ProductCollectionAdapter.ReduceLineterInf() {

            @Override
            public void reduce(View v) {

                addOrDelProductWithCart(v);
            }
        });
    }

    /**
     * Takes an explicit context, so it can be called from the network callbacks with this activity
     * passed in.
     */
    public void gotoLogin(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * ProductDetailActivity reads the SKU and store ids back under these two extra keys.
     */
    private void gotoDetail(int skuId, int storeId) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("detail_sku_id", skuId);
        intent.putExtra("detail_store_id", storeId);
        startActivity(intent);
    }

    /**
     * Opens MainActivity first, then broadcasts the "broadcast_filter" action with "from_detail"
     * under "broadcast_intent" for any receiver registered for it. This screen then finishes with
     * no exit animation.
     */
    private void gotoCart() {

        startActivity(new Intent(this, MainActivity.class));

        Intent intent = new Intent();
        intent.setAction("broadcast_filter");
        intent.putExtra("broadcast_intent", "from_detail");
        sendBroadcast(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    // 添加或减少购物车
    public void addOrDelProductWithCart(View v) {
        // v must be a Button whose tag is an Integer position in mList; any other tag type makes
        // the cast throw.
        Button button = (Button) v;

        final int posi = (Integer) v.getTag();
        int id = v.getId();
        // Id 1 adds one unit and id 3 removes one; any other id falls through and does nothing.
        switch (id) {
            case 1:
                // Success raises the count that the item shows when the reply comes, so two quick
                // taps on an item that showed 2 make it 4.
                int skuId = mList.get(posi).sku.id;

                int storeId = mList.get(posi).sku.storeId;

                NetApi.getInstance().addtoCart("" + skuId, "" + storeId, 1,
                        new ICartListener() {

                            @Override
                            public void onCartInfo(final int ret,
                                    final CartSku info,
                                    final ArrayList<CartStore> cStores, final String error) {
                                // NetApi may answer off the main thread, so list, adapter and
                                // badge changes are posted back to it. posi is captured at tap
                                // time, so the reply updates whichever item sits at that index
                                // when it arrives.
                                ThreadUtil.runAtMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.d("", "add shop info: " + info);
                                        // A result of 0 means success. In that case totalcount and
                                        // Cart both rise by 1 and refreshCartNum redraws the
                                        // badge, e.g. from 3 to 4.
                                        if (ret == 0) {

                                            mList.get(posi).setCount(
                                                    mList.get(posi).getCount() + 1);
                                            totalcount++;
                                            mAdapter.setList(mList);
                                            mAdapter.notifyDataSetChanged();
                                            Cart.getInstance().addSku(1);
                                            refreshCartNum();
                                        } else {
                                            LogUtil.d("", "add failed");
                                            // A result of 401 sends the user to login after a
                                            // toast. Any other non-zero result only shows a
                                            // failure toast, and no counts change.
                                            if (ret == 401) {
                                                ToastUtils.showToast(
                                                        ProductCollectionActivity.this,
                                                        "请登录后再购物");
                                                gotoLogin(ProductCollectionActivity.this);
                                            } else {
                                                LogUtil.d("", "## ret : " + ret
                                                        + " error code: " + error);
                                                ToastUtils.showToast(
                                                        ProductCollectionActivity.this,
                                                        "添加失败");
                                            }

                                        }

                                    }
                                });
                            }
                        });
                break;
            case 3:
                // An item already at 0 ignores the tap entirely, so no request is sent and nothing
                // goes negative.
                int cur2 = mList.get(posi).getCount();
                if (cur2 > 0) {
                    // The item count and the badge count drop before the server answers, and come
                    // back if it refuses. The shared Cart total is only reduced once the result is
                    // 0.
                    mList.get(posi).setCount(cur2 - 1);
                    totalcount--;
                    mAdapter.notifyDataSetChanged();

                    // Copied into a final local so the anonymous listener below can use the store
                    // id.
                    storeId = mList.get(posi).sku.storeId;
                    final int sId = storeId;
                    NetApi.getInstance().reduceCart(
                            mList.get(posi).sku.id + "", sId + "",
                            new ICartListener() {

                                @Override
                                public void onCartInfo(final int ret,
                                        final CartSku info,
                                        final ArrayList<CartStore> cStores,
                                        final String error) {
                                    ThreadUtil.runAtMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtil.d("", "reduce cart info: "
                                                    + info);

                                            // Only success calls refreshCartNum, so the badge
                                            // shows the already reduced totalcount once the server
                                            // agrees.
                                            if (ret == 0) {
                                                LogUtil.d("", "reduce succeed");
                                                Cart.getInstance().reduceSku(1);
                                                refreshCartNum();
                                            } else {
                                                LogUtil.d("", "reduce cart failed");
                                                LogUtil.d("", "## ret : " + ret
                                                        + " error code: "
                                                        + error);
                                                // Undoes the early decrement, e.g. an item that
                                                // showed 2, dropped to 1 and was refused goes back
                                                // to 2, and totalcount gets back its unit.
                                                mList.get(posi).setCount(
                                                        mList.get(posi).getCount() + 1);
                                                totalcount++;
                                                mAdapter.notifyDataSetChanged();

                                                ToastUtils
                                                        .showToast(
                                                                ProductCollectionActivity.this,
                                                                "减少失败");

                                            }
                                        }
                                    });
                                }
                            });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Always posts to the main thread, even when called from there, so the badge update runs after
     * the current task. Zero or below hides the badge instead of showing "0".
     */
    public void refreshCartNum() {
        ThreadUtil.runAtMain(new Runnable() {
            @Override
            public void run() {
                if (totalcount > 0) {
                    mLayoutCartBg.setVisibility(View.VISIBLE);
                    cartNumTextView.setText("" + totalcount);
                } else {
                    mLayoutCartBg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fetches the whole collection on each refresh rather than paging, so the result stands for
     * the full list.
     */
    private void request() {
        NetApi.getInstance().hasCollectionProduct(new IListListener() {

            @Override
            public <T> void commonList(final List<T> list) {
                // The reply is applied on the main thread because it touches mList, the adapter
                // and the pull frame.
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // A null list leaves the grid unchanged. An empty list shows the "no data"
                        // toast. In every case refreshComplete runs, so the pull header always
                        // closes. The new list replaces the old one.
                        if (list != null) {
                            if (list.size() == 0) {
                                ToastUtil.show("暂时没有数据");
                            }
                            mList.clear();
                            mList.addAll((List<CollectProduct>) list);
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();
                        }
                        mPtrFrame.refreshComplete();
                    }
                });
            }
        });
    }
}
