/*
 * Shows a short custom toast with the given text, built from the custom_toast layout at 120/255
 * (about 0.47) opacity.
 */
package com.altalor.shiyike.lib.uil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altalor.shiyike.R;

/**
 * Toast工程类
 */
public final class ToastUtils {

    /**
     * The last toast shown; it is cancelled before a new one is made, so quick calls replace the
     * message rather than queue behind it.
     */
    private static Toast toast;

    /**
     * 显示Toast
     *
     * @param msg 消息
     */
    public static void showToast(Context context, String msg) {
        if (null != toast) {
            toast.cancel();
        }

        toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_toast, null);
        v.setAlpha(120 / 255f);
        TextView tv_sku_name = (TextView) v.findViewById(R.id.tv_sku_name);
        tv_sku_name.setText(msg);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    // 私有化构造函数
    private ToastUtils() {
    }
}
