/*
 * Lists individual trades with time, price and amount, one row per StockTradeItemProtocol. getView
 * binds the item at each position. The price is coloured by comparing it with an opening price
 * that callers supply through setOpenPrice; until that value is above zero, prices keep their
 * current text colour.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.StockTradeItemProtocol;
import cn.miravo.utils.NumberUtils;

import java.util.ArrayList;

public class StockTradesAdapter extends BaseAdapter {
    private Context context;
    private int upColor;
    private int downColor;

    private ArrayList<StockTradeItemProtocol> tradeItems;
    /**
     * Reference price for colouring; zero, the default, turns colouring off.
     */
    private double openPrice;

    public StockTradesAdapter(Context context,  ArrayList<StockTradeItemProtocol> tradeItems) {
        this.context = context;
        this.tradeItems = tradeItems;
        this.upColor = context.getResources().getColor(R.color.textColor4);
        this.downColor = context.getResources().getColor(R.color.textColor5);
    }

    @Override
    public int getCount() {
        return null != tradeItems ? tradeItems.size() : 0;
    }

    /**
     * Checks null and bounds itself, returning null outside the list, which getView then skips.
     */
    @Override
    public StockTradeItemProtocol getItem(int position) {
        return null != tradeItems && tradeItems.size() > position ? tradeItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemViewHolder;

        // Unless the convertView carries a ViewHolder tag, a new row is inflated.
        if(null == convertView || null == convertView.getTag() || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_trades, null);

            itemViewHolder = new ViewHolder();
            itemViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.textView1);
            itemViewHolder.priceTextView = (TextView) convertView.findViewById(R.id.textView2);
            itemViewHolder.amountTextView = (TextView) convertView.findViewById(R.id.textView3);
        } else {
            itemViewHolder = (ViewHolder) convertView.getTag();
        }

        StockTradeItemProtocol tradeItem = getItem(position);
        if(null != tradeItem) {
            // An equal price counts as up: with openPrice 10.00, trades at 10.00 or 10.50 get the
            // up colour and 9.99 the down colour.
            if(openPrice > 0) {
                int color = tradeItem.price >= openPrice ? upColor : downColor;
                itemViewHolder.priceTextView.setTextColor(color);
            }

            itemViewHolder.timeTextView.setText(tradeItem.time);
            // The price is formatted to two places through the stock_price format string; the
            // amount is set as given.
            itemViewHolder.priceTextView.setText(context.getString(R.string.stock_price, NumberUtils.formatPrice(tradeItem.price, 2)));
            itemViewHolder.amountTextView.setText(tradeItem.amount);
        }

        return convertView;
    }

    /**
     * Rows already bound keep their colour until they are bound again, so a refresh is needed for
     * the new value to show.
     */
    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    private static class ViewHolder {
        public TextView timeTextView;
        public TextView priceTextView;
        public TextView amountTextView;
    }
}
