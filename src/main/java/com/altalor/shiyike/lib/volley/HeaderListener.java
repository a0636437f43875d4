/*
 * Callback that receives a response's token header together with its body.
 */
package com.altalor.shiyike.lib.volley;

public interface HeaderListener {
    public void onToken(String token, String resp);
}
