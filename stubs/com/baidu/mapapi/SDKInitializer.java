// Stand-in for the Baidu map SDK initializer: the map engine is not part of this build.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Does nothing here, unlike the real SDK, which readies its map engine.
     */
    public static void initialize(Context context) {
    }
}
