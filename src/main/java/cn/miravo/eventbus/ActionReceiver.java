package cn.miravo.eventbus;

/**
 * 广播事件
 */

public class ActionReceiver {

    /** 关闭页面 **/
    public static final String FINISH_ACTIVITY = "cn.miravo.finish.activity";

}
