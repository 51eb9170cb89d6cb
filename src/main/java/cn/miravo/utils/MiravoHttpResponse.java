/*
 * Supplies the login-check listener with ticket data kept in preferences. The TGT is read from
 * KEY_BASIC_TGT, the ST request URL appends that TGT to a fixed tickets endpoint, and a received
 * ST is saved under KEY_BASIC_ST. A null context yields empty strings and skips saving.
 */
package cn.miravo.utils;

import android.content.Context;

import cn.miravo.constants.AppConstant;

import com.zalnolix.common.http.CheckLoginResponseListener;

import java.io.File;

public abstract class MiravoHttpResponse extends CheckLoginResponseListener{

    public MiravoHttpResponse(){
        super();
    }

    @Override
    public String getStUrl(Context context) {
        return null != context ? "https://passport.example/m1/tickets" + File.separator + getTGT(context) : "";
    }

    @Override
    public String getTGT(Context context) {
        return null != context ? PreferenceUtils.getPrefString(context, AppConstant.KEY_BASIC_TGT, "") : "";
    }

    @Override
    public void setST(Context context, String st) {
        if( null != context ){
            PreferenceUtils.setPrefString( context , AppConstant.KEY_BASIC_ST , st);
        }
    }
}
