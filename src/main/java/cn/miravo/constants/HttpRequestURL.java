/*
 * Defines the full address of each backend call the app makes. Most are a BaseHttpURL base plus a
 * fixed path, so they follow whichever host that class selects. The passport host serves accounts
 * and SMS codes. The stock API serves quotes, favourites, trading, block trades, records and
 * account data. The mobile web host serves two pages, the message host serves captcha images, and
 * the open API serves version checks. A few addresses are written out with a full host and do not
 * follow BaseHttpURL. OPENACCOUNT_SUCCESS is an app-scheme string used as a broadcast event name,
 * not a request address.
 */
package cn.miravo.constants;

/**
 * 请求URL
 */
public class HttpRequestURL {
    /**
     * 注册地址
     */
    public static final String REGISTER_URL = BaseHttpURL.PASSPORT_BASE_URL + "/api/v3/account/register";

    /**
     * 通行证帐号登录获取ticket验证
     */
    public static final String ACCOUNT_VALIDATE_URL = BaseHttpURL.PASSPORT_BASE_URL + "/m1/tickets";

    /**
     * 忘记密码接口
     */
    public static final String RECOVER_PASSWORD_URL = BaseHttpURL.PASSPORT_BASE_URL + "/api/user/forget-mod-pwd";

    /**
     * 忘记密码验证验证码
     */
    public static final String RECOVER_PASSWORD_CHECK_SMS_CODE = BaseHttpURL.PASSPORT_BASE_URL + "/api/user/forget/check-sms-vcode";

    /**
     * 验证码获取接口(登录,注册,忘记密码验证码)
     */
    public static final String GET_SMS_URL = BaseHttpURL.PASSPORT_BASE_URL + "/api/v3/account/send-sms";


    /**
     * 发送验证码接口    （忘记密码用）
     */
    public static final String RECOVER_PASSWORD_SEND_SMS = BaseHttpURL.PASSPORT_BASE_URL + "/api/user/forget/sendSms";


    /**
     * 发送验证码接口重新发送  （忘记密码用）
     */
    public static final String RECOVER_PASSWORD_RE_SEND_SMS = BaseHttpURL.PASSPORT_BASE_URL + "/api/user/forget/reSendSms";


    /**
     * 重新刷新配置
     */
    public static final String CONFIG_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/getStsConfig";

    /**
     * Account info and status share the /m/myAccount prefix on the stock API host, as does the
     * funds-and-holdings list GET_STOCK_HOLDS_URL.
     */
    public static final String ACCOUNTINFO_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/myAccount/info";

    public static final String CHECKSTATUS_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/myAccount/status";

    // 原先静态网页
    public static final String STOCK_RECORDS_URL = BaseHttpURL.STOCK_BASE_WEB_URL + "/m/mobile/records";

    //转账
    public static final String TRANSFER_URL = BaseHttpURL.STOCK_BASE_WEB_URL + "/m/mobile/transfer";

    /**
     * 开户成功广播事件
     */
    public static final String OPENACCOUNT_SUCCESS = "hubapp://open.account.success";

    /**
     * 股票相关地址
     */

    /**
     * 行情
     */

    //列表
    public static final String STOCK_LIST_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/rank/listpage";

    /**
     * 测试接口
     */
    public static final String GET_HOME_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/rank/top";

    /**
     * 获取成长春秋的接口
     */
    public static final String STOCK_RANK_STRONGER="http://api.tradeapp.example/m/rank/stronger-rank";
    //分拆refresh List
    public static final String REFRESH_STOCK_LIST_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/unit/split-list";
    //详情
    public static final String STOCK_INFO_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/unit/detail-info";
    //收藏列表
    public static final String STOCK_LIST_COLLECTION_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/attention/listpage";
    //收藏列表刷新
    public static final String REFRESH_COLLECTION_STOCK_LIST_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/attention/split-list";
    //收藏股票
    public static final String ATTENTION_VALIDATE_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/attention/validate";
    /**
     * Adding and removing a favourite use separate paths; ATTENTION_VALIDATE_URL above sits under
     * the same /m/attention prefix as both.
     */
    public static final String ATTENTION_ADD_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/attention/add";
    public static final String ATTENTION_DEL_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/attention/del";
    /**
     * Batch removal has its own batch-del path, separate from the single del path above.
     */
    public static final String STOCK_COLLECTION_DELETE_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/attention/batch-del";
	// 请求request_id
    public static final String GET_REQUEST_ID_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/request/id";


    //日日通提示语
    public static final String STOCK_CONFIG_TIME_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/getConfigDate";

    /**
     * 我的
     */
    public static final String STOCK_LOCK = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/safe/stock-lock";

    /**
     * Both lock endpoints live under /m/safe on the stock API host, next to SAFE_STATE and
     * SAFE_STATE_SEND_SMS further down.
     */
    public static final String CAC_LOCK = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/safe/cac-lock";

