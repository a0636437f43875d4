/*
 * Carries the result of a payment signing call. It holds two boolean flags (return_code and
 * validity), a prepay id, a return message and an alipay_args string. Only getters and setters act
 * on it. Booleans that are never set read as false and strings that are never set read as null, so
 * an unfilled object looks like a failed result to anyone testing isReturn_code.
 */
package com.altalor.shiyike.netapi.typedef;

public class JsSignPayInfo {
    /**
     * A boolean despite its name, so it records only success or failure and carries no numeric
     * code.
     */
    private boolean return_code;
    private boolean validity;
    private String prepay_id;
    private String return_msg;
    /**
     * Set apart from prepay_id, so a single instance can carry the data for either payment path.
     */
    private String alipay_args;

    public String getAlipay_args() {
        return alipay_args;
    }

    public void setAlipay_args(String alipay_args) {
        this.alipay_args = alipay_args;
    }

    public boolean isReturn_code() {
        return return_code;
    }

    public void setReturn_code(boolean return_code) {
        this.return_code = return_code;
    }

    public boolean isValidity() {
        return validity;
    }

    public void setValidity(boolean validity) {
        this.validity = validity;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }
}
