/*
 * Shows a paged search result of SKUs in a list and a grid that share one backing list, lets the
 * user re-sort it, and adds or removes single units of an item in the cart from the grid. onCreate
 * builds the views, reads search filters from the launching intent and calls refreshData, which
 * loads page one through NetApi and replaces goodsList on the main thread. refreshMore appends
 * later pages when either view stops scrolling on its last row. Each sort button sets sortType and
 * reloads from page one, and a page reply for an earlier sortType is dropped. Cart changes go
 * through NetApi, then update the Cart singleton, the local badge count and the grid.
 */
package com.altalor.shiyike.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.altalor.shiyike.R;
import com.altalor.shiyike.app.MeApplication;
import com.altalor.shiyike.bean.Cart;
import com.altalor.shiyike.bean.CartSku;
import com.altalor.shiyike.bean.CartStore;
import com.altalor.shiyike.bean.SKU;
import com.altalor.shiyike.lib.uil.ToastUtils;
import com.altalor.shiyike.lib.volley.ImageUtils;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICartListener;
import com.altalor.shiyike.netapi.listener.IGoodsListener;
import com.altalor.shiyike.netapi.typedef.JsPageInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.NumberUtils;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.widget.SkuGridView;
import com.altalor.shiyike.widget.SkuGridView.OnGridScroll2TopListener;
import com.altalor.shiyike.widget.SkuListView;
import com.altalor.shiyike.widget.SkuListView.OnScroll2TopListener;

import java.util.ArrayList;

public class GoodsListActivity extends FragmentActivity implements OnClickListener {

    /**
     * Page size sent with every searchGoods request, both for page one in refreshData and for each
     * later page in refreshMore.
     */
    public static final int    EACHPAGE             = 10;
    /**
     * Backing data for both adapters: refreshData replaces its contents, refreshMore appends to
     * it, and click handlers index it by row position. Any change must be followed by notifying
     * the adapters on the main thread.
     */
    private ArrayList<SKU>     goodsList            = new ArrayList<SKU>();
    /**
     * Receives a copy of goodsList in initGoods.
     */
    private ArrayList<SKU>     goodsListCopy        = new ArrayList<SKU>();
    private ImageView          mImgOverlay;
    private ImageView          mImgMenu;
    private ProgressBar        mProgressBar;
    private ImageView          mImgMenuList;
    private ImageView          mImgMenuGrid;
    private View               mOverlayHeader;
    private ImageView          mImgPrice, mImgVolume;
    private ImageView          mImgPriceList, mImgVolumeList;
    private ImageView          mImgPriceGrid, mImgVolumeGrid;
    private boolean            isGrid;										// is grid showing, default is false
    private TextView           mTvPrice;
    private TextView           mTvSaleVolume;
    private TextView           mTvPriceList;
    private TextView           mTvSaleVolumeList;
    private TextView           mTvSaleVolumeGrid;
    private TextView           mTvPriceGrid;
    private TextView           mTvGlobalGrid;
    private SkuGridView        mGridView;
    private SkuListView        mListView;
    private GoodsListAdapter   mListAdapter;
    private GoodsGridAdapter   mGridAdapter;
    private TextView           mTvSearchValue;
    private TextView           mTvSearchValueList;
    private boolean            isGlobalMenuShow;
    private View               mLayoutGlobalMenu;
    private int                durationRotate       = 700;
    /**
     * Fade length in milliseconds for the global menu; showGlobalMenu also waits this long before
     * hiding the menu, so the fade-out can finish first.
     */
    private int                durationAlpha        = 500;

    /**
     * One click listener shared by the add and reduce buttons of every grid cell; it tells cells
     * apart by the button id and tag set in GoodsGridAdapter.getView.
     */
    private AddReduceListener  mAddReduceListener   = new AddReduceListener();
    /**
     * Footer built in initProgressBar and attached to the grid only; initAapter and updateAapter
     * show it while fewer items are loaded than totalCount.
     */
    private LinearLayout       loadingMoreLayout;
    private LinearLayout       mLayoutNoData;
    private RelativeLayout     mLayoutCart;
    private RelativeLayout     mLayoutCartBg;
    private TextView           mTvSkuNum;
    private String             mStoreId              = null;
    /**
     * Sort code passed to searchGoods: 0 from the global sort, 21 or 22 from price, 11 or 12 from
     * sales volume. refreshMore compares it with the value captured at request time to discard
     * replies for an earlier sort.
     */
    private int                sortType              = 0;
    /**
     * Paging state: totalCount, totalPage and nextPage come from the page-one reply, and
     * refreshData resets all of them before each new query. lastItem is the row index the scroll
     * listeners compute and compare with the adapter count.
     */
    private int                totalCount            = 0;
    private int                lastItem              = 0;
    private int                startPage             = 1;
    private int                nextPage              = 1;
    private int                totalPage             = 1;
    /**
     * Badge count shown by refreshCartNum; read from Cart in initView, then moved by one on each
     * successful add or reduce.
     */
    private int                totalCartcount;
    private int                mSkuId;
    /**
     * mGroupId, mCategoryId and mKeyWord are written only once initData accepts an intent, while
     * mStoreId is written before that check. refreshMore and the sort handlers repeat the query
     * from these fields.
     */
    private int                mGroupId;
    private int                mCategoryId;
    private String             mKeyWord;
    /**
     * First visible position at the last scroll event, shared by the list and grid listeners to
     * tell scrolling up from scrolling down.
     */
    private int                mLastFirstPosition;
    /**
     * Direction toggles for the price and volume sorts; each press of a sort button flips its own
     * flag.
     */
    private boolean            isSortUp;
    private boolean            isVolumeSortUp;

