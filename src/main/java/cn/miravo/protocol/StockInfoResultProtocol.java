/*
 * Holds a decoded quote response: a success flag and message, one record of prices, ratios and
 * market values with its list of trades, and a pair of buy and sell lists. Setters store arguments
 * and lists by reference, and getters hand the same references back, so nothing is copied or
 * checked. A reader should check isSuccess and test the nested objects for null first, since each
 * is null when not set.
 */
package cn.miravo.protocol;

import java.util.List;

public class StockInfoResultProtocol {

    /**
     * Null unless a decoder or setTrade_date fills it, and its trades list may in turn be null or
     * empty.
     */
    private TradeDateEntity trade_date;
    private TenRangeDataEntity ten_range_data;
    /**
     * msg and success come straight from the payload. Nothing here derives success from the
     * presence of data, so success can be true with null nested objects, or false with data
     * present.
     */
    private String msg;
    private boolean success;

    public void setTrade_date(TradeDateEntity trade_date) {
        this.trade_date = trade_date;
    }

    public void setTen_range_data(TenRangeDataEntity ten_range_data) {
        this.ten_range_data = ten_range_data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public TradeDateEntity getTrade_date() {
        return trade_date;
    }

    public TenRangeDataEntity getTen_range_data() {
        return ten_range_data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Static nested, so Gson can build it without an outer instance. It repeats many quote figures
     * found in HomeResultProtocol.InfoEntity, but it is a separate type, so values are not shared
     * between them.
     */
    public static class TradeDateEntity {
        private int type;
        private String code;
        private String name;
        private String time;
        /**
         * price is a String here, while open, close, lowest, highest and trade_price are doubles,
         * so price needs parsing before any arithmetic with them.
         */
        private String price;
        private double open;
        private double close;
        private double lowest;
        private double highest;
        private double change;
        private double change_ratio;
        private double trade_price;
        private int trade_amount;
        private double turnover_ratio;
        private double amplitude;
        private double total_stock_market_value;
        private double circulated_stock_market_value;
        private double pe_ratio;
        /**
         * A double here, matching UnitEntity but not InfoEntity, where it is a String.
         */
        private double stock_avg_bonus;
        private boolean first_tradingday;
        /**
         * Null when the key is absent and empty when the array is empty, so iterate it only after
         * a null check.
         */
        private List<StockTradeItemProtocol> trades;

        public void setType(int type) {
            this.type = type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setOpen(double open) {
            this.open = open;
        }

        public void setClose(double close) {
            this.close = close;
        }

        public void setLowest(double lowest) {
            this.lowest = lowest;
        }

        public void setHighest(double highest) {
            this.highest = highest;
        }

        public void setChange(double change) {
            this.change = change;
        }

        public void setChange_ratio(double change_ratio) {
            this.change_ratio = change_ratio;
        }

        public void setTrade_price(double trade_price) {
            this.trade_price = trade_price;
        }

        public void setTrade_amount(int trade_amount) {
            this.trade_amount = trade_amount;
        }

        public void setTurnover_ratio(double turnover_ratio) {
            this.turnover_ratio = turnover_ratio;
        }

        public void setAmplitude(double amplitude) {
            this.amplitude = amplitude;
        }

        public void setTotal_stock_market_value(double total_stock_market_value) {
            this.total_stock_market_value = total_stock_market_value;
        }

        public void setCirculated_stock_market_value(double circulated_stock_market_value) {
            this.circulated_stock_market_value = circulated_stock_market_value;
        }

        public void setPe_ratio(double pe_ratio) {
            this.pe_ratio = pe_ratio;
        }

        public void setStock_avg_bonus(double stock_avg_bonus) {
            this.stock_avg_bonus = stock_avg_bonus;
        }

        public void setFirst_tradingday(boolean first_tradingday) {
            this.first_tradingday = first_tradingday;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show through
         * getTrades. The same holds for ten_buy and ten_sell.
         */
        public void setTrades(List<StockTradeItemProtocol> trades) {
            this.trades = trades;
        }

        public int getType() {
            return type;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getPrice() {
            return price;
        }

        public double getOpen() {
            return open;
        }

        public double getClose() {
            return close;
        }

        public double getLowest() {
            return lowest;
        }

        public double getHighest() {
            return highest;
        }

        public double getChange() {
            return change;
        }

        public double getChange_ratio() {
            return change_ratio;
        }

        public double getTrade_price() {
            return trade_price;
        }

        public int getTrade_amount() {
            return trade_amount;
        }

        public double getTurnover_ratio() {
            return turnover_ratio;
        }

        public double getAmplitude() {
            return amplitude;
        }

        public double getTotal_stock_market_value() {
            return total_stock_market_value;
        }

        public double getCirculated_stock_market_value() {
            return circulated_stock_market_value;
        }

        public double getPe_ratio() {
            return pe_ratio;
        }

        public double getStock_avg_bonus() {
            return stock_avg_bonus;
        }

        public boolean isFirst_tradingday() {
            return first_tradingday;
        }

        /**
         * Returns the held list itself, so adding or removing through the result changes this
         * object's data.
         */
        public List<StockTradeItemProtocol> getTrades() {
            return trades;
        }
    }

    /**
     * Groups two separate lists of StockRangeItemProtocol, one for buy and one for sell. Nothing
     * here ties their lengths or orders together.
     */
    public static class TenRangeDataEntity {
        private List<StockRangeItemProtocol> ten_buy;
        private List<StockRangeItemProtocol> ten_sell;

        public void setTen_sell(List<StockRangeItemProtocol> ten_sell) {
            this.ten_sell = ten_sell;
        }

        public void setTen_buy(List<StockRangeItemProtocol> ten_buy) {
            this.ten_buy = ten_buy;
        }

        public List<StockRangeItemProtocol> getTen_sell() {
            return ten_sell;
        }

        public List<StockRangeItemProtocol> getTen_buy() {
            return ten_buy;
        }
    }
}
