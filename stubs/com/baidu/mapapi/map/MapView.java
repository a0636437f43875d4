// Stand-in for the Baidu map SDK's map view (not the real SDK, whose renderer is not part of this
// build): a plain view that draws its BaiduMap's markers and info window around the center.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here, unlike the real MapView, which resumes and pauses its map rendering; onDestroy
     * here only clears the markers and the bubble.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MarkerOptions m : map.markers) {
            Bitmap b = m.icon == null ? null : m.icon.bitmap(getContext());
            if (b != null && m.position != null) {
                canvas.drawBitmap(b, x(m.position) - b.getWidth() / 2f, y(m.position) - b.getHeight(), null);
            }
        }
        InfoWindow w = map.infoWindow;
        Bitmap b = w == null || w.bitmap == null ? null : w.bitmap.bitmap(getContext());
        if (b != null && w.position != null) {
            canvas.drawBitmap(b, x(w.position) - b.getWidth() / 2f, y(w.position) + w.yOffset - b.getHeight(), null);
        }
    }

    // Pixels per degree at the zoom: the whole world is 256 * 2^zoom pixels wide.
    private double scale() {
        return 256 * Math.pow(2, map.zoom) / 360;
    }

    private float x(LatLng p) {
        return (float) (getWidth() / 2.0 + (p.longitude - map.center.longitude) * scale());
    }

    private float y(LatLng p) {
        return (float) (getHeight() / 2.0 - (p.latitude - map.center.latitude) * scale());
    }
}
