package cn.miravo.entity;

import cn.miravo.constants.CacheType;

/**
 * The four top-10 rankings of the home tab, each with its page cache type and the sort name the server knows.
 */
public enum HomeDataType {
    TOP_PRICE(CacheType.STOCK_TOP_PRICE_LIST, "price"),
    TOP_AMOUNT(CacheType.STOCK_TOP_AMOUNT_LIST, "amount"),
    TOP_RANGE(CacheType.STOCK_TOP_RANGE_LIST, "rise"),
    TOP_DEL(CacheType.STOCK_TOP_DEL_LIST, "fall");

    private final int value;
    private final String name;

    HomeDataType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