    /**
     * Layout parameters for the loading footer built in initProgressBar.
     */
    private LinearLayout.LayoutParams WClayoutParams       = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams       = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below keep a fixed order. The content view must exist before any findViewById,
        // and setOnListener needs the fields initView fills. The footer must exist before
        // initGridView attaches it. Both adapters and both header search texts must exist before
        // initData, whose refreshKeyword and reply callback use them.
        super.onCreate(savedInstanceState);

        initMenu();
        initView();
        initProgressBar();
        setOnListener();
        initListView();
        initGridView();
        initData(null);
        initGoods();
        // Hidden right after the request is sent; the refreshData callback also hides it on every
        // outcome.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the search filters from intentParam, or from the launching intent when it is null, and
     * starts a fresh search. When the intent carries no store id, no keyword and no positive group
     * or category id, it shows a toast and returns without a request, leaving goodsList as it was.
     */
    public void initData(Intent intentParam) {
        Intent mIntent = null;
        if (intentParam != null) {
            mIntent = intentParam;
        } else {
            mIntent = getIntent();
        }
        /* Get Intents */
        mStoreId = mIntent.getStringExtra("store_id");
        String keyword = mIntent.getStringExtra("keyword");
        int groudId = mIntent.getIntExtra("groud_id", 0);
        int categoryId = mIntent.getIntExtra("category_id", 0);
        double lat = mIntent.getDoubleExtra("lat", 0);
        double lng = mIntent.getDoubleExtra("lng", 0);

        LogUtil.d("", "##### BEGIN TO SEARCH #####");
        LogUtil.d("", "##### StoreId: " + mStoreId);
        LogUtil.d("", "##### lat: " + lat + ", lng: " + lng);
        LogUtil.d("", "##### groudId: " + groudId + ", categoryId: " + categoryId);

        // The lat and lng extras are only logged; the query always uses the current location from
        // MeApplication.locate.
        lat = MeApplication.locate.getLat();
        lng = MeApplication.locate.getLng();
        // Any one filter is enough to search; for example a keyword with group and category both 0
        // passes this check.
        if (CString.isNullOrEmpty(mStoreId) && TextUtils.isEmpty(keyword)
                        && (groudId <= 0 && categoryId <= 0)) {
            LogUtil.d("", "Intents key value is null !!!");
            ToastUtils.showToast(this, "传入的商品参数为空");
            return;
        }
        mGroupId = groudId;
        mCategoryId = categoryId;
        mKeyWord = keyword;
        // Written before the reply arrives, so the headers show the keyword at once; the success
        // callback writes it again.
        refreshKeyword();

        refreshData(mStoreId, groudId, categoryId, lat, lng, keyword);
    }

