/*
 * Holds one delegate and trade record as private fields with plain setters and getters, filled by
 * a field-name binder and read back unchanged. Every field is a String except delegate_amount, so
 * amounts, prices, money totals, taxes and availability figures arrive as text. They must be
 * parsed before any arithmetic or comparison. The before and after availability pairs and the
 * delegate and trade totals are stored independently, with no check that they agree.
 */
package cn.miravo.protocol;

public class StockRecordItemProtocol {
    /**
     * delegate_before_available and delegate_after_available are separate fields. Nothing computes
     * one from the other or from total_delegate_money, so any difference between them is whatever
     * the data says.
     */
    private String delegate_after_available;
    /**
     * The only int field. The matching trade_amount is a String, so comparing delegated with
     * traded amounts needs parsing that one first; for example, Integer.parseInt("100") gives 100
     * to compare with a delegate_amount of 100.
     */
    private int delegate_amount;
    private String delegate_before_available;
    /**
     * Dates are kept as text and never parsed here, so ordering by them is string ordering unless
     * the caller parses them.
     */
    private String delegate_date;
    private String delegate_price;
    private String id;
    /**
     * stamp_tax and trade_tax are text, so summing them requires parsing first, and a non-numeric
     * value makes Double.parseDouble throw NumberFormatException.
     */
    private String stamp_tax;
    /**
     * state is a String here but an int in SellRecordItemProtocol, so code shared between the two
     * records cannot compare states directly. state_name carries the display text separately.
     */
    private String state;
    private String state_name;
    private String total_delegate_money;
    private String total_trade_money;
    private String trade_after_available;
    private String trade_amount;
    private String trade_before_available;
    /**
     * Kept as raw text, and this class attaches no meaning to it.
     */
    private String trade_color;
    private String trade_date;
    /**
     * Stored as given, not computed from trade_before_available and trade_after_available.
     */
    private String trade_difference;
    private String trade_name;
    private String trade_price;
    private String trade_tax;
    private String trade_type;
    /**
     * unit_code, unit_id, unit_name and user_id are Strings. unit_id is an int in
     * SellRecordItemProtocol, so joining the two records on it needs a conversion.
     */
    private String unit_code;
    private String unit_id;
    private String unit_name;
    private String user_id;

    public void setDelegate_after_available(String delegate_after_available) {
        this.delegate_after_available = delegate_after_available;
    }

    public void setDelegate_amount(int delegate_amount) {
        this.delegate_amount = delegate_amount;
    }

    public void setDelegate_before_available(String delegate_before_available) {
        this.delegate_before_available = delegate_before_available;
    }

    public void setDelegate_date(String delegate_date) {
        this.delegate_date = delegate_date;
    }

    public void setDelegate_price(String delegate_price) {
        this.delegate_price = delegate_price;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStamp_tax(String stamp_tax) {
        this.stamp_tax = stamp_tax;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public void setTotal_delegate_money(String total_delegate_money) {
        this.total_delegate_money = total_delegate_money;
    }

    public void setTotal_trade_money(String total_trade_money) {
        this.total_trade_money = total_trade_money;
    }

    public void setTrade_after_available(String trade_after_available) {
        this.trade_after_available = trade_after_available;
    }

    public void setTrade_amount(String trade_amount) {
        this.trade_amount = trade_amount;
    }

    public void setTrade_before_available(String trade_before_available) {
        this.trade_before_available = trade_before_available;
    }

    public void setTrade_color(String trade_color) {
        this.trade_color = trade_color;
    }

    public void setTrade_date(String trade_date) {
        this.trade_date = trade_date;
    }

    public void setTrade_difference(String trade_difference) {
        this.trade_difference = trade_difference;
    }

    public void setTrade_name(String trade_name) {
        this.trade_name = trade_name;
    }

    public void setTrade_price(String trade_price) {
        this.trade_price = trade_price;
    }

    public void setTrade_tax(String trade_tax) {
        this.trade_tax = trade_tax;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public void setUnit_code(String unit_code) {
        this.unit_code = unit_code;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDelegate_after_available() {
        return delegate_after_available;
    }

    public int getDelegate_amount() {
        return delegate_amount;
    }

    public String getDelegate_before_available() {
        return delegate_before_available;
    }

    public String getDelegate_date() {
        return delegate_date;
    }

    public String getDelegate_price() {
        return delegate_price;
    }

    public String getId() {
        return id;
    }

    public String getStamp_tax() {
        return stamp_tax;
    }

    public String getState() {
        return state;
    }

    public String getState_name() {
        return state_name;
    }

    public String getTotal_delegate_money() {
        return total_delegate_money;
    }

    public String getTotal_trade_money() {
        return total_trade_money;
    }

    public String getTrade_after_available() {
        return trade_after_available;
    }

    public String getTrade_amount() {
        return trade_amount;
    }

    public String getTrade_before_available() {
        return trade_before_available;
    }

    public String getTrade_color() {
        return trade_color;
    }

    public String getTrade_date() {
        return trade_date;
    }

    public String getTrade_difference() {
        return trade_difference;
    }

    public String getTrade_name() {
        return trade_name;
    }

    public String getTrade_price() {
        return trade_price;
    }

    public String getTrade_tax() {
        return trade_tax;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public String getUnit_code() {
        return unit_code;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getUser_id() {
        return user_id;
    }
}
