package cn.miravo.constants;

/**
 * 缓存类型
 */
public class CacheType {
    /**
     * 股票数据缓存
     */
    public static final int STOCK_LIST = 1;
    /**
     * 股票收藏缓存
     */
    public static final int STOCK_COLLECTION_LIST = 2;
    /**
     * 股票信息缓存
     */
    public static final int STOCK_INFO = 3;
    /**
     * 用户信息
     */
    public static final int USER_INFO = 4;
    /**
     * 最新上市股票数据缓存
     */
    public static final int STOCK_NEW_LIST = 5;
    /**
     * 股票持有新记录数据缓存
     */
    public static final int STOCK_NEW_TOP_LIST = 6;
    /**
     * 股票持有列表展示缓存
     */
    public static final int STOCK_HOLDS_LIST = 7;

    /**
     * 排行榜股票价格最高缓存(10条)
     */
    public static final int STOCK_TOP_PRICE_LIST = 8;

    /**
     * 排行榜股票成交总额最高缓存(10条)
     */
    public static final int STOCK_TOP_AMOUNT_LIST = 9;

    /**
     * 排行榜股票涨跌幅最高缓存(10条)
     */
    public static final int STOCK_TOP_RANGE_LIST = 10;

    /**
     * 排行榜股票跌幅最高缓存(10条)
     */
    public static final int STOCK_TOP_DEL_LIST = 11;

    /**
     * 大户榜缓存
     */
    public static final int BIG_STOCK_RANKING = 12;
}
