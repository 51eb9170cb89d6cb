/*
 * Carries one stock quote response: a success flag and message, a TradeDateEntity with the quote
 * figures and its list of trades, and a TenRangeDataEntity with separate sell and buy lists. It is
 * a plain holder with no logic, and each getter returns whatever its setter last stored. Lists are
 * kept by reference, so a caller who changes a returned list changes the one held here. Fields
 * never set stay at Java defaults: null objects and lists, 0 or 0.0 numbers, false flags.
 */
package cn.miravo.presenter.model;

import java.util.List;

public class StockInfoResultProtocol {

    /**
     * The underscored field names stay as they are because Gson, with its default naming, uses the
     * field name as the JSON key, so renaming a field would stop that key from being read.
     */
    private TradeDateEntity trade_date;
    private TenRangeDataEntity ten_range_data;
    private String msg;
    /**
     * success defaults to false, so a response that omits it reads as unsuccessful; check it
     * before relying on trade_date or ten_range_data, which may then be null.
     */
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
     * Static so it can be built without an enclosing StockInfoResultProtocol instance, which Gson
     * needs for nested types; the same holds for TenRangeDataEntity.
     */
    public static class TradeDateEntity {
        private double stock_avg_bonus;
        /**
         * change and change_ratio are stored exactly as given; neither is worked out from close or
         * the latest price in this class.
         */
        private double change;//涨跌
        private boolean first_tradingday;
        private double amplitude;// 振幅
        private double highest;// 最高
        private double pe_ratio;// 市盈率动
        private String code;//代码
        private int type;
        private double trade_price;
        private double close;//昨收
        private double open;//今开
        private double circulated_stock_market_value;//流通市值
        private String time;//时间
        /**
         * price is a String while open, close, highest, lowest and trade_price are doubles, so it
         * must be parsed before any comparison or arithmetic with them.
         */
        private String price;//最新
        private String name;
        private double change_ratio;//涨跌幅
        /**
         * trade_amount is an int, so it can hold at most 2,147,483,647.
         */
        private int trade_amount;//总量
        private double turnover_ratio;
        private double total_stock_market_value;//总市值
        private double lowest;//最低
        /**
         * trades is the per-trade list for this quote; each item gives amount and time as text and
         * price as a double.
         */
        private List<StockTradeItemProtocol> trades;

        public void setStock_avg_bonus(double stock_avg_bonus) {
            this.stock_avg_bonus = stock_avg_bonus;
        }

        public void setChange(double change) {
            this.change = change;
        }

        public void setHighest(double highest) {
            this.highest = highest;
        }

        public void setPe_ratio(double pe_ratio) {
            this.pe_ratio = pe_ratio;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setTrade_price(double trade_price) {
            this.trade_price = trade_price;
        }

        public void setClose(double close) {
            this.close = close;
        }

        public void setOpen(double open) {
            this.open = open;
        }

        public void setCirculated_stock_market_value(double circulated_stock_market_value) {
            this.circulated_stock_market_value = circulated_stock_market_value;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setFirst_tradingday(boolean first_tradingday) {
            this.first_tradingday = first_tradingday;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setChange_ratio(double change_ratio) {
            this.change_ratio = change_ratio;
        }

        public void setTrade_amount(int trade_amount) {
            this.trade_amount = trade_amount;
        }

        public void setTurnover_ratio(double turnover_ratio) {
            this.turnover_ratio = turnover_ratio;
        }

        public void setTotal_stock_market_value(double total_stock_market_value) {
            this.total_stock_market_value = total_stock_market_value;
        }

        public void setLowest(double lowest) {
            this.lowest = lowest;
        }

        public void setAmplitude(double amplitude) {
            this.amplitude = amplitude;
        }

        public void setTrades(List<StockTradeItemProtocol> trades) {
            this.trades = trades;
        }

        public double getStock_avg_bonus() {
            return stock_avg_bonus;
        }

        public double getChange() {
            return change;
        }

        public double getHighest() {
            return highest;
        }

        public double getPe_ratio() {
            return pe_ratio;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public double getTrade_price() {
            return trade_price;
        }

        public double getClose() {
            return close;
        }

        public double getOpen() {
            return open;
        }

        public double getCirculated_stock_market_value() {
            return circulated_stock_market_value;
        }

        public String getTime() {
            return time;
        }

        public boolean isFirst_tradingday() {
            return first_tradingday;
        }

        public String getPrice() {
            return price;
        }

        public String getName() {
            return name;
        }

        public double getChange_ratio() {
            return change_ratio;
        }

        public int getTrade_amount() {
            return trade_amount;
        }

        public double getTurnover_ratio() {
            return turnover_ratio;
        }

        public double getTotal_stock_market_value() {
            return total_stock_market_value;
        }

        public double getLowest() {
            return lowest;
        }

        public double getAmplitude() {
            return amplitude;
        }

        public List<StockTradeItemProtocol> getTrades() {
            return trades;
        }
    }

    /**
     * ten_sell and ten_buy are independent lists; nothing here ties their lengths together or
     * orders their entries.
     */
    public static class TenRangeDataEntity {
        private List<StockRangeItemProtocol> ten_sell;
        private List<StockRangeItemProtocol> ten_buy;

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
