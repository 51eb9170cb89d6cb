/*
 * ListView adapter for sell records. Rows from item_exchange_sell_record are reused only when
 * tagged with this class's ViewHolder, and each bind rewrites every label from the record. Which
 * counterpart label is used, whether cost price is shown, and which pair of callbacks the two
 * buttons reach all depend on the record's direction and state. A button click passes the record
 * id from the button's tag to the optional SellRecordCallback. Direction 0 in state 3 reaches
 * otherPartyAgree and otherPartyCancel; any other direction in state 4 reaches agree and cancel.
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
import cn.miravo.protocol.SellRecordItemProtocol;

import com.zalnolix.common.utils.StringUtils;

import java.util.List;

public class ExchangeSellRecordAdapter extends BaseAdapter {
	private Context context;

	private SellRecordCallback sellRecordCallback;
	/**
	 * Held by reference and must not be null, because getCount and getItem read it directly.
	 */
	private List<SellRecordItemProtocol> sellRecordItemProtocols;
	public ExchangeSellRecordAdapter(Context context,List<SellRecordItemProtocol> sellRecordItemProtocols) {
		this.context = context;
		this.sellRecordItemProtocols = sellRecordItemProtocols;
	}

	public void setSellRecordCallback(SellRecordCallback sellRecordCallback) {
		this.sellRecordCallback = sellRecordCallback;
	}

	@Override
	public int getCount() {
		return sellRecordItemProtocols.size();
	}

	@Override
	public SellRecordItemProtocol getItem(int position) {
		return sellRecordItemProtocols.get(position);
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange_sell_record, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.stockNameAndCodeTextView = (TextView) convertView.findViewById(R.id.stock_name_and_code_textView);
			viewHolder.statusNameTextView = (TextView) convertView.findViewById(R.id.status_name_textView);
			viewHolder.costPriceTextView = (TextView) convertView.findViewById(R.id.cost_price_textView);
			viewHolder.tradeAmountTextView = (TextView) convertView.findViewById(R.id.trade_amount_textView);
			viewHolder.profitAndLossTextView = (TextView) convertView.findViewById(R.id.profit_and_loss_textView);
			viewHolder.tradeTimeTextView = (TextView) convertView.findViewById(R.id.trade_time_textView);
			
			viewHolder.otherNameTextView = (TextView) convertView.findViewById(R.id.other_name_textView);
			viewHolder.tradePriceTextView = (TextView) convertView.findViewById(R.id.trade_price_textView);
			viewHolder.tradePriceCountTextView = (TextView) convertView.findViewById(R.id.trade_price_count_textView);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.time_textView);
			
			viewHolder.operationLinearLayout = (LinearLayout) convertView.findViewById(R.id.operation_linearLayout);
			viewHolder.cancelButton = (Button) convertView.findViewById(R.id.cancel_button);
			viewHolder.okButton = (Button) convertView.findViewById(R.id.ok_button);
			convertView.setTag(viewHolder);
		}
		initializeViews(getItem(position),(ViewHolder) convertView.getTag());
		return convertView;
	}

	/**
	 * Each bind sets the visibility of the trade time label, the operation area and the cost price
	 * label, so recycled rows do not carry over another record's layout.
	 */
	private void initializeViews(SellRecordItemProtocol itemProtocol,final ViewHolder holder){

		holder.stockNameAndCodeTextView.setText(getString(R.string.stock_name_and_code, itemProtocol.getName(), itemProtocol.getCode()));
		holder.statusNameTextView.setText(getString(R.string.deal_type_params,itemProtocol.getState_name()));
		holder.costPriceTextView.setText(getString(R.string.cost_price_params,itemProtocol.getCost_price()));
		holder.tradeAmountTextView.setText(getString(R.string.trade_amount_params,itemProtocol.getAmount()));
		holder.profitAndLossTextView.setText(getString(R.string.profit_and_loss_params,itemProtocol.getProfit_and_loss()));

		holder.timeTextView.setText(getString(R.string.sell_time_params,itemProtocol.getCreate_time_str()));
		holder.tradePriceTextView.setText(getString(R.string.trade_price_params,itemProtocol.getTrade_price()));
		holder.tradePriceCountTextView.setText(getString(R.string.trade_price_count_params,itemProtocol.getTotal()));

		// A blank end time hides the trade time label. The text is still set in both cases, so the
		// view always matches the current record.
		if(StringUtils.isBlank(itemProtocol.getTrade_end_time_str())){
			holder.tradeTimeTextView.setVisibility(View.GONE);
		}else{
			holder.tradeTimeTextView.setVisibility(View.VISIBLE);
		}
		holder.tradeTimeTextView.setText(getString(R.string.deal_time_params,itemProtocol.getTrade_end_time_str()));
		
		// Hidden by default; only the two state checks below can reveal it.
		holder.operationLinearLayout.setVisibility(View.GONE);
		//发起买入
		if(itemProtocol.getDirection()==0){
			//待对方同意
			if(itemProtocol.getState() == 3){
				// Example: direction 0 and state 3 show the operation area, wired to
				// otherPartyAgree and otherPartyCancel. Direction 0 in any other state shows no
				// buttons but still applies the labels below.
				holder.operationLinearLayout.setVisibility(View.VISIBLE);
				// The id travels in the tag and the listener reads it back from the clicked view,
				// so the callback gets the id of the record last bound to this row. The tag must
				// hold a String for the cast.
				holder.okButton.setTag(itemProtocol.getId());
				holder.okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback is looked up at click time, so a callback set after binding
						// still receives the click.
						if(sellRecordCallback!=null){
							sellRecordCallback.otherPartyAgree((String) v.getTag());
						}
					}
				});
				holder.cancelButton.setTag(itemProtocol.getId());
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(sellRecordCallback!=null){
							sellRecordCallback.otherPartyCancel((String) v.getTag());
						}
					}
				});
			}
			// For direction 0, cost price is hidden and the counterpart label names the seller.
			// The other branch shows cost price and names the buyer with a different format
			// string.
			holder.costPriceTextView.setVisibility(View.GONE);
			holder.otherNameTextView.setText(getString(R.string.other_name_params,itemProtocol.getSeller_name()));
		}else{
			//待同意
			if(itemProtocol.getState()==4){
				// Any nonzero direction in state 4 shows the operation area. This uses the same
				// tag and listener pattern as above, but reports to agree and cancel.
				holder.operationLinearLayout.setVisibility(View.VISIBLE);
				holder.okButton.setTag(itemProtocol.getId());
				holder.okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(sellRecordCallback!=null){
							sellRecordCallback.agree((String) v.getTag());
						}
					}
				});
				holder.cancelButton.setTag(itemProtocol.getId());
				holder.cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(sellRecordCallback!=null){
							sellRecordCallback.cancel((String) v.getTag());
						}
					}
				});
			}
			holder.costPriceTextView.setVisibility(View.VISIBLE);
			holder.otherNameTextView.setText(getString(R.string.other_name_params2,itemProtocol.getBuyer_name()));
		}
	}

	/**
	 * Formats a string resource with the given arguments. With a null context, every label becomes
	 * empty text instead of throwing.
	 */
	private String getString(int resId, Object ...objects){
		return context!=null? context.getString(resId, objects):"";
	}

	/**
	 * Every method receives the record id from the clicked button's tag. The otherParty pair is
	 * used for direction 0 in state 3, and agree and cancel for other directions in state 4.
	 */
	public interface SellRecordCallback{
		public void otherPartyAgree(String id);
		public void otherPartyCancel(String id);
		public void agree(String id);
		public void cancel(String id);
	}
	
	/**
	 * Stored as the row view's tag. Its private fields are still reachable from the adapter
	 * because it is a nested class.
	 */
	public static class ViewHolder{
		//股票名称和代码
		private TextView stockNameAndCodeTextView;
		//卖出状态
		private TextView statusNameTextView;
		//成本价 - 只限卖出的时候显示
		private TextView costPriceTextView;
		//成交数量
		private TextView tradeAmountTextView;
		//盈亏
		private TextView profitAndLossTextView;
		//成交时间
		private TextView tradeTimeTextView;
		
		//交易对方
		private TextView otherNameTextView;
		//成交均价
		private TextView tradePriceTextView;
		//成交金额
		private TextView tradePriceCountTextView;
		//时间
		private TextView timeTextView;
		
		//操作按钮LinearLayout
		private LinearLayout operationLinearLayout;
		//取消按钮
		private Button cancelButton;
		//同意按钮
		private Button okButton;
	}
}
