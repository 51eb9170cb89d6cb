package cn.miravo.presenter.model;

public class UserStatusResultProtocol {

    /**
     * This is null when the key is absent, which matches none of the states listed below.
     */
    public String status;
    /**
     * 状态:
     * ORDINARY:系统用户, 假会员开户未验证, 会员待维护
     * WAIT_APPROVAL:开户待审批, 一般提醒客户开户失败
     * 等待开户成功推送信息
     * INVESTOR:开户成功
     * NULL:未开户,提示用户去申请
     */
}
