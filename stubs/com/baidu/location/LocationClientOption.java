// Stand-in for the Baidu location SDK's request options (not the real SDK).
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;
    boolean needAddress;
    boolean needPoiList;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Never applied here; the real SDK returns fixes in this coordinate type.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Under 1000 ms asks for a single fix; otherwise a fix every scanSpan ms until stop(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationPoiList(boolean needPoiList) {
        this.needPoiList = needPoiList;
    }
}
