/*
 * Wipes stored login data by writing an empty string to the ST, TGT, account-name and
 * account-state preference keys.
 */
package cn.miravo.constants;

import android.content.Context;

import cn.miravo.utils.PreferenceUtils;

//清除数据
public class ClearDataUtils {
    public static void clear(Context context) {
        // With a null context nothing is written and no error is raised.
        if (context != null) {
            //清除登录信息
            PreferenceUtils.setPrefString(context, AppConstant.KEY_BASIC_ST, "");
            PreferenceUtils.setPrefString(context, AppConstant.KEY_BASIC_TGT, "");
            PreferenceUtils.setPrefString(context,AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
            PreferenceUtils.setPrefString(context,AppConstant.KEY_STOCK_ACCOUNT_STATE,"");
        }
    }
}
