/*
 * Drives one payment through server calls and the wallet in a fixed order, and each step starts
 * only from the previous step's callback. First paying marks the order, then getPayInfo returns
 * the signed order and WalletStandIn.pay takes it. After that, paySucceed (preceded by
 * verifyPayResult for non-WEIXIN types) or payFailed records the outcome. Every failure leaves
 * through failed or report, which choose the delivery path by pay type. The singleton keeps only
 * the context and default listener set by initPay, and each pay call may supply its own listener.
 */
package com.altalor.shiyike.lib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.altalor.shiyike.netapi.NetApi;
import com.altalor.shiyike.netapi.listener.IOrderPayListener;
import com.altalor.shiyike.netapi.listener.ISignPayListener;
import com.altalor.shiyike.netapi.typedef.JsSignPayInfo;
import com.altalor.shiyike.utils.CString;
import com.altalor.shiyike.utils.LogUtil;
import com.altalor.shiyike.utils.ThreadUtil;
import com.standin.wallet.WalletStandIn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Online payment (WeChat / Alipay), one instance for the app.
 * pay: mark the order paying, get the signed order, hand it to the wallet, report the wallet's
 * answer to the server. WeChat's answer goes out as the broadcast "com.teneke.pay.notify" (int
 * "pay_result", 0 = paid), Alipay's through the IPayListener after the server has verified it.
 */
public class PayOnLine {
    /**
     * Sent to the server as payType. It also chooses which signed field is read: prepay_id for
     * this value, alipay_args for any other.
     */
    public static final int PAY_TYPE_WEIXIN = 4;
    public static final int PAY_TYPE_ALIPAY = 8;
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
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

    public void pay(final String orderNumber, String storeId, String subject, String body, double amount,
                    final int payType, final Activity activity, IPayListener listener) {
        // A non-null listener given to this call wins over the one from initPay. l may still be
        // null, and every delivery below checks for that.
        final IPayListener l = listener != null ? listener : mListener;
        JSONObject args = new JSONObject();
        args.put("number", orderNumber);
        args.put("storeId", storeId);
        args.put("subject", subject);
        args.put("body", body);
        args.put("amount", amount);
        args.put("payType", payType);
        final String signArgs;
        try {
            // The whole argument object travels as one URL-encoded UTF-8 string. UTF-8 is required
            // on every Java platform, so this catch is not expected to run.
            signArgs = URLEncoder.encode(args.toJSONString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            failed(l, "支付失败");
            return;
        }
        // First the order is marked as paying with its pay type. Any nonzero code ends the flow
        // with the server's message or a default text, and no signed order is requested.
        NetApi.getInstance().paying(orderNumber, payType, new IOrderPayListener() {
            @Override
            public void onInfoGot(int code, int count, String msg) {
                if (code != 0) {
                    failed(l, CString.isNullOrEmpty(msg) ? "支付失败" : msg);
                    return;
                }
                NetApi.getInstance().getPayInfo(signArgs, new ISignPayListener() {
                    @Override
                    public void onInfoGot(int code, JsSignPayInfo info, String error) {
                        // Example: payType 4 reads info.getPrepay_id(), while 8 or any other value
                        // reads info.getAlipay_args(). A null info leaves signed null, which the
                        // next check rejects.
                        String signed = info == null ? null
                                : payType == PAY_TYPE_WEIXIN ? info.getPrepay_id() : info.getAlipay_args();
                        // All four conditions must hold before the wallet is called. An empty
                        // signed string fails even when code is 0 and return_code is true, and
                        // payFailed is not sent on this path.
                        if (code != 0 || info == null || !info.isReturn_code() || CString.isNullOrEmpty(signed)) {
                            failed(l, CString.isNullOrEmpty(error) ? "获取支付信息失败" : error);
                            return;
                        }
                        String result = WalletStandIn.pay(signed);
                        LogUtil.d("", "pay result: " + result);
                        // Any wallet result that does not start with WalletStandIn.PAID is told to
                        // the server as payFailed and reported as cancelled. The reply to
                        // payFailed is ignored.
                        if (!result.startsWith(WalletStandIn.PAID)) {
                            NetApi.getInstance().payFailed(orderNumber, null);
                            report(activity, payType, l, false, "支付已取消");
                        } else if (payType == PAY_TYPE_WEIXIN) {
                            succeeded(orderNumber, activity, payType, l);
                        } else {
                            // Other types send the wallet's full result text for verification.
                            // Only code 0 with a non-null info whose isValidity is true leads to
                            // paySucceed; anything else leads to payFailed.
                            NetApi.getInstance().verifyPayResult(result, new ISignPayListener() {
                                @Override
                                public void onInfoGot(int code, JsSignPayInfo info, String error) {
                                    if (code == 0 && info != null && info.isValidity()) {
                                        succeeded(orderNumber, activity, payType, l);
                                    } else {
                                        NetApi.getInstance().payFailed(orderNumber, null);
                                        report(activity, payType, l, false, "支付验证失败");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void succeeded(String orderNumber, final Activity activity, final int payType, final IPayListener l) {
        // The wallet has already paid by now, yet the outcome reported is the server's. Code 0
        // reports paid, and any other code reports a failure carrying the server message or a
        // default text.
        NetApi.getInstance().paySucceed(orderNumber, new IOrderPayListener() {
            @Override
            public void onInfoGot(int code, int count, String msg) {
                report(activity, payType, l, code == 0, CString.isNullOrEmpty(msg) ? "支付结果提交失败" : msg);
            }
        });
    }

    /** The wallet's answer: WeChat's as the pay notify broadcast, Alipay's to the listener. */
    private void report(Activity activity, int payType, final IPayListener l, boolean paid, String msg) {
        // For PAY_TYPE_WEIXIN the listener is never called here, so it hears only failures raised
        // before the wallet step. activity must be non-null to send the broadcast.
        if (payType == PAY_TYPE_WEIXIN) {
            Intent intent = new Intent("com.teneke.pay.notify");
            // 0 means paid and -1 means anything else; msg is not put into the broadcast.
            intent.putExtra("pay_result", paid ? 0 : -1);
            activity.sendBroadcast(intent);
        } else if (paid) {
            ThreadUtil.runAtMain(new Runnable() {
                @Override
                public void run() {
                    // The null check runs inside the runnable, so with no listener the result is
                    // dropped without an error.
                    if (l != null) {
                        l.onPaySuccess();
                    }
                }
            });
        } else {
            failed(l, msg);
        }
    }

    /**
     * Shared by every failure path before and after the wallet step; msg is passed on unchanged.
     */
    private void failed(final IPayListener l, final String msg) {
        ThreadUtil.runAtMain(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPayFailed(msg);
                }
            }
        });
    }
}
