package stubs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static stubs.StubServer.RND;
import static stubs.StubServer.auth;
import static stubs.StubServer.fail;
import static stubs.StubServer.m;
import static stubs.StubServer.ok;
import static stubs.StubServer.on;

/**
 * The stand-in's market and account side: users and their money, card units with quotes, an order
 * book per unit (the users' orders and a market maker's ten levels a side) matched by price and
 * time, holdings, records, watchlists, big-trade sales and purchase intentions, and the safe locks.
 * Money and prices are kept in cents.
 */
final class Market {

    static final class User {
        final int id;
        final String mobile, nick;
        String password, status;
        long money, lockMoney;
        boolean cacLock, tradeLock;
        final Map<Integer, Hold> holds = new TreeMap<>();
        final Set<Integer> watch = new LinkedHashSet<>();
        final List<Order> orders = new ArrayList<>();
        final List<Fill> fills = new ArrayList<>();
        final List<long[]> funds = new ArrayList<>();

        User(int id, String mobile, String password, String nick) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            this.nick = nick;
        }
    }

    static final class Hold {
        final Unit unit;
        int amount, delegate;
        long cost;
        /** Cards under a big-trade lock term: {amount, until}. */
        final List<long[]> locks = new ArrayList<>();

        Hold(Unit unit) {
            this.unit = unit;
        }

        int locked() {
            int n = 0;
            for (long[] l : locks) {
                n += l[1] > System.currentTimeMillis() ? l[0] : 0;
            }
            return n;
        }

        int available() {
            return amount - delegate - locked();
        }

        long avgCost() {
            return amount == 0 ? 0 : Math.round(cost / (double) amount);
        }
    }

    static final class Unit {
        final int id, nature;
        final String code, name, zombie, ipo;
        final boolean firstDay;
        final double bonus;
        final int publish = 100000, circulation = 80000;
        long close, open, last, high, low, turnover;
        int volume;
        /** The tape: {time, price, amount}. */
        final List<long[]> trades = new ArrayList<>();

        Unit(int id, String name, long close, int nature, String zombie, boolean firstDay, double bonus) {
            this.id = id;
            this.code = String.valueOf(100000 + id);
            this.name = name;
            this.close = close;
            this.nature = nature;
            this.zombie = zombie;
            this.firstDay = firstDay;
            this.bonus = bonus;
            this.ipo = "2016-0" + (id % 9 + 1) + "-1" + id % 10;
        }

        long lowPrice() {
            return Math.round(close * 0.9);
        }

        long highPrice() {
            return Math.round(close * 1.1);
        }

        double ratio() {
            return (last - close) / (double) close;
        }
    }

    static final class Order {
        final String id;
        final User user;
        final Unit unit;
        final boolean buy;
        final long price, time;
        final int amount;
        int filled, state = 1;
        long filledMoney, before, after, lastFill;

        Order(String id, User user, Unit unit, boolean buy, long price, int amount) {
            this.id = id;
            this.user = user;
            this.unit = unit;
            this.buy = buy;
            this.price = price;
            this.amount = amount;
            this.time = System.currentTimeMillis();
        }

        boolean open() {
            return state == 1 || state == 2;
        }
    }

    static final class Fill {
        final String id;
        final Order order;
        final long price, time, before, after;
        final int amount;

        Fill(String id, Order order, long price, int amount, long before, long after) {
            this.id = id;
            this.order = order;
            this.price = price;
            this.amount = amount;
            this.time = System.currentTimeMillis();
            this.before = before;
            this.after = after;
        }
    }

    /** A big-trade sale ("S", owner sells to other) or purchase intention ("I", owner buys, other is who sold). */
    static final class Deal {
        final String id;
        final boolean sale;
        final User owner;
        User other;
        final Unit unit;
        final long price, cost, create;
        final int num, months;
        /** 1 open (a sale waits for its buyer), 2 a sale waits for its seller, 3 done, 4 cancelled. */
        int stage = 1;
        long update, end;

        Deal(boolean sale, User owner, User other, Unit unit, long price, int num, int months, long cost) {
            this.id = (sale ? "S" : "I") + (++seq);
            this.sale = sale;
            this.owner = owner;
            this.other = other;
            this.unit = unit;
            this.price = price;
            this.num = num;
            this.months = months;
            this.cost = cost;
            this.create = this.update = System.currentTimeMillis();
        }

        long total() {
            return price * num;
        }
    }

    static final List<User> USERS = new ArrayList<>();
    static final Map<Integer, Unit> UNITS = new TreeMap<>();
    static final List<Order> BOOK = new ArrayList<>();
    static final List<Deal> DEALS = new ArrayList<>();
    static final Map<String, Integer> REQUEST_IDS = new HashMap<>();
    static final Map<String, Order> BOOKED = new HashMap<>();
    static int seq;

    static final String[] ORDER_STATES = {"", "已报", "部分成交", "已成交", "已撤单"};
    static final String[] FUND_NAMES = {"资金转入", "资金转出", "卖出糖卡成交", "挂单买入糖卡", "买入糖卡差价退还",
            "撤销买入挂单", "糖卡卖出卡赋", "糖卡卖出花赋", "", "系统增加", "系统扣除", "冻结资金", "取消冻结"};

    private Market() {
    }

    static void init() {
        // More than a page of 20 cards; the last is so cheap that the market maker has fewer than ten bids for it.
        String[] names = {"白糖府", "红糖府", "冰糖府", "方糖府", "黑糖府", "蔗糖府", "砂糖府", "果糖府", "枫糖府", "椰糖府",
                "蜂糖府", "棉糖府", "粗糖府", "黄糖府", "乳糖府", "麦芽糖府", "奶糖府", "酥糖府", "软糖府", "姜糖府", "桂花糖府",
                "薄荷糖府", "芝麻糖府", "花生糖府"};
        long[] closes = {1050, 820, 1500, 560, 1230, 2000, 930, 1120, 680, 1780, 450, 1340, 760, 1610, 390, 1070, 870,
                1450, 620, 1890, 510, 1180, 990, 5};
        for (int i = 0; i < names.length; i++) {
            Unit u = new Unit(101 + i, names[i], closes[i], i % 4, i == 3 ? "1" : "0", i == 4, 0.01 * (i + 1));
            UNITS.put(u.id, u);
            // The day so far: a seeded random walk of trades between other traders.
            Random walk = new Random(u.id);
            long t = System.currentTimeMillis() - 3600_000L, p = u.close;
            for (int k = 0; k < 12; k++) {
                p = Math.max(u.lowPrice(), Math.min(u.highPrice(), p + walk.nextInt(9) - 4));
                trade(u, p, (1 + walk.nextInt(10)) * 100, t += 240_000L);
            }
            requote(u);
        }
        newUser("13800000001", "pass1234", true);
        newUser("13800000002", "pass1234", true);
        newUser("13800000003", "pass1234", false);
        newUser("13800000004", "pass1234", false).status = "3";
    }

    /** A new user; with an open card account it gets starting money and a few holdings. */
    static User newUser(String mobile, String password, boolean open) {
        String[] nicks = {"alice", "bob", "carol"};
        int id = 1001 + USERS.size();
        User u = new User(id, mobile, password, USERS.size() < nicks.length ? nicks[USERS.size()] : "糖友" + id);
        u.status = open ? "1" : "2";
        USERS.add(u);
        if (open) {
            fund(u, 9, 10_000_000, "开户赠送资金");
            int[] amounts = {1000, 500, 200};
            for (int i = 0; i < amounts.length; i++) {
                Hold h = hold(u, UNITS.get(101 + i));
                h.amount = amounts[i];
                h.cost = amounts[i] * h.unit.close;
            }
        }
        return u;
    }

    static User byMobile(String mobile) {
        for (User u : USERS) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    static User byId(String id) {
        for (User u : USERS) {
            if (String.valueOf(u.id).equals(id)) {
                return u;
            }
        }
        return null;
    }

    static Unit unit(String id) {
        try {
            return UNITS.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Unit byCode(String code) {
        for (Unit u : UNITS.values()) {
            if (u.code.equals(code)) {
                return u;
            }
        }
        return null;
    }

    static Hold hold(User u, Unit unit) {
        Hold h = u.holds.get(unit.id);
        if (h == null) {
            u.holds.put(unit.id, h = new Hold(unit));
        }
        return h;
    }

    /** Moves money into or out of the available balance and books it: {serial, type, change, before, after, time}. */
    static void fund(User u, int type, long change, String remark) {
        long before = u.money;
        u.money += change;
        u.funds.add(new long[]{++seq, type, change, before, u.money, System.currentTimeMillis()});
        REMARKS.put(seq, remark);
    }

    static final Map<Integer, String> REMARKS = new HashMap<>();

    // ---------------------------------------------------------------- formatting

    static double yuan(long cents) {
        return cents / 100.0;
    }

    static String fmt(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ms);
    }

    static long dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.min(l.size(), (Math.max(1, page) - 1) * Math.max(1, size));
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + Math.max(1, size))));
    }

    static Map<String, Object> rows(List<?> all, StubServer.Req r) {
        return m("total", all.size(), "rows", page(all, r.i("page", 1), r.i("limit", 20)));
    }

    // ---------------------------------------------------------------- quotes and the book

    static Map<String, Object> quote(Unit u) {
        return m("id", u.id, "type", 0, "code", u.code, "name", u.name, "time", time(System.currentTimeMillis()),
                "price", yuan(u.last), "trade_price", yuan(u.last), "open", yuan(u.open), "close", yuan(u.close),
                "highest", yuan(u.high), "lowest", yuan(u.low), "change", yuan(u.last - u.close),
                "change_ratio", Math.round(u.ratio() * 10000) / 10000.0, "trade_amount", u.volume,
                "turnover_ratio", u.volume / (double) u.circulation, "amplitude", (u.high - u.low) / (double) u.close,
                "total_stock_market_value", yuan(u.last * u.publish), "circulated_stock_market_value", yuan(u.last * u.circulation),
                "pe_ratio", round2(yuan(u.last) / (u.bonus * 360)), "stock_avg_bonus", u.bonus,
                "first_tradingday", u.firstDay, "stock_publish_amount", u.publish,
                "stock_circulation_amount", u.circulation, "ipo_time", u.ipo);
    }

    /** An item of CollectionResultProtocol; change_ratio is in percent here. */
    static Map<String, Object> item(Unit u) {
        return m("id", String.valueOf(u.id), "code", u.code, "name", u.name, "price", yuan(u.last),
                "change_ratio", round2(u.ratio() * 100), "nature", u.nature, "zombie", u.zombie, "first_tradingday", u.firstDay);
    }

    static Map<String, Object> collection(List<Unit> units, int page, int size) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Unit u : page(units, page, size)) {
            list.add(item(u));
        }
        return ok("", m("list", list, "pageNo", page, "total", units.size()));
    }

    static List<Unit> byIds(String ids) {
        List<Unit> l = new ArrayList<>();
        for (String id : ids.split(",")) {
            Unit u = unit(id);
            if (u != null) {
                l.add(u);
            }
        }
        return l;
    }

    static List<Unit> search(Collection<Unit> units, String q) {
        List<Unit> l = new ArrayList<>();
        for (Unit u : units) {
            if (u.code.contains(q) || u.name.contains(q)) {
                l.add(u);
            }
        }
        return l;
    }

    /** Ten price levels of one side: sells from the tenth level down to the best, buys from the best out. */
    static List<Map<String, Object>> levels(Unit u, boolean buy) {
        TreeMap<Long, Integer> lv = new TreeMap<>(buy ? Collections.<Long>reverseOrder() : null);
        for (Order o : BOOK) {
            if (o.unit == u && o.buy == buy) {
                lv.merge(o.price, o.amount - o.filled, Integer::sum);
            }
        }
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : lv.entrySet()) {
            if (l.size() < 10) {
                l.add(m("price", yuan(e.getKey()), "amount", e.getValue()));
            }
        }
        while (l.size() < 10) {
            l.add(m("price", -1, "amount", -1));
        }
        if (!buy) {
            Collections.reverse(l);
        }
        return l;
    }

    static void trade(Unit u, long price, int amount, long when) {
        if (u.open == 0) {
            u.open = u.high = u.low = price;
        }
        u.last = price;
        u.high = Math.max(u.high, price);
        u.low = Math.min(u.low, price);
        u.volume += amount;
        u.turnover += price * amount;
        u.trades.add(0, new long[]{when, price, amount});
    }

    /** The market maker quotes ten levels a side, one cent apart, outside the users' best orders. */
    static void requote(Unit u) {
        long bestBid = u.last, bestAsk = u.last;
        for (Iterator<Order> it = BOOK.iterator(); it.hasNext(); ) {
            Order o = it.next();
            if (o.unit == u && o.user == null) {
                it.remove();
            } else if (o.unit == u) {
                bestBid = o.buy ? Math.max(bestBid, o.price) : bestBid;
                bestAsk = o.buy ? bestAsk : Math.min(bestAsk, o.price);
            }
        }
        for (int k = 1; k <= 10; k++) {
            BOOK.add(new Order("M" + (++seq), null, u, false, bestBid + k, (1 + RND.nextInt(20)) * 100));
            if (bestAsk - k > 0) {
                BOOK.add(new Order("M" + (++seq), null, u, true, bestAsk - k, (1 + RND.nextInt(20)) * 100));
            }
        }
    }

    /** Matches a new order against the other side, best price first, then time; trades at the resting price. */
    static void match(Order o) {
        boolean traded = false;
        while (o.open()) {
            Order best = null;
            for (Order x : BOOK) {
                if (x.unit == o.unit && x.buy != o.buy && x.open()
                        && (best == null || (o.buy ? x.price < best.price : x.price > best.price))) {
                    best = x;
                }
            }
            if (best == null || (o.buy ? best.price > o.price : best.price < o.price)) {
                break;
            }
            int q = Math.min(o.amount - o.filled, best.amount - best.filled);
            fill(o, q, best.price);
            fill(best, q, best.price);
            trade(o.unit, best.price, q, System.currentTimeMillis());
            traded = true;
        }
        if (traded) {
            requote(o.unit);
        }
    }

    static void fill(Order o, int q, long price) {
        o.filled += q;
        o.filledMoney += q * price;
        o.state = o.filled == o.amount ? 3 : 2;
        o.lastFill = System.currentTimeMillis();
        if (o.state == 3) {
            BOOK.remove(o);
        }
        User u = o.user;
        if (u == null) {
            return;
        }
        Hold h = hold(u, o.unit);
        long before = u.money;
        if (o.buy) {
            u.lockMoney -= q * o.price;
            h.amount += q;
            h.cost += q * price;
            if (o.price > price) {
                fund(u, 4, q * (o.price - price), "委托 " + o.id + " 成交差价");
            }
        } else {
            h.cost -= h.cost * q / h.amount;
            h.amount -= q;
            h.delegate -= q;
            fund(u, 2, q * price, "委托 " + o.id + " 成交");
        }
        u.fills.add(new Fill("T" + (++seq), o, price, q, before, u.money));
    }

    // ---------------------------------------------------------------- rows the app parses

    static Map<String, Object> holdRow(Hold h) {
        long mv = h.amount * h.unit.last, pl = mv - h.cost;
        return m("id", String.valueOf(h.unit.id), "code", h.unit.code, "name", h.unit.name, "amount", h.amount,
                "available_amount", Math.max(0, h.available()), "delegate_amount", h.delegate, "lock_stock", h.locked(),
                "cost", yuan(h.avgCost()), "price", yuan(h.unit.last), "market_value", fmt(mv), "profit_and_loss", fmt(pl),
                "profit_and_loss_ratio", h.cost == 0 ? 0 : round2(pl * 100.0 / h.cost), "stock_avg_bonus", h.unit.bonus,
                "color", pl >= 0 ? "red" : "green", "zombie", h.unit.zombie, "first_tradingday", h.unit.firstDay,
                "nature", h.unit.nature);
    }

    static Map<String, Object> delegateRow(Order o) {
        return m("delegate_id", o.id, "delegate_type", o.buy ? "BUY" : "SELL", "delegate_type_name", o.buy ? "买入" : "卖出",
                "delegate_state", o.state, "delegate_state_name", ORDER_STATES[o.state], "delegate_price", fmt(o.price),
                "delegate_amount", o.amount, "trade_price", fmt(o.filled == 0 ? 0 : o.filledMoney / o.filled),
                "trade_amount", o.filled, "delegate_time", time(o.time), "delegate_ticks", o.time,
                "unit_id", String.valueOf(o.unit.id), "unit_name", o.unit.name, "stock_code", o.unit.code);
    }

    static Map<String, Object> recordRow(Order o, Fill f) {
        long price = f != null ? f.price : o.filled == 0 ? 0 : o.filledMoney / o.filled;
        int amount = f != null ? f.amount : o.filled;
        long last = f != null ? f.time : o.lastFill;
        return m("id", f != null ? f.id : o.id, "user_id", String.valueOf(o.user.id), "unit_id", String.valueOf(o.unit.id),
                "unit_code", o.unit.code, "unit_name", o.unit.name, "trade_type", o.buy ? "0" : "1",
                "trade_name", o.buy ? "买入" : "卖出", "trade_color", o.buy ? "red" : "green",
                "state", String.valueOf(o.state), "state_name", ORDER_STATES[o.state],
                "delegate_price", fmt(o.price), "delegate_amount", o.amount, "delegate_date", time(o.time),
                "delegate_before_available", fmt(o.before), "delegate_after_available", fmt(o.after),
                "total_delegate_money", fmt(o.price * o.amount), "trade_price", fmt(price), "trade_amount", String.valueOf(amount),
                "trade_date", last == 0 ? "" : time(last), "trade_before_available", f != null ? fmt(f.before) : "",
                "trade_after_available", f != null ? fmt(f.after) : "", "total_trade_money", fmt(price * amount),
                "trade_difference", fmt(o.buy ? (o.price - price) * amount : 0), "trade_tax", "0.00", "stamp_tax", "0.00");
    }

    /** The state a big-trade row shows its viewer: 1 done, 2 waiting for the other side, 3 / 4 for the buyer / seller to answer, 5 cancelled. */
    static int dealState(Deal d, User viewer) {
        if (d.stage == 3 || d.stage == 4) {
            return d.stage == 3 ? 1 : 5;
        } else if (!d.sale) {
            return 4;
        }
        return d.stage == 1 ? (d.other == viewer ? 3 : 2) : (d.owner == viewer ? 4 : 2);
    }

    static final String[] DEAL_STATE_NAMES = {"", "已完成", "等待对方确认", "待您确认", "待您确认", "已取消"};

    /** tradeState filter: 0 all, 2 in progress, 1 done, 3 cancelled. */
    static boolean stateFilter(String f, Deal d) {
        return f.isEmpty() || "0".equals(f) || ("2".equals(f) ? d.stage <= 2 : "1".equals(f) ? d.stage == 3 : "3".equals(f) && d.stage == 4);
    }

    static Map<String, Object> dealRow(Deal d, User me, Hold h, String sellFlag) {
        boolean buyerView = d.sale ? d.other == me : d.owner == me;
        int state = dealState(d, me);
        long cost = d.sale ? d.cost : h == null ? 0 : h.avgCost();
        String lockId = d.stage == 3 && d.months > 0 ? "L" + d.id : "";
        return m("id", d.id, "direction", buyerView ? 0 : 1,
                "direction_str", d.sale ? (buyerView ? "买入" : "卖出") : (buyerView ? "求购" : "出售"),
                "state", state, "state_name", DEAL_STATE_NAMES[state], "code", d.unit.code, "name", d.unit.name,
                "amount", d.num, "trade_price", yuan(d.price), "total", fmt(d.total()), "cost_price", yuan(cost),
                "profit_and_loss", yuan((d.price - cost) * d.num),
                "buyer", d.sale ? (Object) d.other.id : String.valueOf(d.owner.id), "buyer_name", (d.sale ? d.other : d.owner).nick,
                "seller", d.sale ? (Object) d.owner.id : d.other == null ? "" : String.valueOf(d.other.id),
                "seller_name", d.sale ? d.owner.nick : d.other == null ? "" : d.other.nick,
                "create_time", d.create, "create_time_str", time(d.create),
                "trade_end_time_str", d.stage == 3 ? time(d.end) : "", "lock_stock_id", lockId, "lock_account_id", lockId,
                "sell_flag", sellFlag, "stock_lock_time", d.months, "unit_id", d.unit.id, "update_time", d.update);
    }

    // ---------------------------------------------------------------- actions

    static boolean isOpen(User u) {
        return "1".equals(u.status);
    }

    static String checkPrice(Unit u, long price) {
        return price >= u.lowPrice() && price <= u.highPrice() ? null
                : "价格须在 " + fmt(u.lowPrice()) + " 至 " + fmt(u.highPrice()) + " 之间";
    }

    static Object order(StubServer.Req r, boolean buy) {
        User me = r.user;
        String side = buy ? "buy" : "sell", rid = r.s("requestId");
        Unit u = byCode(r.s(side + "StockCode"));
        long price = r.cents(side + "Price");
        int amount = r.i(side + "Amount", 0);
        Hold h = u == null ? null : me.holds.get(u.id);
        if (!isOpen(me)) {
            return fail("您还未开通糖卡账户");
        } else if (!StubServer.trading()) {
            return fail("当前不是交易时间");
        } else if (u == null) {
            return fail("糖卡代码不存在");
        } else if (BOOKED.containsKey(rid) && BOOKED.get(rid).user == me) {
            return ok("委托已提交", null);
        } else if (!Integer.valueOf(u.id).equals(REQUEST_IDS.get(rid)) || BOOKED.containsKey(rid)) {
            return fail("请求编号无效, 请重新提交");
        } else if (checkPrice(u, price) != null) {
            return fail(checkPrice(u, price));
        } else if (amount <= 0) {
            return fail("委托数量须大于0");
        } else if (buy && me.money < price * amount) {
            return fail("可用资金不足");
        } else if (!buy && me.tradeLock) {
            return fail("糖卡已锁定, 请先解锁");
        } else if (!buy && (h == null || h.available() < amount)) {
            return fail("可卖数量不足");
        }
        Order o = new Order("D" + (++seq), me, u, buy, price, amount);
        o.before = me.money;
        if (buy) {
            fund(me, 3, -price * amount, "委托 " + o.id);
            me.lockMoney += price * amount;
        } else {
            h.delegate += amount;
        }
        o.after = me.money;
        me.orders.add(0, o);
        BOOK.add(o);
        BOOKED.put(rid, o);
        match(o);
        return ok(buy ? "买入委托已提交" : "卖出委托已提交", null);
    }

    static void cancelDeal(Deal d) {
        if (d.sale) {
            hold(d.owner, d.unit).delegate -= d.num;
        }
        User payer = d.sale ? d.other : d.owner;
        if (!d.sale || d.stage == 2) {
            payer.lockMoney -= d.total();
            fund(payer, 12, d.total(), "大宗交易 " + d.id + " 取消");
        }
        d.stage = 4;
        d.update = System.currentTimeMillis();
    }

    /** Moves the cards from the seller to the buyer (under the lock term) and the frozen money to the seller. */
    static void settle(Deal d, User seller, User buyer) {
        Hold from = hold(seller, d.unit), to = hold(buyer, d.unit);
        if (d.sale) {
            from.delegate -= d.num;
        }
        from.cost -= from.cost * d.num / from.amount;
        from.amount -= d.num;
        fund(seller, 2, d.total(), "大宗交易 " + d.id);
        buyer.lockMoney -= d.total();
        to.amount += d.num;
        to.cost += d.total();
        if (d.months > 0) {
            to.locks.add(new long[]{d.num, System.currentTimeMillis() + d.months * 30L * 86_400_000L});
        }
        d.stage = 3;
        d.end = d.update = System.currentTimeMillis();
    }

    static Deal deal(StubServer.Req r, boolean sale) {
        for (Deal d : DEALS) {
            if (d.id.equals(r.s("id")) && d.sale == sale) {
                return d;
            }
        }
        return null;
    }

    static Object sellToIntention(StubServer.Req r) {
        User me = r.user;
        Deal d = deal(r, false);
        Hold h = d == null ? null : me.holds.get(d.unit.id);
        if (d == null || d.stage != 1) {
            return fail("该求购已结束");
        } else if (d.owner == me) {
            return fail("不能出售给自己");
        } else if (!isOpen(me)) {
            return fail("您还未开通糖卡账户");
        } else if (me.tradeLock) {
            return fail("糖卡已锁定, 请先解锁");
        } else if (h == null || h.available() < d.num) {
            return fail("可卖数量不足");
        }
        d.other = me;
        settle(d, me, d.owner);
        return ok("出售成功", null);
    }

    static Object lock(StubServer.Req r, boolean trade) {
        User me = r.user;
        String sms = r.s("sms"), key = r.s("img-key"), what = trade ? "糖卡" : "提现";
        if (!sms.isEmpty()) {
            if (!StubServer.captchaOk(key, r.s("img-code"))) {
                return lockReply(false, "图形验证码错误");
            } else if (!StubServer.smsOk(me.mobile, sms)) {
                return lockReply(false, "短信验证码错误");
            }
            StubServer.captchaUsed(key);
            StubServer.smsUsed(me.mobile);
        }
        if (trade) {
            me.tradeLock = sms.isEmpty();
        } else {
            me.cacLock = sms.isEmpty();
        }
        return lockReply(true, what + (sms.isEmpty() ? "已锁定" : "已解锁"));
    }

    static Map<String, Object> lockReply(boolean success, String msg) {
        return m("success", success, "msg", msg, "errorMsg", success ? "" : msg, "errorCode", success ? "" : "-1");
    }

    static long[] dates(StubServer.Req r, boolean today) throws ParseException {
        long now = System.currentTimeMillis();
        if (today) {
            return new long[]{dayStart(now), dayStart(now) + 86_400_000L};
        } else if (r.s("startDate").isEmpty() || r.s("endDate").isEmpty()) {
            return new long[]{0, Long.MAX_VALUE};
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return new long[]{f.parse(r.s("startDate")).getTime(), f.parse(r.s("endDate")).getTime() + 86_400_000L};
    }

    static Object records(StubServer.Req r, boolean fills, boolean today) throws ParseException {
        long[] range = dates(r, today);
        String type = r.s("tradeType");
        List<Map<String, Object>> all = new ArrayList<>();
        if (fills) {
            for (int i = r.user.fills.size() - 1; i >= 0; i--) {
                Fill f = r.user.fills.get(i);
                if (f.time >= range[0] && f.time < range[1] && (type.isEmpty() || type.equals(f.order.buy ? "0" : "1"))) {
                    all.add(recordRow(f.order, f));
                }
            }
        } else {
            for (Order o : r.user.orders) {
                if (o.time >= range[0] && o.time < range[1] && (type.isEmpty() || type.equals(o.buy ? "0" : "1"))) {
                    all.add(recordRow(o, null));
                }
            }
        }
        return ok("", rows(all, r));
    }

    /** Role in a unit: 0 the largest holder (知府), 1 a big holder of 1000 or more (大糖块), 2 others. */
    static int role(User me, Hold h) {
        for (User o : USERS) {
            Hold x = o.holds.get(h.unit.id);
            if (o != me && x != null && (x.amount > h.amount || x.amount == h.amount && o.id < me.id)) {
                return h.amount >= 1000 ? 1 : 2;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- paths

    static void routes() {
        on("/getStsConfig", r -> m("is_trading", StubServer.trading(), "sts_state", StubServer.trading() ? 1 : 0,
                "sts_state_name", StubServer.trading() ? "交易中" : "休市", "sts_allow_transfer_in", true,
                "sts_allow_transfer_out", true));
        on("/getConfigDate", r -> ok("", m("sts_state_name", StubServer.trading() ? "交易中" : "休市",
                "is_trading", StubServer.trading(), "nextTradingDay", dayStart(System.currentTimeMillis()) + 86_400_000L + 9 * 3_600_000L)));
        on("/m/rank/top", r -> {
            List<Unit> units = new ArrayList<>(UNITS.values());
            final Map<Integer, Integer> fans = new HashMap<>();
            for (User u : USERS) {
                for (Integer id : u.watch) {
                    fans.merge(id, 1, Integer::sum);
                }
            }
            List<Object> top = new ArrayList<>();
            String[] tags = {"trade_price_max", "trade_amount_max", "trade_pop_max", "trade_gain_max"};
            List<Comparator<Unit>> by = new ArrayList<>();
            by.add(Comparator.comparingLong(u -> u.last));
            by.add(Comparator.comparingInt(u -> u.volume));
            by.add(Comparator.comparingInt(u -> fans.getOrDefault(u.id, 0)));
            by.add(Comparator.comparingDouble(Unit::ratio));
            for (int i = 0; i < tags.length; i++) {
                Unit u = Collections.max(units, by.get(i));
                top.add(m("bonus_day", time(dayStart(System.currentTimeMillis())).substring(0, 10),
                        "isTrading", StubServer.trading(), "tag", tags[i], "unit", quote(u), "info", quote(u)));
            }
            return ok("", top);
        });
        on("/m/rank/listpage", r -> {
            List<Unit> l = search(UNITS.values(), r.s("stock"));
            Comparator<Unit> c = null;
            switch (r.s("sort")) {
                case "price":
                    c = Comparator.comparingLong((Unit u) -> u.last).reversed();
                    break;
                case "rise":
                    c = Comparator.comparingDouble(Unit::ratio).reversed();
                    break;
                case "amount":
                    c = Comparator.comparingInt((Unit u) -> u.volume).reversed();
                    break;
                case "fall":
                    c = Comparator.comparingDouble(Unit::ratio);
                    break;
                default:
            }
            if (c != null) {
                l.sort(c.thenComparingInt(u -> u.id));
                if ("asc".equalsIgnoreCase(r.s("order"))) {
                    Collections.reverse(l);
                }
            }
            return collection(l, Math.max(1, r.i("pageno", 1)), Math.max(1, r.i("pagesize", 20)));
        });
        on("/m/unit/split-list", r -> collection(byIds(r.s("ids")), 1, Integer.MAX_VALUE));
        on("/m/unit/detail-info", r -> {
            Unit u = unit(r.s("unitId"));
            if (u == null) {
                return m("success", false, "msg", "糖卡不存在");
            }
            Map<String, Object> td = quote(u);
            td.put("price", fmt(u.last));
            List<Object> tape = new ArrayList<>();
            for (long[] t : u.trades.subList(0, Math.min(20, u.trades.size()))) {
                tape.add(m("time", time(t[0]).substring(11), "amount", String.valueOf(t[2]), "price", yuan(t[1])));
            }
            td.put("trades", tape);
            return m("success", true, "msg", "", "trade_date", td,
                    "ten_range_data", m("ten_sell", levels(u, false), "ten_buy", levels(u, true)));
        });
        on("/m/rank/stronger-rank", r -> {
            Unit u = unit(r.s("unitId"));
            List<User> holders = new ArrayList<>();
            for (User x : USERS) {
                if (u != null && x.holds.containsKey(u.id) && x.holds.get(u.id).amount > 0) {
                    holders.add(x);
                }
            }
            holders.sort(Comparator.comparingInt((User x) -> -x.holds.get(u.id).amount));
            List<Object> l = new ArrayList<>();
            for (User x : holders.subList(0, Math.min(10, holders.size()))) {
                l.add(m("name", x.nick, "ratio", String.format(Locale.US, "%.2f",
                        x.holds.get(u.id).amount / (double) holders.get(0).holds.get(u.id).amount)));
            }
            return m("holds", l, "latestUpdate", time(System.currentTimeMillis()));
        });
        on("/m/request/id", r -> {
            Unit u = unit(r.s("unitId"));
            if (u == null) {
                return fail("糖卡不存在");
            }
            String id = "R" + (++seq) + StubServer.hex(4);
            REQUEST_IDS.put(id, u.id);
            return ok("", m("request_id", id));
        });

        auth("/m/attention/validate", r -> {
            Unit u = unit(r.s("unitId"));
            Hold h = u == null ? null : r.user.holds.get(u.id);
            return u == null ? fail("糖卡不存在") : ok("", m("is_attention", r.user.watch.contains(u.id),
                    "is_hold", h != null && h.amount > 0));
        });
        auth("/m/attention/add", r -> {
            Unit u = unit(r.s("unitId"));
            return u == null ? fail("糖卡不存在") : r.user.watch.add(u.id) ? ok("已加入自选", null) : fail("已在自选中");
        });
        auth("/m/attention/del", r -> {
            Unit u = unit(r.s("unitId"));
            return u == null ? fail("糖卡不存在") : r.user.watch.remove(u.id) ? ok("已移出自选", null) : fail("不在自选中");
        });
        auth("/m/attention/listpage", r -> {
            List<Unit> mine = new ArrayList<>();
            for (Integer id : r.user.watch) {
                mine.add(UNITS.get(id));
            }
            return collection(search(mine, r.s("stock")), Math.max(1, r.i("pageno", 1)), Math.max(1, r.i("pagesize", 20)));
        });
        auth("/m/attention/split-list", r -> collection(byIds(r.s("ids")), 1, Integer.MAX_VALUE));
        auth("/m/attention/batch-del", r -> {
            int n = 0;
            for (Unit u : byIds(r.s("unitIds"))) {
                n += r.user.watch.remove(u.id) ? 1 : 0;
            }
            return n > 0 ? ok("已删除 " + n + " 个自选", null) : fail("没有可删除的自选");
        });

        auth("/m/trade/calcAvailableBuyAmount", r -> {
            Unit u = unit(r.s("unitId"));
            if (u == null) {
                return fail("糖卡不存在");
            }
            long price = r.cents("price") > 0 ? r.cents("price") : u.last;
            int n = isOpen(r.user) ? (int) Math.min(Integer.MAX_VALUE, r.user.money / price) : 0;
            return ok("", m("available_buy_amount", n, "default_buy_amount", Math.min(100, n)));
        });
        auth("/m/trade/calcAvailableSellAmount", r -> {
            Unit u = unit(r.s("unitId"));
            Hold h = u == null ? null : r.user.holds.get(u.id);
            int n = h == null ? 0 : Math.max(0, h.available());
            return u == null ? fail("糖卡不存在") : ok("", m("available_sell_amount", n, "default_sell_amount", Math.min(100, n)));
        });
        auth("/m/trade/buy", r -> order(r, true));
        auth("/m/trade/sell", r -> order(r, false));
        auth("/m/trade/cancel", r -> {
            for (Order o : r.user.orders) {
                if (o.id.equals(r.s("id")) && o.open() && (r.s("type").isEmpty() || r.s("type").equalsIgnoreCase(o.buy ? "BUY" : "SELL"))) {
                    o.state = 4;
                    BOOK.remove(o);
                    int rest = o.amount - o.filled;
                    if (o.buy) {
                        r.user.lockMoney -= rest * o.price;
                        fund(r.user, 5, rest * o.price, "撤单 " + o.id);
                    } else {
                        hold(r.user, o.unit).delegate -= rest;
                    }
                    return ok("撤单成功", null);
                }
            }
            return fail("委托不存在或已结束");
        });

        auth("/m/myAccount/status", r -> m("success", true, "status", r.user.status));
        auth("/m/myAccount/info", r -> {
            User me = r.user;
            long mv = 0, cost = 0;
            List<Object> holds = new ArrayList<>(), delegates = new ArrayList<>();
            for (Hold h : me.holds.values()) {
                if (h.amount > 0) {
                    mv += h.amount * h.unit.last;
                    cost += h.cost;
                    holds.add(holdRow(h));
                }
            }
            for (Order o : me.orders) {
                if (o.open()) {
                    delegates.add(delegateRow(o));
                }
            }
            int state = isOpen(me) ? 0 : "2".equals(me.status) ? 1 : 2;
            return m("success", true, "available", yuan(me.money), "lock_money", yuan(me.lockMoney),
                    "balances", yuan(me.money + me.lockMoney), "total_money", yuan(me.money + me.lockMoney + mv),
                    "profit_and_loss", yuan(mv - cost), "profit_and_loss_ratio", cost == 0 ? 0 : round2((mv - cost) * 100.0 / cost),
                    "total_market_value", yuan(mv), "account", me.mobile, "id", me.id, "name", me.nick,
                    "photo", String.valueOf(me.id), "state", state, "stateName", new String[]{"正常", "未开户", "已销户"}[state],
                    "holds", holds, "delegates", delegates);
        });
        auth("/m/myAccount/list-page", r -> {
            List<Object> all = new ArrayList<>();
            String role = r.s("role"), name = r.s("name");
            for (Hold h : r.user.holds.values()) {
                if (h.amount > 0 && (role.isEmpty() || "3".equals(role) || role.equals(String.valueOf(role(r.user, h))))
                        && (h.unit.name.contains(name) || h.unit.code.contains(name))) {
                    all.add(holdRow(h));
                }
            }
            return ok("", rows(all, r));
        });

        auth("/m/record/list-page-today-trade", r -> records(r, true, true));
        auth("/m/record/list-page-today-delegation", r -> records(r, false, true));
        auth("/m/record/list-page-history-trade", r -> records(r, true, false));
        auth("/m/record/list-page-history-delegation", r -> records(r, false, false));
        auth("/m/record/list-page-fund-detail", r -> {
            long[] range = dates(r, false);
            String type = r.s("changeType");
            List<Object> all = new ArrayList<>();
            for (int i = r.user.funds.size() - 1; i >= 0; i--) {
                long[] f = r.user.funds.get(i);
                if (f[5] >= range[0] && f[5] < range[1] && (type.isEmpty() || type.equals(String.valueOf(f[1])))) {
                    all.add(m("code", String.format("F%08d", f[0]), "change_type", String.valueOf(f[1]),
                            "change_name", FUND_NAMES[(int) f[1]], "change_money", (f[2] >= 0 ? "+" : "") + fmt(f[2]),
                            "before_available", fmt(f[3]), "after_available", fmt(f[4]), "color", f[2] >= 0 ? "red" : "green",
                            "create_date", time(f[5]), "complete_date", time(f[5]), "trade_date", time(f[5]).substring(0, 10),
                            "remark", REMARKS.get((int) f[0]), "state", "1", "state_name", "已完成", "state_color", "green"));
                }
            }
            return ok("", rows(all, r));
        });

        auth("/m/big-trade/hold-stock-info", r -> {
            Unit u = byCode(r.s("code"));
            if (u == null) {
                return fail("糖卡代码不存在");
            }
            Hold h = r.user.holds.get(u.id);
            return ok("", m("name", u.name, "highPrice", yuan(u.highPrice()), "lowPrice", yuan(u.lowPrice()),
                    "avilableSaleAmount", h == null ? 0 : Math.max(0, h.available()), "unitId", String.valueOf(u.id)));
        });
        auth("/m/big-trade/get-user", r -> {
            for (User u : USERS) {
                if (u.nick.equals(r.s("name"))) {
                    return ok("", m("account", u.nick, "user_id", String.valueOf(u.id)));
                }
            }
            return fail("用户不存在");
        });
        auth("/m/big-trade/sale", r -> {
            User me = r.user, buyer = byId(r.s("buyer"));
            Unit u = unit(r.s("unitId"));
            long price = r.cents("price");
            int num = r.i("num", 0), months = r.i("stockLockDate", -1);
            Hold h = u == null ? null : me.holds.get(u.id);
            if (!isOpen(me)) {
                return fail("您还未开通糖卡账户");
            } else if (me.tradeLock) {
                return fail("糖卡已锁定, 请先解锁");
            } else if (u == null) {
                return fail("糖卡不存在");
            } else if (checkPrice(u, price) != null) {
                return fail(checkPrice(u, price));
            } else if (num < 50 || num % 50 != 0) {
                return fail("数量须为50的整数倍");
            } else if (months < 0 || months > 6) {
                return fail("锁定期须为0至6个月");
            } else if (buyer == null || buyer == me || !isOpen(buyer)) {
                return fail("买方不存在或不能交易");
            } else if (h == null || h.available() < num) {
                return fail("可卖数量不足");
            }
            h.delegate += num;
            DEALS.add(0, new Deal(true, me, buyer, u, price, num, months, h.avgCost()));
            return ok("已提交, 等待 " + buyer.nick + " 确认", null);
        });
        auth("/m/big-trade/intention", r -> {
            User me = r.user;
            Unit u = unit(r.s("unitId_buy"));
            long price = r.cents("price_buy");
            int num = r.i("num_buy", 0), months = r.i("lock_date", -1);
            if (!isOpen(me)) {
                return fail("您还未开通糖卡账户");
            } else if (u == null) {
                return fail("糖卡不存在");
            } else if (checkPrice(u, price) != null) {
                return fail(checkPrice(u, price));
            } else if (num < 100 || num % 100 != 0) {
                return fail("数量须为100的整数倍");
            } else if (months < 0 || months > 6) {
                return fail("锁定期须为0至6个月");
            } else if (me.money < price * num) {
                return fail("可用资金不足");
            }
            Deal d = new Deal(false, me, null, u, price, num, months, 0);
            fund(me, 11, -d.total(), "求购 " + d.id);
            me.lockMoney += d.total();
            DEALS.add(0, d);
            return ok("求购意向已发布", null);
        });
        auth("/m/big-trade/list-page-sale", r -> {
            String dir = r.s("direction");
            List<Object> all = new ArrayList<>();
            for (Deal d : DEALS) {
                if (d.sale && (d.owner == r.user || d.other == r.user) && stateFilter(r.s("tradeState"), d)
                        && (dir.isEmpty() || "-1".equals(dir) || dir.equals(d.other == r.user ? "0" : "1"))) {
                    all.add(dealRow(d, r.user, null, "0"));
                }
            }
            return ok("", rows(all, r));
        });
        auth("/m/big-trade/list-page-buy", r -> {
            User me = r.user;
            String role = r.s("roleType"), unitType = r.s("unitType");
            List<Object> all = new ArrayList<>();
            for (Deal d : DEALS) {
                Hold h = me.holds.get(d.unit.id);
                boolean mine = d.owner == me, held = h != null && h.amount > 0;
                boolean sellable = !mine && d.stage == 1 && isOpen(me) && !me.tradeLock && h != null && h.available() >= d.num;
                boolean seller = sellable || d.other == me;
                if (d.sale || !mine && d.stage != 1 && d.other != me || !stateFilter(r.s("tradeState"), d)
                        || "1".equals(role) && !mine || "2".equals(role) && (mine || !seller) || "3".equals(role) && (mine || seller)
                        || "1".equals(unitType) && !held || "2".equals(unitType) && held) {
                    continue;
                }
                all.add(dealRow(d, me, h, sellable ? "1" : "0"));
            }
            return ok("", rows(all, r));
        });
        auth("/m/big-trade/buy-agree", r -> {
            Deal d = deal(r, true);
            if (d == null || d.other != r.user || d.stage != 1) {
                return fail("该交易无需您确认");
            } else if (r.user.money < d.total()) {
                return fail("可用资金不足");
            }
            fund(r.user, 11, -d.total(), "大宗交易 " + d.id);
            r.user.lockMoney += d.total();
            d.stage = 2;
            d.update = System.currentTimeMillis();
            return ok("已同意, 等待卖方确认", null);
        });
        // The buyer chosen rejects a sale offered to them.
        auth("/m/big-trade/buy-cancel", r -> {
            Deal d = deal(r, true);
            if (d == null || d.other != r.user || d.stage > 2) {
                return fail("该交易已结束");
            }
            cancelDeal(d);
            return ok("已拒绝该交易", null);
        });
        auth("/m/big-trade/intention-sell", Market::sellToIntention);
        auth("/m/big-trade/sell-agree", r -> {
            Deal d = deal(r, true);
            if (d == null || d.owner != r.user || d.stage != 2) {
                return fail("该交易无需您确认");
            }
            settle(d, r.user, d.other);
            return ok("交易完成", null);
        });
        auth("/m/big-trade/sell-cancel", r -> {
            Deal d = deal(r, true);
            if (d == null || d.owner != r.user || d.stage > 2) {
                return fail("该交易已结束");
            }
            cancelDeal(d);
            return ok("已取消该交易", null);
        });
        auth("/m/big-trade/intention-cancel", r -> {
            Deal d = deal(r, false);
            if (d == null || d.owner != r.user || d.stage != 1) {
                return fail("该求购已结束");
            }
            cancelDeal(d);
            return ok("求购已取消", null);
        });

        auth("/m/safe/state", r -> m("success", true, "errorMsg", "", "errorCode", "",
                "data", m("cac_lock", r.user.cacLock, "trade_lock", r.user.tradeLock)));
        auth("/m/safe/send-sms", r -> {
            if (!StubServer.captchaOk(r.s("img-key"), r.s("img-code"))) {
                return lockReply(false, "图形验证码错误");
            }
            StubServer.sendSms(r.user.mobile);
            return lockReply(true, "验证码已发送至 " + r.user.mobile.substring(0, 3) + "****" + r.user.mobile.substring(7));
        });
        auth("/m/safe/stock-lock", r -> lock(r, true));
        auth("/m/safe/cac-lock", r -> lock(r, false));
    }
}
