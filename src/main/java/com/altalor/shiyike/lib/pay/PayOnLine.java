package com.altalor.shiyike.lib.pay;

import android.content.Context;

/**
 * Online payment (WeChat / Alipay), one instance for the app.
 */
public class PayOnLine {
    private static final PayOnLine mInstance = new PayOnLine();

    private Context mContext;
    private IPayListener mListener;

    private PayOnLine() {
    }

    public static PayOnLine getInstance() {
        return mInstance;
    }

    /**
     * Keeps the context and the default listener, which may be null.
     */
    public void initPay(Context context, IPayListener listener) {
        mContext = context;
        mListener = listener;
    }
}
