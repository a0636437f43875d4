/*
 * Receives a payment's outcome; PayOnLine never reads the int these methods return.
 */
package com.altalor.shiyike.lib.pay;

/**
 * Result of an online payment.
 */
public interface IPayListener {

    int onPaySuccess();

    int onPayFailed(String message);
}
