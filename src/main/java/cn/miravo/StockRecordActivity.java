/*
 * Shows a paged list of trade or fund-change records, filtered by drop-down popups and two date
 * pickers. Every filter change, pull to refresh and load-more goes through getRecords, which
 * checks the date range, sets the page number and calls one of five presenter queries chosen by
 * type. The presenter answers through the IStockRecordView callbacks, and those are the only
 * methods that fill the lists and stop the list's refresh indicators. The filter fields type,
 * entrustDirection, changeType, startDate and endDate are shared state that getRecords reads when
 * it is called, so each handler must set them before it calls getRecords.
 */
package cn.miravo;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.miravo.adapter.FundDetailAdapter;
import cn.miravo.adapter.PopWindowAdapter;
import cn.miravo.adapter.StockRecordAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.entity.OptionItem;
import cn.miravo.presenter.StockRecordPresenter;
import cn.miravo.presenter.view.IStockRecordView;
import cn.miravo.protocol.FundDetailProtocol;
import cn.miravo.protocol.FundDetalItemProtocol;
import cn.miravo.protocol.StockRecordItemProtocol;
import cn.miravo.protocol.StockRecordResultProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.XListView;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.DateUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements IStockRecordView so the presenter can send query results, failures and an invalid
 * login back here; each result goes to the success or failure method for its kind of query.
 */
public class StockRecordActivity extends BaseActivity implements IStockRecordView {

    // xml控件
    // 交易类型参数
    private static final ArrayList<OptionItem> typeItems = new ArrayList<OptionItem>(){
        {
            // These ids are the values that getRecords and popWindow compare type against. The
            // first entry is the default, so the screen opens on the first query kind.
            add(new OptionItem("0", "当日成交", false));
            add(new OptionItem("1", "当日委托", false));
            add(new OptionItem("2", "历史成交", false));
            add(new OptionItem("3", "历史委托", false));
            add(new OptionItem("4", "资金明细", false));
        }
    };
    /**
     * Each filter uses three views: the layout opens the popup when tapped, the text view shows
     * the chosen name, and the image is the arrow that popWindow switches while the popup is open.
     */
    private LinearLayout typeLinearLayout;
    private TextView typeTextView;
    private ImageView typeImageView;
    /**
     * Holds the id of the chosen typeItems entry. It picks which presenter call getRecords makes
     * and whether the date range is checked.
     */
    private String type; // 交易类型
    // 买卖方向参数
    private static final ArrayList<OptionItem> entrustDirectionItems = new ArrayList<OptionItem>(){
        {
            // The chosen id goes to all four trade queries (type 0 to 3) but not to the
            // fund-detail query.
            add(new OptionItem("0", "买入", false));
            add(new OptionItem("1", "卖出", false));
        }
    };
    private LinearLayout entrustDirectionLinearLayout;
    private TextView entrustDirectionTextView;
    private ImageView entrustDirectionImageView;
    private String entrustDirection; // 买卖方向
    // 资金变动类型参数
    private static final ArrayList<OptionItem> changeTypeItems = new ArrayList<OptionItem>(){
        {
            // The first entry's empty id means no change-type filter. changeType starts at the
            // same empty string, so the popup marks this entry at first and again after every type
            // switch.
            add(new OptionItem("", "全部", false));
            add(new OptionItem("0", "资金转入", false));
            add(new OptionItem("1", "资金转出", false));
            add(new OptionItem("2", "卖出糖卡成交", false));
            add(new OptionItem("3", "挂单买入糖卡", false));
            add(new OptionItem("4", "买入糖卡差价退还", false));
            add(new OptionItem("5", "撤销买入挂单", false));
            add(new OptionItem("6", "糖卡卖出卡赋", false));
            add(new OptionItem("7", "糖卡卖出花赋", false));
            add(new OptionItem("9", "系统增加", false));
            add(new OptionItem("10", "系统扣除", false));
            add(new OptionItem("11", "冻结资金", false));
            add(new OptionItem("12", "取消冻结", false));
        }
    };
    private LinearLayout changeTypeLinearLayout;
    private TextView changeTypeTextView;
    private ImageView changeTypeImageView;
    /**
     * Starts empty to match the first changeTypeItems entry. popWindow sets it back to empty
     * whenever type changes.
     */
    private String changeType = ""; // 资金变动类型
    // 时间选择
    private LinearLayout timeStartLinearLayout; // 开始时间
    private TextView searchTimeStartTextView;
    private LinearLayout timeEndLinearLayout; // 结束时间
    private TextView searchTimeEndTextView;
    // 内容区
    private XListView recordXListView;

