/*
 * ListView adapter for buy records. Each row shows a record's stock, status, amount, prices and
 * times through formatted string resources. Only records in state 4 can show an action button.
 * getView reuses a row only when its tag is this class's ViewHolder; otherwise it inflates
 * item_exchange_buy_record and caches the row's views. A button click reads the record id from the
 * button's tag and passes it to the optional BuyRecordCallback.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.BuyRecordItemProtocol;

import com.zalnolix.common.utils.StringUtils;

import java.util.List;

public class ExchangeBuyRecordAdapter extends BaseAdapter{
	private Context context;
	private BuyRecordCallback buyRecordCallback;
	
	/**
	 * Held by reference, not copied, and must not be null, because getCount and getItem read it
	 * directly.
	 */
	private List<BuyRecordItemProtocol> buyRecordItemProtocols;
	public ExchangeBuyRecordAdapter(Context context, List<BuyRecordItemProtocol> buyRecordItemProtocols){
		this.context = context;
		this.buyRecordItemProtocols = buyRecordItemProtocols;
	}

	public void setBuyRecordCallback(BuyRecordCallback buyRecordCallback) {
		this.buyRecordCallback = buyRecordCallback;
	}

	@Override
	public int getCount() {
		return buyRecordItemProtocols.size();
	}

	@Override
	public BuyRecordItemProtocol getItem(int position) {
		return buyRecordItemProtocols.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with records when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view with a missing or foreign tag is inflated again rather than cast, which
		// keeps the ViewHolder cast below from throwing.
		if(convertView == null || convertView.getTag() == null
				||!(convertView.getTag() instanceof ViewHolder)){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_buy_record, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.stockNameAndCodeTextView = (TextView) convertView.findViewById(R.id.stock_name_and_code_textView);
			viewHolder.statusNameTextView = (TextView) convertView.findViewById(R.id.status_name_textView);
			viewHolder.tradeAmountTextView = (TextView) convertView.findViewById(R.id.trade_amount_textView);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_textView);
			viewHolder.tradePriceTextView = (TextView) convertView.findViewById(R.id.trade_price_textView);
			viewHolder.tradePriceCountTextView = (TextView) convertView.findViewById(R.id.trade_price_count_textView);
			viewHolder.tradeTimeTextView = (TextView) convertView.findViewById(R.id.trade_time_textView);
			
			viewHolder.operationLinearLayout = (LinearLayout) convertView.findViewById(R.id.operation_linearLayout);
			viewHolder.cancelButton = (Button) convertView.findViewById(R.id.cancel_button);
			viewHolder.okButton = (Button) convertView.findViewById(R.id.ok_button);
			convertView.setTag(viewHolder);
		}
		initializeViews(getItem(position),(ViewHolder) convertView.getTag());
		return convertView;
	}

	/**
	 * Every label is rewritten on each bind, and the operation area is reset to GONE before the
	 * state checks, so a recycled row never keeps the buttons of the record it showed before.
	 */
	private void initializeViews(final BuyRecordItemProtocol itemProtocol,final ViewHolder holder){
		holder.stockNameAndCodeTextView.setText(getString(R.string.stock_name_and_code, itemProtocol.getName(), itemProtocol.getCode()));
		holder.statusNameTextView.setText(getString(R.string.deal_type_params,itemProtocol.getState_name()));
		holder.tradeAmountTextView.setText(getString(R.string.trade_amount_params,itemProtocol.getAmount()));
		holder.timeTextView.setText(getString(R.string.buy_time_params,itemProtocol.getCreate_time_str()));
		holder.tradePriceTextView.setText(getString(R.string.trade_price_params,itemProtocol.getTrade_price()));
		holder.tradePriceCountTextView.setText(getString(R.string.trade_price_count_params,itemProtocol.getTotal()));
		holder.tradeTimeTextView.setText(getString(R.string.trade_time_params,itemProtocol.getTrade_end_time_str()));
		
		//默认隐藏
		holder.operationLinearLayout.setVisibility(View.GONE);
		
		//委托中
		if(itemProtocol.getState()==4){
			//参与买入
			if(itemProtocol.getDirection()==0){
				// Example: state 4 with direction 0 shows Cancel only. State 4 with any other
				// direction and a sell_flag of "1" shows OK only. Every other case shows no
				// buttons.
				holder.operationLinearLayout.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.okButton.setVisibility(View.GONE);
				// The id travels in the tag and the listener reads it back from the clicked view,
				// so the callback gets the id of the record last bound to this row. The tag must
				// hold a String for the cast to succeed.
				holder.cancelButton.setTag(itemProtocol.getId());
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback is looked up at click time, so a callback set after binding
						// still receives the click.
						if(buyRecordCallback!=null){
							buyRecordCallback.operationCancel((String) v.getTag());
						}
					}
				});
				//发起买入
			}else{

				// Only a sell_flag of exactly "1" reveals the OK button. Any other value,
				// including null, leaves the operation area hidden.
				if(StringUtils.equals("1",itemProtocol.getSell_flag())){
					holder.operationLinearLayout.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.GONE);
					holder.okButton.setVisibility(View.VISIBLE);
					holder.okButton.setTag(itemProtocol.getId());
					holder.okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(buyRecordCallback!=null){
								buyRecordCallback.operationSell((String) v.getTag());
							}
						}
					});

				}
			}
		}
	}
	
	/**
	 * Both methods receive the record id taken from the clicked button's tag: operationCancel from
	 * the Cancel button, operationSell from the OK button.
	 */
	public interface BuyRecordCallback{
		public void operationCancel(String id);
		public void operationSell(String id);
	}
	
	/**
	 * Formats a string resource with the given arguments. With a null context, every label becomes
	 * empty text instead of throwing.
	 */
	private String getString(int resId, Object ...objects){
		return context!=null? context.getString(resId, objects):"";
	}
	
	/**
	 * Stored as the row view's tag. Its private fields are still reachable from the adapter
	 * because it is a nested class.
	 */
	public static class ViewHolder{
		//股票代码名称
		private TextView stockNameAndCodeTextView;
		//买入状态
		private TextView statusNameTextView;
		//成交数量
		private TextView tradeAmountTextView;
		//时间
		private TextView timeTextView;
		//成交均价
		private TextView tradePriceTextView;
		//成交金额
		private TextView tradePriceCountTextView;
		//交易时间
		private TextView tradeTimeTextView;

		//操作按钮LinearLayout
		private LinearLayout operationLinearLayout;
		//取消
		private Button cancelButton;
		//发起卖出
		private Button okButton;
	}
}
