/*
 * Bean for one holding, listed in HoldResultProtocol.rows and delivered through
 * IStockHoldView.getHoldSuccess. Share counts are ints and cost, price and the ratio are doubles.
 * Market value and profit_and_loss are Strings, so the two kinds of value cannot be combined
 * without parsing. Each field has a plain setter and getter.
 */
package cn.miravo.protocol;

public class HoldItemProtocol {
    /**
     * amount, available_amount, delegate_amount and lock_stock are set independently. Nothing
     * checks that the available, delegated and locked counts fit within amount.
     */
    private int amount;
    private int available_amount;
    private String code;
    private String color;
    private double cost;
    private int delegate_amount;
    private String id;
    private int lock_stock;
    /**
     * market_value is a String, while price is a double. Multiplying price by amount yields a
     * number that must be formatted before it can be compared with this text.
     */
    private String market_value;
    private String name;
    private double price;
    /**
     * profit_and_loss is a String here, while profit_and_loss_ratio is a double and
     * BuyRecordItemProtocol stores its profit_and_loss as a double.
     */
    private String profit_and_loss;
    private double profit_and_loss_ratio;
    private double stock_avg_bonus;
    /**
     * zombie is a String, not a boolean, so callers test its text; when unset it reads null.
     */
    private String zombie;
    /**
     * Reads false until set. Its getter is getFirst_tradingday, not isFirst_tradingday.
     */
    private boolean first_tradingday;
    /**
     * Starts at -1 rather than 0. An object whose nature is never set reads -1, which tells it
     * apart from one explicitly set to 0.
     */
    private int nature=-1;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAvailable_amount(int available_amount) {
        this.available_amount = available_amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDelegate_amount(int delegate_amount) {
        this.delegate_amount = delegate_amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLock_stock(int lock_stock) {
        this.lock_stock = lock_stock;
    }

    public void setMarket_value(String market_value) {
        this.market_value = market_value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProfit_and_loss(String profit_and_loss) {
        this.profit_and_loss = profit_and_loss;
    }

    public void setProfit_and_loss_ratio(double profit_and_loss_ratio) {
        this.profit_and_loss_ratio = profit_and_loss_ratio;
    }

    public void setStock_avg_bonus(double stock_avg_bonus) {
        this.stock_avg_bonus = stock_avg_bonus;
    }

    public void setZombie(String zombie) {
        this.zombie = zombie;
    }

    public void setFirst_tradingday(boolean first_tradingday) {
        this.first_tradingday = first_tradingday;
    }

    public void setNature(int nature) {
        this.nature = nature;
    }

    public int getAmount() {
        return amount;
    }

    public int getAvailable_amount() {
        return available_amount;
    }

    public String getCode() {
        return code;
    }

    public String getColor() {
        return color;
    }

    public double getCost() {
        return cost;
    }

    public int getDelegate_amount() {
        return delegate_amount;
    }

    public String getId() {
        return id;
    }

    public int getLock_stock() {
        return lock_stock;
    }

    public String getMarket_value() {
        return market_value;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getProfit_and_loss() {
        return profit_and_loss;
    }

    public double getProfit_and_loss_ratio() {
        return profit_and_loss_ratio;
    }

    public double getStock_avg_bonus() {
        return stock_avg_bonus;
    }

    public String getZombie() {
        return zombie;
    }

    public boolean getFirst_tradingday() {
        return first_tradingday;
    }

    public int getNature() {
        return nature;
    }
}