    // 变量定义
    private StockRecordPresenter stockRecordPresenter;
    /**
     * Starts at 1; getRecords resets it on refresh and adds one on load-more before sending the
     * request, and a failed load-more takes that one back.
     */
    private int page = 1; // 当前页数
    /**
     * Both are "yyyy-MM-dd" strings with zero padding, or empty when not chosen. The fixed width
     * lets getRecords order them with String.compareTo. For example, month 9 becomes "09", so
     * "-09-" sorts before "-10-", the same order as the dates.
     */
    private String startDate = ""; // 开始日期
    private String endDate = ""; // 结束日期
    /**
     * Only one of these adapters is attached to recordXListView at a time. The success callbacks
     * swap them and use showFundDetail to track which one is attached.
     */
    private StockRecordAdapter recordAdapter;
    private FundDetailAdapter fundDetailAdapter;
    /**
     * True while fundDetailAdapter is the attached adapter, so each success callback only resets
     * the adapter when the kind of data changes.
     */
    private boolean showFundDetail = false; // 显示的是否是资金明细

    /**
     * The result lists collect rows across pages. The show lists are the same instances handed to
     * the adapters in onCreate, so they are cleared and refilled in place and never replaced.
     */
    private ArrayList<StockRecordItemProtocol> showRecordItemProtocols = new ArrayList<StockRecordItemProtocol>();
    private ArrayList<StockRecordItemProtocol> resultRecordItemProtocols = new ArrayList<StockRecordItemProtocol>();

    private ArrayList<FundDetalItemProtocol> showFundDetalItemProtocols = new ArrayList<FundDetalItemProtocol>();
    private ArrayList<FundDetalItemProtocol> resultFundDetalItemProtocols = new ArrayList<FundDetalItemProtocol>();


