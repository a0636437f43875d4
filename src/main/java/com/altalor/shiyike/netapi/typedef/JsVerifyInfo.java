/*
 * Bean with a single code string, null when the reply omits it.
 */
package com.altalor.shiyike.netapi.typedef;

public class JsVerifyInfo {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
