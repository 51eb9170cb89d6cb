/*
 * Converts sizes between pixels and dp or sp using the context's display metrics. Each method
 * returns its input unchanged when the context is null.
 */
package com.zalnolix.common.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {

	/** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     * */  
    public static float px2dp(Context context, float pxValue) {
        if (null != context) {
        	// density is pixels per dp, so 30 px at density 3.0 gives 10 dp.
        	final float scale = context.getResources().getDisplayMetrics().density;  
            return (pxValue / scale);
        } else {
        	return pxValue;
        }
    }  
  
    /** 
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
     * */  
    public static float dp2px(Context context, float dipValue) {
        if (null != context) {
            // applyDimension multiplies by density, so 10 dp at 3.0 gives 30 px. No rounding is
            // applied.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dipValue, context.getResources().getDisplayMetrics());
        } else {
        	return dipValue;
        }
    }  
  
    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp 
     * */  
    public static float px2sp(Context context, float pxValue) {
        if (null != context) {
        	// scaledDensity also includes the user's font scale, so 36 px with scaledDensity 3.6
        	// gives 10 sp.
        	final float fontScale = context.getResources().getDisplayMetrics().scaledDensity; 
            return (pxValue / fontScale);
        } else {
        	return pxValue;
        }
    }  
  
    /** 
     * 根据手机的分辨率从 sp 的单位 转成为 px 
     * */  
    public static float sp2px(Context context, float spValue) {
        if (null != context) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    spValue, context.getResources().getDisplayMetrics());
        } else {
        	return spValue;
        }
    }
}
