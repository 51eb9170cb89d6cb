/*
 * Binds a list of fund-flow records to ListView rows, each showing a serial number, change type,
 * request start and finish times, amount and status. The constructor resolves three colors once.
 * getView inflates a row only when no recycled view is given and caches its TextViews in a
 * ViewHolder stored as the view's tag. initializeViews then fills the texts and picks one color
 * from the record's color string. The list is held by reference, so the caller's later changes to
 * it are what the rows show on the next bind.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.FundDetalItemProtocol;

import com.zalnolix.common.utils.StringUtils;

import java.util.ArrayList;

public class FundDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FundDetalItemProtocol> fundDetalItemProtocols;   //列表数据

    private int upColor = 0; //上涨颜色
    private int downColor = 0; //下跌颜色
    private int normalColor = 0; //无涨跌颜色

    public FundDetailAdapter(Context context, ArrayList<FundDetalItemProtocol> fundDetalItemProtocols) {
        this.context = context;
        this.fundDetalItemProtocols = fundDetalItemProtocols;

        // Colors are looked up once here rather than on every bind: textColor4 is used for records
        // marked "red", textColor5 for "green" and textColor1 for anything else.
        upColor = context.getResources().getColor(R.color.textColor4);
        downColor = context.getResources().getColor(R.color.textColor5);
        normalColor = context.getResources().getColor(R.color.textColor1);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return fundDetalItemProtocols != null ? fundDetalItemProtocols.size() : 0;
    }

    @Override
    public FundDetalItemProtocol getItem(int position) {
        // A position at or past the end yields null, which initializeViews ignores, so that row
        // keeps whatever it showed before.
        return position < getCount() ? fundDetalItemProtocols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a record when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to have been built by this method, so its tag is later cast to
        // ViewHolder without checking its type.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fund_detail, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.codeTextView = (TextView) convertView.findViewById(R.id.code_textView);
            viewHolder.typeNameTextView = (TextView) convertView.findViewById(R.id.type_name_textView);
            viewHolder.timeStartTextView = (TextView) convertView.findViewById(R.id.time_start_textView);
            viewHolder.priceChangeTextView = (TextView) convertView.findViewById(R.id.price_change_textView);
            viewHolder.timeEndTextView = (TextView) convertView.findViewById(R.id.time_end_textView);
            viewHolder.statusNameTextView = (TextView) convertView.findViewById(R.id.status_name_textView);

            // Keeping the holder in the tag lets later binds of this view skip every findViewById
            // lookup.
            convertView.setTag(viewHolder);
        }

        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * 初始化需要显示的数据等等
     *
     * @param itemProtocol item数据
     * @param holder       ViewHolder
     */
    private void initializeViews(FundDetalItemProtocol itemProtocol, ViewHolder holder) {
        // When either argument is null nothing is written, and a recycled row keeps the previous
        // record's text and colors.
        if (itemProtocol != null && holder != null) {
            holder.codeTextView.setText("流水号: " + itemProtocol.getCode());
            holder.typeNameTextView.setText(itemProtocol.getChange_name());
            holder.timeStartTextView.setText("请求发起时间: " + itemProtocol.getCreate_date());
            holder.timeEndTextView.setText("请求完成时间: " + itemProtocol.getComplete_date());
            holder.priceChangeTextView.setText(itemProtocol.getChange_money());
            holder.statusNameTextView.setText("状态: " + itemProtocol.getState_name());

            // The record's color string picks one color for both the type name and the amount; for
            // example "red" gives upColor, "green" gives downColor, and any other value such as
            // "blue" gives normalColor. Every branch sets both views, so a recycled row never
            // keeps the color of the record it showed before.
            String color = itemProtocol.getColor();
            if (StringUtils.equals(color, "red")) {
                holder.typeNameTextView.setTextColor(upColor);
                holder.priceChangeTextView.setTextColor(upColor);
            } else if (StringUtils.equals(color, "green")) {
                holder.typeNameTextView.setTextColor(downColor);
                holder.priceChangeTextView.setTextColor(downColor);
            } else {
                holder.typeNameTextView.setTextColor(normalColor);
                holder.priceChangeTextView.setTextColor(normalColor);
            }
        }
    }

    /* BEGIN_INCLUDE(viewholder) */
    protected class ViewHolder {
        private TextView codeTextView;              //流水号
        private TextView typeNameTextView;      //类型
        private TextView timeStartTextView;        //请求发起时间
        private TextView timeEndTextView;   //请求完成时间
        private TextView priceChangeTextView;  //金额
        private TextView statusNameTextView;  //状态
    }
    /* END_INCLUDE(viewholder) */
}
