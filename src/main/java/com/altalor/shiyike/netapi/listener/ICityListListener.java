/*
 * Callback that hands back a list of City objects, with no status code.
 */
package com.altalor.shiyike.netapi.listener;

import com.altalor.shiyike.bean.City;

import java.util.List;

public interface ICityListListener {
    void cityList(List<City> list);
}
