/*
 * Shows one stock's quote, order-book ranges and recent trades for the stock named by the
 * "stock_id" intent extra, and lets the user buy it, sell it or add it to a watch list. onCreate
 * wraps the content layout in a LoadDataView, wires the header, tab and trade buttons, then asks
 * StockInfoPresenter for data, which answers through the IStockInfoView callbacks below.
 * stockInfoSuccess copies the quote into the text views and refills the two lists behind the trade
 * and range adapters. While the activity is resumed, a Handler runnable asks for data again every
 * REFRESH_TIME. The isLoadDataFirst flag limits the full-screen loading, error, empty and
 * no-network states and the failure toast to the first load, so later refreshes update silently.
 */
package cn.miravo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miravo.adapter.StockRangesAdapter;
import cn.miravo.adapter.StockTradesAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.presenter.StockInfoPresenter;
import cn.miravo.presenter.view.IStockInfoView;
import cn.miravo.protocol.CollectionValidateResultProtocol;
import cn.miravo.protocol.StockInfoResultProtocol;
import cn.miravo.protocol.StockRangeItemProtocol;
import cn.miravo.protocol.StockTradeItemProtocol;
import cn.miravo.utils.NumberUtils;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.LoadDataView;
import cn.miravo.view.XListView;

import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class StockInfoActivity extends BaseActivity implements IStockInfoView {
	/**
	 * Holds the pending refreshRunnable posts; onPause and onDestroy remove them so polling stops
	 * once the screen leaves the foreground.
	 */
	private static Handler mainHandler = new Handler();
	/**
	 * True when the stock is on the user's watch list. validateCollectionSuccess and the
	 * add/delete success callbacks set it, and changeCollectionState reads it to choose between
	 * delete and add.
	 */
	private boolean isCollection;

	/**
	 * Never null after onCreate, because a missing extra is replaced by an empty string.
	 */
	private String stockId;
	/**
	 * Code, name and price stay null until the first stockInfoSuccess with a trade_date. The buy
	 * and sell buttons do nothing while code or name is blank.
	 */
	private String stockCode;
	private String stockName;
	private String stockPrice;

	private LoadDataView loadDataView;
	private StockInfoPresenter stockInfoPresenter;
	private TextView stockRangesTextView, stockTradesTextView;
	private LinearLayout stockRangesLayout;
	private XListView otherXListView;
	private View tradesIndexView, rangesIndexView;
	private ImageView collectionImageView;

	private ImageView stockCollectionImageView;
	private TextView stockNameAndCodeTextView;
	private TextView stockPriceTextView;
	private TextView stockRangeTextView;
	private ImageView stockRangeImageView;
	private TextView priceOpenTextView;// 开盘
	private TextView priceCloseTextView;// 昨收
	private TextView tradePriceTextView;// 最近成交
	private TextView bonusDayTextView;// 分红日
	private TextView priceHighestTextView;// 最高
	private TextView priceLowestTextView;// 最低
	private TextView tradeAmountTextView;// 成交量
	private TextView avgbonusTextView;// 月分红
	private TextView personCountTextView;
	private TextView turnoverRatioTextView;// 换手率
	private TextView bfzCountTextView;
	private TextView amplitudeTextView;// 振幅

	/**
	 * Resolved colours for a rise (a change of zero counts as a rise) and for a fall, used for the
	 * price and the change text.
	 */
	private int upColor;
	private int downColor;

	/**
	 * Backing lists given to the adapters in onCreate. They are cleared and refilled in place, so
	 * the adapters keep the same instances and only need notifyDataSetChanged.
	 */
	private ArrayList<StockTradeItemProtocol> showTradeItems = new ArrayList<StockTradeItemProtocol>();
	private ArrayList<StockRangeItemProtocol> showRangeItems = new ArrayList<StockRangeItemProtocol>();

	private StockTradesAdapter stockTradesAdapter;
	private StockRangesAdapter stockRangesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stock_info);

		// Takes the content layout out of its parent and adds it back wrapped in a LoadDataView,
		// so that view can swap between loading, error, empty and content states.
		View successView = findViewById(R.id.content_layout);
		if (successView != null) {
			ViewGroup viewGroup = (ViewGroup) successView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(successView);
			}

			loadDataView = new LoadDataView(this, successView);
			loadDataView.setErrorListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retrying from the error state loads again with the cache allowed, the same
					// as the first load.
					getData(true);
				}
			});

			viewGroup.addView(loadDataView);
		}

		stockInfoPresenter = new StockInfoPresenter(this);

		if (getIntent() != null) {
			stockId = getIntent().getStringExtra("stock_id");
		}

		if (stockId == null) {
			stockId = "";
		}

		upColor = getResources().getColor(R.color.textColor4);
		downColor = getResources().getColor(R.color.textColor5);

		stockRangesAdapter = new StockRangesAdapter(this, showRangeItems);
		stockTradesAdapter = new StockTradesAdapter(this, showTradeItems);

		ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
		if (topLeftImageView != null) {
			topLeftImageView.setVisibility(View.VISIBLE);
			topLeftImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		TextView titleTextView = (TextView) findViewById(R.id.title_textView);
		if (titleTextView != null) {
			// Fixed screen title given as a Unicode-escaped literal.
			titleTextView.setText("\u7cd6\u5361\u8be6\u60c5");
		}

		ImageView topRightImageView = (ImageView) findViewById(R.id.top_right_imageView);
		if (topRightImageView != null) {
			topRightImageView.setVisibility(View.VISIBLE);
			topRightImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent detailIntent = new Intent(StockInfoActivity.this, BigStockRankingActivity.class);
					// The ranking screen receives the stock id under the key "unit_id".
					detailIntent.putExtra("unit_id", stockId);
					startActivity(detailIntent);
				}
			});
		}

		Button stockBuyButton = (Button) findViewById(R.id.stock_buy_button);
		if (stockBuyButton != null) {
			stockBuyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When not logged in, this opens the login screen and finishes this one, so
					// the stock page is not left on the back stack.
					if (isLogin()) {
						if (StringUtils.isNotBlank(stockCode) && StringUtils.isNotBlank(stockName)) {
							Intent detailIntent = new Intent(StockInfoActivity.this, StockBuyActivity.class);
							detailIntent.putExtra("unit_id", stockId);
							detailIntent.putExtra("stock_code", stockCode);
							detailIntent.putExtra("stock_name", stockName);
							detailIntent.putExtra("stock_price", stockPrice);
							startActivity(detailIntent);
						}
					} else {
						Intent intent = new Intent(StockInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}

		Button stockSellButton = (Button) findViewById(R.id.stock_sell_button);
		if (stockSellButton != null) {
			stockSellButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLogin()) {
						if (StringUtils.isNotBlank(stockCode) && StringUtils.isNotBlank(stockName)) {
							Intent detailIntent = new Intent(StockInfoActivity.this, StockSellActivity.class);
							detailIntent.putExtra("unit_id", stockId);
							detailIntent.putExtra("stock_code", stockCode);
							detailIntent.putExtra("stock_name", stockName);
							detailIntent.putExtra("stock_price", stockPrice);
							startActivity(detailIntent);
						}
					} else {
						Intent intent = new Intent(StockInfoActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			});
		}

		stockRangesTextView = (TextView) findViewById(R.id.stock_ranges_textView);

		stockRangesLayout = (LinearLayout) findViewById(R.id.stock_ranges_layout);
		// Selecting the ranges tab highlights its label, puts the ranges adapter on the shared
		// list and moves the underline indicator; the trades tab below does the reverse.
		stockRangesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockRangesTextView != null) {
					stockRangesTextView.setTextColor(getResources().getColor(R.color.textColor4));
				}
				if (stockTradesTextView != null) {
					stockTradesTextView.setTextColor(getResources().getColor(R.color.textColor2));
				}
				if (otherXListView != null) {
					otherXListView.setAdapter(stockRangesAdapter);
				}
				if (tradesIndexView != null) {
					tradesIndexView.setVisibility(View.GONE);
				}
				if (rangesIndexView != null) {
					rangesIndexView.setVisibility(View.VISIBLE);
				}
			}
		});

		stockTradesTextView = (TextView) findViewById(R.id.stock_trades_textView);
		stockTradesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (stockRangesTextView != null) {
					stockRangesTextView.setTextColor(getResources().getColor(R.color.textColor2));
				}
				if (stockTradesTextView != null) {
					stockTradesTextView.setTextColor(getResources().getColor(R.color.textColor4));
				}
				if (otherXListView != null) {
					otherXListView.setAdapter(stockTradesAdapter);
				}
				if (tradesIndexView != null) {
					tradesIndexView.setVisibility(View.VISIBLE);
				}
				if (rangesIndexView != null) {
					rangesIndexView.setVisibility(View.GONE);
				}
			}
		});

		otherXListView = (XListView) findViewById(R.id.stock_xListView);
		// Pull-to-refresh and load-more are both off, because new data arrives only through the
		// timed refresh. The hint view appears when the current adapter has no rows.
		otherXListView.setPullLoadEnable(false);
		otherXListView.setPullRefreshEnable(false);
		otherXListView.setEmptyView(findViewById(R.id.stock_xListView_hint_textView));

		tradesIndexView = findViewById(R.id.trades_index_view);
		rangesIndexView = findViewById(R.id.ranges_index_view);

		// Must run after the list and indicator views are found above, or the click handler's null
		// checks would skip setting the adapter. It makes ranges the initially selected tab.
		if (stockRangesLayout != null) {
			stockRangesLayout.performClick();
		}

		collectionImageView = (ImageView) findViewById(R.id.stock_collection_imageView);
		// Hidden until validateCollectionSuccess decides whether to show it.
		collectionImageView.setVisibility(View.GONE);
		if (collectionImageView != null) {
			collectionImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeCollectionState();
				}
			});
		}

		stockNameAndCodeTextView = (TextView) findViewById(R.id.stock_name_and_code_textView);
		stockCollectionImageView = (ImageView) findViewById(R.id.stock_collection_imageView);
		stockPriceTextView = (TextView) findViewById(R.id.stock_price_textView);
		stockRangeTextView = (TextView) findViewById(R.id.stock_range_textView);
		stockRangeImageView = (ImageView) findViewById(R.id.stock_range_imageView);
		priceOpenTextView = (TextView) findViewById(R.id.price_open_textView);
		priceCloseTextView = (TextView) findViewById(R.id.price_close_textView);
		tradePriceTextView = (TextView) findViewById(R.id.trade_price_textView);
		bonusDayTextView = (TextView) findViewById(R.id.bouns_day_textView);
		priceHighestTextView = (TextView) findViewById(R.id.price_highest_textView);
		priceLowestTextView = (TextView) findViewById(R.id.price_lowest_textView);
		tradeAmountTextView = (TextView) findViewById(R.id.trade_amount_textView);
		avgbonusTextView = (TextView) findViewById(R.id.avgbonus_textView);
		personCountTextView = (TextView) findViewById(R.id.person_count_textView);
		turnoverRatioTextView = (TextView) findViewById(R.id.turnover_ratio_textView);
		bfzCountTextView = (TextView) findViewById(R.id.bfz_count_textView);
		amplitudeTextView = (TextView) findViewById(R.id.amplitude_textView);

		// The first load may use cached data; timed refreshes pass false.
		getData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The watch-list check needs the stored login token (empty by default) and is skipped for
		// guests. It runs on every resume, so the icon reflects changes made on other screens.
		if (isLogin()) {
			String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
			stockInfoPresenter.validateCollection(this, resultSt, stockId);
		}

		// Starts polling. If the first load has not yet succeeded when the runnable fires, nothing
		// is rescheduled, and polling starts again only on the next onResume.
		mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
	}

	/**
	 * Set by getData and cleared by both stockInfoSuccess and stockInfoFailure. It keeps the timer
	 * from starting a second request while one is in flight.
	 */
	private boolean isLoading = false;

	private void getData(boolean loadCache) {
		isLoading = true;
		stockInfoPresenter.getStockInfo(this, stockId, loadCache);

	}

	/**
	 * Refreshes only after the first load has succeeded and while the KEY_STOCK_TRADING preference
	 * (true by default) says trading is open. It then reschedules itself.
	 */
	private Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isLoadDataFirst) {
				boolean isTrading = PreferenceUtils.getPrefBoolean(StockInfoActivity.this,
						AppConstant.KEY_STOCK_TRADING, true);
				if (isTrading && stockInfoPresenter != null && !isLoading) {
					getData(false);
				}

				// Removing before posting keeps at most one pending copy, even if onResume has
				// already posted one.
				mainHandler.removeCallbacks(refreshRunnable);
				mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		mainHandler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mainHandler.removeCallbacks(refreshRunnable);
	}

	/**
	 * Shows a progress dialog that each add or delete callback dismisses, on success or failure.
	 * The current isCollection value picks the request, so a watched stock is removed and an
	 * unwatched one is added.
	 */
	private void changeCollectionState() {
		showProgress();
		String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
		if (isCollection) {
			stockInfoPresenter.delCollection(this, resultSt, stockId);
		} else {
			stockInfoPresenter.addCollection(this, resultSt, stockId);
		}
	}

	@Override
	public void stockInfoSuccess(StockInfoResultProtocol infoResultProtocol) {
		// If trade_date is null, no view or list changes, but isLoading is still cleared at the
		// end so polling can continue.
		StockInfoResultProtocol.TradeDateEntity tradeDateEntity = infoResultProtocol.getTrade_date();
		if (tradeDateEntity != null) {
			stockCode = tradeDateEntity.getCode();
			stockName = tradeDateEntity.getName();
			stockPrice = tradeDateEntity.getPrice();

			double changeRatio = tradeDateEntity.getChange_ratio();
			// The sign decides colour, arrow and prefix. For example, a ratio of 0.0 shows the up
			// colour and "+", and -0.5 shows the down colour with no added prefix.
			int color = changeRatio >= 0 ? upColor : downColor;
			String ratioFlag = changeRatio >= 0 ? "+" : "";

			if (stockNameAndCodeTextView != null) {
				stockNameAndCodeTextView.setText(getString(R.string.stock_name_and_code, stockName, stockCode));
			}
			if (stockPriceTextView != null) {
				stockPriceTextView.setTextColor(color);
				stockPriceTextView.setText(NumberUtils.formatPrice(stockPrice, 2));
			}
			if (stockRangeTextView != null) {
				stockRangeTextView.setTextColor(color);
				stockRangeTextView.setText(getString(R.string.stock_range,
						ratioFlag + NumberUtils.formatPrice(tradeDateEntity.getChange(), 2), ratioFlag
								+ NumberUtils.formatRatio(changeRatio)));
			}
			if (stockRangeImageView != null) {
				stockRangeImageView
						.setImageResource(changeRatio >= 0 ? R.mipmap.icon_stock_price_up : R.mipmap.icon_stock_price_down);
			}
			if (priceOpenTextView != null) {
				priceOpenTextView.setText(getString(R.string.stock_price_open, NumberUtils.formatPrice(tradeDateEntity.getOpen(), 2)));
			}
			if (priceCloseTextView != null) {
				priceCloseTextView.setText(getString(R.string.stock_price_close,
						NumberUtils.formatPrice(tradeDateEntity.getClose(), 2)));
			}
			if (tradePriceTextView != null) {
				tradePriceTextView.setText(getString(R.string.stock_trade_price,
						NumberUtils.formatPrice(tradeDateEntity.getTrade_price(), 2)));
			}
			if (priceHighestTextView != null) {
				priceHighestTextView.setText(getString(R.string.stock_price_highest,
						NumberUtils.formatPrice(tradeDateEntity.getHighest(), 2)));
			}
			if (priceLowestTextView != null) {
				priceLowestTextView.setText(getString(R.string.stock_price_lowest,
						NumberUtils.formatPrice(tradeDateEntity.getLowest(), 2)));
			}
			if (tradeAmountTextView != null) {
				tradeAmountTextView.setText(getString(R.string.stock_trade_amount, tradeDateEntity.getTrade_amount()));
			}
			if (avgbonusTextView != null) {
				// The per-unit bonus is scaled by 30 before formatting, so 0.5 is passed on as
				// 15.0.
				avgbonusTextView.setText(getString(R.string.stock_avg_bonus,
						NumberUtils.formatPrice(tradeDateEntity.getStock_avg_bonus() * 30, 2)));
			}
			if (turnoverRatioTextView != null) {
				turnoverRatioTextView.setText(getString(R.string.stock_turnover_ratio,
						NumberUtils.formatRatio(tradeDateEntity.getTurnover_ratio())));
			}
			if (bfzCountTextView != null) {
				// Shows the fixed value 3, not a field from the response.
				bfzCountTextView.setText(getString(R.string.stock_bfz_count, 3));
			}
			if (amplitudeTextView != null) {
				amplitudeTextView.setText(getString(R.string.stock_amplitude,
						NumberUtils.formatRatio(tradeDateEntity.getAmplitude())));
			}

			// A null trade list leaves the trades tab empty, which shows the list's hint view.
			List<StockTradeItemProtocol> resultTrades = tradeDateEntity.getTrades();
			showTradeItems.clear();
			if (resultTrades != null) {
				showTradeItems.addAll(resultTrades);
			}
			// The open price goes to both adapters along with the rows.
			stockTradesAdapter.setOpenPrice(tradeDateEntity.getOpen());
			stockTradesAdapter.notifyDataSetChanged();

			showRangeItems.clear();
			// Sell levels are added before buy levels, so the ranges tab lists all sell rows
			// first. Without ten_range_data, the list stays cleared.
			StockInfoResultProtocol.TenRangeDataEntity tenRangeData = infoResultProtocol.getTen_range_data();
			if (tenRangeData != null) {
				showRangeItems.addAll(tenRangeData.getTen_sell());
				showRangeItems.addAll(tenRangeData.getTen_buy());
			}
			stockRangesAdapter.setOpenPrice(tradeDateEntity.getOpen());
			stockRangesAdapter.notifyDataSetChanged();
		}
		
		isLoading=false;
	}

	@Override
	public void stockInfoFailure(String message) {
		// After the first successful load, refresh failures are silent and the last shown data
		// stays on screen.
		if (isLoadDataFirst) {
			ToastUtils.showShortToast(this, message);
		}
		isLoading=false;
	}

	@Override
	public void addCollectionSuccess(String message) {
		// Marks the stock as watched so the next tap on the icon deletes it.
		dismissProgress();
		ToastUtils.showLongToast(this, message);

		isCollection = true;
		if (collectionImageView != null) {
			collectionImageView.setImageResource(R.mipmap.icon_more_collection_checked);
		}
	}

	@Override
	public void addCollectionFailure(String message) {
		// State and icon are unchanged, so the next tap tries to add again.
		dismissProgress();
		ToastUtils.showLongToast(this, message);
	}

	@Override
	public void delCollectionSuccess(String message) {
		// Marks the stock as not watched so the next tap on the icon adds it.
		dismissProgress();
		ToastUtils.showLongToast(this, message);

		isCollection = false;
		if (collectionImageView != null) {
			collectionImageView.setImageResource(R.mipmap.icon_more_collection_normal);
		}
	}

	@Override
	public void delCollectionFailure(String message) {
		dismissProgress();
		ToastUtils.showLongToast(this, message);
	}

	@Override
	public void validateCollectionSuccess(CollectionValidateResultProtocol validateResultProtocol) {
		if (collectionImageView != null) {
			if (validateResultProtocol.isHold()) {
				collectionImageView.setVisibility(View.GONE);
			} else {
				collectionImageView.setVisibility(View.VISIBLE);
				isCollection = validateResultProtocol.isAttention();
				if (isCollection) {
					collectionImageView.setImageResource(R.mipmap.icon_more_collection_checked);
				} else {
					collectionImageView.setImageResource(R.mipmap.icon_more_collection_normal);
				}
			}
		}
	}

	/**
	 * A failed check changes nothing, so the icon keeps its current visibility, which is hidden if
	 * no check has succeeded yet.
	 */
	@Override
	public void validateCollectionFailure(String message) {
	}

	@Override
	public void loginInvalid(String message) {
		// Hands an invalid-login result to BaseActivity's showTgtInvalid.
		showTgtInvalid(message);
	}

	/**
	 * True until the first showSuccessView call. While true, the load-state callbacks drive the
	 * full-screen LoadDataView and failures show a toast; after that, refreshes change only the
	 * data.
	 */
	private boolean isLoadDataFirst = true;

	@Override
	public void showLoadingView() {
		if (isLoadDataFirst && loadDataView != null) {
			loadDataView.loadStart();
		}
	}

	@Override
	public void showSuccessView() {
		// Only the first success clears the flag and reveals the content, so later refreshes never
		// bring back the full-screen states.
		if (isLoadDataFirst) {
			isLoadDataFirst = false;
			if (loadDataView != null) {
				loadDataView.loadSuccess();
			}
		}
	}

	@Override
	public void showFailureView() {
		if (isLoadDataFirst && loadDataView != null) {
			loadDataView.loadError();
		}
	}

	@Override
	public void showEmptyView() {
		if (isLoadDataFirst && loadDataView != null) {
			loadDataView.loadEmpty();
		}
	}

	@Override
	public void showNotNetworkView() {
		if (isLoadDataFirst && loadDataView != null) {
			loadDataView.loadNotNetwork();
		}
	}
}
