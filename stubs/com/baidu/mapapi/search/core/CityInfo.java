// Stand-in for the Baidu search SDK's suggested city (not the real SDK).
package com.baidu.mapapi.search.core;

public class CityInfo {

    public String city;
}
