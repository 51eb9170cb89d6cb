/*
 * Shared keys and fixed numbers for the app: string names for values kept in preferences, four of
 * which ClearDataUtils resets, plus a refresh interval and a page size for market lists.
 */
package cn.miravo.constants;

public class AppConstant {
    // 首次启动
    public static final String KEY_START_FIRST = "start_first";

    // 股票账户是否开通(是否已登录)
    public static final String KEY_STOCK_ACCOUNT_STATE = "stock_account_state";

    //股票状态名称
    public static final String KEY_STOCK_ACCOUNT_STATE_NAME = "stock_account_state_name";

    //股票交易中
    public static final String KEY_STOCK_TRADING = "stock_is_trading";

    /**
     * Preference key for the account name; ClearDataUtils.clear writes an empty string here along
     * with the ST, TGT and account-state keys.
     */
    public static final String KEY_BASIC_ACCOUNT_NAME = "basic_account_name";

    //股票ST
    public static final String KEY_BASIC_ST = "basic_st";

    //股票TGT
    public static final String KEY_BASIC_TGT = "basic_tgt";

    //行情定时刷新
    public static final String KEY_REFRESHTIME1 = "listview_refresh1";
    /**
     * The eleven refresh keys differ only in their trailing number, so each one stays a distinct
     * stored entry.
     */
    public static final String KEY_REFRESHTIME2 = "listview_refresh2";
    public static final String KEY_REFRESHTIME3 = "listview_refresh3";
    public static final String KEY_REFRESHTIME4 = "listview_refresh4";
    public static final String KEY_REFRESHTIME5 = "listview_refresh5";
    public static final String KEY_REFRESHTIME6 = "listview_refresh6";
    public static final String KEY_REFRESHTIME7 = "listview_refresh7";
    public static final String KEY_REFRESHTIME8 = "listview_refresh8";
    public static final String KEY_REFRESHTIME9 = "listview_refresh9";
    public static final String KEY_REFRESHTIME10 = "listview_refresh10";
    public static final String KEY_REFRESHTIME11 = "listview_refresh11";

    public static final int REFRESH_TIME = 5 * 1000;

    //行情列表列表加载条数
    public static final int DATA_LIMIT = 20;
}
