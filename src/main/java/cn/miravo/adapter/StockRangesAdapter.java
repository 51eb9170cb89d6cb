/*
 * Shows a twenty-row order book: rows 0 to 9 are the ten sell levels from the tenth down to the
 * first, and rows 10 to 19 are the ten buy levels from the first to the tenth. The row count is
 * fixed, and the data list is read at the same position as the row. A missing entry or a negative
 * price or amount shows the default placeholder. Prices are colored against the open price given
 * through setOpenPrice.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.StockRangeItemProtocol;
import cn.miravo.utils.NumberUtils;

import java.util.ArrayList;

public class StockRangesAdapter extends BaseAdapter {

    private Context context;
    /**
     * One label per row, indexed by row position; because getCount is fixed at 20, names[position]
     * always stays in range.
     */
    private static String[] names = {"卖十", "卖九", "卖八", "卖七", "卖六", "卖五", "卖四", "卖三", "卖二", "卖一", "买一", "买二", "买三", "买四", "买五", "买六", "买七", "买八", "买九", "买十"};
    private int normalColor;
    private int upColor;
    private int downColor;
    private ArrayList<StockRangeItemProtocol> stockRangeItemProtocols;
    /**
     * Stays 0 until setOpenPrice is called; any value of 0 or less turns off the rise and fall
     * coloring of prices.
     */
    private double openPrice;

    public StockRangesAdapter(Context context, ArrayList<StockRangeItemProtocol> rangeItemProtocols) {
        this.context = context;
        this.stockRangeItemProtocols = rangeItemProtocols;

        normalColor = context.getResources().getColor(R.color.textColor1);
        upColor = context.getResources().getColor(R.color.textColor4);
        downColor = context.getResources().getColor(R.color.textColor5);
    }

    @Override
    public int getCount() {
        // The count does not depend on the data, so all twenty levels always appear, with
        // placeholders where the list is short or null.
        return 20;
    }

    @Override
    public StockRangeItemProtocol getItem(int position) {
        // With a list of 12 entries, for example, positions 12 to 19 get null and show
        // placeholders.
        return this.stockRangeItemProtocols != null && this.stockRangeItemProtocols.size() > position ? this.stockRangeItemProtocols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder itemViewHolder;

        // A recycled view is reused only if it carries this adapter's ViewHolder; otherwise a new
        // row is inflated.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
            itemViewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_ranges, null);

            itemViewHolder = new ViewHolder();
            itemViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.textView1);
            itemViewHolder.priceTextView = (TextView) convertView.findViewById(R.id.textView2);
            itemViewHolder.amountTextView = (TextView) convertView.findViewById(R.id.textView3);

            convertView.setTag(itemViewHolder);
        }

        itemViewHolder.nameTextView.setText(names[position]);
        // Sell labels (positions 0 to 9) get downColor and buy labels (10 to 19) get upColor,
        // whatever the data.
        itemViewHolder.nameTextView.setTextColor(position < 10 ? downColor : upColor);

        StockRangeItemProtocol itemProtocol = getItem(position);

        if (itemProtocol != null) {
            // A negative price or amount marks the level as having no quote, so both texts show
            // the default value in the neutral color.
            if (itemProtocol.getAmount() < 0 || itemProtocol.getPrice() < 0) {
                itemViewHolder.priceTextView.setTextColor(normalColor);
                itemViewHolder.priceTextView.setText(context.getString(R.string.default_value));
                itemViewHolder.amountTextView.setText(context.getString(R.string.default_value));
            } else {
                if (this.openPrice > 0) {
                    // A price equal to or above the open price is a rise: with openPrice 10.00, a
                    // level at 10.00 gets upColor and one at 9.98 gets downColor.
                    int textColor = (itemProtocol.getPrice() >= this.openPrice) ? upColor : downColor;
                    itemViewHolder.priceTextView.setTextColor(textColor);
                } else {
                    itemViewHolder.priceTextView.setTextColor(normalColor);
                }

                // The price is formatted with 2 as the digit argument and then passed into the
                // stock_price string resource.
                itemViewHolder.priceTextView.setText(context.getString(R.string.stock_price, NumberUtils.formatPrice(itemProtocol.getPrice(), 2)));
                itemViewHolder.amountTextView.setText(String.valueOf(itemProtocol.getAmount()));
            }
        } else {
            // Every branch sets the price color and both texts, so a recycled row never keeps the
            // previous level's values.
            itemViewHolder.priceTextView.setTextColor(normalColor);
            itemViewHolder.priceTextView.setText(context.getString(R.string.default_value));
            itemViewHolder.amountTextView.setText(context.getString(R.string.default_value));
        }

        return convertView;
    }

    /**
     * 股票开盘价格
     *
     * @param openPrice
     */
    public void setOpenPrice(double openPrice) {
        // Only stores the price; colors change when rows are next bound.
        this.openPrice = openPrice;
    }

    /* BEGIN_INCLUDE(viewholder) */
    private static class ViewHolder {
        public TextView nameTextView;
        public TextView priceTextView;
        public TextView amountTextView;
    }
    /* END_INCLUDE(viewholder) */
}