    /**------------------------ 股票的交易模块 ------------------------*/
    public static final String DEAL_BUY_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/trade/buy";

    /**
     * Sell mirrors DEAL_BUY_URL under /m/trade; the quantity checks GET_BUY_AMOUNT_URL and
     * GET_SELL_AMOUNT_URL and the cancel path DEALREVOKE_URL share that prefix.
     */
    public static final String DEALSELL_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/trade/sell";

    //撤单
    public static final String DEALREVOKE_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/trade/cancel";


    //股票安全验证

    public static final String SAFE_STATE = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/safe/state";

    /**
     * This SMS request goes to the stock API host, unlike GET_SMS_URL and the password-recovery
     * SMS paths, which go to the passport host.
     */
    public static final String SAFE_STATE_SEND_SMS = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/safe/send-sms";


    //资金+持仓
    public static final String GET_STOCK_HOLDS_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/myAccount/list-page";
    //买入可买数量
    public static final String GET_BUY_AMOUNT_URL = BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/trade/calcAvailableBuyAmount";
    //卖出可卖数量
    public  static final String GET_SELL_AMOUNT_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+ "/m/trade/calcAvailableSellAmount";

    /**
     * 大宗交易相关接口地址
     */
    //获取用户手机号
    public static final String GET_USER_MOBILE=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/get-user";
    //获取可卖股票信息
    public static final String GET_EXCHANGE_SELL_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/hold-stock-info";
    //卖出申请
    public static final String GET_EXCHANGE_SELL_SUBMIT_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/sale";

    //求购申请
    public static final String GET_EXCHANGE_BUY_SUBMIT_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/intention";
    //大宗交易记录页面列表(卖)
    public static final String GET_EXCHANGE_SELL_RECORD_URL= BaseHttpURL.STOCK_API_BASE_NEW_URL + "/m/big-trade/list-page-sale";
    //我要卖 确认卖出 你选我
    public static final String GET_EXCHANGE_SELL_AGREE_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/sell-agree";
    //我要卖 放弃交易
    public static final String GET_EXCHANGE_SELL_CANCEL_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/sell-cancel";

    //大宗交易记录页面列表(求购)
    public static final String GET_EXCHANGE_BUY_RECORD_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/list-page-buy";
    //求购放弃
    public static final String GET_EXCHANGE_BUY_CANCEL_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/intention-cancel";
    //求购意向
    public static final String GET_EXCHANGE_BUY_AGREE_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/intention-sell";

    //你选我时求购者列表放弃
    public static final String GET_EXCHANGE_SELL_OTHER_CANCEL_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/buy-cancel";
    //求购列表中确认交易
    public static final String GET_EXCHANGE_SELL_OTHER_AGREE_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/big-trade/buy-agree";

    //股票记录查询(资金明细)
    public static final String GET_STOCK_RECORD_FUND_DETAIL_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/record/list-page-fund-detail";
    //股票记录查询(当日成交)
    public static final String GET_STOCK_RECORD_TODAY_TRADE_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/record/list-page-today-trade";
    //股票记录查询(当日委托)
    public static final String GET_STOCK_RECORD_TODAY_DELEGATION_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/record/list-page-today-delegation";
    //股票记录查询(历史成交)
    public static final String GET_STOCK_RECORD_HISTORY_TRADE_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/record/list-page-history-trade";
    //股票记录查询(历史委托)
    public static final String GET_STOCK_RECORD_HISTORY_DELEGATION_URL=BaseHttpURL.STOCK_API_BASE_NEW_URL+"/m/record/list-page-history-delegation";


    //图片头像
    public static final String HEAD_BIG_URL="http://cdn1.hub.example/picture/userphoto/{0}_B.jpg";

    /**
     * {0} marks where the caller puts a user id; for example
     * java.text.MessageFormat.format(HEAD_NORMAL_URL, "u1") gives .../userphoto/u1_M.jpg. The host
     * is written out and does not follow CDN_BASE_URL.
     */
    public static final String HEAD_NORMAL_URL="http://cdn1.hub.example/picture/userphoto/{0}_M.jpg";

    /**
     * Same pattern as the big and normal addresses above but with the _S suffix; only the suffix
     * differs among the three avatar sizes.
     */
    public static final String HEAD_SMALL_URL="http://cdn1.hub.example/picture/userphoto/{0}_S.jpg";

    /**
     * 验证码图片接口
     */
    public static final String VERIFYCODE_IMG_URL = BaseHttpURL.MSG_BASE_URL + "/v1/img/vcode";

    /**
     *检查更新版本
     */

    public static final String CHECK_VERSION_URL=BaseHttpURL.BASE_CHECK_VERSION_URL + "/appstore/app-update";
}
