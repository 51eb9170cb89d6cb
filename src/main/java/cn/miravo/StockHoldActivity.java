/*
 * Shows a paged, pull-to-refresh list of holdings fetched through a presenter, filtered by a role
 * type chosen from a popup and by text typed into a search field. Every fetch goes through
 * getHolds, which cancels pending requests for this activity, works out the page, and hands the
 * stored KEY_BASIC_ST value, role type, page, page size and trimmed search text to the presenter.
 * Results return through the view callbacks: getHoldSuccess merges rows into an accumulated list
 * and mirrors it into the list the adapter shows, while getHoldFailure stops the indicators and
 * shows the message. Refresh, load-more, typing and popup choices all feed that same path.
 */
package cn.miravo;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.miravo.adapter.PopWindowAdapter;
import cn.miravo.adapter.StockHoldAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.entity.OptionItem;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.StockHoldPresenter;
import cn.miravo.presenter.view.IStockHoldView;
import cn.miravo.protocol.HoldItemProtocol;
import cn.miravo.protocol.HoldResultProtocol;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.XListView;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.DateUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StockHoldActivity extends BaseActivity implements IStockHoldView {
    /**
     * The first value of each option is the role type id sent to the presenter; "3" matches the
     * default of selectRoleType, so the first entry is the initial selection.
     */
    private static final ArrayList<OptionItem> optionItems = new ArrayList<OptionItem>() {
        {
            add(new OptionItem("3", "全部", false));
            add(new OptionItem("0", "知府", false));
            add(new OptionItem("1", "大糖块", false));
            add(new OptionItem("2", "其它", false));
        }
    };

    /**
     * Static and created when the class is initialised, so it is shared by every instance; the
     * pending searchRunnable is removed in onDestroy so a delayed search does not run after the
     * activity is gone.
     */
    private static Handler mainHandler = new Handler();

    private XListView holdXListView;
    private EditText searchEditText;
    private ImageView clearImageView;
    private PopupWindow screenPopupWindow;

    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place rather than
     * replaced, letting notifyDataSetChanged pick up new rows.
     */
    private ArrayList<HoldItemProtocol> showHoldItemProtocols = new ArrayList<>();
    private StockHoldAdapter stockHoldAdapter;
    private PopWindowAdapter optionAdapter;
    private StockHoldPresenter stockHoldPresenter;
    private HashMap<String, ArrayList<HoldItemProtocol>> resultHashMap = new HashMap<>();
    /**
     * Every row received since the last page-1 result; its size decides which page load-more asks
     * for next.
     */
    private ArrayList<HoldItemProtocol> resultHoldItemProtocols = new ArrayList<>();

    /**
     * Posted with a delay by the search field watcher; it always starts again from page 1 without
     * cache.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            getHolds(true, false);
        }
    };

    private int page = 1;
    /**
     * Role type filter sent with every request; only a popup choice changes it.
     */
    private String selectRoleType = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_hold);

        // Created before any view wiring, since getHolds at the end of onCreate calls it.
        stockHoldPresenter = new StockHoldPresenter(this);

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

        holdXListView = (XListView) findViewById(R.id.hold_xListView);
        // Shows the refresh time saved on an earlier launch until changeRefreshTime records a new
        // one.
        holdXListView.setRefreshTime(PreferenceUtils
                .getPrefString(this, AppConstant.KEY_REFRESHTIME5, ""));
        holdXListView.setPullRefreshEnable(true);
        // Load-more stays off until a success returns a full page.
        holdXListView.setPullLoadEnable(false);
        holdXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                changeRefreshTime();
                getHolds(true, false);
            }

            @Override
            public void onLoadMore() {
                getHolds(false, false);
            }
        });
        stockHoldAdapter = new StockHoldAdapter(this, showHoldItemProtocols);
        holdXListView.setAdapter(stockHoldAdapter);
        holdXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through parent.getAdapter() and type-checked, so any position
                // that does not hold a HoldItemProtocol is ignored.
                Object itemObject = parent.getAdapter().getItem(position);
                HoldItemProtocol holdItemProtocol = null;
                if (itemObject instanceof HoldItemProtocol) {
                    holdItemProtocol = (HoldItemProtocol) itemObject;
                }
                if (holdItemProtocol != null) {
                    IntentUtils.startStockInfo(StockHoldActivity.this, holdItemProtocol.getId());
                }
            }
        });

        searchEditText = (EditText) findViewById(R.id.search_editText);

        searchEditText.addTextChangedListener(new MiravoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is looked up only after this watcher is registered, hence the
                // null check.
                if (clearImageView != null) {
                    clearImageView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }

                // Debounce: search only after input has been idle for a second
                mainHandler.removeCallbacks(searchRunnable);
                mainHandler.postDelayed(searchRunnable, 1000);
            }
        });

        clearImageView = (ImageView) findViewById(R.id.clear_imageView);

        if (clearImageView != null) {
            clearImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (searchEditText != null) {
                        // Setting empty text fires the watcher above, which hides this button and
                        // schedules a debounced page-1 search.
                        searchEditText.setText("");
                    }
                }
            });
        }

        TextView screenTextView = (TextView) findViewById(R.id.screen_textView);

        if (screenTextView != null) {
            screenTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openScreenOption();
                }
            });
        }

        changeRefreshTime();
        // The only fetch that passes loadCache as true; refresh, load-more, search and filter
        // changes all pass false.
        getHolds(true, true);
    }

    private void changeRefreshTime() {
        if (holdXListView != null) {
            // Saved under KEY_REFRESHTIME5 so the next onCreate can show it before any new
            // refresh.
            String currentTime = DateUtils.getCurrentTime("HH:mm:ss");
            holdXListView.setRefreshTime(currentTime);
            PreferenceUtils.setPrefString(this, AppConstant.KEY_REFRESHTIME5, currentTime);
        }
    }

    private void getHolds(boolean isRefresh, boolean loadCache) {
        // Pending requests for this activity are cancelled before each new one, so a refresh,
        // search or filter change replaces whatever was still loading.
        ZalnolixHttpClient.cancelRequests(this);

        // Refresh restarts at page 1; load-more asks for the page after the rows held, e.g. 40 rows
        // ask for page 3, so a page whose request failed is asked for again.
        if (isRefresh) {
            page = 1;
        } else {
            page = resultHoldItemProtocols.size() / AppConstant.DATA_LIMIT + 1;
        }

        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        // The search text is trimmed, so text made only of spaces is sent as an empty search.
        stockHoldPresenter.getHolds(this, resultSt, selectRoleType, page, AppConstant.DATA_LIMIT,
                searchEditText.getText()
                        .toString().trim(), loadCache);
    }

    private void openScreenOption() {
        // The popup and optionAdapter are built together on first use and reused afterwards, so
        // optionAdapter is set whenever the popup exists.
        if (screenPopupWindow == null) {
            View popView = getLayoutInflater().inflate(R.layout.popwindow_style2, null);
            ListView listView = (ListView) popView.findViewById(R.id.option_listView);
            screenPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    true);
            // A background drawable is set because, with outside touch enabled, a tap outside the
            // list then dismisses the popup.
            screenPopupWindow.setOutsideTouchable(true);
            screenPopupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
            screenPopupWindow.setAnimationStyle(0);
            optionAdapter = new PopWindowAdapter(this, optionItems);
            listView.setAdapter(optionAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object item = parent.getAdapter().getItem(position);
                    if (item instanceof OptionItem) {
                        OptionItem optionItem = (OptionItem) item;
                        // Picking the option already selected only closes the popup; a different
                        // one refetches from page 1 under the new role type.
                        if (!StringUtils.equals(selectRoleType, optionItem.id)) {
                            selectRoleType = optionItem.id;
                            getHolds(true, false);
                        }
                        optionAdapter.notifyDataSetChanged();
                        if (screenPopupWindow != null && screenPopupWindow.isShowing()) {
                            screenPopupWindow.dismiss();
                        }
                    }
                }
            });
        }
        if (!screenPopupWindow.isShowing()) {
            // The adapter's selection is synced before every show, so the highlighted option
            // matches selectRoleType even after changes made while it was closed.
            optionAdapter.setSelectId(selectRoleType);
            screenPopupWindow.showAsDropDown(findViewById(R.id.top_relativeLayout));
        }
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public void getHoldSuccess(HoldResultProtocol holdResultProtocol, int page) {
        // Page 1 replaces the accumulated rows and later pages append; a page 2 of 20 rows after a
        // first page of 20 leaves 40 rows, so the next load-more asks for page 3.
        if (page == 1) {
            resultHoldItemProtocols.clear();
        }
        List<HoldItemProtocol> holdItemProtocols = holdResultProtocol.getRows();
        if (holdItemProtocols != null) {
            resultHoldItemProtocols.addAll(holdItemProtocols);
        }
        showHoldItemProtocols.clear();
        // The shown list is rebuilt from the accumulated one on every success so both hold the
        // same rows in the same order.
        showHoldItemProtocols.addAll(resultHoldItemProtocols);

        stockHoldAdapter.notifyDataSetChanged();

        if (holdXListView != null) {
            // Both indicators are stopped regardless of which action started the request.
            holdXListView.stopRefresh();
            holdXListView.stopLoadMore();

            // The empty view is attached only once the list is first found empty; after that the
            // list view keeps it.
            if (showHoldItemProtocols.size() == 0) {
                holdXListView.setEmptyView(findViewById(R.id.hold_xListView_hint_textView));
            }

            // A full page means more rows may follow
            holdXListView
                    .setPullLoadEnable(holdItemProtocols != null && holdItemProtocols.size() == AppConstant.DATA_LIMIT);
        }
    }

    @Override
    public void getHoldFailure(String message) {
        // Rows already shown are kept; because the page is recomputed from the row count, the next
        // load-more asks for the failed page again.
        if (holdXListView != null) {
            holdXListView.stopRefresh();
            holdXListView.stopLoadMore();
        }
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void loginInvalid(String message) {
        // Handling of an invalid login is left to the shared routine inherited from BaseActivity.
        showTgtInvalid(message);
    }

}
