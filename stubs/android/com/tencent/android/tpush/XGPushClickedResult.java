// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push service is contacted.
package com.tencent.android.tpush;

/**
 * What the user did with a notification: action type 0 opened it, 2 cleared it.
 */
public class XGPushClickedResult {
    private final int actionType;
    private final String customContent;

    XGPushClickedResult(int actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public int getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
