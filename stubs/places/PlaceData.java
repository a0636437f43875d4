// Stand-in place data shared by the Baidu location, map and search stand-ins (not part of any real SDK).
package places;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places of the stand-in shop data (system property "shop.data", default
 * "stubs/server/shop-data.json": "cities": [{name, places: [{id, name, address, lat, lng}]}]).
 * The file is read on every call, so a changed property or file is seen at once.
 */
public final class PlaceData {

    /** Places farther than this from a point are not "near" it (no address, no POI). */
    public static final double NEAR_KM = 50;

    public static final class Place {
        public final String id, name, address, city;
        public final double lat, lng;

        Place(String id, String name, String address, String city, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.city = city;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private PlaceData() {
    }

    /** Every place in file order; empty when the file cannot be read. */
    public static List<Place> all() {
        List<Place> list = new ArrayList<Place>();
        File file = new File(System.getProperty("shop.data", "stubs/server/shop-data.json"));
        try {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8")));
            JSONArray cities = data.getJSONArray("cities");
            for (int i = 0; cities != null && i < cities.size(); i++) {
                JSONObject city = cities.getJSONObject(i);
                JSONArray places = city.getJSONArray("places");
                for (int j = 0; places != null && j < places.size(); j++) {
                    JSONObject p = places.getJSONObject(j);
                    list.add(new Place(p.getString("id"), p.getString("name"), p.getString("address"),
                            city.getString("name"), p.getDoubleValue("lat"), p.getDoubleValue("lng")));
                }
            }
        } catch (Exception e) {
            Log.w("PlaceData", "cannot read " + file + ": " + e);
        }
        return list;
    }

    /** The places within NEAR_KM of the point, nearest first. */
    public static List<Place> nearest(final double lat, final double lng) {
        List<Place> list = new ArrayList<Place>();
        for (Place p : all()) {
            if (distanceKm(lat, lng, p.lat, p.lng) <= NEAR_KM) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return Double.compare(distanceKm(lat, lng, a.lat, a.lng), distanceKm(lat, lng, b.lat, b.lng));
            }
        });
        return list;
    }

    /** Great-circle distance in kilometres. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
