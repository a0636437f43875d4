/*
 * Combines Volley's success and error callbacks with the token-header callback in one listener
 * type.
 */
package com.altalor.shiyike.lib.volley;

import com.android.volley.Response;

public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener, HeaderListener {

}
