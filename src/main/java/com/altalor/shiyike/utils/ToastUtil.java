/*
 * Shows short toasts through one shared Toast created on first use, so setContext must be called
 * before show; later calls reuse that Toast with new text instead of creating more.
 */
package com.altalor.shiyike.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context mContext;
    public static Toast mInstance;
    
    public static void setContext(Context c){
        mContext = c;
    }
    
    public static boolean show(CharSequence s){
        if(mContext == null)return false;
        if(mInstance == null){
            mInstance = Toast.makeText(mContext, s, Toast.LENGTH_SHORT);
        }
        
        mInstance.setText(s);
        mInstance.show();
        return true;    
    }
    
    public static boolean show(int resId){
        CharSequence s = mContext.getText(resId);
        return show(s);
    }
}
