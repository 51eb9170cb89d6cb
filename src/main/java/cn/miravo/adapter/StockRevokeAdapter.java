/*
 * Lists entrust orders with a revoke button, one row per RevokeItemProtocol. The button is hidden
 * on rows whose delegate state is 5. getView reuses a convertView only when its tag is a
 * ViewHolder; otherwise it inflates a row and caches its views. fillViews then writes the item's
 * fields and wires the button. Tapping the button opens a confirmation dialog, and confirming
 * checks the network. If connected, the item's unit id, delegate type and delegate id go to the
 * RevokeOperation set through setRevokeOperation; if not, a toast is shown. The adapter sends no
 * revoke request of its own.
 */
package cn.miravo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.RevokeItemProtocol;

import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 股票委托撤单适配器.
 * <p/>
 */
public class StockRevokeAdapter extends BaseAdapter {
    /**
     * Text colours for buy, sell and other delegate types, resolved from resources in the
     * constructor.
     */
    private int upColor = 0;
    private int downColor = 0;
    private int normalColor = 0;
    /**
     * Backing list held by reference; null gives an empty list.
     */
    private ArrayList<RevokeItemProtocol> revokeItemProtocols;
    /**
     * Receiver of confirmed revokes; while it is null, confirming the dialog does nothing.
     */
    private RevokeOperation revokeOperation;

    /**
     * Callback that carries out a revoke; fillViews calls it only after the user confirms and a
     * network connection is reported.
     */
    public interface RevokeOperation {
        void revoke(final String unitId, final String delegateType, final String delegateId);
    }

    /**
     * 绑定操作监听.
     * @param revokeOperation 操作监听
     */
    public void setRevokeOperation(RevokeOperation revokeOperation) {
        // The field is read when the dialog is confirmed, not when a row is bound, so a listener
        // set or replaced later still applies to rows already on screen.
        this.revokeOperation = revokeOperation;
    }

    /**
     * 构造函数
     * @param context   context
     * @param showRevokeItemProtocols 显示数据源
     */
    public StockRevokeAdapter(Context context, ArrayList<RevokeItemProtocol> showRevokeItemProtocols) {
        // No Context is kept; getView and fillViews use the parent's context instead.
        this.revokeItemProtocols = showRevokeItemProtocols;
        this.upColor = context.getResources().getColor(R.color.textColor4);
        this.downColor = context.getResources().getColor(R.color.textColor5);
        this.normalColor = context.getResources().getColor(R.color.textColor1);
    }

    /**
     *
     * 获得items的size.
     * @return items的size
     */
    @Override
    public int getCount() {
        return null != revokeItemProtocols ? revokeItemProtocols.size() : 0;
    }

    /**
     *
     * 获得位置的数据
     * @param position 位置
     * @return item data
     */
    @Override
    public RevokeItemProtocol getItem(int position) {
        // Returns null past the end, which fillViews treats as nothing to bind.
        return position < getCount() ? revokeItemProtocols.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Any recycled view whose tag is missing or is not this adapter's holder is dropped and
        // replaced by a freshly inflated row.
        if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_revoke, null);

            viewHolder = new ViewHolder();
            viewHolder.stockNameAndCodeTextView = (TextView) convertView.findViewById(R.id.stock_name_and_code_textView);
            viewHolder.revokeButton = (Button) convertView.findViewById(R.id.revoke_button);
            viewHolder.typeNameTextView = (TextView) convertView.findViewById(R.id.type_name_textView);
            viewHolder.statusNameTextView = (TextView) convertView.findViewById(R.id.status_name_textView);
            viewHolder.delegatePriceTextView = (TextView) convertView.findViewById(R.id.delegate_price_textView);
            viewHolder.delegateAmountTextView = (TextView) convertView.findViewById(R.id.delegate_amount_textView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.price_textView);
            viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.amount_textView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_textView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The parent's context serves for strings and for the dialog and toast shown on revoke.
        fillViews(getItem(position), viewHolder, parent.getContext());
        return convertView;
    }

    /**
     * 为item填充数据.
     *
     * @param item          记录数据
     * @param viewHolder    holder
     * @param context       上下文
     */
    private void fillViews(final RevokeItemProtocol item, ViewHolder viewHolder, final Context context) {
        // If any argument is null, the row keeps whatever it showed before, including its old
        // button listener.
        if (null != viewHolder && null != item && null != context) {
            viewHolder.stockNameAndCodeTextView.setText(context.getString(R.string.stock_name_and_code, item.unitName, item.stockCode));

            // 买盘 卖盘标识
            if (StringUtils.equalsIgnoreCase(item.delegateType, "BUY")) {
                viewHolder.typeNameTextView.setTextColor(upColor);
            } else if (StringUtils.equalsIgnoreCase(item.delegateType, "SELL")) {
                viewHolder.typeNameTextView.setTextColor(downColor);
            } else {
                viewHolder.typeNameTextView.setTextColor(normalColor);
            }
            viewHolder.typeNameTextView.setText(item.delegateTypeName);

            viewHolder.statusNameTextView.setText(item.delegateStateName);
            // Prices and amounts appear as their raw String.valueOf text, with no fixed decimal
            // places.
            viewHolder.delegatePriceTextView.setText(String.valueOf(item.delegatePrice));
            viewHolder.delegateAmountTextView.setText(String.valueOf(item.delegateAmount));
            viewHolder.priceTextView.setText(String.valueOf(item.tradePrice));
            viewHolder.amountTextView.setText(String.valueOf(item.tradeAmount));
            viewHolder.timeTextView.setText(item.delegateTime);

            // 委托状态为 5 时不显示撤单按钮
            if (item.delegateState == 5) {
                viewHolder.revokeButton.setVisibility(View.GONE);
            } else {
                viewHolder.revokeButton.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind, so a recycled button always acts on the current
            // row's item; the inner classes read the final item and context parameters.
            viewHolder.revokeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 撤单确认.
                    View messageLayout = LayoutInflater.from(context).inflate(R.layout.my_dialog_message, null);
                    TextView messageTextView = (TextView) messageLayout.findViewById(R.id.dialog_message);
                    messageTextView.setText("\u786e\u5b9a\u8981\u64a4\u5355\u5417?");

                    // The message comes from the custom layout. The negative button has a null
                    // listener, so it only closes the dialog.
                    new AlertDialog.Builder(context).setView(messageLayout)
                            .setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Connectivity is checked when the dialog is confirmed, not
                                    // when the button is first tapped.
                                    if (NetWorkUtils.isConnected(context)) {
                                        if (null != revokeOperation) {
                                            revokeOperation.revoke(item.unitId, item.delegateType, item.delegateId);
                                        }
                                    } else {
                                        // Without a connection the callback is skipped and a long
                                        // toast is shown instead.
                                        ToastUtils.showLongToast(context, "\u672a\u8fde\u63a5\u5230\u7f51\u7edc, \u8bf7\u7a0d\u5019\u518d\u8bd5...");
                                    }
                                }
                            })
                            .setNegativeButton("\u53d6\u6d88", null)
                            .show();

                }
            });
        }
    }

    /**
     * Holds one row's views; static, so it keeps no reference to the adapter.
     */
    private static class ViewHolder {
        private TextView stockNameAndCodeTextView;
        private Button revokeButton;
        private TextView typeNameTextView;
        private TextView statusNameTextView;
        private TextView delegatePriceTextView;
        private TextView delegateAmountTextView;
        private TextView priceTextView;
        private TextView amountTextView;
        private TextView timeTextView;
    }
}
