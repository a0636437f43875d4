// Stand-in for the Baidu search SDK's geocoder (not the real SDK): a point's address is that of
// the nearest place of the stand-in place data within PlaceData.NEAR_KM; the answer comes later
// on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

import places.PlaceData;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing in this stub, unlike Baidu's GeoCoder, whose reverseGeoCode returns whether
     * the request was sent.
     */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        handler.post(new Runnable() {
            public void run() {
                List<PlaceData.Place> near = point == null ? null : PlaceData.nearest(point.latitude, point.longitude);
                ReverseGeoCodeResult result = near == null || near.isEmpty()
                        ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, point)
                        : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, near.get(0).address, point);
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
