/*
 * Lets the user pick an address for a calling screen. It loads the city list from NetApi, takes
 * one Baidu location fix, fills the list with the POIs around that fix, and asks the server for
 * stores in the located city. Typing in the search field or choosing another city clears the list
 * and runs a store search. Once the first store reply is in, each later kept reply also runs a
 * Baidu POI keyword search, whose results are appended. nearAdsList is the list the adapter shows,
 * mCurrentList keeps the first local list, and the flags firstComme and locationOnce gate the
 * first-time paths. Tapping a row or the my-location row hands an AddressInfo back through
 * setResult, and for callers other than 1 also sends a broadcast, then finishes.
 */
package com.altalor.shiyike.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.altalor.shiyike.R;
import com.altalor.shiyike.adapter.NearAddressAdapter;
import com.altalor.shiyike.bean.AddressInfo;
import com.altalor.shiyike.bean.City;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.ICityListListener;
import com.altalor.shiyike.netapi.listener.IListListener;
import com.altalor.shiyike.utils.Constants;
import com.altalor.shiyike.utils.ThreadUtil;
import com.altalor.shiyike.utils.ToastUtil;
import com.altalor.shiyike.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the city label and as the PoiSearch result listener, which
 * initDatas registers. The suggestion callback is left empty.
 */
