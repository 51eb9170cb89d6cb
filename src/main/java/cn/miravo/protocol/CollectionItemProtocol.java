package cn.miravo.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * One stock of a ranking, market or watchlist page, with its latest quote.
 */
public class CollectionItemProtocol {
    private String id;
    private String code;
    private String name;
    private double price;
    /**
     * Already a percentage: 1.5 means 1.5%.
     */
    @SerializedName("change_ratio")
    private double changeRatio;
    /**
     * 0 ordinary (then zombie "1" marks a zombie stock), 1 white wolf, 2 Christmas.
     */
    private int nature;
    private String zombie;
    @SerializedName("first_tradingday")
    private boolean firstTradingday;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getChangeRatio() {
        return changeRatio;
    }

    public int getNature() {
        return nature;
    }

    public String getZombie() {
        return zombie;
    }

    public boolean isFirstTradingday() {
        return firstTradingday;
    }
}
