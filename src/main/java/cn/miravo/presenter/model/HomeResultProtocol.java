/*
 * Models the home payload: a bonus_day string, a trading flag, a tag, and two nested objects, unit
 * and info, that describe quotes with overlapping fields. Both nested types are static classes, so
 * a reflection-based parser such as Gson can create them without an enclosing HomeResultProtocol;
 * turning them into inner classes would break that. If their keys are absent, unit and info are
 * null, so callers must check them before reading through them. No value here is computed; every
 * accessor returns what was stored.
 */
package cn.miravo.presenter.model;

public class HomeResultProtocol
{

    /**
     * Plain text; no date parsing or format check happens here.
     */
    private String bonus_day;
    private UnitEntity unit;
    private boolean isTrading;
    private String tag;
    /**
     * Its own stock_avg_bonus is a String, while UnitEntity's is a double.
     */
    private InfoEntity info;

    public void setBonus_day(String bonus_day)
    {
        this.bonus_day = bonus_day;
    }

    public void setUnit(UnitEntity unit)
    {
        this.unit = unit;
    }

    public void setIsTrading(boolean isTrading)
    {
        this.isTrading = isTrading;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public void setInfo(InfoEntity info)
    {
        this.info = info;
    }

    public String getBonus_day()
    {
        return bonus_day;
    }

    public UnitEntity getUnit()
    {
        return unit;
    }

    public boolean isIsTrading()
    {
        return isTrading;
    }

    public String getTag()
    {
        return tag;
    }

    public InfoEntity getInfo()
    {
        return info;
    }


    /**
     * Summarises one unit: current price and trade_price, day highest and lowest, change and
     * change_ratio, share counts, a first-trading-day flag and a listing time. Each field is a
     * plain value with an accessor, and none is recomputed from the others, so change_ratio need
     * not equal change divided by any price held here.
     */
    public static class UnitEntity
    {
        /**
         * change and change_ratio are stored separately, and nothing keeps them consistent.
         */
        private double change;
        private double highest;
        private String code;
        private double trade_price;
        private int id;
        /**
         * A boolean that stays false when the key is absent, so a missing key cannot be told apart
         * from an explicit false.
         */
        private boolean first_tradingday;
        private double price;
        private String name;
        private double stock_avg_bonus;
        private double change_ratio;
        /**
         * trade_amount, stock_publish_amount and stock_circulation_amount are ints; under Gson a
         * value above 2147483647, such as 3000000000, fails the parse instead of wrapping.
         */
        private int trade_amount;
        private int stock_publish_amount;
        private int stock_circulation_amount;
        private double lowest;
        /**
         * Listing time as unparsed text.
         */
        private String ipo_time;

        /**
         * The setters are declared in a different order from the fields; the order has no effect
         * on parsing or behaviour.
         */
        public void setStock_publish_amount(int stock_publish_amount)
        {
            this.stock_publish_amount = stock_publish_amount;
        }

        public void setIpo_time(String ipo_time)
        {
            this.ipo_time = ipo_time;
        }

        public void setStock_avg_bonus(double stock_avg_bonus)
        {
            this.stock_avg_bonus = stock_avg_bonus;
        }

        public void setChange(double change)
        {
            this.change = change;
        }

        public void setHighest(double highest)
        {
            this.highest = highest;
        }

        public void setCode(String code)
        {
            this.code = code;
        }

        public void setTrade_price(double trade_price)
        {
            this.trade_price = trade_price;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public void setFirst_tradingday(boolean first_tradingday)
        {
            this.first_tradingday = first_tradingday;
        }

        public void setPrice(double price)
        {
            this.price = price;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setChange_ratio(double change_ratio)
        {
            this.change_ratio = change_ratio;
        }

        public void setTrade_amount(int trade_amount)
        {
            this.trade_amount = trade_amount;
        }

        public void setStock_circulation_amount(int stock_circulation_amount)
        {
            this.stock_circulation_amount = stock_circulation_amount;
        }

        public void setLowest(double lowest)
        {
            this.lowest = lowest;
        }

        public int getStock_publish_amount()
        {
            return stock_publish_amount;
        }

        public String getIpo_time()
        {
            return ipo_time;
        }

        public double getStock_avg_bonus()
        {
            return stock_avg_bonus;
        }

        public double getChange()
        {
            return change;
        }

        public double getHighest()
        {
            return highest;
        }

        public String getCode()
        {
            return code;
        }

        public double getTrade_price()
        {
            return trade_price;
        }

        public int getId()
        {
            return id;
        }

        public boolean isFirst_tradingday()
        {
            return first_tradingday;
        }

        public double getPrice()
        {
            return price;
        }

        public String getName()
        {
            return name;
        }

        public double getChange_ratio()
        {
            return change_ratio;
        }

        public int getTrade_amount()
        {
            return trade_amount;
        }

        public int getStock_circulation_amount()
        {
            return stock_circulation_amount;
        }

        public double getLowest()
        {
            return lowest;
        }
    }

    /**
     * Holds a fuller quote. Beyond the shared price fields, it adds open, close, pe_ratio,
     * turnover_ratio, amplitude, two market values, a type code and a time string. All values are
     * stored as delivered, so amplitude, for example, is not recomputed from highest, lowest and
     * close.
     */
    public static class InfoEntity
    {
        /**
         * A String here, unlike the double in UnitEntity, so reading it numerically needs parsing
         * and may meet non-numeric text.
         */
        private String stock_avg_bonus;
        private double change;
        private double highest;
        private double pe_ratio;
        private String code;
        /**
         * An integer code whose meaning this class does not define; absent, it reads 0.
         */
        private int type;
        private double trade_price;
        private double close;
        private double open;
        /**
         * Both market-value fields are doubles, which carry about 15 to 17 significant decimal
         * digits, so very large exact figures may round.
         */
        private double circulated_stock_market_value;
        /**
         * Unparsed time text, stored apart from any numeric timestamp.
         */
        private String time;
        private boolean first_tradingday;
        private double price;
        private String name;
        private double change_ratio;
        private int trade_amount;
        private double turnover_ratio;
        private double total_stock_market_value;
        private double lowest;
        private double amplitude;

        /**
         * As in the outer class, Gson assigns fields by reflection, so these setters are not
         * called during parsing.
         */
        public void setStock_avg_bonus(String stock_avg_bonus)
        {
            this.stock_avg_bonus = stock_avg_bonus;
        }

        public void setChange(double change)
        {
            this.change = change;
        }

        public void setHighest(double highest)
        {
            this.highest = highest;
        }

        public void setPe_ratio(double pe_ratio)
        {
            this.pe_ratio = pe_ratio;
        }

        public void setCode(String code)
        {
            this.code = code;
        }

        public void setType(int type)
        {
            this.type = type;
        }

        public void setTrade_price(double trade_price)
        {
            this.trade_price = trade_price;
        }

        public void setClose(double close)
        {
            this.close = close;
        }

        public void setOpen(double open)
        {
            this.open = open;
        }

        public void setCirculated_stock_market_value(double circulated_stock_market_value)
        {
            this.circulated_stock_market_value = circulated_stock_market_value;
        }

        public void setTime(String time)
        {
            this.time = time;
        }

        public void setFirst_tradingday(boolean first_tradingday)
        {
            this.first_tradingday = first_tradingday;
        }

        public void setPrice(double price)
        {
            this.price = price;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setChange_ratio(double change_ratio)
        {
            this.change_ratio = change_ratio;
        }

        public void setTrade_amount(int trade_amount)
        {
            this.trade_amount = trade_amount;
        }

        public void setTurnover_ratio(double turnover_ratio)
        {
            this.turnover_ratio = turnover_ratio;
        }

        public void setTotal_stock_market_value(double total_stock_market_value)
        {
            this.total_stock_market_value = total_stock_market_value;
        }

        public void setLowest(double lowest)
        {
            this.lowest = lowest;
        }

        public void setAmplitude(double amplitude)
        {
            this.amplitude = amplitude;
        }

        public String getStock_avg_bonus()
        {
            return stock_avg_bonus;
        }

        public double getChange()
        {
            return change;
        }

        public double getHighest()
        {
            return highest;
        }

        public double getPe_ratio()
        {
            return pe_ratio;
        }

        public String getCode()
        {
            return code;
        }

        public int getType()
        {
            return type;
        }

        public double getTrade_price()
        {
            return trade_price;
        }

        public double getClose()
        {
            return close;
        }

        public double getOpen()
        {
            return open;
        }

        public double getCirculated_stock_market_value()
        {
            return circulated_stock_market_value;
        }

        public String getTime()
        {
            return time;
        }

        public boolean isFirst_tradingday()
        {
            return first_tradingday;
        }

        public double getPrice()
        {
            return price;
        }

        public String getName()
        {
            return name;
        }

        public double getChange_ratio()
        {
            return change_ratio;
        }

        public int getTrade_amount()
        {
            return trade_amount;
        }

        public double getTurnover_ratio()
        {
            return turnover_ratio;
        }

        public double getTotal_stock_market_value()
        {
            return total_stock_market_value;
        }

        public double getLowest()
        {
            return lowest;
        }

        public double getAmplitude()
        {
            return amplitude;
        }
    }


}
