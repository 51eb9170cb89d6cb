/*
 * Binds watchlist stock rows with code, name, price, change ratio and status icons, and supports
 * an edit mode in which each row shows a checkbox. checkItem holds the ids of the checked rows.
 * setEditItem switches the mode and clears the ids when entering it, and selectAll fills or
 * empties them, but only while in edit mode. Each bind installs fresh click listeners. In edit
 * mode a tap updates checkItem and reports through IClickCallback.changeCheck whether every row is
 * checked; otherwise a tap reports the row's id through itemClick. Changes to mode or selection
 * show only when rows are next bound.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.CollectionItemProtocol;
import cn.miravo.utils.NumberUtils;

import java.util.ArrayList;

public class StockItemAdapter extends BaseAdapter {

    private ArrayList<CollectionItemProtocol> collectionItemProtocols = null;
    private int upColor = 0; //上涨颜色
    private int downColor = 0; //下跌颜色
    private boolean isEditItem;
    /**
     * Ids of checked rows. The click listener never adds the same id twice, and getCheckItem hands
     * out this same list, not a copy.
     */
    private ArrayList<String> checkItem = new ArrayList<>();
    /**
     * May be null; every call site checks it first, so clicks are then silently ignored.
     */
    private IClickCallback clickCallback;

    public StockItemAdapter(Context context, ArrayList<CollectionItemProtocol> collectionItemProtocols) {
        this.collectionItemProtocols = collectionItemProtocols;

        upColor = context.getResources().getColor(R.color.textColor4);
        downColor = context.getResources().getColor(R.color.textColor5);
    }

    @Override
    public int getCount() {
        return collectionItemProtocols != null ? collectionItemProtocols.size() : 0;
    }

    @Override
    public CollectionItemProtocol getItem(int position) {
        // Null when the list is null or the position is past the end; initializeViews then leaves
        // the row as it was.
        return collectionItemProtocols != null && getCount() > position ? collectionItemProtocols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view not carrying this adapter's ViewHolder is replaced by a newly inflated
        // row.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkboxLinearLayout = (LinearLayout) convertView.findViewById(R.id.checkbox_linearLayout);
            // The checkbox column starts hidden; initializeViews sets its visibility again on
            // every bind according to isEditItem.
            viewHolder.checkboxLinearLayout.setVisibility(View.GONE);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.codeTextView = (TextView) convertView.findViewById(R.id.code_textView);
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.price_textView);
            viewHolder.rangeTextView = (TextView) convertView.findViewById(R.id.range_textView);
            viewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.iv_zombie);
            viewHolder.firstTradingDayImageView = (ImageView) convertView.findViewById(R.id.iv_newf);
            convertView.setTag(viewHolder);
        }

        // The whole row view is passed, not just the holder, because initializeViews attaches
        // click listeners to the row itself.
        initializeViews(getItem(position), convertView);
        return convertView;
    }

    /**
     * 初始化需要显示的数据
     *
     * @param itemProtocol item数据
     */
    private void initializeViews(final CollectionItemProtocol itemProtocol, View convertView) {
        // The tag is always a ViewHolder here, because getView either reused such a view or just
        // set one.
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        if (null != itemProtocol) {
            holder.checkboxLinearLayout.setVisibility(isEditItem ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(checkItem.contains(itemProtocol.getId()));
            // The checkbox tag carries the item id, which the click listener reads back to know
            // which id to add or remove.
            holder.checkBox.setTag(itemProtocol.getId());

            double changeRatio = itemProtocol.getChangeRatio();
            holder.rangeTextView.setText(NumberUtils.formatPrice(itemProtocol.getChangeRatio(), 2) + "%");
            holder.codeTextView.setText(itemProtocol.getCode());
            holder.priceTextView.setText(NumberUtils.formatPrice(itemProtocol.getPrice(), 2));
            holder.nameTextView.setText(itemProtocol.getName());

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

            boolean isFirstTradingDay = itemProtocol.isFirstTradingday();
            if (isFirstTradingDay) {
                holder.firstTradingDayImageView.setVisibility(View.VISIBLE);
            } else {
                holder.firstTradingDayImageView.setVisibility(View.GONE);
            }

            // Zero counts as a rise: a change ratio of 0 gets upColor and a leading "+", while
            // -0.5 gets downColor and no sign added.
            int color = changeRatio >= 0.00 ? upColor : downColor;
            holder.rangeTextView.setBackgroundColor(color);
            if (changeRatio >= 0.00) {
                holder.rangeTextView.setText("+" + holder.rangeTextView.getText());
            }

            // Listeners are recreated on every bind, so they always refer to the item and holder
            // currently shown in this row.
            if (isEditItem) {
                holder.checkBox.setChecked(checkItem.contains(holder.checkBox.getTag()));
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CheckBox toggles itself before calling this listener, so isChecked
                        // already gives the new state.
                        String itemId = v.getTag().toString();
                        if (holder.checkBox.isChecked()) {
                            if (!checkItem.contains(itemId)) {
                                checkItem.add(itemId);
                            }
                        } else {
                            checkItem.remove(itemId);
                        }

                        if (clickCallback != null) {
                            // Reports "all checked" only when the list is non-empty and its size
                            // equals the row count; for example 5 rows with 5 checked ids give
                            // true, 4 of 5 give false, and an empty adapter gives false.
                            if (checkItem.size() > 0 && checkItem.size() == getCount()) {
                                clickCallback.changeCheck(true);
                            } else {
                                clickCallback.changeCheck(false);
                            }
                        }
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the row clicks the checkbox, which toggles it and runs
                        // the listener above, so both kinds of tap update checkItem the same way.
                        holder.checkBox.performClick();
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickCallback != null) {
                            // itemProtocol is captured as final, so the id reported is that of the
                            // item bound when this listener was set.
                            clickCallback.itemClick(itemProtocol.getId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Entering edit mode starts with nothing checked; leaving it keeps the ids, so getCheckItem
     * can still be read afterwards.
     */
    public void setEditItem(boolean value) {
        this.isEditItem = value;
        if (isEditItem) {
            checkItem.clear();
        }
    }

    /**
     * Does nothing unless edit mode is on, so setEditItem(true) must come first. The list must be
     * non-null here. Existing ids are cleared first, so repeated calls do not pile up duplicates.
     */
    public void selectAll(boolean isSelectAll) {
        if (isEditItem) {
            checkItem.clear();
            if (isSelectAll) {
                for (int i = 0; i < collectionItemProtocols.size(); i++) {
                    checkItem.add(collectionItemProtocols.get(i).getId());
                }
            }
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it alter which rows appear checked on
     * the next bind.
     */
    public ArrayList<String> getCheckItem() {
        return checkItem;
    }

    public void setClickCallback(IClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    /* BEGIN_INCLUDE(viewholder) */
    public static class ViewHolder {
        private LinearLayout checkboxLinearLayout;
        private TextView codeTextView;
        private TextView nameTextView;
        private TextView priceTextView;
        private TextView rangeTextView;
        private CheckBox checkBox;
        private ImageView typeImageView;
        private ImageView firstTradingDayImageView;
    }
    /* END_INCLUDE(viewholder) */

    public interface IClickCallback {
        /**
         * Called after every checkbox change in edit mode; isAll is true only when every row's id
         * is checked.
         */
        public void changeCheck(boolean isAll);

        /**
         * Called for a row tap outside edit mode, with that row's item id.
         */
        public void itemClick(String itemId);
    }
}
