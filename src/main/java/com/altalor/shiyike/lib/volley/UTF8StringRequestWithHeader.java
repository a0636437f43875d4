/*
 * Volley request that decodes the body as UTF-8, captures the "Token" response header, and passes
 * both to a VolleyListener. parseNetworkResponse runs first and stores the header in mToken.
 * deliverResponse then calls onToken before onResponse.
 */
package com.altalor.shiyike.lib.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UTF8StringRequestWithHeader extends Request<String> {
    public VolleyListener mListenner = null;
    public String mToken = null;

    public UTF8StringRequestWithHeader(int method, String url, VolleyListener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListenner = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String mString = null;
        try {
            mString = new String(response.data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            mString = new String(response.data);
        }
        Map<String, String> headers = response.headers;
        if (headers != null)
            mToken = headers.get("Token");
        // Parsing the cache headers lets Volley's cache follow the server's caching rules for this
        // response.
        return Response.success(mString, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The token is null when the response had no "Token" header.
        mListenner.onToken(mToken, response);
        mListenner.onResponse(response);

    }
}
