/*
 * Backs an AdapterView list of entrust records, one row per StockRecordItemProtocol. getView
 * inflates a row only when no convertView is offered. It caches that row's text views in a
 * ViewHolder stored as the row's tag, then passes the item and holder to initializeViews.
 * initializeViews writes each field through its format string and colours the trade name by the
 * item's trade colour string. The three colours are resolved once in the constructor.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.StockRecordItemProtocol;

import com.zalnolix.common.utils.StringUtils;

import java.util.ArrayList;

/**
 * 股票委托记录适配器
 * <p/>
 */
public class StockRecordAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to fill the format strings in initializeViews.
     */
    private Context context;
    /**
     * Up, down and neutral text colours, zero until the constructor resolves them from resources;
     * one is picked per row from the trade colour string.
     */
    private int upColor = 0;
    private int downColor = 0;
    private int normalColor = 0;
    /**
     * Backing records held by reference; null gives an empty list.
     */
    private ArrayList<StockRecordItemProtocol> recordItemProtocols;

    public StockRecordAdapter(Context context, ArrayList<StockRecordItemProtocol> itemProtocols) {
        this.context = context;
        this.recordItemProtocols = itemProtocols;
        this.upColor = context.getResources().getColor(R.color.textColor4);
        this.downColor = context.getResources().getColor(R.color.textColor5);
        this.normalColor = context.getResources().getColor(R.color.textColor1);
    }

    /**
     * A null list yields zero rows instead of throwing.
     */
    @Override
    public int getCount() {
        return null != recordItemProtocols ? recordItemProtocols.size() : 0;
    }

    /**
     * Positions past the end return null, and initializeViews then leaves the row's views
     * unchanged.
     */
    @Override
    public StockRecordItemProtocol getItem(int position) {
        return position < getCount() ? recordItemProtocols.get(position) : null;
    }

    /**
     * The position doubles as the id, so ids follow the list order rather than the records.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null convertView is the only case that inflates, so any recycled view handed back must
     * carry this adapter's ViewHolder as its tag for the cast below to succeed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflated without a parent, so the row's root layout attributes are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_stock_record, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.stockNameAndCodeTextView = (TextView) convertView.findViewById(R.id.stock_name_and_code_textView);
            viewHolder.typeNameTextView = (TextView) convertView.findViewById(R.id.type_name_textView);
            viewHolder.statusNameTextView = (TextView) convertView.findViewById(R.id.status_name_textView);
            viewHolder.delegatePriceTextView = (TextView) convertView.findViewById(R.id.delegate_price_textView);
            viewHolder.delegateAmountTextView = (TextView) convertView.findViewById(R.id.delegate_amount_textView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.price_textView);
            viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.amount_textView);
            viewHolder.entrustTimeTextView = (TextView) convertView.findViewById(R.id.entrust_time_textView);
            viewHolder.dealTimeTextView = (TextView) convertView.findViewById(R.id.deal_time_textView);

            // Storing the holder as the tag lets later calls skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        initializeViews(getItem(position), viewHolder);

        return convertView;
    }

    /**
     * Does nothing when the item or holder is null. Otherwise it overwrites every text view and
     * the trade name colour, so a recycled row shows no values from its previous item.
     */
    private void initializeViews(StockRecordItemProtocol itemProtocol, ViewHolder holder) {
        if (null != itemProtocol && null != holder) {
            holder.stockNameAndCodeTextView.setText(context.getString(R.string.stock_name_and_code, itemProtocol.getUnit_name(), itemProtocol.getUnit_code()));
            holder.typeNameTextView.setText(itemProtocol.getTrade_name());
            holder.statusNameTextView.setText(context.getString(R.string.deal_type_params, itemProtocol.getState_name()));
            holder.delegatePriceTextView.setText(context.getString(R.string.entrust_price_params, itemProtocol.getDelegate_price()));
            holder.delegateAmountTextView.setText(context.getString(R.string.entrust_amount_params, itemProtocol.getDelegate_amount()));
            holder.priceTextView.setText(context.getString(R.string.deal_price_params, itemProtocol.getTrade_price()));
            holder.amountTextView.setText(context.getString(R.string.deal_amount_params, itemProtocol.getTrade_amount()));
            holder.entrustTimeTextView.setText(context.getString(R.string.entrust_time_params, itemProtocol.getDelegate_date()));
            holder.dealTimeTextView.setText(context.getString(R.string.deal_time_params, itemProtocol.getTrade_date()));

            // Colour mapping by trade colour string: "red" uses the up colour, "green" the down
            // colour, and any other value the neutral colour.
            String color = itemProtocol.getTrade_color();
            if (StringUtils.equals(color, "red")) {
                holder.typeNameTextView.setTextColor(upColor);
            } else if (StringUtils.equals(color, "green")) {
                holder.typeNameTextView.setTextColor(downColor);
            } else {
                holder.typeNameTextView.setTextColor(normalColor);
            }
        }
    }

    /**
     * Caches one inflated row's text views; one instance per row, kept in that row's tag.
     */
    protected class ViewHolder {
        private TextView stockNameAndCodeTextView;
        private TextView typeNameTextView;
        private TextView statusNameTextView;
        private TextView delegatePriceTextView;
        public TextView delegateAmountTextView;
        private TextView priceTextView;
        private TextView amountTextView;
        private TextView entrustTimeTextView;
        private TextView dealTimeTextView;
    }
}