    /**
     * Wires every filter control and the list, applies the default filters, then starts the first
     * query with a progress indicator.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_record);

        // Created before any listener can fire, because getRecords at the end of this method uses
        // it.
        stockRecordPresenter = new StockRecordPresenter(this);

        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if (topLeftImageView != null) {
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        typeLinearLayout = (LinearLayout)findViewById(R.id.type_linearLayout);
        typeTextView = (TextView)findViewById(R.id.type_textView);
        typeImageView = (ImageView)findViewById(R.id.type_imageView);
        typeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(typeLinearLayout, typeTextView, typeImageView, typeItems, 1);
            }
        });
        // Sets the default type from the first entry without calling getRecords; the single
        // initial load happens at the end of onCreate.
        OptionItem typeItem = typeItems.get(0);
        typeTextView.setText(typeItem.name);
        type = typeItem.id;
        typeTextView.setText(typeItems.get(0).name);
        entrustDirectionLinearLayout = (LinearLayout)findViewById(R.id.entrust_derection_linearLayout);
        entrustDirectionTextView = (TextView)findViewById(R.id.entrust_derection_textView);
        entrustDirectionImageView = (ImageView)findViewById(R.id.entrust_derection_imageView);
        entrustDirectionLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(entrustDirectionLinearLayout, entrustDirectionTextView, entrustDirectionImageView, entrustDirectionItems, 2);
            }
        });
        // Defaults the direction to the first entry, so trade queries start filtered by it.
        OptionItem entrustDirectionItem = entrustDirectionItems.get(0);
        entrustDirectionTextView.setText(entrustDirectionItem.name);
        entrustDirection = entrustDirectionItem.id;
        changeTypeLinearLayout = (LinearLayout)findViewById(R.id.change_type_linearLayout);
        changeTypeTextView = (TextView)findViewById(R.id.change_type_textView);
        changeTypeImageView = (ImageView)findViewById(R.id.change_type_imageView);
        changeTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(changeTypeLinearLayout, changeTypeTextView, changeTypeImageView, changeTypeItems, 3);
            }
        });

        // Choosing a start date clears the end date, and the end picker opens only once a start
        // date exists. So a range is always chosen in start-then-end order.
        timeStartLinearLayout = (LinearLayout)findViewById(R.id.time_start_linearLayout);
        timeStartLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartPicker();
            }
        });
        searchTimeStartTextView = (TextView)findViewById(R.id.search_time_start_textView);
        timeEndLinearLayout = (LinearLayout)findViewById(R.id.time_end_linearLayout);
        timeEndLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the end picker while no start date is set, with the same hint that
                // getRecords shows.
                if (StringUtils.isBlank(startDate)) {
                    ToastUtils.showLongToast(StockRecordActivity.this, "请先选择起始日期...");
                    return;
                }
                showEndPicker();
            }
        });
        searchTimeEndTextView = (TextView)findViewById(R.id.search_time_end_textView);

        recordXListView = (XListView)findViewById(R.id.record_xListView);
        // Shows the last refresh time saved by changeRefreshTime, or an empty label on first use.
        recordXListView.setRefreshTime(PreferenceUtils.getPrefString(this, AppConstant.KEY_REFRESHTIME6, ""));
        // Load-more stays off until a success callback gets back a full page.
        recordXListView.setPullLoadEnable(false);
        recordXListView.setPullRefreshEnable(true);
        // Pull to refresh restarts at page one without the progress dialog, since the list shows
        // its own refresh header.
        recordXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 刷新
                changeRefreshTime();
                getRecords(true, false);
            }

            // Load-more asks getRecords for the next page and keeps the rows it already has.
            @Override
            public void onLoadMore() {
                // 加载更多
                getRecords(false, false);
            }
        });
        // Both adapters are built now. recordAdapter is attached first to match showFundDetail
        // being false, and fundDetailSuccess attaches the other one later.
        fundDetailAdapter = new FundDetailAdapter(this, showFundDetalItemProtocols);
        recordAdapter = new StockRecordAdapter(this, showRecordItemProtocols);
        recordXListView.setAdapter(recordAdapter);

        // The first load both stamps the refresh time and shows the progress dialog.
        changeRefreshTime();
        getRecords(true, true);
    }

    /**
     * Saves the current time as HH:mm:ss in preferences and shows it on the list header, so the
     * next time the screen opens it shows the last refresh.
     */
    private void changeRefreshTime() {
        String currentTime = DateUtils.getCurrentTime("HH:mm:ss");
        PreferenceUtils.setPrefString(this, AppConstant.KEY_REFRESHTIME6, currentTime);
        if (recordXListView != null) {
            recordXListView.setRefreshTime(currentTime);
        }
    }

