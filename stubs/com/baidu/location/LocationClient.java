// Stand-in for the Baidu location SDK's client (not the real SDK): the device's position is the
// system property "shop.location" ("lat,lng"); address, city and nearby POIs come from the
// stand-in place data. Without the property (or with a bad one) the fix fails with loc type 62.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import places.PlaceData;

public class LocationClient {

    private static final int TYPE_GPS_LOCATION = 61;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;
    private static final float ACCURACY_M = 30f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** The first fix arrives later on the main looper. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(fix);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    /**
     * Unlike the real client, which locates the device, this reads the position from the
     * shop.location system property and takes address, city and POIs from PlaceData; a success
     * always reports loc type 61 and a 30 m radius.
     */
    private BDLocation locate() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String[] latLng = System.getProperty("shop.location", "").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (RuntimeException e) {
            return new BDLocation(time, TYPE_CRITERIA_EXCEPTION, Double.MIN_VALUE, Double.MIN_VALUE, 0f, null, null, null);
        }
        List<PlaceData.Place> near = PlaceData.nearest(lat, lng);
        String addr = null, city = null;
        if (option.needAddress && !near.isEmpty()) {
            addr = near.get(0).address;
            city = near.get(0).city;
        }
        List<Poi> pois = null;
        if (option.needPoiList) {
            pois = new ArrayList<Poi>();
            for (PlaceData.Place p : near) {
                pois.add(new Poi(p.name));
            }
        }
        return new BDLocation(time, TYPE_GPS_LOCATION, lat, lng, ACCURACY_M, addr, city, pois);
    }
}