public class LocationListActivity extends FragmentActivity implements View.OnClickListener, OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
    /**
     * Created only after the city list arrives, so it is null until then; every lifecycle method
     * checks for null before using it.
     */
    LocationClient mLocClient;
    /**
     * 当前城市
     */
    private City currentCity;
    /**
     * Holds the server's city list once it arrives. It is used to fill the city dialog and to look
     * up the id of the located city by name.
     */
    private List<City> mCityList;
    private PoiSearch mPoiSearch = null;
    /**
     * Keyword of the last POI search sent; onGetPoiResult compares it with the field to drop stale
     * replies.
     */
    private String poiKey;
    /**
     * Stays 0 here, so every POI search asks for the first page.
     */
    private int load_Index = 0;
    /**
     * 选择城市
     */
    private TextView addressChooseTv;
    private EditText searchEidt;
    private TextView localNameTv;
    private TextView localAddressTv;
    private ListView mListView = null;
    private NearAddressAdapter nearAddressAdapter = null;
    private List<AddressInfo> nearAdsList = null;
    /**
     * Field initializer, so the same listener instance is registered in onCreate's callback and in
     * onResume and removed in onPause.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private String localCityName;
    /**
     * Coordinates of the first fix; they are sent with a store search only while the selected
     * city's name equals localCityName.
     */
    private double currentlat;
    private double currentlng;
    //当前页数
    private int pageIndex = 1;
    /**
     * 1 when the FROM extra is 1, else 2. A missing extra gives the default -1, so it becomes 2.
     * It selects the result code and whether a broadcast is sent.
     */
    private int fromActivity;
    //第一次进来不调用地址，因为已经调过一次了
    public boolean firstComme = false;
    //当前地址集合
    private List<AddressInfo> mCurrentList;

    /**
     * Built from the first fix; it stays null until then, so tapping the my-location row earlier
     * does nothing.
     */
    public AddressInfo localAddressInfo;

    private LinearLayout myAddressLinearLayout;

    /**
     * True until the first fix is handled; the listener then ignores later fixes and onResume
     * stops restarting the client.
     */
    public boolean locationOnce=true;

    /**
     * Hidden in initView and shown only once a fix has filled in the local name and address.
     */
    private LinearLayout currentAddressLinear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_addr);
        Intent intent=getIntent();
        if (intent.getIntExtra(Constants.FROM,-1)==1){
            fromActivity=1;
        }else {
            fromActivity=2;
        }
        // initView must come first because initDatas hands mListView the adapter. initDatas must
        // run before any listener fires, because the listeners read nearAdsList and mCurrentList.
        initView();
        initDatas();
        // The location client is started only inside this callback, so when the fix arrives
        // mCityList already holds the server list and the located city can get its id.
        NetApi.getInstance().getCityRequest(new ICityListListener() {
            @Override
            public void cityList(List<City> citys) {
                // Set on the callback's thread before switching to the main thread; only the
                // client setup is posted.
                mCityList = citys;
                ThreadUtil.runAtMain(new Runnable() {
                    @Override
                    public void run() {
                        // A screen that is already closing takes no location.
                        if (isFinishing()) {
                            return;
                        }
                        // 定位初始化
                        mLocClient = new LocationClient(LocationListActivity.this);
                        mLocClient.registerLocationListener(myListener);
                        LocationClientOption option = new LocationClientOption();
                        option.setOpenGps(true);// 打开gps
                        option.setCoorType("bd09ll"); // 设置坐标类型
                        option.setScanSpan(0);// 0代表只进行一次定位
                        option.setIsNeedAddress(true);
                        option.setIsNeedLocationPoiList(true);//需要周边POI列表
                        mLocClient.setLocOption(option);
                        mLocClient.start();
                    }
                });
            }
        });

        // The network and empty-field checks run for any editor action, but a search starts only
        // for the IME search action. Returning false in every case leaves the key to the default
        // handling.
        searchEidt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!Utils.isNetworkAvailabel(LocationListActivity.this)) {
                    ToastUtil.show(R.string.bad_net);
                    return false;
                }
                if (TextUtils.isEmpty(searchEidt.getText().toString())) {
                    ToastUtil.show("请输入关键字");
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }

                    // Cleared first because store replies are prepended and POI results appended
                    // to this list; without the clear, old rows would stay.
                    if (nearAdsList.size() > 0) {
                        nearAdsList.clear();
                        nearAddressAdapter.notifyDataSetChanged();
                    }
                    searchStoreList();
                }

                return false;
            }
        });
    }

    /**
     * Binds the views and sets up the text watcher, list taps and my-location tap. The
     * current-address row starts hidden.
     */
    private void initView() {
        addressChooseTv = (TextView) findViewById(R.id.address_choose_tv);
        searchEidt = (EditText) findViewById(R.id.searchkey);
        searchEidt.clearFocus();
        localNameTv = (TextView) findViewById(R.id.local_name_tv);
        localAddressTv = (TextView) findViewById(R.id.local_address);
        mListView = (ListView) findViewById(R.id.mlistview);
        currentAddressLinear = (LinearLayout) findViewById(R.id.current_address_linear);
        myAddressLinearLayout = (LinearLayout) findViewById(R.id.me_address_linear);
        currentAddressLinear.setVisibility(View.GONE);

        addressChooseTv.setOnClickListener(this);
        searchEidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // With no network a text change does nothing at all, not even a toast.
                if (!Utils.isNetworkAvailabel(LocationListActivity.this)) {
                } else {
                    // When the located city is selected and the field is empty, the first local
                    // list is restored (as a copy) instead of searching.
                    if (null !=currentCity&& null!=localCityName && currentCity.name.equals(localCityName)&&TextUtils.isEmpty(searchEidt.getText().toString())) {
                        //第一次本地地址
                        if (mCurrentList.size()>0){
                            nearAdsList=new ArrayList<AddressInfo>(mCurrentList);
                            nearAddressAdapter.setList(nearAdsList);
                            nearAddressAdapter.notifyDataSetChanged();
                        }
                    } else {

                        // Any other change (another city, or a non-empty field) clears the rows
                        // and searches. For example, typing "a" in the located city clears and
                        // runs searchStoreList with key "a".
                        if (nearAdsList.size() > 0) {
                            nearAdsList.clear();
                            nearAddressAdapter.notifyDataSetChanged();
                        }
                        searchStoreList();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // position indexes nearAdsList, the same list the adapter shows, so the tapped row and the
        // returned AddressInfo match.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddressInfo addressInfo = nearAdsList.get(position);
                if (addressInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra(Constants.PARAM_NAME, addressInfo);
                    // Caller 1 gets CHOOSE_RESULT_CODE with the address under PARAM_NAME. Any
                    // other caller also gets an address-change broadcast carrying come_from 10 and
                    // the address, then LOCATION_RESULT_CODE.
                    if (fromActivity==1){
                        setResult(AddTakeGoodsAddressActivity.CHOOSE_RESULT_CODE, intent);
                    }else {
                        Intent refreshCurrentIntent = new Intent("com.teneke.addr.change");
                        refreshCurrentIntent.putExtra("come_from", 10);
                        refreshCurrentIntent.putExtra(Constants.ADDRESSINFO, addressInfo);
                        sendBroadcast(refreshCurrentIntent);
                        setResult(RecieveAddressListActivity.LOCATION_RESULT_CODE,intent);
                    }
                    finish();
                }
            }
        });

        // Returns the located address the same way as a list tap, but the result extra key here is
        // "bean" rather than PARAM_NAME.
        myAddressLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localAddressInfo!=null){
                    Intent intent = new Intent();
                    intent.putExtra("bean", localAddressInfo);
                    if (fromActivity==1){
                        setResult(AddTakeGoodsAddressActivity.CHOOSE_RESULT_CODE, intent);
                    }else {
                        Intent refreshCurrentIntent = new Intent("com.teneke.addr.change");
                        refreshCurrentIntent.putExtra(Constants.ADDRESSINFO, localAddressInfo);
                        refreshCurrentIntent.putExtra("come_from", 10);
                        sendBroadcast(refreshCurrentIntent);
                        setResult(RecieveAddressListActivity.LOCATION_RESULT_CODE,intent);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * 百度地地址检索
     *
     * @param cityName
     */
    private void searchPoi(String cityName) {
        // An empty field sends nothing and leaves poiKey as it was. poiKey is set before the
        // request so the reply check can match it.
        if (!TextUtils.isEmpty(searchEidt.getText().toString())){
            poiKey = searchEidt.getText().toString();
            mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(searchEidt.getText().toString()).pageNum(load_Index));
        }
    }

    /**
     * Appends the POI hits after whatever rows are already in nearAdsList, so store rows, which
     * were prepended, stay on top.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        // A result for a keyword that the field no longer holds is dropped.
        if (!searchEidt.getText().toString().equals(poiKey)) {
            return;
        }
        // 获取POI检索结果
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poilist = result.getAllPoi();
            if (poilist != null) {
                for (PoiInfo in : poilist) {
                    if (in != null) {
                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.address = in.address;
                        addressInfo.name = in.name;
                        if (in.location != null) {
                            // Coordinates are stored as strings; a POI without a location keeps
                            // the lat and lng of a fresh AddressInfo.
                            addressInfo.lat = in.location.latitude + "";
                            addressInfo.lng = in.location.longitude + "";
                        }
                        nearAdsList.add(addressInfo);
                    }
                }
            }
            nearAddressAdapter.notifyDataSetChanged();
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            Toast.makeText(this, strInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * description 店铺搜索
     */
    public void searchStoreList() {
        // Does nothing while currentCity is null, that is, before the first fix or a dialog pick.
        // An empty city id shows a toast instead of searching.
        if (null != currentCity) {
            if (!TextUtils.isEmpty(currentCity.id)) {
                // The city object and keyword are captured so that the reply can be checked
                // against the state at reply time.
                final City city = currentCity;
                final String key = searchEidt.getText().toString();
                String latStr = null;
                String lngStr = null;
                // Only a search in the located city carries the fix's coordinates; another city
                // sends null for both.
                if (currentCity.name.equals(localCityName)) {
                    latStr = currentlat + "";
                    lngStr = currentlng + "";
                }
                NetApi.getInstance().searchStoreList(currentCity.id, latStr, lngStr, key, pageIndex + "", "50", new IListListener() {
                    @Override
                    public <T> void commonList(final List<T> list) {
                        ThreadUtil.runAtMain(new Runnable() {
                            @Override
                            public void run() {
                                // Once the local list is taken, a reply for a city or keyword that
                                // is no longer the current one is dropped.
                                if (firstComme && (city != currentCity || !key.equals(searchEidt.getText().toString()))) {
                                    return;
                                }
                                // Unchecked cast: the reply list is taken as AddressInfo rows.
                                List<AddressInfo> storeList = (List<AddressInfo>) list;
                                // Inserted at the front, so store rows come before the location
                                // POIs or POI-search rows already in the list.
                                nearAdsList.addAll(0, storeList);
                                nearAddressAdapter.notifyDataSetChanged();
                                // The first store response, whatever triggered it, skips the POI
                                // search and is saved into mCurrentList as the local list. Every
                                // later response that is kept also runs a POI search. The flag is
                                // read before it is set, so this order matters.
                                if (firstComme) {
                                    searchPoi(currentCity.name);
                                }

                                //第一次进来不调用地址，因为已经调过一次了
                                if (!firstComme) {
                                    firstComme = true;
                                    // Prepending keeps mCurrentList in the same order as
                                    // nearAdsList at that moment: stores first, then the POIs from
                                    // the fix.
                                    mCurrentList.addAll(0, storeList);
                                }
                            }
                        });
                    }
                });
            } else {
                ToastUtil.show("城市id为空");
            }
        }
    }

    /**
     * Only shows a toast, with the name and address on success or a not-found message otherwise;
     * nothing is added to the list.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Creates the PoiSearch, with this activity as its result listener, and the two address lists.
     * nearAdsList is handed to the adapter, so later in-place changes need only
     * notifyDataSetChanged.
     */
    private void initDatas() {
        // Starts empty, so the city dialog shows nothing until the server list replaces it.
        mCityList = new ArrayList<>();
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        nearAdsList = new ArrayList<AddressInfo>();
        //第一次本地查询到的
        mCurrentList = new ArrayList<AddressInfo>();

        nearAddressAdapter = new NearAddressAdapter(this, nearAdsList);
        mListView.setAdapter(nearAddressAdapter);
    }

    /**
     * Back finishes without a closing animation and still passes the key on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            //关闭窗体动画显示
            this.overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes with no closing animation, like the back key.
     */
    public void finishActivity(View view) {
        finish();
        //关闭窗体动画显示
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // The address_choose_tv case opens the city dialog with the current city list.
        switch (v.getId()) {
            case R.id.address_choose_tv:
                showAddressListDialog(mCityList);
                break;
            case R.id.img_location:
                gotoLocation();
                break;
            default:
                break;
        }
    }

    private void gotoLocation() {
        Intent intent = new Intent(LocationListActivity.this, ProductDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {

    }

    /**
     * A null or empty list shows no dialog, for example while the city request is still pending.
     * Each item shows a city name in list order, and which indexes the same list.
     */
    private void showAddressListDialog(final List<City> list) {
        if (null != list && list.size() >= 1) {
            String[] names = new String[list.size()];
            int size = list.size();
            for (int i = 0; i < size; i++) {
                names[i] = list.get(i).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择一个城市");
            builder.setItems(names, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The picked City comes from the server list with its id, and it is a
                    // different object from the one built from the fix. A store reply still
                    // pending for the earlier city then fails the identity check in
                    // searchStoreList.
                    currentCity = list.get(which);
                    addressChooseTv.setText(currentCity.name);
                    if (nearAdsList.size() > 0) {
                        nearAdsList.clear();
                        nearAddressAdapter.notifyDataSetChanged();
                    }
                    searchStoreList();
                }
            });
            builder.show();
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //只处理第一次定位结果
            if (!locationOnce){
                return;
            }
            locationOnce=false;
            // Each nearby POI becomes a row with the POI's name but the fix's own address and
            // coordinates, marked as not a store.
            List<Poi> list = location.getPoiList();
            if (list != null && list.size() > 0) {
                for (Poi p : list) {
                    AddressInfo addressInfo = new AddressInfo();
                    addressInfo.name = p.getName();
                    addressInfo.address = location.getAddrStr();
                    addressInfo.lat = location.getLatitude() + "";
                    addressInfo.lng = location.getLongitude() + "";
                    addressInfo.isStoreInfo = false;
                    nearAdsList.add(addressInfo);
                    //保存本地定位到的地址
                    mCurrentList.add(addressInfo);
                }
            }
            nearAddressAdapter.notifyDataSetChanged();
            // A new City holding only the name; its id is filled below from the server list. If no
            // name matches, it keeps whatever id a new City has.
            currentCity = new City();
            currentCity.name = location.getCity();
            localCityName = currentCity.name;
            currentlat = location.getLatitude();
            currentlng = location.getLongitude();
            addressChooseTv.setText(location.getCity());
            localAddressInfo = new AddressInfo();
            localAddressInfo.address = location.getAddrStr();
            localAddressInfo.lat = currentlat + "";
            localAddressInfo.lng = currentlng + "";
            localAddressInfo.name = "我的位置";

            currentAddressLinear.setVisibility(View.VISIBLE);

            localNameTv.setText(localAddressInfo.name);
            localAddressTv.setText(location.getAddrStr());

            // Matches by exact name and stops at the first match. mCityList is already filled
            // because the client started only after it arrived.
            for (City city : mCityList) {
                if (city.name.equals(currentCity.name)) {
                    currentCity.id = city.id;
                    break;
                }
            }
            // This first store search normally supplies the reply that sets firstComme and saves
            // the local list.
            searchStoreList();
        }
    }

    /**
     * Re-registers the listener removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A pause before the first fix stopped the client; it is started again here.
        if (mLocClient != null && locationOnce) {
            mLocClient.registerLocationListener(myListener);
            mLocClient.start();
        }
    }

    /**
     * Stopping here also means a fix cannot arrive while the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed and the client stopped on pause. onResume starts it again while
        // no fix has arrived.
        if (myListener != null && mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
        }
        if (mLocClient!=null){
            mLocClient.stop();
        }
    }

    /**
     * Stops the client if it was created and releases the PoiSearch, which initDatas always
     * creates in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mPoiSearch.destroy();
    }
}
