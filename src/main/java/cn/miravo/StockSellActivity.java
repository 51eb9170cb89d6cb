/*
 * Sell-order entry screen for one stock, identified by the unit_id, stock_code, stock_name and
 * stock_price intent extras. onResume asks StockSellPresenter for the sellable amount.
 * getSellInfoSuccess writes that amount into amountTextView and, if the quantity box is empty,
 * prefills a default quantity. The submit button runs validateParams, which checks the trading
 * flag, the price, and the quantity against the shown amount before calling sellSubmit. A
 * successful sale closes the screen.
 */
package cn.miravo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.constants.AppConstant;
import cn.miravo.presenter.StockSellPresenter;
import cn.miravo.presenter.view.IStockSellView;
import cn.miravo.protocol.SellInfoResultProtocol;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

public class StockSellActivity extends BaseActivity implements IStockSellView{
	
	private EditText priceEditText; // 委托价格
	private EditText numberEditText; // 挂单数量
	/**
	 * Also serves as state: validateParams parses its text as the upper bound for the quantity.
	 */
	private TextView amountTextView; // 可卖数量

	private StockSellPresenter stockSellPresenter;
	private String unitId; // 股票unitId
	private String stockCode; // 股票代码
	private String stockName; // 股票名称
	private String stockPrice; // 行情价格
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_sell);
		stockSellPresenter = new StockSellPresenter(this);
		if (this.getIntent() != null) {
			this.unitId = this.getIntent().getStringExtra(
					"unit_id");
			this.stockCode = this.getIntent().getStringExtra(
					"stock_code");
			this.stockName = this.getIntent().getStringExtra(
					"stock_name");
			this.stockPrice = this.getIntent().getStringExtra(
					"stock_price");
		}
		// 返回
		ImageView backImageView = (ImageView)this.findViewById(R.id.top_left_imageView);
		if(backImageView!=null){
			backImageView.setVisibility(View.VISIBLE);
			backImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		TextView showTitle = (TextView) this.findViewById(R.id.title_textView);
		if(showTitle!=null){
			showTitle.setText("卖出");
		}
		// 初始化股票代码
		TextView codeTextView = (TextView)this.findViewById(R.id.code_textView);
		if(codeTextView!=null){
			codeTextView.setText(stockCode);
		}
		// 初始化股票名称
		TextView nameTextView = (TextView)this.findViewById(R.id.name_textView);
		if(nameTextView!=null){
			nameTextView.setText(stockName);
		}
		// 默认委托价
		priceEditText = (EditText) this.findViewById(R.id.price_editText);
		// Prefills the market price and places the cursor at its end; a missing extra leaves the
		// box empty.
		priceEditText.setText(stockPrice);
		priceEditText.setSelection(priceEditText.getText().length());
		numberEditText = (EditText) this.findViewById(R.id.number_editText);
		amountTextView = (TextView) this.findViewById(R.id.amount_textView);
		// 提交
		Button sellSubmitButton = (Button)this.findViewById(R.id.sotck_sell_submit_button);
		if(sellSubmitButton!=null){
			sellSubmitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					validateParams();
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 获取可卖数量
		if(isLogin()){
			showProgress();
			String resultST = PreferenceUtils.getPrefString(
					StockSellActivity.this,
					AppConstant.KEY_BASIC_ST,
					"");
			stockSellPresenter.getSellInfo(StockSellActivity.this, resultST, this.unitId);
		}
	}
	
	/**
	 * 
	 * Description:参数校验
	 * 
	 */
	private void validateParams() {
		if (this.isLogin()) {
			// A missing trading flag counts as trading open, since the default is true.
			boolean isTrading = PreferenceUtils.getPrefBoolean(
					StockSellActivity.this, AppConstant.KEY_STOCK_TRADING, true);
			if (!isTrading) {
				ToastUtils.showShortToast(StockSellActivity.this,
						"当前非糖市交易时间段, 禁止交易.");
				return;
			}
			// 挂单价格
			String price = priceEditText.getText().toString().trim();
			if (StringUtils.isBlank(price)) {
				ToastUtils.showShortToast(StockSellActivity.this, "请输入售出价格.");
				return;
			}
			try {
				// Only checks that the price parses as a number; the trimmed text, not the parsed
				// value, is what gets submitted.
				Double.parseDouble(price);
			} catch (Exception e) {
				ToastUtils.showShortToast(StockSellActivity.this, "请输入正确的价格.");
				return;
			}
			// 挂单数量
			String amount = numberEditText.getText().toString().trim();
			if (StringUtils.isBlank(amount)) {
				ToastUtils.showShortToast(StockSellActivity.this, "请输入售出数量.");
				return;
			}

			try {
				// The quantity must be a whole number other than zero: "abc" or "1.5" throws and
				// shows the correct-quantity message, while "0" shows the enter-quantity message.
				int tempAmount = Integer.parseInt(amount);
				if (tempAmount == 0) {
					ToastUtils.showShortToast(StockSellActivity.this, "请输入售出数量.");
					return;
				}
				String amountValue = amountTextView.getText().toString();
				// Compares against the sellable amount shown on screen: for example, 300 with 200
				// shown is rejected as exceeding the total. If the shown text is not an integer,
				// the same catch below handles it.
				int sumCount = Integer.parseInt(amountValue);
				if (tempAmount > sumCount) {
					ToastUtils.showShortToast(StockSellActivity.this,
							"已超出总可卖量, 请重新输入.");
					return;
				}
			} catch (NumberFormatException e) {
				ToastUtils.showShortToast(StockSellActivity.this, "请输入正确的售出数量.");
				return;
			}
			showProgress();
			String resultST = PreferenceUtils.getPrefString(
					StockSellActivity.this, AppConstant.KEY_BASIC_ST,
					"");
			// Price and amount are sent as the trimmed strings the user entered.
			stockSellPresenter.sellSubmit(StockSellActivity.this, resultST, this.unitId, stockCode, price, amount);
		}
	}

	@Override
	public void sellSuccess(String message) {
		this.dismissProgress();
		ToastUtils.showShortToast(StockSellActivity.this, message);
		// Closes the screen after the toast, returning to the previous one.
		this.finish();
	}

	@Override
	public void sellFailure(String message) {
		this.dismissProgress();
		ToastUtils.showShortToast(StockSellActivity.this, message);
	}

	@Override
	public void getSellInfoSuccess(SellInfoResultProtocol sellInfoResultProtocol) {
		this.dismissProgress();
		if(amountTextView!=null){
			amountTextView.setText(String.valueOf(sellInfoResultProtocol.sellAmount));
		}
		// Prefills only when the user has not typed a quantity, so the refetch on every onResume
		// does not overwrite their input.
		if(numberEditText!=null&&StringUtils.isBlank(numberEditText.getText())){
			String sellCount = String.valueOf(sellInfoResultProtocol.defaultSellCount);
			numberEditText.setText(sellCount);
			numberEditText.setSelection(sellCount.length());
		}
	}

	@Override
	public void getSellInfoFailure(String message) {
		this.dismissProgress();
		ToastUtils.showLongToast(StockSellActivity.this, message);
	}

	@Override
	public void loginInvalid(String message) {
		showTgtInvalid(message);
	}
}
