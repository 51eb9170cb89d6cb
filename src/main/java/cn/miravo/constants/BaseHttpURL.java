/*
 * Chooses the host for each backend service. Every service lists three hosts, a production one
 * plus dev and test variants by name, and exposes one public constant bound to the first.
 * HttpRequestURL appends paths to these public constants. Because they are static final Strings
 * built from constants, Java inlines them into the code that uses them, so changing which variant
 * a public constant points to means rebuilding that code too.
 */
package cn.miravo.constants;

/**
 * 请求URL的基本URL
 */
public class BaseHttpURL {
    // 业务接口地址
    private static final String API_BASE_URL1 = "http://api.hub.example";
    private static final String API_BASE_URL2 = "http://api.dev.hub.example";
    private static final String API_BASE_URL3 = "http://api.test.hub.example";
    /**
     * Switching environment for this service means pointing this at API_BASE_URL2 or
     * API_BASE_URL3; each public base below follows the same pattern.
     */
    public static final String API_BASE_URL = API_BASE_URL1;

    // 用户系统地址
    private static final String PASSPORT_BASE_URL1 = "https://passport.hub.example";
    private static final String PASSPORT_BASE_URL2 = "https://passport.dev.hub.example";
    private static final String PASSPORT_BASE_URL3 = "https://passport.test.hub.example";
    /**
     * Base for the registration, ticket login, password recovery and SMS code addresses in
     * HttpRequestURL.
     */
    public static final String PASSPORT_BASE_URL = PASSPORT_BASE_URL1;


    // 消息模块地址
    private static final String MESSAGE_URL1 = "http://app.msg.hub.example";
    private static final String MESSAGE_URL2 = "http://app.msg.dev.hub.example";
    private static final String MESSAGE_URL3 = "http://app.msg.test.hub.example";
    public static final String MESSAGE_URL = MESSAGE_URL1;

    // 公用接口地址(获取验证码)
    private static final String MSG_BASE_URL1 = "http://msg.hub.example";
    private static final String MSG_BASE_URL2 = "http://msg.dev.hub.example";
    private static final String MSG_BASE_URL3 = "http://msg.test.hub.example";
    /**
     * Base for the captcha image address VERIFYCODE_IMG_URL.
     */
    public static final String MSG_BASE_URL = MSG_BASE_URL1;

    /**
     * 图片地址
     */
    private static final String CDN_BASE_URL1 = "http://cdn1.hub.example";
    /**
     * All three image host variants hold the same address, so CDN_BASE_URL is the same whichever
     * one is chosen.
     */
    private static final String CDN_BASE_URL2 = "http://cdn1.hub.example";
    private static final String CDN_BASE_URL3 = "http://cdn1.hub.example";
    public static final String CDN_BASE_URL = CDN_BASE_URL1;

    /**
     * 移动端第三方数据
     */
    private static final String STOCK_BASE_URL4 = "http://www.tradeapp.example";
    private static final String STOCK_BASE_URL5 = "http://www.dev.tradeapp.example";
    private static final String STOCK_BASE_URL6 = "http://www.test.tradeapp.example";
    public static final String STOCK_BASE_NEW_URL = STOCK_BASE_URL4;

    /**
     * 移动端 H5地址
     */
    private static final String STOCK_BASE_WEB_URL1 = "https://m.tradeapp.example";
    private static final String STOCK_BASE_WEB_URL2 = "https://m.dev.tradeapp.example";
    private static final String STOCK_BASE_WEB_URL3 = "https://m.test.tradeapp.example";
    /**
     * Base for the web pages STOCK_RECORDS_URL and TRANSFER_URL.
     */
    public static final String STOCK_BASE_WEB_URL = STOCK_BASE_WEB_URL1;

    /**
     * 移动端股票业务地址(新接口)
     */
    private static final String STOCK_API_BASE_URL4 = "https://api.tradeapp.example";
    private static final String STOCK_API_BASE_URL5 = "https://api.dev.tradeapp.example";
    private static final String STOCK_API_BASE_URL6 = "https://api.test.tradeapp.example";
    /**
     * Base for most HttpRequestURL endpoints: quotes, favourites, trading, block trades, records
     * and account data.
     */
    public static final String STOCK_API_BASE_NEW_URL = STOCK_API_BASE_URL4;

    /**
     * 版本更新接口
     */
    private static final String BASE_CHECK_VERSION_URL1 = "https://api.open.hub.example";
    private static final String BASE_CHECK_VERSION_URL2 = "https://api.open.dev.hub.example";
    private static final String BASE_CHECK_VERSION_URL3 = "https://api.open.test.hub.example";
    /**
     * Base for CHECK_VERSION_URL.
     */
    public static final String BASE_CHECK_VERSION_URL = BASE_CHECK_VERSION_URL1;

    /**
     * NMS 接口地址
     */
    private static final String NMS_API_BASE_URL1 = "http://api.nms.hub.example";
    private static final String NMS_API_BASE_URL2 = "http://api.nms.dev.hub.example";
    private static final String NMS_API_BASE_URL3 = "http://api.nms.test.hub.example";
    public static final String NMS_API_BASE_URL = NMS_API_BASE_URL1;

    private static final boolean isDev = false;
    public static final boolean isTest = false;
    private static final boolean isLive = true;

    /**
     * Private constructor: the class only carries static constants and is not meant to be
     * instantiated.
     */
    private BaseHttpURL() {

    }
}
