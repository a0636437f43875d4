// Stand-in for the Baidu search SDK's POI search (not the real SDK): it searches the stand-in
// place data for places of a city whose name or address contains the keyword, and answers later
// on the main looper. A keyword found only in other cities gives AMBIGUOUS_KEYWORD with those
// cities; found nowhere (or an empty page) gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import places.PlaceData;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: answers still to come are dropped. */
    public void destroy() {
        listener = null;
    }

    /**
     * Returns nothing in this stub, unlike Baidu's PoiSearch, whose searchInCity returns whether
     * the search was sent.
     */
    public void searchInCity(final PoiCitySearchOption option) {
        handler.post(new Runnable() {
            public void run() {
                PoiResult result = search(option);
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    private static PoiResult search(PoiCitySearchOption option) {
        String key = option.keyword == null ? "" : option.keyword.trim().toLowerCase(Locale.ROOT);
        List<PoiInfo> inCity = new ArrayList<PoiInfo>();
        Set<String> otherCities = new LinkedHashSet<String>();
        for (PlaceData.Place p : PlaceData.all()) {
            if (key.isEmpty() || !(contains(p.name, key) || contains(p.address, key))) {
                continue;
            }
            if (sameCity(p.city, option.city)) {
                PoiInfo info = new PoiInfo();
                info.name = p.name;
                info.address = p.address;
                info.location = new LatLng(p.lat, p.lng);
                inCity.add(info);
            } else {
                otherCities.add(p.city);
            }
        }
        int from = option.pageNum * option.pageCapacity;
        if (from >= 0 && from < inCity.size()) {
            List<PoiInfo> page = new ArrayList<PoiInfo>(inCity.subList(from, Math.min(inCity.size(), from + option.pageCapacity)));
            return new PoiResult(SearchResult.ERRORNO.NO_ERROR, page, null);
        }
        if (inCity.isEmpty() && !otherCities.isEmpty()) {
            List<CityInfo> cities = new ArrayList<CityInfo>();
            for (String name : otherCities) {
                CityInfo c = new CityInfo();
                c.city = name;
                cities.add(c);
            }
            return new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null, cities);
        }
        return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key);
    }

    // "北京" and "北京市" name the same city.
    private static boolean sameCity(String a, String b) {
        return a != null && b != null && strip(a).equals(strip(b));
    }

    private static String strip(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}
