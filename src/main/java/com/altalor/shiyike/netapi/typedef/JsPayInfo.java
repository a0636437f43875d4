/*
 * Bean with a single int count, 0 when the reply omits it.
 */
package com.altalor.shiyike.netapi.typedef;

public class JsPayInfo {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
