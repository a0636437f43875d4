// Stand-in for the Baidu location SDK's location fix (not the real SDK).
package com.baidu.location;

import java.util.List;

public class BDLocation {

    private final String time;
    private final int locType;
    private final double latitude, longitude;
    private final float radius;
    private final String addrStr, city;
    private final List<Poi> poiList;

    /**
     * Package-private here, with no setters, unlike the real SDK's BDLocation, which has a public
     * constructor and setters.
     */
    BDLocation(String time, int locType, double latitude, double longitude, float radius,
               String addrStr, String city, List<Poi> poiList) {
        this.time = time;
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.addrStr = addrStr;
        this.city = city;
        this.poiList = poiList;
    }

    public String getTime() {
        return time;
    }

    /** 61 for a fix, 62 when no location could be had. */
    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
