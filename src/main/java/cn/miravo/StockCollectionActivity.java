/*
 * Shows a paged, searchable list of saved collection items, lets the user check and delete items
 * in an edit mode, and re-fetches the shown items on a timer. onCreate wires the views and
 * listeners, onResume loads page 1 and schedules refreshRunnable on the shared handler, and
 * onPause and onDestroy cancel the queued runnables. getStockCollections sets the page counter and
 * isLoading, then asks StockCollectionPresenter, which answers through the IStockCollectionView
 * callbacks further down. isLoadDataFirst limits the full-screen load states to the time before
 * the first showSuccessView, and the timed refresh only sends requests after it.
 */
package cn.miravo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miravo.adapter.StockItemAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.StockCollectionPresenter;
import cn.miravo.presenter.view.IStockCollectionView;
import cn.miravo.protocol.CollectionItemProtocol;
import cn.miravo.protocol.CollectionResultProtocol;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.LoadDataView;
import cn.miravo.view.XListView;
import cn.miravo.view.XListView.IXListViewListener;

import com.zalnolix.common.utils.DateUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选糖卡界面
 *
 */
public class StockCollectionActivity extends BaseActivity implements IStockCollectionView {

	/**
	 * Wraps content_layout and shows the loading, error, empty or no-network state in its place
	 * until the first successful load.
	 */
	private LoadDataView loadDataView;
	private StockCollectionPresenter stockCollectionPresenter;

	//自选列表视图
	private XListView collectionListView;
	private LinearLayout checkboxLinearLayout;
	private CheckBox selectAllCheckBox;
	private TextView collectionEditTextView;
	private RelativeLayout bottomRelativeLayout;

	//显示的自选糖卡集合
	private ArrayList<CollectionItemProtocol> showCollectionItemProtocols = new ArrayList<>();
	private StockItemAdapter stockCollectionAdapter;
	/**
	 * Holds every page fetched since the last page-1 response; showCollectionItemProtocols is the
	 * adapter's list, rebuilt from this one on each page and overwritten in place by timed
	 * refreshes.
	 */
	private ArrayList<CollectionItemProtocol> resultCollectionItemProtocols = new ArrayList<>();

	private EditText searchEditText;
	private ImageView clearImageView;

