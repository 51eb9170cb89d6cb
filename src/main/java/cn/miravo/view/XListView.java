/*
 * A ListView with a pull-down header that triggers onRefresh and a tappable footer that triggers
 * onLoadMore, both reported through IXListViewListener. Dragging down at the top grows the header
 * by the drag distance divided by OFFSET_RATIO. Releasing past refreshHeight enters refreshing
 * until the caller calls stopRefresh. Load-more starts from a footer tap, or when scrolling stops
 * with the last row visible, only after setPullLoadEnable(true), and it ends with stopLoadMore.
 * The refreshing and loading flags block repeat triggers, so each start needs its matching stop.
 */
package cn.miravo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnolix.common.utils.DisplayUtil;
import com.zalnolix.common.utils.StringUtils;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 下拉距离与头部高度之比 */
    private static final float OFFSET_RATIO = 1.8f;

    private IXListViewListener listViewListener;

    private TextView headerTextView;
    private TextView footerTextView;
    /**
     * The header height a pull must exceed to refresh, which is also the height held while
     * refreshing.
     */
    private int refreshHeight;
    private String refreshTime = "";

    /**
     * -1 means no drag is being tracked; it is reset on up and cancel.
     */
    private float lastY = -1;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = false;
    private boolean refreshing = false;
    private boolean loading = false;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        refreshHeight = (int) DisplayUtil.dp2px(context, 60);
        int padding = (int) DisplayUtil.dp2px(context, 12);

        // 头部与底部的TextView各放在一个LinearLayout中, 以便高度为0时不占位置
        headerTextView = new TextView(context);
        headerTextView.setGravity(Gravity.CENTER);
        headerTextView.setTextColor(0xFF757575);
        LinearLayout headerLayout = new LinearLayout(context);
        // The header starts at height 0, so it takes no space until pulled; onTouchEvent changes
        // this height.
        headerLayout.addView(headerTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerLayout, null, false);

        footerTextView = new TextView(context);
        footerTextView.setGravity(Gravity.CENTER);
        footerTextView.setTextColor(0xFF757575);
        footerTextView.setPadding(padding, padding, padding, padding);
        footerTextView.setText("查看更多");
        // Stays hidden until setPullLoadEnable(true).
        footerTextView.setVisibility(View.GONE);
        footerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footerLayout = new LinearLayout(context);
        footerLayout.addView(footerTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerLayout, null, false);

        // The list listens to its own scroll state to spot the end of the list; a later
        // setOnScrollListener call on this view would replace it.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // While a refresh runs, the header stays at refreshHeight until stopRefresh.
        if (!enable && !refreshing) {
            setViewHeight(headerTextView, 0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Disabling also clears a load in progress, so a late stopLoadMore does nothing.
        if (!enable) {
            loading = false;
        }
        footerTextView.setText("查看更多");
        footerTextView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置最后刷新时间
     */
    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeaderText();
    }

    public void stopRefresh() {
        // Acts only during a refresh, so extra calls do no harm.
        if (refreshing) {
            refreshing = false;
            setViewHeight(headerTextView, 0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerTextView.setText("查看更多");
        }
    }

    private void startLoadMore() {
        // While loading, further footer taps and end-of-list stops are ignored.
        if (enablePullLoad && !loading && listViewListener != null) {
            loading = true;
            footerTextView.setText("正在加载...");
            listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move seen without a down event starts measuring from this point, giving a
                // delta of 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int headerHeight = headerTextView.getLayoutParams().height;
                // 在顶部向下拉时拉出头部
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    // For example, a 90px drag adds 90 / 1.8 = 50px. Once the header has height,
                    // upward moves shrink it, never below 0.
                    setViewHeight(headerTextView, Math.max(0, headerHeight + (int) (deltaY / OFFSET_RATIO)));
                    updateHeaderText();
                    // Keeps the list pinned to its top row while the header grows.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (enablePullRefresh && !refreshing) {
                    // For example, with refreshHeight 120px, a release at 121px starts a refresh
                    // and snaps to 120px, while 120px or less collapses the header. Without a
                    // listener the header always collapses.
                    if (headerTextView.getLayoutParams().height > refreshHeight && listViewListener != null) {
                        refreshing = true;
                        setViewHeight(headerTextView, refreshHeight);
                        updateHeaderText();
                        listViewListener.onRefresh();
                    } else {
                        setViewHeight(headerTextView, 0);
                    }
                }
                break;
            default:
                break;
        }
        // The event always reaches ListView as well, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑动到底部时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void updateHeaderText() {
        String state;
        if (refreshing) {
            state = "正在刷新...";
        } else if (headerTextView.getLayoutParams().height > refreshHeight) {
            state = "松开刷新";
        } else {
            state = "下拉刷新";
        }
        // For example, refreshTime "10:30" gives two lines, the state and then "最后更新: 10:30"; a
        // blank time shows only the state.
        headerTextView.setText(StringUtils.isNotBlank(refreshTime) ? state + "\n最后更新: " + refreshTime : state);
    }

    /**
     * The view must already have layout params; initView gives the header params when it adds it.
     */
    private static void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public interface IXListViewListener {

        void onRefresh();

        void onLoadMore();
    }
}
