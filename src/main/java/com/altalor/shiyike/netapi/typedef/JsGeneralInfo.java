/*
 * Bean with one int payStatus, which reads 0 when absent and so falls into the pending case.
 */
package com.altalor.shiyike.netapi.typedef;

/**
 * Pay status of an order: 900 paid, 920 failed, 940 cancelled, anything else still pending.
 */
public class JsGeneralInfo {
    private int payStatus;

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
