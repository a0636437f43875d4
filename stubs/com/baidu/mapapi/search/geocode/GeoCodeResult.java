// Stand-in for the Baidu search SDK's geocoding result (not the real SDK).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