    /**
     * Opens a date dialog on the current start date, or on today when startDate is blank or cannot
     * be parsed, because the parse exception is ignored and the calendar keeps today.
     */
    private void showStartPicker() {
        Calendar calendar = Calendar.getInstance();

        if (StringUtils.isNotBlank(startDate)) {
            try {
                Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
                calendar.setTime(tempDate);
            } catch (Exception e) {
            }
        }

        // 这个会暂时缓存dialog实例,不然最后取不到dialog的值
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // The dialog is built with a null date-set listener. The chosen date is read from the
        // captured dialog's DatePicker when the positive button is pressed.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int monthOfYear = datePicker.getMonth();
                        int dayOfMonth = datePicker.getDayOfMonth();
                        // DatePicker months count from zero, so one is added; month and day get a
                        // leading zero under ten. For example, month index 2 and day 7 give
                        // "-03-07".
                        startDate = year + "-"
                                + (((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-"
                                + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth);
                        // Choosing a start date does not fetch anything. Only confirming an end
                        // date triggers a query, because the range is incomplete until then.
                        if (searchTimeStartTextView != null) {
                            searchTimeStartTextView.setText(startDate);
                        }
                        // 起始时间变更的话，结束时间清空
                        endDate="";
                        if (searchTimeEndTextView != null) {
                            searchTimeEndTextView.setText("");
                        }
                    }
                });
        // Cancel leaves startDate and endDate as they were.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        datePickerDialog.show();
    }

    /**
     * Same dialog as the start picker but for endDate. Confirming it reloads from page one with
     * progress.
     */
    private void showEndPicker() {
        Calendar calendar = Calendar.getInstance();

        if (StringUtils.isNotBlank(endDate)) {
            try {
                Date tempDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
                calendar.setTime(tempDate);
            } catch (Exception e) {
            }
        }

        // 这个会暂时缓存dialog实例,不然最后取不到dialog的值
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int monthOfYear = datePicker.getMonth();
                        int dayOfMonth = datePicker.getDayOfMonth();
                        // Built the same way as startDate. Whether it comes before startDate is
                        // checked in getRecords and not here.
                        endDate = year + "-"
                                + (((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-"
                                + ((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth);
                        if (searchTimeEndTextView != null) {
                            searchTimeEndTextView.setText(endDate);
                        }
                        // The range is now complete, so the list reloads from the first page.
                        getRecords(true, true);
                    }
                });
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        datePickerDialog.show();
    }

    /**
     * Sends the query for the current filters. isRefresh resets to page one and otherwise moves to
     * the next page; showProgress chooses whether the dialog appears. Types 2 to 4 send the date
     * strings, and when both are empty the query has no date range.
     */
    private void getRecords(boolean isRefresh, boolean showProgress) {
        // 当类型是资金明细或者历史信息时，检查开始日期&结束日期是否合理，如果有一个不为空，那么都要判断，空则提示
        if (("2".equals(type) || "3".equals(type) || "4".equals(type)) && (StringUtils.isNotBlank(startDate) || StringUtils.isNotBlank(endDate))) {
            // With only an end date set, the query is skipped and a hint is shown.
            if (StringUtils.isBlank(startDate)) {
                ToastUtils.showLongToast(this, "请先选择起始日期...");
                return;
            }
            if (StringUtils.isBlank(endDate)) {
                ToastUtils.showLongToast(this, "请选择结束日期...");
                recordXListView.stopRefresh();
                recordXListView.stopLoadMore();
                return;
            }
            // Compares the padded date strings as text. This matches date order because both have
            // the fixed "yyyy-MM-dd" width; a start after the end stops the query.
            if (startDate.compareTo(endDate) > 0) {
                ToastUtils.showLongToast(this, "时间范围选择出错...");
                recordXListView.stopRefresh();
                recordXListView.stopLoadMore();
                return;
            }
        }

        // The page is changed before the request so the callbacks and recordFailure see the page
        // that was asked for. For example, a load-more from page 2 sends "3".
        if (isRefresh) {
            page = 1;
        } else {
            page = page + 1;
        }
        ZalnolixHttpClient.cancelRequests(this);
        // The stored session value, or an empty string if none is saved, goes with every query.
        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        // Each branch sends the page size and page number as strings. The success callbacks get
        // the page string back and use "1" to decide whether to drop earlier rows.
        if ("0".equals(type)){ // 当日成交
            if (showProgress) {
                showProgress();
            }
            stockRecordPresenter.getTodayTrade(this, resultSt, entrustDirection, String.valueOf(AppConstant.DATA_LIMIT), String.valueOf(page));
        } else if ("1".equals(type)) { // 当日委托
            if (showProgress) {
                showProgress();
            }
            stockRecordPresenter.getTodayDelegation(this, resultSt, entrustDirection, String.valueOf(AppConstant.DATA_LIMIT), String.valueOf(page));
        } else if ("2".equals(type)) {  // 历史成交
            if (showProgress) {
                showProgress();
            }
            stockRecordPresenter.getHistoryTrade(this, resultSt, entrustDirection, String.valueOf(AppConstant.DATA_LIMIT), String.valueOf(page), startDate,endDate);
        } else if ("3".equals(type)) {  // 历史委托
            if (showProgress) {
                showProgress();
            }
            stockRecordPresenter.getHistoryDelegation(this, resultSt, entrustDirection, String.valueOf(AppConstant.DATA_LIMIT), String.valueOf(page), startDate,endDate);
        } else if ("4".equals(type)) {  // 资金明细
            if (showProgress) {
                showProgress();
            }
            // The fund-detail query filters by changeType instead of entrustDirection, which is
            // why popWindow shows one selector or the other.
            stockRecordPresenter.getFundDetail(this, resultSt, changeType, String.valueOf(AppConstant.DATA_LIMIT), String.valueOf(page), startDate,endDate);
        }
    }

    /**
     * Shows optionItems in a drop-down under dropDownView. dataType chooses which field a pick
     * changes: 1 is type, 2 is entrustDirection, 3 is changeType.
     */
    private void popWindow(ViewGroup dropDownView, final TextView nameTextView, final ImageView arrowImageView,
                           final ArrayList<OptionItem> optionItems, final int dataType) {
        View popView = getLayoutInflater().inflate(R.layout.popwindow_style1, null);

        ListView listView = (ListView)popView.findViewById(R.id.option_listView);

        // A full-size, focusable popup with a translucent black background drawable; with that
        // background set, touching outside the list dismisses it.
        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow.setAnimationStyle(0);
        // Dismissing the popup puts back the normal arrow and text colour that were set just
        // before it was shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrowImageView != null) {
                    arrowImageView.setImageResource(R.mipmap.image_option_normal);
                }
                if (nameTextView != null) {
                    nameTextView.setTextColor(getResources().getColor(R.color.textColor2));
                }
            }
        });

        final PopWindowAdapter adapter = new PopWindowAdapter(this, optionItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item from the list's adapter and ignores positions that do not hold an
                // OptionItem.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof OptionItem) {
                    OptionItem optionItem = (OptionItem)item;
                    switch (dataType) {
                        case 1: {
                            // Picking the type that is already chosen does not reload; the popup
                            // still closes and the name is set again.
                            if (!StringUtils.equals(type, optionItem.id)) {
                                type = optionItem.id;
                                // type改变，以前的日期相关数据都清空，且切换时修改ui
                                startDate = "";
                                endDate = "";
                                changeType = "";
                                if (changeTypeTextView != null) {
                                    changeTypeTextView.setText(changeTypeItems.get(0).name);
                                }
                                if (searchTimeStartTextView != null) {
                                    searchTimeStartTextView.setText("");
                                }
                                if (searchTimeEndTextView != null) {
                                    searchTimeEndTextView.setText("");
                                }
                                // 当type是历史成交，历史委托，资金明细的时候，显示时间相关操作，否则隐藏
                                boolean showTimeUI = ("3".equals(type) || "2".equals(type) || "4".equals(type));
                                if (timeStartLinearLayout != null) {
                                    timeStartLinearLayout.setVisibility(showTimeUI ? View.VISIBLE : View.GONE);
                                }
                                if (timeEndLinearLayout != null) {
                                    timeEndLinearLayout.setVisibility(showTimeUI ? View.VISIBLE : View.GONE);
                                }
                                // 当type是资金明细的时候显示资金变动选择，否则显示买卖方向选择
                                boolean showChangeType = "4".equals(type);
                                if (changeTypeLinearLayout != null) {
                                    changeTypeLinearLayout.setVisibility(showChangeType ? View.VISIBLE : View.GONE);
                                }
                                if (entrustDirectionLinearLayout != null) {
                                    entrustDirectionLinearLayout.setVisibility(showChangeType ? View.GONE : View.VISIBLE);
                                }
                                // Reloads from page one for the new type. The result arrives at
                                // the matching success callback, which also attaches the matching
                                // adapter.
                                getRecords(true, true);
                            }
                        }
                        break;
                        case 2: {
                            if (!StringUtils.equals(entrustDirection, optionItem.id)) {
                                entrustDirection = optionItem.id;
                                getRecords(true, true);
                            }
                        }
                        break;
                        case 3: {
                            if (!StringUtils.equals(changeType, optionItem.id)) {
                                changeType = optionItem.id;
                                getRecords(true, true);
                            }
                        }
                        break;
                    }
                    // Redraws the option list, closes the popup and shows the picked name, whether
                    // or not the value changed.
                    adapter.notifyDataSetChanged();

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    if (nameTextView != null) {
                        nameTextView.setText(optionItem.name);
                    }
                }
            }
        });

        // Highlights the filter while its popup is open and marks the current value of the
        // matching field as selected.
        if (!popupWindow.isShowing()) {
            if (arrowImageView != null) {
                arrowImageView.setImageResource(R.mipmap.image_option_checked);
            }
            if (nameTextView != null) {
                nameTextView.setTextColor(getResources().getColor(R.color.textColor4));
            }

            switch (dataType) {
                case 1: {
                    adapter.setSelectId(type);
                }
                break;
                case 2: {
                    adapter.setSelectId(entrustDirection);
                }
                break;
                case 3: {
                    adapter.setSelectId(changeType);
                }
                break;
            }
            // Anchors the popup under the tapped filter bar.
            popupWindow.showAsDropDown(dropDownView);
        }
    }

    @Override
    public void recordSuccess(StockRecordResultProtocol stockRecordResultProtocol, String page) {
        List<StockRecordItemProtocol> tempItemProtocols = stockRecordResultProtocol.getRows();
        if ("1".equals(page)) {
            resultRecordItemProtocols.clear();
        }
        if (tempItemProtocols != null) {
            resultRecordItemProtocols.addAll(tempItemProtocols);
        }

        // Copies all collected rows into the adapter's list, keeping the same list instance the
        // adapter was given.
        showRecordItemProtocols.clear();
        showRecordItemProtocols.addAll(resultRecordItemProtocols);
        recordAdapter.notifyDataSetChanged();
        if (recordXListView != null) {
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
            // 查询的结果大小为20代表可以分页
            recordXListView.setPullLoadEnable(tempItemProtocols != null && tempItemProtocols.size() == AppConstant.DATA_LIMIT);
            recordXListView.setEmptyView(findViewById(R.id.record_xListView_hint_textView));

            // If the fund-detail adapter was attached, the trade adapter replaces it, since these
            // rows are trade records.
            if (showFundDetail) {
                showFundDetail = false;
                recordXListView.setAdapter(recordAdapter);
            }
        }
        // Called even when the request was sent without a progress dialog, for example after pull
        // to refresh.
        dismissProgress();
    }

    @Override
    public void recordFailure(String message) {
        if (recordXListView != null) {
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
        }
        // A failed load-more gives its page back, so the next one asks for the same page again.
        if (page > 1) {
            page = page - 1;
        }
        dismissProgress();
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void fundDetailSuccess(FundDetailProtocol stockFundDetailProtocol, String page) {
        List<FundDetalItemProtocol> tempItemProtocols = stockFundDetailProtocol.getRows();
        if ("1".equals(page)) {
            resultFundDetalItemProtocols.clear();
        }
        if (tempItemProtocols != null) {
            resultFundDetalItemProtocols.addAll(tempItemProtocols);
        }

        showFundDetalItemProtocols.clear();
        showFundDetalItemProtocols.addAll(resultFundDetalItemProtocols);
        fundDetailAdapter.notifyDataSetChanged();
        if (recordXListView != null) {
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
            // 查询的结果大小为20代表可以分页
            recordXListView.setPullLoadEnable(tempItemProtocols != null && tempItemProtocols.size() == AppConstant.DATA_LIMIT);
            recordXListView.setEmptyView(findViewById(R.id.record_xListView_hint_textView));

            // showFundDetail starts false, so the first fund-detail result always causes an
            // adapter swap.
            if (!showFundDetail) {
                showFundDetail = true;
                recordXListView.setAdapter(fundDetailAdapter);
            }
        }
        dismissProgress();
    }

    @Override
    public void fundDetailFailure(String message) {
        if (recordXListView != null) {
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
        }
        if (page > 1) {
            page = page - 1;
        }
        dismissProgress();
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void loginInvalid(String message) {
        showTgtInvalid(message);
    }
}
