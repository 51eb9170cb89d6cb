// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push service is contacted.
package com.tencent.android.tpush;

import android.content.Context;

/**
 * Settings of the push stand-in.
 */
public class XGPushConfig {
    static boolean debug;

    /**
     * With debug on, the stand-in logs what it sends and receives.
     */
    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
