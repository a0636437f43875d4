// Stand-in for the WeChat Pay / Alipay wallet apps (a billing service, not rebuilt): it answers "cancelled" unless a test has called setNextPaymentPaid(true).
package com.standin.wallet;

public final class WalletStandIn {
    /** Prefix of the answer to a payment that went through. */
    public static final String PAID = "paid:";
    /** Prefix of the answer to a payment that was cancelled (the default). */
    public static final String CANCELLED = "cancelled:";

    private static boolean nextPaid;

    private WalletStandIn() {
    }

    /** For tests only: the next payment (and only that one) is paid when true. */
    public static synchronized void setNextPaymentPaid(boolean paid) {
        nextPaid = paid;
    }

    /**
     * Hands the signed order (WeChat prepay id or Alipay args) to the wallet and returns its
     * answer, PAID or CANCELLED followed by the signed order.
     */
    public static synchronized String pay(String signedOrder) {
        boolean paid = nextPaid;
        nextPaid = false;
        return (paid ? PAID : CANCELLED) + signedOrder;
    }
}