    /**
     * Starts a query from page one and, on a non-empty reply, replaces goodsList rather than
     * appending. Callers pass the filters explicitly, but the sort comes from the sortType field.
     */
    public void refreshData(String storeId, int groudId, int categoryId, double lat, double lng,
                    String keyword) {
        // Paging restarts for every new query or sort, so refreshMore counts from page one again.
        totalCount = 0;
        lastItem = 0;
        startPage = 1;
        nextPage = 1;
        totalPage = 1;

        mLayoutNoData.setVisibility(View.GONE);
        NetApi.getInstance().searchGoods(storeId, lat, lng, groudId, categoryId, keyword, sortType,
                        startPage, EACHPAGE,
                        new IGoodsListener() {

                            @Override
                            public void onGoodsInfo(final int ret, final ArrayList<SKU> list,
                                            final JsPageInfo pageInfo) {
                                // goodsList and all views are changed only inside this Runnable,
                                // on the main thread, because the adapters read goodsList while
                                // drawing.
                                ThreadUtil.runAtMain(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A non-empty list replaces the current items, so a
                                        // re-sort never mixes pages from two sort orders.
                                        if (list != null && list.size() > 0) {
                                            LogUtil.d("", "## SEARCH SKU: " + list.size());
                                            goodsList.clear();
                                            goodsList.addAll(list);
                                            // totalCount drives the footer and the paging checks,
                                            // totalPage caps refreshMore, and nextPage takes the
                                            // page index the reply reports.
                                            totalCount = pageInfo.total;
                                            totalPage = pageInfo.count;
                                            nextPage = pageInfo.index;
                                            LogUtil.d("", "## totalCount: " + totalCount
                                                            + ", totalPage:" + totalPage);
                                            initAapter();
                                            refreshKeyword();
                                        } else if (ret == 0) {
                                            goodsList.clear();
                                            updateAapter();
                                            mLayoutNoData.setVisibility(View.VISIBLE);
                                        } else {
                                            ToastUtils.showToast(GoodsListActivity.this, "获取数据出错");
                                            updateAapter();
                                        }
                                        // Runs on every outcome, including errors, so the spinner
                                        // a sort button showed is always removed.
                                        if (mProgressBar != null) {
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        });
    }

    /**
     * Asks for the page after nextPage, advancing nextPage first. Once nextPage passes totalPage
     * it only refreshes the footer; for example with totalPage 3 and nextPage 3 the increment
     * gives 4 and no request is sent.
     */
    private void refreshMore() {
        LogUtil.d("", "do get more message, nextPage: " + nextPage);
        nextPage++;
        if (nextPage > totalPage) {
            updateAapter();
            return;
        }

        final double lat = MeApplication.locate.getLat();
        final double lng = MeApplication.locate.getLng();
        // Captured so the callback can tell whether the user re-sorted while this page was
        // loading.
        final int sort = sortType;

        LogUtil.d("", "mStoreId: " + mStoreId + ", mGroudId: " + mGroupId + ",mCategoryId:"
                        + mCategoryId + ",mKeyWord:" + mKeyWord + ",nextPage:" + nextPage);

        NetApi.getInstance().searchGoods(mStoreId, lat, lng, mGroupId, mCategoryId, mKeyWord,
                        sortType, nextPage,
                        EACHPAGE, new IGoodsListener() {

                            @Override
                            public void onGoodsInfo(int ret, final ArrayList<SKU> list,
                                            JsPageInfo pageInfo) {
                                // ret is not looked at. Pages are appended on the main thread and
                                // both adapters are notified; a null list takes nextPage back, so
                                // the next scroll asks for that page again. A reply for an earlier
                                // sort is dropped.
                                if (list != null) {

                                    LogUtil.d("", "## SEARCH SKU: " + list.size());

                                    ThreadUtil.runAtMain(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (goodsList != null && sort == sortType) {
                                                LogUtil.d("", "goodsList size: " + goodsList.size());
                                                goodsList.addAll(list);
                                                updateAapter();
                                            }
                                        }
                                    });

                                    if (pageInfo != null) {
                                        LogUtil.d("", "page count: " + pageInfo.getCount());
                                        LogUtil.d("", "page index: " + pageInfo.getIndex());
                                        LogUtil.d("", "page size: " + pageInfo.getSize());
                                        LogUtil.d("", "page total: " + pageInfo.getTotal());
                                    }
                                } else {
                                    ThreadUtil.runAtMain(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (sort == sortType) {
                                                nextPage--;
                                            }
                                        }
                                    });
                                }
                            }
                        });
    }

    /**
     * Called after a page-one load. It hides the footer once the adapter holds at least totalCount
     * items, for example 10 loaded of 23 keeps it visible while 23 of 23 hides it, then notifies
     * both adapters.
     */
    private void initAapter() {
        LogUtil.d("",
                        "################  Adapter count: " + mGridAdapter.getCount()
                                        + " , total Count: " + totalCount);

        if (mGridAdapter.getCount() >= totalCount) {

            loadingMoreLayout.setVisibility(View.GONE);
        } else {
            loadingMoreLayout.setVisibility(View.VISIBLE);
        }

        mListAdapter.notifyDataSetChanged();
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * Same footer rule as initAapter, used for appends, empty results and errors; both adapters
     * read goodsList, so both are notified whichever view is showing.
     */
    private void updateAapter() {
        if (mGridAdapter.getCount() >= totalCount) {

            loadingMoreLayout.setVisibility(View.GONE);
        } else {
            loadingMoreLayout.setVisibility(View.VISIBLE);
        }

        mGridAdapter.notifyDataSetChanged();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once, from onCreate right after initData has sent its request.
     */
    private void initGoods() {
        goodsListCopy.addAll(goodsList);
    }

    /**
     * Sets the content view; every later findViewById in onCreate depends on this running first.
     */
    private void initMenu() {
        setContentView(R.layout.activity_goods_list);
    }

    /**
     * Builds the loading footer in code: a centered row holding a spinner and the load_more text
     * inside loadingMoreLayout. It must run before initGridView, which adds that layout as the
     * grid footer.
     */
    public void initProgressBar() {

        LinearLayout linear = new LinearLayout(this);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.setGravity(Gravity.CENTER);
        ProgressBar mMoreProgressBar = new ProgressBar(this);
        mMoreProgressBar.setPadding(0, 0, 15, 0);
        TextView tvShow = new TextView(this);
        tvShow.setText(R.string.load_more);
        tvShow.setGravity(Gravity.CENTER_VERTICAL);
        // The spinner keeps its natural size while the text takes the rest of the row.
        linear.addView(mMoreProgressBar, WClayoutParams);
        linear.addView(tvShow, FFlayoutParams);

        loadingMoreLayout = new LinearLayout(this);

        loadingMoreLayout.setBackgroundColor(this.getResources().getColor(
                        R.color.dark_global_bg));
        loadingMoreLayout.addView(linear, WClayoutParams);
        loadingMoreLayout.setGravity(Gravity.CENTER);
    }

    /**
     * Wires the grid, which carries its own copy of the head_goods_list header plus the loading
     * footer. The header buttons reuse the activity ids, so onClick handles them like the buttons
     * in the activity layout.
     */
    private void initGridView() {
        mGridView = (SkuGridView)findViewById(R.id.gridView1);
        View head = getLayoutInflater().inflate(R.layout.head_goods_list, null);
        mGridView.addHeaderView(head, null, false);
        mGridView.addFooterView(loadingMoreLayout, null, false);
        mGridAdapter = new GoodsGridAdapter();
        mGridView.setAdapter(mGridAdapter);
        mTvPriceGrid = (TextView)head.findViewById(R.id.tv_price);
        mTvSaleVolumeGrid = (TextView)head.findViewById(R.id.tv_salse_volume);
        mTvGlobalGrid = (TextView)head.findViewById(R.id.tv_global);
        mImgPriceGrid = (ImageView)head.findViewById(R.id.img_price);
        mImgVolumeGrid = (ImageView)head.findViewById(R.id.img_sales);
        mImgMenuGrid = (ImageView)head.findViewById(R.id.img_category_menu);
        mImgMenuGrid.setOnClickListener(this);
        head.findViewById(R.id.btn_global).setOnClickListener(this);
        head.findViewById(R.id.btn_price).setOnClickListener(this);
        head.findViewById(R.id.btn_salse_volume).setOnClickListener(this);
        head.findViewById(R.id.layout_category_search_bar).setOnClickListener(this);
        head.findViewById(R.id.tv_back).setOnClickListener(this);
        // refreshKeyword and resetData write to this grid-header field and to the list header's.
        mTvSearchValue = (TextView)head.findViewById(R.id.tv_search_value);

        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position minus 2 maps the grid position to goodsList; for example position 2
                // opens the first SKU, while the list view subtracts 1.
                SKU info = goodsList.get(position - 2);
                gotoDetail(info.getId(), info.getStoreId());

            }
        });

        mGridView.setOnGridScroll2TopListener(new OnGridScroll2TopListener() {

            @Override
            public void scroll2Top() {
                // The floating header is hidden when the grid reports reaching the top, whatever
                // the last scroll direction was.
                mOverlayHeader.setVisibility(View.INVISIBLE);

            }
        });

        mGridView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                // The floating header appears while the user scrolls back up and hides while
                // scrolling down; an unchanged first position leaves it as it is.
                if (firstVisibleItem < mLastFirstPosition) {
                    mOverlayHeader.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem > mLastFirstPosition) {
                    mOverlayHeader.setVisibility(View.INVISIBLE);
                }

                mLastFirstPosition = firstVisibleItem;

                // lastItem is checked in onScrollStateChanged; for example first visible 8 with 7
                // visible children gives 10, which equals count - 1 when 11 items are loaded, so
                // paging starts.
                lastItem = firstVisibleItem + visibleItemCount - 5;
                LogUtil.d("", "lastItem: " + lastItem);
                LogUtil.d("", "firstVisibleItem:" + firstVisibleItem + ", visibleItemCount:"
                                + visibleItemCount + ", totalItemCount:" + totalItemCount);
                // scroll to the top
                if (firstVisibleItem > 0) {
                    // The back-to-top button shows once the first row is out of view; clicking it
                    // moves both views to position 0.
                    mImgOverlay.setVisibility(View.VISIBLE);
                } else {
                    mImgOverlay.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtil.d("", "### onScrollStateChanged---scrollState: " + scrollState);
                LogUtil.d("", "### onScrollStateChanged---lastItem: " + lastItem
                                + ", adapater count: " + mGridAdapter.getCount());
                if (totalCount > mGridAdapter.getCount()) { // 数据没有拉完时
                    // Paging needs both an idle scroll state and lastItem landing exactly on the
                    // last loaded index; a scroll that stops anywhere else sends no request.
                    if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (lastItem == mGridAdapter.getCount() - 1)) {
                        refreshMore();
                    }
                }
            }
        });
    }

    /**
     * Shows mKeyWord in both header search texts; an empty keyword leaves whatever they already
     * show, such as the hint set by resetData.
     */
    private void refreshKeyword() {
        LogUtil.d("", "############# keyword3: " + mKeyWord);
        if (!TextUtils.isEmpty(mKeyWord)) {
            LogUtil.d("", "keyword: " + mKeyWord);
            mTvSearchValue.setText(mKeyWord);
            mTvSearchValueList.setText(mKeyWord);
        }
    }

    /**
     * Routes the activity layout's own header buttons, floating header, global menu, back-to-top
     * button, menu toggle and cart icon to onClick. It needs the fields from initView, so it must
     * run after it.
     */
    private void setOnListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.btn_global).setOnClickListener(this);
        findViewById(R.id.btn_price).setOnClickListener(this);
        findViewById(R.id.btn_salse_volume).setOnClickListener(this);
        findViewById(R.id.layout_category_search_bar).setOnClickListener(this);
        mOverlayHeader.setOnClickListener(this);
        mLayoutGlobalMenu.setOnClickListener(this);
        mImgOverlay.setOnClickListener(this);
        mImgMenu.setOnClickListener(this);
        mLayoutCart.setOnClickListener(this);

    }

    /**
     * Looks up the activity-level views, then seeds totalCartcount from the Cart singleton and
     * draws the badge.
     */
    private void initView() {
        mImgPrice = (ImageView)findViewById(R.id.img_price);
        mImgVolume = (ImageView)findViewById(R.id.img_sales);
        mTvPrice = (TextView)findViewById(R.id.tv_price);
        mTvSaleVolume = (TextView)findViewById(R.id.tv_salse_volume);
        mLayoutGlobalMenu = findViewById(R.id.layout_global_menu);
        mOverlayHeader = findViewById(R.id.overlayHeader);
        mImgOverlay = (ImageView)findViewById(R.id.img_overlay);
        mImgMenu = (ImageView)findViewById(R.id.img_category_menu);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
        mTvSkuNum = (TextView)findViewById(R.id.tv_cart_count);
        mLayoutCart = (RelativeLayout)findViewById(R.id.layout_cart_icon);
        mLayoutCartBg = (RelativeLayout)findViewById(R.id.layout_cart_count_bg);
        mLayoutNoData = (LinearLayout)findViewById(R.id.layout_no_data);
        totalCartcount = Cart.getInstance().getTotalNumber();
        refreshCartNum();
    }

    /**
     * Wires the list, which has its own header copy but no footer; row clicks, scroll tracking and
     * paging mirror the grid with a one-row offset.
     */
    private void initListView() {
        mListView = (SkuListView)findViewById(R.id.listView1);
        View head = getLayoutInflater().inflate(R.layout.head_goods_list, null);
        mListView.addHeaderView(head, null, false);
        mListAdapter = new GoodsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list header added above takes position 0, so position 1 opens the first SKU.
                SKU info = goodsList.get(position - 1);
                gotoDetail(info.getId(), info.getStoreId());

            }
        });

        mListView.setOnScroll2TopListener(new OnScroll2TopListener() {

            @Override
            public void scroll2Top() {
                mOverlayHeader.setVisibility(View.INVISIBLE);

            }
        });

        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                if (firstVisibleItem < mLastFirstPosition) {
                    mOverlayHeader.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem > mLastFirstPosition) {
                    mOverlayHeader.setVisibility(View.INVISIBLE);
                }

                mLastFirstPosition = firstVisibleItem;
                // The list has one header and no footer, so the last row is pulled back by 2.
                lastItem = firstVisibleItem + visibleItemCount - 2;
                // scroll to the top
                if (firstVisibleItem > 0) {
                    mImgOverlay.setVisibility(View.VISIBLE);
                } else {
                    mImgOverlay.setVisibility(View.INVISIBLE);
                }
            }

            // Pages as the grid does, once scrolling stops on the last row.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The list adapter's count equals the grid's, since both read goodsList.
                if (totalCount > mListAdapter.getCount()) {
                    if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (lastItem == mListAdapter.getCount() - 1)) {
                        refreshMore();
                    }
                }
            }
        });

        mImgPriceList = (ImageView)head.findViewById(R.id.img_price);
        mImgVolumeList = (ImageView)head.findViewById(R.id.img_sales);
        mTvPriceList = (TextView)head.findViewById(R.id.tv_price);
        mTvSaleVolumeList = (TextView)head.findViewById(R.id.tv_salse_volume);
        mImgMenuList = (ImageView)head.findViewById(R.id.img_category_menu);
        mImgMenuList.setOnClickListener(this);
        head.findViewById(R.id.btn_global).setOnClickListener(this);
        head.findViewById(R.id.btn_price).setOnClickListener(this);
        head.findViewById(R.id.btn_salse_volume).setOnClickListener(this);
        head.findViewById(R.id.layout_category_search_bar).setOnClickListener(this);
        head.findViewById(R.id.tv_back).setOnClickListener(this);
        mTvSearchValueList = (TextView)head.findViewById(R.id.tv_search_value);
    }

    /**
     * Opens ProductDetailActivity with the SKU and store ids under the detail_sku_id and
     * detail_store_id extras.
     */
    private void gotoDetail(int skuId, int storeId) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("detail_sku_id", skuId);
        intent.putExtra("detail_store_id", storeId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Buttons in the activity layout, the list header and the grid header share ids, so one
        // case handles all three copies of each button.
        switch (v.getId()) {
            case R.id.layout_cart_icon:
                gotoCart();
                break;
            case R.id.img_overlay:
                // Both views are reset, so the hidden one is also at the top when changeGrid swaps
                // them.
                mListView.setSelection(0);
                mGridView.setSelection(0);
                break;
            case R.id.layout_global_menu:
                showGlobalMenu();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_category_search_bar:
                gotoSearch();
                break;
            case R.id.img_category_menu:
                changeGrid();
                break;
            case R.id.btn_global:
                sortBySynthetic();
                break;
            case R.id.btn_salse_volume:
                sortByVolume();
                break;
            case R.id.btn_price:
                sortByPrice();
                break;

            default:
                break;
        }
    }

    /**
     * Starts MainActivity, sends the broadcast_filter broadcast with broadcast_intent set to
     * from_detail, and finishes this screen with no transition animation.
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

    /***********
     * 综合排序
     ***********/
    private void sortBySynthetic() {
        // Resets every price and volume arrow and label in all three headers, marks the grid
        // header's global label red, and reloads with sort code 0.
        mProgressBar.setVisibility(View.VISIBLE);

        mImgPrice.setImageResource(R.drawable.sort_button_price);
        mImgPriceGrid.setImageResource(R.drawable.sort_button_price);
        mImgVolumeGrid.setImageResource(R.drawable.sort_button_price);
        mImgPriceList.setImageResource(R.drawable.sort_button_price);
        mImgVolume.setImageResource(R.drawable.sort_button_price);
        mImgVolumeList.setImageResource(R.drawable.sort_button_price);
        int darkgray = getResources().getColor(R.color.darkgray);
        mTvPriceGrid.setTextColor(darkgray);
        mTvSaleVolumeGrid.setTextColor(darkgray);
        mTvSaleVolumeList.setTextColor(darkgray);
        mTvSaleVolume.setTextColor(darkgray);
        mTvPrice.setTextColor(darkgray);
        mTvPriceList.setTextColor(darkgray);
        mTvGlobalGrid.setTextColor(Color.RED);
        sortType = 0;
        double lat = MeApplication.locate.getLat();
        double lng = MeApplication.locate.getLng();

        refreshData(mStoreId, mGroupId, mCategoryId, lat, lng, mKeyWord);
    }

    /**********
     * 价格排序
     **********/
    private void sortByPrice() {

        // The progress bar stays up until the refreshData callback hides it.
        mProgressBar.setVisibility(View.VISIBLE);

        int darkgray = getResources().getColor(R.color.darkgray);
        int red = getResources().getColor(R.color.red_global);

        mTvSaleVolume.setTextColor(darkgray);
        mTvSaleVolumeList.setTextColor(darkgray);
        mTvSaleVolumeGrid.setTextColor(darkgray);
        mTvGlobalGrid.setTextColor(darkgray);
        mTvPrice.setTextColor(red);
        mTvPriceList.setTextColor(red);
        mTvPriceGrid.setTextColor(red);

        // Each press flips the direction: the first press after start or after a volume sort gives
        // 21 with the up arrows, the next gives 22 with the down arrows.
        isSortUp = !isSortUp;

        if (isSortUp) {
            sortType = 21;
            sortUp();
        } else {
            sortType = 22;
            sortDown();
        }

        // The location is read fresh for each re-sort.
        double lat = MeApplication.locate.getLat();
        double lng = MeApplication.locate.getLng();

        refreshData(mStoreId, mGroupId, mCategoryId, lat, lng, mKeyWord);
    }

    /**
     * Sets the price arrows to up in all three headers and puts the volume arrows back to neutral.
     */
    private void sortUp() {
        mImgPrice.setImageResource(R.drawable.sort_button_price_up);
        mImgPriceList.setImageResource(R.drawable.sort_button_price_up);
        mImgPriceGrid.setImageResource(R.drawable.sort_button_price_up);

        mImgVolumeGrid.setImageResource(R.drawable.sort_button_price);
        mImgVolume.setImageResource(R.drawable.sort_button_price);
        mImgVolumeList.setImageResource(R.drawable.sort_button_price);
        mListAdapter.notifyDataSetChanged();
    }

    private void sortDown() {
        mImgPrice.setImageResource(R.drawable.sort_button_price_down);
        mImgPriceList.setImageResource(R.drawable.sort_button_price_down);
        mImgPriceGrid.setImageResource(R.drawable.sort_button_price_down);

        mImgVolumeGrid.setImageResource(R.drawable.sort_button_price);
        mImgVolume.setImageResource(R.drawable.sort_button_price);
        mImgVolumeList.setImageResource(R.drawable.sort_button_price);

        mListAdapter.notifyDataSetChanged();
    }

    /**********
     * 销量排序
     **********/
    private void sortByVolume() {
        mProgressBar.setVisibility(View.VISIBLE);
        // Clearing isSortUp makes the next price press start ascending again.
        isSortUp = false;
        isVolumeSortUp = !isVolumeSortUp;

        int darkgray = getResources().getColor(R.color.darkgray);
        int red = getResources().getColor(R.color.red_global);

        mTvSaleVolumeGrid.setTextColor(red);
        mTvSaleVolume.setTextColor(red);
        mTvSaleVolumeList.setTextColor(red);
        mTvPriceGrid.setTextColor(darkgray);
        mTvPrice.setTextColor(darkgray);
        mTvPriceList.setTextColor(darkgray);
        mTvGlobalGrid.setTextColor(darkgray);

        mImgPrice.setImageResource(R.drawable.sort_button_price);
        mImgPriceGrid.setImageResource(R.drawable.sort_button_price);
        mImgPriceList.setImageResource(R.drawable.sort_button_price);
        mImgVolumeGrid.setImageResource(R.drawable.sort_button_price);
        mProgressBar.setVisibility(View.GONE);

        // The first press gives 11 with up arrows, the next 12 with down arrows, alternating from
        // then on.
        if (isVolumeSortUp) {
            sortType = 11;
            sortVolumeUp();
        } else {
            sortType = 12;
            sortVolumeDown();
        }

        double lat = MeApplication.locate.getLat();
        double lng = MeApplication.locate.getLng();
        refreshData(mStoreId, mGroupId, mCategoryId, lat, lng, mKeyWord);
    }

    /**
     * Volume arrows up in all three headers; sortByVolume has already reset the price arrows.
     */
    private void sortVolumeUp() {
        mImgVolume.setImageResource(R.drawable.sort_button_price_up);
        mImgVolumeList.setImageResource(R.drawable.sort_button_price_up);
        mImgVolumeGrid.setImageResource(R.drawable.sort_button_price_up);

    }

    private void sortVolumeDown() {
        mImgVolume.setImageResource(R.drawable.sort_button_price_down);
        mImgVolumeList.setImageResource(R.drawable.sort_button_price_down);
        mImgVolumeGrid.setImageResource(R.drawable.sort_button_price_down);

    }

    /*******************
     * 切换GridView和ListView
     ******************************/
    private void changeGrid() {
        // isGrid starts false, so the first press shows the grid. The first visible position is
        // carried across to the other view, and all three menu icons switch together.
        isGrid = !isGrid;
        if (isGrid) {
            // 显示GridView

            mGridView.setSelection(mListView.getFirstVisiblePosition());
            mListView.setVisibility(View.INVISIBLE);
            mGridView.setVisibility(View.VISIBLE);
            mImgMenu.setImageResource(R.drawable.product_list_top_list_normal);
            mImgMenuList.setImageResource(R.drawable.product_list_top_list_normal);
            mImgMenuGrid.setImageResource(R.drawable.product_list_top_list_normal);
        } else {
            // 显示ListView
            mListView.setSelection(mGridView.getFirstVisiblePosition());
            mGridView.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);

            mImgMenu.setImageResource(R.drawable.product_list_top_grid_normal);
            mImgMenuList.setImageResource(R.drawable.product_list_top_grid_normal);
            mImgMenuGrid.setImageResource(R.drawable.product_list_top_grid_normal);

        }
    }

    /***************** 跳转搜索界面 *********************/
    private void gotoSearch() {
        Intent intent = new Intent(this, SearchActivity.class);

        // The store id is passed on only when it is set; otherwise SearchActivity gets no store_id
        // extra.
        if (!CString.isNullOrEmpty(mStoreId)) {
            intent.putExtra("store_id", mStoreId);
        }

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /***************
     * 展开/关闭 综合排序菜单
     ***************************/
    private void showGlobalMenu() {
        // Toggles the menu with a fade: it is made visible before fading in, and on closing it is
        // made invisible only after durationAlpha, once the fade-out has run.
        isGlobalMenuShow = !isGlobalMenuShow;
        if (isGlobalMenuShow) {
            mLayoutGlobalMenu.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(mLayoutGlobalMenu, "alpha", 0, 1).setDuration(durationAlpha)
                            .start();
        } else {
            ObjectAnimator.ofFloat(mLayoutGlobalMenu, "alpha", 1, 0).setDuration(durationAlpha)
                            .start();
            mLayoutGlobalMenu.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mLayoutGlobalMenu.setVisibility(View.INVISIBLE);

                }
            }, durationAlpha);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        fm.getBackStackEntryCount();
        super.onBackPressed();
    }

    /**
     * getItem and getItemId return placeholders, so callers read goodsList directly by index. The
     * list row shows the sale price, as the grid does.
     */
    class GoodsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Both adapters count goodsList, so they always agree on size; the grid's count also
            // drives the footer and the paging checks.
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null.
            ViewHolder holder = null;
            View v = null;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.item_goods_list_list, null);
                holder = new ViewHolder();
                holder.imgIcon = (NetworkImageView)v.findViewById(R.id.img_icon);
                holder.imgVip = (ImageView)v.findViewById(R.id.img_icon_vip);
                holder.tvTitle = (TextView)v.findViewById(R.id.tv_title);
                holder.tvPrice = (TextView)v.findViewById(R.id.tv_price);
                holder.tvPercent = (TextView)v.findViewById(R.id.tv_percent);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder)v.getTag();
            }

            SKU goodsInfo = goodsList.get(position);

            holder.tvTitle.setText(goodsInfo.getName());
            holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.getPrice()));
            holder.tvPercent.setText(goodsInfo.getPraiseRate());

            ImageUtils.setNetWorkImageView(holder.imgIcon, goodsInfo.getAvatar(),
                            R.drawable.img_loading_gridview, R.drawable.img_loading_gridview);

            // The VIP badge is hidden on every row, including recycled ones.
            holder.imgVip.setVisibility(View.INVISIBLE);

            return v;
        }
    }

    /**
     * Grid cells show the same fields as list rows plus add and reduce buttons, whose state comes
     * from the Cart singleton for each SKU and store.
     */
    class GoodsGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            final int posi = position;
            ViewHolder holder = null;
            final SKU goodsInfo = goodsList.get(position);
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.item_goods_list_grid, null);
                holder = new ViewHolder();
                holder.imgIcon = (NetworkImageView)v.findViewById(R.id.img_icon);
                holder.tvTitle = (TextView)v.findViewById(R.id.tv_title);
                holder.tvPrice = (TextView)v.findViewById(R.id.tv_price);

                holder.tvNum = (Button)v.findViewById(R.id.btn_cart_num_edit);
                holder.imgReduce = (Button)v.findViewById(R.id.btn_cart_reduce);
                holder.imgAdd = (Button)v.findViewById(R.id.btn_cart_add);
                v.setTag(holder);

            } else {
                v = convertView;
                holder = (ViewHolder)v.getTag();
            }

            // the tag tells the listener the action (1 add, 3 reduce), the id carries the position
            holder.imgReduce.setTag(3);
            // Setting the button id to the position lets AddReduceListener find the SKU with
            // getId; it is set again on every bind, so a recycled cell points at its new position.
            holder.imgReduce.setId(posi);
            holder.imgReduce.setOnClickListener(mAddReduceListener);

            holder.imgAdd.setTag(1);
            holder.imgAdd.setId(posi);
            holder.imgAdd.setOnClickListener(mAddReduceListener);
            // Quantity is looked up per SKU and store each time the cell binds, which is why the
            // add and reduce callbacks notify the grid adapter instead of editing the cell.
            int quantity = Cart.getInstance().getSkuQuantity(goodsInfo.getId(),
                            goodsInfo.getStoreId());
            // With none in the cart only the add button shows, using the add-one background; any
            // positive count shows the count and the minus button.
            if (quantity <= 0) {
                holder.tvNum.setVisibility(View.GONE);
                holder.imgReduce.setVisibility(View.GONE);
                holder.imgAdd.setBackgroundResource(R.drawable.shopping_cart_product_num_add_one);
            } else {
                holder.tvNum.setVisibility(View.VISIBLE);
                holder.imgReduce.setVisibility(View.VISIBLE);
                holder.imgAdd.setBackgroundResource(R.drawable.btn_shopping_cart_product_num_add);
            }

            holder.tvTitle.setText(goodsInfo.getName());
            holder.tvPrice.setText(NumberUtils.formatPrice(goodsInfo.getPrice()));
            ImageUtils.setNetWorkImageView(holder.imgIcon, goodsInfo.getAvatar(),
                            R.drawable.img_loading_gridview, R.drawable.img_loading_gridview);
            LogUtil.d("", "Count: " + quantity);
            holder.tvNum.setText("" + quantity);
            return v;
        }

    }

    /**
     * Shared by both adapters: list rows fill imgVip and tvPercent, grid cells fill tvNum,
     * imgReduce and imgAdd.
     */
    class ViewHolder {
        NetworkImageView imgIcon;
        TextView       tvTitle;
        TextView       tvPercent;
        TextView       tvPrice;
        ImageView      imgVip;
        Button         tvNum;
        Button         imgReduce;
        Button         imgAdd;
        int            count;
    }

    /**
     * Handles add and reduce presses from grid cells. Both paths disable the pressed button until
     * the server replies, so it cannot send a second request meanwhile, then change the Cart
     * singleton, totalCartcount, the grid and the badge only when ret is 0.
     */
    class AddReduceListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            final Button btn = (Button)v;
            // The position comes from the id GoodsGridAdapter set, and the tag chooses the action.
            final int posi = v.getId();
            int tag = (Integer)v.getTag();
            LogUtil.d("", "### onclick  getId: " + posi + " ,getTag: " + tag);
            switch (tag) {

                case 1:

                    btn.setEnabled(false);

                    goodsList.get(posi).getCount();
                    int skuId = goodsList.get(posi).getId();
                    final int storeId = goodsList.get(posi).getStoreId();
                    // the reply may come after a new sort has reloaded goodsList
                    final SKU sku = goodsList.get(posi);

                    // Adds exactly one unit; both ids are sent as strings.
                    NetApi.getInstance().addtoCart("" + skuId, "" + storeId, 1,
                                    new ICartListener() {
                                        @Override
                                        public void onCartInfo(final int ret, final CartSku info,
                                                        ArrayList<CartStore> cStore, final String error) {
                                            ThreadUtil.runAtMain(new Runnable() {

                                                @Override
                                                public void run() {
                                                    btn.setEnabled(true);
                                                    LogUtil.d("", "add shop info: "
                                                                    + String.valueOf(info));
                                                    // Local counts change only on success, so a failed
                                                    // add leaves the cell and badge as they were.
                                                    if (ret == 0) {
                                                        LogUtil.d("", "add succeed");

                                                        totalCartcount++;
                                                        Cart.getInstance().addSku(1);
                                                        // sku was taken before the request, so the Cart
                                                        // entry is the item that was pressed even if
                                                        // goodsList was reloaded meanwhile.
                                                        Cart.getInstance().addIntoCart(
                                                                        sku, 1);
                                                        mGridAdapter.notifyDataSetChanged();
                                                        refreshCartNum();
                                                    } else {
                                                        LogUtil.d("", "add failed");
                                                        LogUtil.d("", "ret : " + ret
                                                                        + " error code: " + error);
                                                        ToastUtils.showToast(GoodsListActivity.this,
                                                                        "添加失败");
                                                        // A 401 reply also opens LoginActivity after the
                                                        // failure toast.
                                                        if (ret == 401) {
                                                            ToastUtils.showToast(
                                                                            GoodsListActivity.this,
                                                                            "请登录后再购物");
                                                            gotoLogin(GoodsListActivity.this);
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                    });
                    break;
                case 3:
                    final int skuId2 = goodsList.get(posi).getId();
                    final int storeId2 = goodsList.get(posi).getStoreId();
                    // Reduce is sent only when the local cart already holds this SKU for this
                    // store; at 0 the press does nothing.
                    int count = Cart.getInstance().getSkuQuantity(skuId2, storeId2);
                    if (count > 0) {
                        btn.setEnabled(false);
                        NetApi.getInstance().reduceCart("" + skuId2, "" + storeId2,
                                        new ICartListener() {

                                            @Override
                                            public void onCartInfo(final int ret,
                                                            final CartSku info,
                                                            ArrayList<CartStore> cStore,
                                                            final String error) {
                                                ThreadUtil.runAtMain(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        btn.setEnabled(true);
                                                        LogUtil.d("", "reduce cart info: "
                                                                        + String.valueOf(info));
                                                        if (ret == 0) {
                                                            LogUtil.d("", "reduce succeed");

                                                            // As with add, totalCartcount and the Cart singleton
                                                            // move by one only after the server accepts the
                                                            // reduce.
                                                            totalCartcount--;
                                                            Cart.getInstance().reduceSku(1);
                                                            Cart.getInstance().reduceFromCart(
                                                                            storeId2, skuId2, 1);

                                                            mGridAdapter.notifyDataSetChanged();
                                                            refreshCartNum();
                                                        } else {
                                                            LogUtil.d("", "reduce cart failed");
                                                            LogUtil.d("", "## ret : " + ret
                                                                            + " error code: "
                                                                            + error);
                                                            ToastUtils.showToast(
                                                                            GoodsListActivity.this,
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

    }

    /**
     * Posts to the main thread, so network callbacks can call it too. The badge hides at 0 or
     * below and caps its text; for example 120 shows as 99+ and 42 as 42.
     */
    public void refreshCartNum() {
        ThreadUtil.runAtMain(new Runnable() {

            @Override
            public void run() {

                if (totalCartcount > 0) {
                    mLayoutCartBg.setVisibility(View.VISIBLE);
                    if (totalCartcount > 99) {
                        mTvSkuNum.setText("99+");
                    } else {
                        mTvSkuNum.setText("" + totalCartcount);
                    }
                } else {
                    mLayoutCartBg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Starts LoginActivity from the given context.
     */
    public void gotoLogin(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * A new intent reuses this screen: the search texts go back to the hint first and a new search
     * runs, so an intent without a keyword does not leave the old keyword on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resetData();
        initData(intent);
    }

    private void resetData() {
        // mTvSearchValue and mTvSearchValueList are the search texts in the grid and list headers.
        mTvSearchValue.setText(R.string.search_sku_hint);
        mTvSearchValueList.setText(R.string.search_sku_hint);
    }

}
