// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push service is contacted.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

/**
 * Registers the app with the push stand-in, which answers the app's receiver at once.
 */
public class XGPushManager {
    private static String token;

    /**
     * Sends the app's own {@link XGPushBaseReceiver} a successful registration result with this process's device
     * token.
     */
    public static synchronized void registerPush(Context context) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
        intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registerPush: token " + token);
        }
        context.sendBroadcast(intent);
    }
}