	/**
	 * page is the one-based number of the last requested page; isLoading stays true from a request
	 * until its success or failure callback, and the timed refresh checks it so two requests do
	 * not overlap.
	 */
	private int page = 1;
	private boolean isLoading = false;
	private boolean isLoadDataFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_collection);

		// The content view is detached from its parent and re-added inside loadDataView, so that
		// loadDataView can swap it for the load-state views.
		View successView = findViewById(R.id.content_layout);
		ViewGroup viewGroup = (ViewGroup) successView.getParent();
		if(viewGroup != null) {
			viewGroup.removeView(successView);
		}
		loadDataView = new LoadDataView(this, successView);
		loadDataView.setErrorListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry after an error stamps a new refresh time and reloads page 1 with cache
				// allowed.
				changeRefreshTime();
				getStockCollections(true, true);
			}
		});
		viewGroup.addView(loadDataView);
		stockCollectionPresenter = new StockCollectionPresenter(this);

		ImageView backImageView = (ImageView) findViewById(R.id.top_left_imageView);
		if(backImageView != null) {
			backImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StockCollectionActivity.this.finish();
				}
			});
		}

		TextView titleTextView = (TextView) findViewById(R.id.title_textView);
		if(titleTextView != null) {
			titleTextView.setText("自选糖卡");
		}

		collectionEditTextView = (TextView) findViewById(R.id.collection_edit_textView);
		if(collectionEditTextView != null) {
			collectionEditTextView.setVisibility(View.GONE);
			collectionEditTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current label decides the direction. Entering edit mode shows the
					// checkboxes and bottom bar, clears select-all and stops the timed refresh, so
					// refreshed data cannot replace the list while items are being checked.
					// Leaving edit mode hides them and schedules the refresh again.
					String text = collectionEditTextView.getText().toString();
					if(StringUtils.equals(text, "编辑")) {
						collectionEditTextView.setText("完成");
						if(checkboxLinearLayout != null) {
							checkboxLinearLayout.setVisibility(View.VISIBLE);
						}
						if(bottomRelativeLayout != null) {
							bottomRelativeLayout.setVisibility(View.VISIBLE);
						}
						if(selectAllCheckBox != null) {
							selectAllCheckBox.setChecked(false);
						}
						stockCollectionAdapter.setEditItem(true);
						stockCollectionAdapter.notifyDataSetChanged();
						mainHandler.removeCallbacks(refreshRunnable);
					} else if(StringUtils.equals(text, "完成")) {
						collectionEditTextView.setText("编辑");
						if(checkboxLinearLayout != null) {
							checkboxLinearLayout.setVisibility(View.GONE);
						}
						if(bottomRelativeLayout != null) {
							bottomRelativeLayout.setVisibility(View.GONE);
						}
						stockCollectionAdapter.setEditItem(false);
						stockCollectionAdapter.notifyDataSetChanged();
						mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
					}
				}
			});
		}
		checkboxLinearLayout = (LinearLayout) findViewById(R.id.checkbox_linearLayout);

		collectionListView = (XListView) findViewById(R.id.collection_xListView);
		// Restores the last refresh time shown in the list header, or an empty string if none was
		// ever saved.
		collectionListView.setRefreshTime(PreferenceUtils.getPrefString(this, AppConstant.KEY_REFRESHTIME2, ""));
		// Load-more stays off until collectionSuccess receives a full page.
		collectionListView.setPullLoadEnable(false);
		collectionListView.setPullRefreshEnable(true);
		collectionListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				changeRefreshTime();
				getStockCollections(true, false);
			}
			@Override
			public void onLoadMore() {
				getStockCollections(false, false);
			}
		});
		stockCollectionAdapter = new StockItemAdapter(this, showCollectionItemProtocols);
		stockCollectionAdapter.setClickCallback(new StockItemAdapter.IClickCallback() {
			@Override
			public void itemClick(String stockId) {
				IntentUtils.startStockInfo(StockCollectionActivity.this, stockId);
			}
			@Override
			public void changeCheck(boolean checkAll) {
				if(selectAllCheckBox != null) {
					selectAllCheckBox.setChecked(checkAll);
				}
			}
		});
		collectionListView.setAdapter(stockCollectionAdapter);

		bottomRelativeLayout = (RelativeLayout) findViewById(R.id.bottom_relativeLayout);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkBox);
		selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(stockCollectionAdapter != null) {
					stockCollectionAdapter.selectAll(selectAllCheckBox.isChecked());
					stockCollectionAdapter.notifyDataSetChanged();
				}
			}
		});
		Button deleteButton = (Button) findViewById(R.id.collection_delete_button);
		if(deleteButton != null) {
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(stockCollectionAdapter != null) {
						// Joins the checked ids with commas, so ids "a", "b", "c" give "a,b,c".
						// With nothing checked the string is blank, so a toast is shown instead of
						// calling delCollections.
						StringBuffer stringBuffer = new StringBuffer();
						ArrayList<String> checkItem = stockCollectionAdapter.getCheckItem();
						for(int i = 0; i < checkItem.size(); i++) {
							stringBuffer.append(checkItem.get(i));
							if(i != checkItem.size() - 1) {
								stringBuffer.append(",");
							}
						}
						if(StringUtils.isNotBlank(stringBuffer.toString())) {
							showProgress();
							String resultSt = PreferenceUtils.getPrefString(StockCollectionActivity.this, AppConstant.KEY_BASIC_ST, "");
							stockCollectionPresenter.delCollections(StockCollectionActivity.this, resultSt, stringBuffer.toString());
						} else {
							ToastUtils.showLongToast(StockCollectionActivity.this, "未选择要删除的自选糖卡");
						}
					}
				}
			});
		}

		searchEditText = (EditText) findViewById(R.id.search_editText);
		searchEditText.addTextChangedListener(new MiravoTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(clearImageView != null) {
					clearImageView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
				}
				// Each keystroke cancels the pending search and posts it again 400 ms later, so
				// typing "abc" quickly sends a single page-1 request for "abc".
				mainHandler.removeCallbacks(searchRunnable);
				mainHandler.postDelayed(searchRunnable, 400);
			}
		});
		clearImageView = (ImageView) findViewById(R.id.clear_imageView);
		if(clearImageView != null) {
			clearImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(searchEditText != null) {
						searchEditText.setText("");
					}
				}
			});
		}
	}

	/** 修改刷新时间 */
	private void changeRefreshTime() {
		// Puts the current HH:mm:ss time in the list header and saves it under KEY_REFRESHTIME2,
		// so the next onCreate shows the same time.
		String currentTime = DateUtils.getCurrentTime("HH:mm:ss");
		collectionListView.setRefreshTime(currentTime);
		PreferenceUtils.setPrefString(this, AppConstant.KEY_REFRESHTIME2, currentTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads from page 1 with cache each time the screen returns, and only then is
		// the timed refresh started.
		getStockCollections(true, true);
		mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainHandler.removeCallbacks(refreshRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainHandler.removeCallbacks(refreshRunnable);
		mainHandler.removeCallbacks(searchRunnable);
	}

	/**
	 * refreshRunnable and searchRunnable are posted here, and the edit-mode toggle, onPause and
	 * onDestroy remove them again.
	 */
	private static Handler mainHandler = new Handler();

	/** 搜索自选糖卡，固定延时400毫秒 */
	private Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			getStockCollections(true, false);
		}
	};

	/** 刷新自选糖卡 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			// A refresh request is sent only when the KEY_STOCK_TRADING preference is true (true
			// by default), no request is in flight and the first load has finished. Ids are
			// de-duplicated in list order and joined with commas, so shown ids 1, 2, 1 give "1,2".
			boolean isTrading = PreferenceUtils.getPrefBoolean(StockCollectionActivity.this, AppConstant.KEY_STOCK_TRADING, true);
			if(isTrading && stockCollectionPresenter != null) {
				if(!isLoading && !isLoadDataFirst) {
					if(showCollectionItemProtocols != null && showCollectionItemProtocols.size() > 0) {
						ArrayList<String> idArrayList = new ArrayList<>();
						for(CollectionItemProtocol collectionItemProtocol : showCollectionItemProtocols) {
							if(collectionItemProtocol != null) {
								String dataId = collectionItemProtocol.getId();
								if(!idArrayList.contains(dataId)) {
									idArrayList.add(dataId);
								}
							}
						}
						StringBuffer stringBuffer = new StringBuffer("");
						for(int i = 0; i < idArrayList.size(); i++) {
							stringBuffer.append(idArrayList.get(i));
							//拼接分割符
							if(i < idArrayList.size() - 1) {
								stringBuffer.append(",");
							}
						}
						if(StringUtils.isNotBlank(stringBuffer.toString())) {
							String resultSt = PreferenceUtils.getPrefString(StockCollectionActivity.this, AppConstant.KEY_BASIC_ST, "");
							stockCollectionPresenter.refreshStocks(StockCollectionActivity.this, resultSt, stringBuffer.toString());
						}
					}
				}
			}
			// The runnable reschedules itself whether or not a request was sent, and removing
			// first leaves at most one pending copy from this path.
			mainHandler.removeCallbacks(refreshRunnable);
			mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
		}
	};

	/**
	 * 获取自选糖卡
	 * @param isRefresh	true-刷新，false-加载更多
	 * @param loadCache	是否加载缓存
	 */
	private void getStockCollections(boolean isRefresh, boolean loadCache) {
		// A refresh restarts at page 1, while load-more increments the page, so after pages 1 and
		// 2 the next load-more asks for page 3. The trimmed search text goes with every request,
		// so paging stays within the current filter.
		if(isRefresh) {
			page = 1;
		} else {
			page++;
		}
		isLoading = true;
		String searchContent = searchEditText.getText().toString().trim();
		String resultSt = PreferenceUtils.getPrefString(StockCollectionActivity.this, AppConstant.KEY_BASIC_ST, "");
		stockCollectionPresenter.getStockCollections(this, resultSt, page, AppConstant.DATA_LIMIT, searchContent, loadCache);
	}

	@Override
	public void collectionFailure(String error) {
		if(collectionListView != null) {
			collectionListView.stopLoadMore();
			collectionListView.stopRefresh();
		}
		// A failed load-more gives its page back, so the next one asks for the same page again.
		if(page > 1) {
			page--;
		}
		isLoading = false;
	}

	@Override
	public void collectionSuccess(CollectionResultProtocol collectionResultProtocol) {
		List<CollectionItemProtocol> collectionItemProtocols = collectionResultProtocol.getList();
		// A page-1 response replaces everything accumulated so far, and later pages are appended
		// to it.
		if(collectionResultProtocol.getPageNo() == 1) {
			resultCollectionItemProtocols.clear();
		}
		if(collectionItemProtocols != null) {
			resultCollectionItemProtocols.addAll(collectionItemProtocols);
		}
		showCollectionItemProtocols.clear();
		showCollectionItemProtocols.addAll(resultCollectionItemProtocols);
		stockCollectionAdapter.notifyDataSetChanged();

		if(collectionListView != null) {
			collectionListView.stopLoadMore();
			collectionListView.stopRefresh();
			// Load-more is enabled only when this page returned exactly DATA_LIMIT items. A
			// shorter page, or a null list, is treated as the last page.
			collectionListView.setPullLoadEnable(collectionItemProtocols != null && collectionItemProtocols.size() == AppConstant.DATA_LIMIT);
			collectionListView.setEmptyView(findViewById(R.id.collection_xListView_hint_textView));
		}
		isLoading = false;
	}

	@Override
	public void refreshFailure(String error) {
		isLoading = false;
	}

	@Override
	public void refreshSuccess(CollectionResultProtocol collectionResultProtocol) {
		List<CollectionItemProtocol> itemProtocols = collectionResultProtocol.getList();
		// The refreshed list is applied only when its size equals the shown list's size. Otherwise
		// the response is ignored and the current rows are kept.
		if(itemProtocols != null && itemProtocols.size() == showCollectionItemProtocols.size()) {
			showCollectionItemProtocols.clear();
			showCollectionItemProtocols.addAll(itemProtocols);
			stockCollectionAdapter.notifyDataSetChanged();
		}
		isLoading = false;
	}

	@Override
	public void delSuccess(String result) {
		dismissProgress();
		ToastUtils.showLongToast(this, result);
		// Toggles the edit button, which from edit mode hides the checkboxes and bottom bar and
		// restarts the timed refresh. The list is then reloaded from page 1.
		if(collectionEditTextView != null) {
			collectionEditTextView.performClick();
		}
		getStockCollections(true, true);
	}

	@Override
	public void delFailure(String error) {
		dismissProgress();
		ToastUtils.showLongToast(this, error);
	}

	@Override
	public void loginInvalid(String loginError) {
		showTgtInvalid(loginError);
	}

	@Override
	public void showLoadingView() {
		// These state views act only until the first success. Later loads update the list in place
		// through the pull header instead.
		if(isLoadDataFirst && loadDataView != null) {
			loadDataView.loadStart();
		}
	}

	@Override
	public void showSuccessView() {
		if(isLoadDataFirst && loadDataView != null) {
			// Clearing the flag here lets the timed refresh start sending requests, and it also
			// makes the edit button visible.
			isLoadDataFirst = false;
			if(collectionEditTextView != null) {
				collectionEditTextView.setVisibility(View.VISIBLE);
			}
			loadDataView.loadSuccess();
		}
	}

	@Override
	public void showFailureView() {
		if(isLoadDataFirst && loadDataView != null) {
			loadDataView.loadError();
		}
	}

	@Override
	public void showEmptyView() {
		if(isLoadDataFirst && loadDataView != null) {
			loadDataView.loadEmpty();
		}
	}

	@Override
	public void showNotNetworkView() {
		if(isLoadDataFirst && loadDataView != null) {
			loadDataView.loadNotNetwork();
		}
	}

}
