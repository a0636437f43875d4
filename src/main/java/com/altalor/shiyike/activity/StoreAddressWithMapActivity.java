/*
 * Shows a store's location on a Baidu map from the lat and lng passed in the intent. initDatas
 * zooms to level 14, registers this activity as the geocoder listener and starts a reverse geocode
 * of that point. The result callback places a marker at the returned location, centres the map
 * there and shows the address in a bubble above it. The map view's lifecycle is forwarded from
 * onPause, onResume and onDestroy, and onDestroy also destroys the geocoder.
 */
package com.altalor.shiyike.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.altalor.shiyike.R;
import com.altalor.shiyike.utils.ToastUtil;

public class StoreAddressWithMapActivity extends BaseActivity implements OnGetGeoCoderResultListener{
    private BaiduMap mBaiduMap;
	private MapView mMapView;
	
	// 搜索相关
	GeoCoder mSearch = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeinfo_map);
        initViews();
        initDatas();
    }
    
    @Override
    public void initViews() {
        mTitleTextView = (TextView)findViewById(R.id.title_textview);
		mTitleTextView.setText(R.string.store_address_map);
		mMapView = (MapView) findViewById(R.id.mapview);
    }

    @Override
    public void initDatas() {
        // Missing extras default to 0, so without them the lookup runs at latitude 0, longitude 0.
        double lat = getIntent().getDoubleExtra("lat", 0);
        double lng = getIntent().getDoubleExtra("lng", 0);
        
        // 初始化地图
        mBaiduMap = mMapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
		
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		
		// Only a reverse lookup is started here, which is why onGetGeoCodeResult below is left
		// empty.
		LatLng ptCenter = new LatLng(lat, lng);
		// 反Geo搜索
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }
    
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {}
    
    @Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A result with an empty address or any error code stops here with a toast. The map then
		// stays at its initial zoom without a marker.
		if (TextUtils.isEmpty(result.getAddress()) || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtil.show("我已尽力，没有找到店铺地址");
			return;
		}
		// Existing overlays are cleared first, so a repeated result does not stack markers.
		mBaiduMap.clear();
		// 看到地方的坐标点
		MarkerOptions markerOptions = 
				new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.store_name_icon));
		markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);// 动画
		mBaiduMap.addOverlay(markerOptions);
		// The marker and the camera both use the location returned by the geocoder, not the raw
		// intent coordinates.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		// 地址小气泡
		TextView addressTextView = new TextView(this);
		addressTextView.setTextColor(Color.parseColor("#111111"));
		if (TextUtils.isEmpty(result.getAddress())) {
			addressTextView.setText("获取店铺地址失败");
		} else {
			addressTextView.setText(result.getAddress());
		}
		addressTextView.setPadding(10, 10, 10, 20);
		addressTextView.setTextSize(14);
		addressTextView.setBackgroundResource(R.drawable.bmap_pop_bg);
		LatLng ll = result.getLocation();

		// The styled TextView is rendered into a bitmap for the bubble. The -100 is the vertical
		// offset that lifts the bubble above the marker point.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(addressTextView), ll, -100, null);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
    
    @Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// The geocoder created with newInstance in initDatas is released together with the map
		// view.
		mSearch.destroy();
		super.onDestroy();
	}
}
