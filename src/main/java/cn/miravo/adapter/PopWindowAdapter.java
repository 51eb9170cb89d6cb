/*
 * Shows option items in a popup list and marks the one whose id equals selectId with an accent
 * text color and a check image. setSelectId only stores the id; rows change when they are next
 * bound through getView. getView rebuilds a row whenever the recycled view does not carry this
 * adapter's ViewHolder, then initializeViews sets color, icon and name.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.entity.OptionItem;

import java.util.ArrayList;

public class PopWindowAdapter extends BaseAdapter {

    private ArrayList<OptionItem> optionItems = null;
    private int normalColor = 0;
    private int checkColor = 0;
    /**
     * Compared against each item's id with String.equals; if it is set to null, no item matches
     * and none is marked.
     */
    private String selectId = "";

    public PopWindowAdapter(Context context, ArrayList<OptionItem> optionItems) {
        this.optionItems = optionItems;

        Resources resources = context.getResources();
        normalColor = resources.getColor(R.color.textColor1);
        checkColor = resources.getColor(R.color.textColor4);
    }

    /**
     * Only the stored id changes here; rows already on screen keep their old marking until they
     * are bound again.
     */
    public void setSelectId(String selectId) {
        this.selectId = selectId;
    }

    @Override
    public int getCount() {
        return optionItems != null ? optionItems.size() : 0;
    }

    @Override
    public OptionItem getItem(int position) {
        // Positions past the end give null, and initializeViews then leaves the row untouched.
        return position < getCount() ? optionItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The tag checks make any view not built here, such as one without a ViewHolder tag, get
        // replaced by a freshly inflated row.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popwindow, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
            viewHolder.checkImageView = (ImageView) convertView.findViewById(R.id.check_imageView);
            convertView.setTag(viewHolder);
        }

        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * 初始化需要显示的数据
     *
     * @param optionItem item数据
     * @param holder     ViewHolder
     */
    private void initializeViews(OptionItem optionItem, ViewHolder holder) {
        if (null != optionItem) {
            // The item's id must be non-null, because equals is called on it and not on selectId.
            if (optionItem.id.equals(selectId)) {
                holder.nameTextView.setTextColor(checkColor);
                holder.checkImageView.setImageResource(R.mipmap.image_other_ok);
            } else {
                holder.nameTextView.setTextColor(normalColor);
                // Clearing the image in the unselected branch stops a recycled row from keeping
                // the check mark of an item it showed earlier.
                holder.checkImageView.setImageBitmap(null);
            }
            holder.nameTextView.setText(optionItem.name);
        }
    }

    /* BEGIN_INCLUDE(viewholder) */
    public static class ViewHolder {
        private TextView nameTextView;
        private ImageView checkImageView;
    }
    /* END_INCLUDE(viewholder) */
}
