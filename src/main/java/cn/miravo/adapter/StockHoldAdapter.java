/*
 * Binds a list of held stocks to rows showing code, name, amount, profit-and-loss ratio, a value
 * derived from the average bonus, a type icon and a first-trading-day icon. The sign of price
 * minus cost picks one of two colors, used as the ratio's background and the bonus text color.
 * getView inflates and caches views in a ViewHolder only when the recycled view lacks one, and
 * initializeViews writes every field for the record at that position.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.HoldItemProtocol;
import cn.miravo.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class StockHoldAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by whatever the constructor receives, which may be null; getCount
     * treats null as zero rows.
     */
    private List<HoldItemProtocol> holdItemProtocols = new ArrayList<>();
    private int upColor = 0; //上涨颜色
    private int downColor = 0; //下跌颜色

    /**
     * Only two colors are resolved, so every row is drawn either as a gain or as a loss, with no
     * neutral color.
     */
    public StockHoldAdapter(Context context, List<HoldItemProtocol> holdItemProtocols) {
        this.holdItemProtocols = holdItemProtocols;
        upColor = context.getResources().getColor(R.color.textColor4);
        downColor = context.getResources().getColor(R.color.textColor5);
    }

    @Override
    public int getCount() {
        return holdItemProtocols != null ? holdItemProtocols.size() : 0;
    }

    @Override
    public HoldItemProtocol getItem(int position) {
        // A position at or past the end returns null, and initializeViews then writes nothing to
        // the row.
        return position < getCount() ? holdItemProtocols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without this adapter's ViewHolder tag is discarded and a new row is
        // inflated, so the cast below always finds the expected holder type.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_hold, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.codeTextView = (TextView) convertView.findViewById(R.id.code_textView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
            viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.amount_textView);
            viewHolder.profitAndLossRatioTextView = (TextView) convertView.findViewById(R.id.profit_and_loss_ratio_textView);
            viewHolder.bonusMonthTextView = (TextView) convertView.findViewById(R.id.bouns_month_textView);
            viewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.iv_zombie);
            viewHolder.firstTradingDayImageView = (ImageView) convertView.findViewById(R.id.iv_newf);
            convertView.setTag(viewHolder);
        }

        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * 初始化需要显示的数据
     *
     * @param itemProtocol item数据
     * @param holder       ViewHolder
     */
    private void initializeViews(HoldItemProtocol itemProtocol, ViewHolder holder) {
        // Both arguments must be non-null; otherwise the row keeps its earlier content.
        if (itemProtocol != null && holder != null) {
            holder.codeTextView.setText(itemProtocol.getCode());
            holder.nameTextView.setText(itemProtocol.getName());
            holder.amountTextView.setText(String.valueOf(itemProtocol.getAmount()));

            // The gain or loss color comes from price minus cost, not from the ratio value. For
            // example, price 10.5 and cost 10.0 give 0.5, so upColor is used and a "+" is added; a
            // price equal to the cost gives 0 and is also treated as a gain.
            double differences = (itemProtocol.getPrice() - itemProtocol.getCost());
            int textColor = differences >= 0.00 ? upColor : downColor;
            // The ratio is formatted with 2 as the digit argument and "%" appended; the "+" below
            // is then put in front by reading back this text, so "X%" becomes "+X%".
            holder.profitAndLossRatioTextView.setText(NumberUtils.formatPrice(itemProtocol.getProfit_and_loss_ratio(), 2) + "%");
            holder.profitAndLossRatioTextView.setBackgroundColor(textColor);
            if (differences >= 0.00) {
                holder.profitAndLossRatioTextView.setText("+" + holder.profitAndLossRatioTextView.getText());
            }

            // The average bonus is multiplied by 30 before formatting; an average of 0.5, for
            // example, becomes 15 before being formatted with 2 digits.
            holder.bonusMonthTextView.setText(NumberUtils.formatPrice(itemProtocol.getStock_avg_bonus() * 30, 2));
            holder.bonusMonthTextView.setTextColor(textColor);

            // Nature 0 shows the zombie icon only when the zombie field is exactly "1"; natures 1
            // and 2 always show their fixed icons; any other value hides the icon. INVISIBLE keeps
            // the icon's space in the layout, so the row's other views do not shift.
            switch (itemProtocol.getNature()) {
                case 0:
                    String isZombie = itemProtocol.getZombie();
                    if (!TextUtils.isEmpty(isZombie) && "1".equals(isZombie)) {
                        holder.typeImageView.setVisibility(View.VISIBLE);
                        holder.typeImageView.setImageResource(R.mipmap.zombie);
                    } else {
                        holder.typeImageView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1:
                    holder.typeImageView.setVisibility(View.VISIBLE);
                    holder.typeImageView.setImageResource(R.mipmap.whitewolf);
                    break;
                case 2:
                    holder.typeImageView.setVisibility(View.VISIBLE);
                    holder.typeImageView.setImageResource(R.mipmap.icon_chirstmas);
                    break;
                default:
                    holder.typeImageView.setVisibility(View.INVISIBLE);
                    break;
            }

            // Unlike the type icon, this icon uses GONE, so its space is freed when it is hidden.
            boolean isFirstTradingDay = itemProtocol.getFirst_tradingday();
            if (isFirstTradingDay) {
                holder.firstTradingDayImageView.setVisibility(View.VISIBLE);
            } else {
                holder.firstTradingDayImageView.setVisibility(View.GONE);
            }

        }
    }

    /* BEGIN_INCLUDE(viewholder) */
    protected class ViewHolder {
        private TextView codeTextView;
        private TextView nameTextView;
        private TextView amountTextView;
        private TextView profitAndLossRatioTextView;
        private TextView bonusMonthTextView;
        private ImageView typeImageView;
        private ImageView firstTradingDayImageView;
    }
    /* END_INCLUDE(viewholder) */
}
