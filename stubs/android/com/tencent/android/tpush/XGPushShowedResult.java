// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push service is contacted.
package com.tencent.android.tpush;

/**
 * A notification that was shown.
 */
public class XGPushShowedResult {
}
