/*
 * Holds a decoded response made of a top-level record with a bonus-day string, a trading flag and
 * a tag, plus two nested records: one of price, range and share counts, and one of open, close,
 * ratio and market-value figures. Nothing is computed or checked here: each setter stores its
 * argument unchanged, and each getter returns the stored value or the same object reference. The
 * only order needed is set before get. Unset fields keep Java defaults: null for objects and
 * strings, 0 or 0.0 for numbers, and false for flags.
 */
package cn.miravo.protocol;

public class HomeResultProtocol {
    /**
     * Plain String, so no parsing or format check happens here, and an empty or malformed value is
     * stored as given.
     */
    private String bonus_day;
    /**
     * Null until setUnit runs or a decoder fills it, so callers of getUnit must check for null
     * before reading nested values. The same holds for info.
     */
    private UnitEntity unit;
    /**
     * Because the field itself is named isTrading, the bean-style accessors come out as
     * setIsTrading and isIsTrading. A binder that matches by field name, such as Gson by default,
     * reads the key isTrading, not trading.
     */
    private boolean isTrading;
    private String tag;
    private InfoEntity info;

    public void setBonus_day(String bonus_day) {
        this.bonus_day = bonus_day;
    }

    public void setUnit(UnitEntity unit) {
        this.unit = unit;
    }

    public void setIsTrading(boolean isTrading) {
        this.isTrading = isTrading;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setInfo(InfoEntity info) {
        this.info = info;
    }

    public String getBonus_day() {
        return bonus_day;
    }

    public UnitEntity getUnit() {
        return unit;
    }

    /**
     * Bean introspection strips the is prefix once, so tools that read getters see the property as
     * isTrading, matching the field name.
     */
    public boolean isIsTrading() {
        return isTrading;
    }

    public String getTag() {
        return tag;
    }

    public InfoEntity getInfo() {
        return info;
    }

    /**
     * Declared static so it can be created without an enclosing HomeResultProtocol instance, which
     * Gson needs to build nested objects from JSON.
     */
    public static class UnitEntity {
        /**
         * An int holds at most 2147483647, so a larger number cannot be stored in id,
         * stock_publish_amount, trade_amount or stock_circulation_amount.
         */
        private int id;
        /**
         * A double here but a String in InfoEntity.stock_avg_bonus, so the two same-named values
         * need conversion before they can be compared or copied across.
         */
        private double stock_avg_bonus;
        private double change;
        private double highest;
        private String code;
        private int stock_publish_amount;
        /**
         * Prices are doubles, held as the nearest binary value, so an amount such as 10.15 is not
         * stored exactly and sums can drift in the last digits.
         */
        private double trade_price;
        private boolean first_tradingday;
        private double price;
        private String name;
        /**
         * Stored as delivered; nothing here derives it from change and price, so whether it is a
         * fraction or a percentage is set by the incoming data, not by this class.
         */
        private double change_ratio;
        private double lowest;
        private int trade_amount;
        private int stock_circulation_amount;
        private String ipo_time;

        public void setId(int id) {
            this.id = id;
        }

        public void setStock_avg_bonus(double stock_avg_bonus) {
            this.stock_avg_bonus = stock_avg_bonus;
        }

        public void setChange(double change) {
            this.change = change;
        }

        public void setHighest(double highest) {
            this.highest = highest;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setStock_publish_amount(int stock_publish_amount) {
            this.stock_publish_amount = stock_publish_amount;
        }

        public void setTrade_price(double trade_price) {
            this.trade_price = trade_price;
        }

        public void setFirst_tradingday(boolean first_tradingday) {
            this.first_tradingday = first_tradingday;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setChange_ratio(double change_ratio) {
            this.change_ratio = change_ratio;
        }

        public void setLowest(double lowest) {
            this.lowest = lowest;
        }

        public void setTrade_amount(int trade_amount) {
            this.trade_amount = trade_amount;
        }

        public void setStock_circulation_amount(int stock_circulation_amount) {
            this.stock_circulation_amount = stock_circulation_amount;
        }

        public void setIpo_time(String ipo_time) {
            this.ipo_time = ipo_time;
        }

        public int getId() {
            return id;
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

        public String getCode() {
            return code;
        }

        public int getStock_publish_amount() {
            return stock_publish_amount;
        }

        public double getTrade_price() {
            return trade_price;
        }

        public boolean isFirst_tradingday() {
            return first_tradingday;
        }

        public double getPrice() {
            return price;
        }

        public String getName() {
            return name;
        }

        public double getChange_ratio() {
            return change_ratio;
        }

        public double getLowest() {
            return lowest;
        }

        public int getTrade_amount() {
            return trade_amount;
        }

        public int getStock_circulation_amount() {
            return stock_circulation_amount;
        }

        public String getIpo_time() {
            return ipo_time;
        }
    }

    /**
     * Repeats code, name, price, change, change_ratio, highest, lowest, trade_price, trade_amount,
     * first_tradingday and stock_avg_bonus from UnitEntity as separate copies. Setting one entity
     * never updates the other, so the two can disagree.
     */
    public static class InfoEntity {
        private double amplitude;
        /**
         * A String here, unlike the double of the same name in UnitEntity, so the raw text is kept
         * and any numeric use needs parsing by the caller.
         */
        private String stock_avg_bonus;
        private double close;
        private double open;
        /**
         * A double keeps about 15 to 17 significant decimal digits, so very large market values
         * may lose their lowest units.
         */
        private double circulated_stock_market_value;
        private double change;
        private double highest;
        private String time;
        private double pe_ratio;
        private boolean first_tradingday;
        private String code;
        /**
         * No constants or checks limit its values here, and it reads 0 when the key is absent.
         */
        private int type;
        private double price;
        private double trade_price;
        private String name;
        private double change_ratio;
        private int trade_amount;
        private double turnover_ratio;
        private double total_stock_market_value;
        private double lowest;

        public void setAmplitude(double amplitude) {
            this.amplitude = amplitude;
        }

        public void setStock_avg_bonus(String stock_avg_bonus) {
            this.stock_avg_bonus = stock_avg_bonus;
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

        public void setChange(double change) {
            this.change = change;
        }

        public void setHighest(double highest) {
            this.highest = highest;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setPe_ratio(double pe_ratio) {
            this.pe_ratio = pe_ratio;
        }

        public void setFirst_tradingday(boolean first_tradingday) {
            this.first_tradingday = first_tradingday;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setTrade_price(double trade_price) {
            this.trade_price = trade_price;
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

        public double getAmplitude() {
            return amplitude;
        }

        public String getStock_avg_bonus() {
            return stock_avg_bonus;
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

        public double getChange() {
            return change;
        }

        public double getHighest() {
            return highest;
        }

        public String getTime() {
            return time;
        }

        public double getPe_ratio() {
            return pe_ratio;
        }

        public boolean isFirst_tradingday() {
            return first_tradingday;
        }

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public double getPrice() {
            return price;
        }

        public double getTrade_price() {
            return trade_price;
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
    }
}
