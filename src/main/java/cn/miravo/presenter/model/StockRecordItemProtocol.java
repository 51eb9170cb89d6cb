/*
 * Describes one order record in a user's history: the delegated order (price, amount, money,
 * date), its fill (price, amount, money, date, fees, profit or loss), and the stock and user it
 * belongs to. Almost every value arrives and stays as text, so callers must parse before any
 * arithmetic; only delegate_amount is an int. The class has no logic: setters store and getters
 * return each value unchanged, and fields never set stay null, or 0 for delegate_amount.
 */
package cn.miravo.presenter.model;

public class StockRecordItemProtocol {

    /**
     * The before/after available pairs record the available amount on each side of the delegation
     * and of the fill; the class does not check that the values are consistent with each other.
     */
    private String delegate_after_available;//委托后可用
    /**
     * delegate_amount is an int while trade_amount is a String, so comparing the delegated and
     * filled quantities means parsing trade_amount first, and an absent or unparsable trade_amount
     * can't be compared directly.
     */
    private int delegate_amount;//委托数量
    private String delegate_before_available;//委托前可用
    private String delegate_date;//委托日期
    private String delegate_price;//委托价格
    private String id;//唯一id
    /**
     * stamp_tax and trade_tax are text like the money fields; add them only after parsing.
     */
    private String stamp_tax;//印花税
    /**
     * state is a String, so test it against "0" or "1" as text, not as a number; state_name and
     * trade_name carry display wording kept apart from that code.
     */
    private String state;//成交状态:0/1
    private String state_name;//"未成交",
    private String total_delegate_money;//委托金额
    private String total_trade_money;//成交金额
    private String trade_after_available;//成交后可用
    private String trade_amount;//成交数量
    private String trade_before_available;//成交前可用
    /**
     * trade_color holds whatever text the source sends; this class does not derive it from state.
     */
    private String trade_color;//成交状态颜色
    private String trade_date;//成交日期
    private String trade_difference;//成交盈亏
    private String trade_name;//状态名称
    private String trade_price;//成交价格
    private String trade_tax;//费用
    /**
     * trade_type has no fixed set of values here and is passed through as text.
     */
    private String trade_type;
    /**
     * unit_code and unit_id are separate keys for the same stock, with unit_name kept alongside
     * for display.
     */
    private String unit_code;//股票代码
    private String unit_id;//股票id
    private String unit_name;//股票名称
    private String user_id;//用户id

    public void setDelegate_after_available(String delegate_after_available) {
        this.delegate_after_available = delegate_after_available;
    }

    /**
     * The only setter that takes a number; every other one takes a String.
     */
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
