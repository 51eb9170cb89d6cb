/*
 * Shows a searchable, paged list of stock items whose data comes from a PlatformPresenter that
 * reports back through the IPlatformView callbacks below. Typing in the search box,
 * pull-to-refresh, load-more and the error-retry button all go through getStocks, which picks the
 * page and sets isLoading before asking the presenter. Loaded pages pile up in
 * resultCollectionItemProtocols, and showCollectionItemProtocols, the list the adapter holds, is
 * rebuilt from it after each success. While the fragment is resumed, a repeating task asks for
 * fresh quotes of the shown items, but only when the stored trading flag is true and no list load
 * is pending. The time-config callback shows the market status text and stores that trading flag.
 */
package cn.miravo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.adapter.StockItemAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.PlatformPresenter;
import cn.miravo.presenter.view.IPlatformView;
import cn.miravo.protocol.CollectionItemProtocol;
import cn.miravo.protocol.CollectionResultProtocol;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.LoadDataView;
import cn.miravo.view.XListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalnolix.common.utils.DateUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PlatformFragment extends Fragment implements IPlatformView {

    private static final String ARG_TITLE = "title";

    private String title;

    /**
     * Shared by every instance; callbacks are removed per Runnable object, so one instance
     * removing its runnables leaves those of other instances queued.
     */
    private static Handler mainHandler = new Handler();
    private EditText searchEditText;
    private ImageView clearImageView;
    private TextView hoursTextView1;
    private TextView hoursTextView2;
    private TextView minuteTextView1;
    private TextView minuteTextView2;
    private TextView secondTextView1;
    private TextView secondTextView2;
    private TextView statusNameTextView;
    private XListView stocksListView;
    private StockItemAdapter stockItemAdapter;
    private PlatformPresenter platformPresenter;
    private LoadDataView loadDataView;
    private LinearLayout countdownLinearLayout;

    /**
     * Debounced search: each text change removes the pending run and posts it again, so this fires
     * 500 ms after the last keystroke and reloads from page 1 without cache.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            getStocks(true, false);
        }
    };

    // Periodically refreshes the quotes of the shown stocks while trading is open
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                boolean isTrading = PreferenceUtils.getPrefBoolean(getActivity(), AppConstant.KEY_STOCK_TRADING, true);
                // Trading defaults to true when no flag is stored yet; the refresh is skipped
                // while a list request is pending or before the first successful load.
                if (isTrading && platformPresenter != null && !isLoading && !isLoadDataFirst && showCollectionItemProtocols != null && showCollectionItemProtocols.size() > 0) {
                    ArrayList<String> idArrayList = new ArrayList<>();
                    // Ids are de-duplicated in list order, e.g. items A, B, A give A, B.
                    for (CollectionItemProtocol showCollectionItemProtocol : showCollectionItemProtocols) {
                        if (showCollectionItemProtocol != null) {
                            String dataId = showCollectionItemProtocol.getId();
                            if (!idArrayList.contains(dataId))
                                idArrayList.add(dataId);
                        }
                    }
                    // Joined with commas and no trailing separator, e.g. A, B gives "A,B".
                    StringBuffer ids = new StringBuffer("");
                    for (int i = 0; i < idArrayList.size(); i++) {
                        ids.append(idArrayList.get(i));
                        if (i < idArrayList.size() - 1)
                            ids.append(",");
                    }
                    if (StringUtils.isNotBlank(ids.toString()))
                        platformPresenter.refreshStocks(getActivity(), ids.toString());
                }
            }
            // Rescheduled even when the refresh was skipped or the activity is gone, so the loop
            // runs until onPause or onDestroy removes it; removing first keeps only one pending
            // copy.
            mainHandler.removeCallbacks(refreshRunnable);
            mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
        }
    };
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Same list object the adapter receives, so it is only ever changed in place with clear and
     * addAll.
     */
    private ArrayList<CollectionItemProtocol> showCollectionItemProtocols = new ArrayList<>();
    /**
     * Every page loaded since the last page-1 response; its size decides the next page number.
     */
    private ArrayList<CollectionItemProtocol> resultCollectionItemProtocols = new ArrayList<>();

    private int page = 1;
    /**
     * True from a request until a success or failure callback, and also during the search debounce
     * wait.
     */
    private boolean isLoading = false;
    /**
     * Stays true until the first showSuccessView; the full-screen loading, error, empty and
     * no-network states only appear while it is true.
     */
    private boolean isLoadDataFirst = true;

    public PlatformFragment() {
    }

    /**
     * The title travels in the fragment arguments and is read back in onCreate.
     */
    public static PlatformFragment newInstance(String title) {
        PlatformFragment fragment = new PlatformFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }
        platformPresenter = new PlatformPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_platform, container, false);
        // The content layout is taken out of its parent and wrapped in a LoadDataView, which is
        // then put back into that same parent.
        View successView = mainView.findViewById(R.id.content_layout);
        ViewGroup viewGroup = (ViewGroup) successView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(successView);
        }
        loadDataView = new LoadDataView(container.getContext(), successView);
        loadDataView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after an error stamps the refresh time and reloads page 1 with the cache
                // allowed.
                changeRefreshTime();
                getStocks(true, true);
            }
        });
        viewGroup.addView(loadDataView);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView titleTextView = (TextView) view.findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        searchEditText = (EditText) view.findViewById(R.id.search_editText);
        clearImageView = (ImageView) view.findViewById(R.id.clear_imageView);
        hoursTextView1 = (TextView) view.findViewById(R.id.hours_textView1);
        hoursTextView2 = (TextView) view.findViewById(R.id.hours_textView2);
        minuteTextView1 = (TextView) view.findViewById(R.id.minute_textView1);
        minuteTextView2 = (TextView) view.findViewById(R.id.minute_textView2);
        secondTextView1 = (TextView) view.findViewById(R.id.second_textView1);
        secondTextView2 = (TextView) view.findViewById(R.id.second_textView2);
        statusNameTextView = (TextView) view.findViewById(R.id.status_name_textView);
        countdownLinearLayout = (LinearLayout) view.findViewById(R.id.countdown_linearLayout);

        stocksListView = (XListView) view.findViewById(R.id.stock_list_xListView);
        if (getActivity() != null)
            stocksListView.setRefreshTime(PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_REFRESHTIME1, ""));
        // Load-more stays off until a full page arrives; stocksSuccess switches it.
        stocksListView.setPullLoadEnable(false);
        stocksListView.setPullRefreshEnable(true);
        stocksListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                changeRefreshTime();
                getStocks(true, false);
            }

            @Override
            public void onLoadMore() {
                getStocks(false, false);
            }
        });
        stockItemAdapter = new StockItemAdapter(getActivity(), showCollectionItemProtocols);
        stockItemAdapter.setClickCallback(new StockItemAdapter.IClickCallback() {
            @Override
            public void itemClick(String stockId) {
                IntentUtils.startStockInfo(getActivity(), stockId);
            }

            @Override
            public void changeCheck(boolean checkAll) {

            }
        });
        stocksListView.setAdapter(stockItemAdapter);

        if (searchEditText != null) {
            searchEditText.addTextChangedListener(new MiravoTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (clearImageView != null)
                        clearImageView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    // Set at once so the quote refresh is skipped during the 500 ms wait.
                    isLoading = true;
                    mainHandler.removeCallbacks(searchRunnable);
                    mainHandler.postDelayed(searchRunnable, 500L);
                }
            });
        }
        if (clearImageView != null) {
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchEditText != null)
                        searchEditText.setText("");
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load allows cached data; the trading status is requested right after.
        getStocks(true, true);
        platformPresenter.getTimeConfig(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The quote refresh loop first runs one REFRESH_TIME after resuming; onPause stops it.
        mainHandler.postDelayed(refreshRunnable, AppConstant.REFRESH_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        mainHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * A refresh restarts at page 1; a load-more asks for the page after the items held, so a page
     * whose request failed is asked for again. Each page holds 20 items.
     */
    private void getStocks(boolean isRefresh, boolean loadCache) {
        // Example with a limit of 20: holding 40 items gives page 40 / 20 + 1 = 3, and holding 45
        // also gives 3 through integer division.
        if (isRefresh)
            page = 1;
        else
            page = resultCollectionItemProtocols.size() / AppConstant.DATA_LIMIT + 1;

        isLoading = true;
        // Trimmed, so "  abc " sends the same query as "abc".
        String searchContent = searchEditText.getText().toString().trim();
        platformPresenter.getStocks(getActivity(), page, AppConstant.DATA_LIMIT, searchContent, loadCache);
    }

    private void changeRefreshTime() {
        // The stamp goes to the list header and to preferences, where onViewCreated reads it back
        // for the next view.
        String currentTime = DateUtils.getCurrentTime("HH:mm:ss");
        stocksListView.setRefreshTime(currentTime);
        if (getActivity() != null)
            PreferenceUtils.setPrefString(getActivity(), AppConstant.KEY_REFRESHTIME1, currentTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the view and removing the queued runnables stop late work from reaching this
        // fragment.
        platformPresenter.setPlatformView(null);
        mainHandler.removeCallbacks(searchRunnable);
        mainHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void stocksSuccess(CollectionResultProtocol collectionResultProtocol) {
        // Callbacks that arrive after the fragment is detached are ignored.
        if (isAdded()) {
            List<CollectionItemProtocol> collectionItemProtocols = collectionResultProtocol.getList();
            if (stocksListView != null) {
                stocksListView.stopLoadMore();
                stocksListView.stopRefresh();
                // Load-more is on only for a full page, e.g. 20 of 20 enables it, 13 or a null
                // list disables it.
                stocksListView.setPullLoadEnable(collectionItemProtocols != null && collectionItemProtocols.size() == AppConstant.DATA_LIMIT);
            }
            // Uses the page number from the response: page 1 replaces what was held, later pages
            // append.
            if (collectionResultProtocol.getPageNo() == 1)
                resultCollectionItemProtocols.clear();
            if (collectionItemProtocols != null)
                resultCollectionItemProtocols.addAll(collectionItemProtocols);

            // The shown list is rebuilt from all loaded pages, which also drops any quote-refresh
            // copy.
            showCollectionItemProtocols.clear();
            showCollectionItemProtocols.addAll(resultCollectionItemProtocols);
            stockItemAdapter.notifyDataSetChanged();
            isLoading = false;
        }
    }

    @Override
    public void stocksFailure(String message) {
        if (isAdded()) {
            // Items already loaded stay on screen; only the pull indicators are stopped.
            ToastUtils.showShortToast(getActivity(), message);
            if (stocksListView != null) {
                stocksListView.stopLoadMore();
                stocksListView.stopRefresh();
            }
            isLoading = false;
        }
    }

    @Override
    public void refreshStocksSuccess(CollectionResultProtocol collectionResultProtocol) {
        if (isAdded()) {
            List<CollectionItemProtocol> itemProtocols = collectionResultProtocol.getList();
            // The refreshed items replace the shown list only when their count matches it;
            // otherwise the response is dropped. The result list is not touched, so page numbers
            // for load-more stay the same.
            if (itemProtocols != null && itemProtocols.size() == showCollectionItemProtocols.size()) {
                showCollectionItemProtocols.clear();
                showCollectionItemProtocols.addAll(itemProtocols);
                stockItemAdapter.notifyDataSetChanged();
            }
            isLoading = false;
        }

    }

    @Override
    public void refreshStockListFailure(String message) {
        // Nothing on screen changes; only the loading flag is cleared.
        if (isAdded()) {
            isLoading = false;
        }
    }

    @Override
    public void timeConfigSuccess(JsonElement message) {
        if (isAdded()) {
            JsonObject jsonObject = message.getAsJsonObject();
            if (jsonObject != null) {

                if (statusNameTextView != null) {
                    statusNameTextView.setVisibility(View.VISIBLE);
                    JsonElement stsStateName = jsonObject.get("sts_state_name");
                    if (stsStateName != null) {
                        // The state name is formatted into the stock_status string resource and
                        // rendered as HTML.
                        String statusHtml = getString(R.string.stock_status, stsStateName.getAsString());
                        statusNameTextView.setText(Html.fromHtml(statusHtml));
                    }
                }

                JsonElement isTradingElement = jsonObject.get("is_trading");
                if (isTradingElement != null) {
                    boolean isTrading = isTradingElement.getAsBoolean();
                    // Stored for refreshRunnable, which reads this flag before each quote refresh.
                    PreferenceUtils.setPrefBoolean(getContext(), AppConstant.KEY_STOCK_TRADING, isTrading);

                    if (isTrading) {
                        if (countdownLinearLayout != null)
                            countdownLinearLayout.setVisibility(View.GONE);
                    } else {
                        if (countdownLinearLayout != null)
                            countdownLinearLayout.setVisibility(View.GONE);
                        // The countdown value stays 0 when the field is absent.
                        JsonElement nextTradingDay = jsonObject.get("nextTradingDay");
                        long countdownTime = 0;
                        if (nextTradingDay != null) {
                            countdownTime = nextTradingDay.getAsLong();
                        }
                        System.out.println("countdownTime ->" + countdownTime);
                    }
                }
            }
        }
    }

    @Override
    public void showLoadingView() {
        // Like the failure, empty and no-network views, this appears only before the first
        // successful load; later loads keep the list on screen.
        if (loadDataView != null && isLoadDataFirst)
            loadDataView.loadStart();
    }

    @Override
    public void showSuccessView() {
        if (loadDataView != null) {
            // Cleared for good on this instance, so later state changes no longer replace the
            // list.
            isLoadDataFirst = false;
            loadDataView.loadSuccess();
        }
    }

    @Override
    public void showFailureView() {
        if (loadDataView != null && isLoadDataFirst)
            loadDataView.loadError();
    }

    @Override
    public void showEmptyView() {
        if (loadDataView != null && isLoadDataFirst)
            loadDataView.loadEmpty();
    }

    @Override
    public void showNotNetworkView() {
        if (loadDataView != null && isLoadDataFirst)
            loadDataView.loadNotNetwork();
    }
}
