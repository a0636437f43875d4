/*
 * Static helper that issues a GET through VolleyUtil's shared queue, which is created on first
 * use.
 */
package com.altalor.shiyike.lib.volley;

import android.content.Context;

import com.android.volley.Request;

public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * GET through the shared queue. The body (read as UTF-8) goes to onToken with the Token
     * header and to onResponse; errors go to onErrorResponse.
     */
    public static void getVolley(Context context, String url, final VolleyListener listener) {
        // The same VolleyListener serves as both the success listener and the error listener.
        UTF8StringRequestWithHeader request = new UTF8StringRequestWithHeader(Request.Method.GET,
                url, listener, listener);
        VolleyUtil.getRequestQueue(context).add(request);
    }
}
