/*
 * Wraps a content view in a FrameLayout with five children: the content, a centered ProgressBar
 * and three message texts. Only one child is visible at a time. Callers switch with loadStart,
 * loadSuccess, loadError, loadEmpty and loadNotNetwork. The error and no-network texts pass taps
 * to the listener from setErrorListener, and the view starts out showing the content.
 */
package cn.miravo.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 包裹内容视图, 在加载中、内容、加载失败、无数据、无网络之间切换
 */
public class LoadDataView extends FrameLayout {

    private View successView;
    private View loadingView;
    private TextView errorView;
    private TextView emptyView;
    private TextView notNetworkView;

    private View.OnClickListener errorListener;

    /**
     * 调用者先把successView从其父布局中移除, 再把本视图加到原处; 本视图沿用successView的布局参数
     */
    public LoadDataView(Context context, View successView) {
        super(context);
        this.successView = successView;

        // Read before addView, which gives successView new FrameLayout params, so the wrapper can
        // take over the original ones.
        ViewGroup.LayoutParams layoutParams = successView.getLayoutParams();
        addView(successView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (layoutParams != null) {
            // When the content had no params yet, the wrapper gets its params from the parent it
            // is later added to.
            setLayoutParams(layoutParams);
        }

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // One shared listener reads errorListener at tap time, so a listener set after
        // construction still takes effect.
        View.OnClickListener retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorListener != null) {
                    errorListener.onClick(v);
                }
            }
        };
        errorView = addStateView(context, "加载失败, 点击重试");
        errorView.setOnClickListener(retryListener);
        // The empty view gets no tap handler, so it offers no retry.
        emptyView = addStateView(context, "暂无数据");
        notNetworkView = addStateView(context, "未连接到网络, 点击重试");
        notNetworkView.setOnClickListener(retryListener);

        loadSuccess();
    }

    private TextView addStateView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF757575);
        textView.setTextSize(15);
        textView.setText(text);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * 点击重试
     */
    public void setErrorListener(View.OnClickListener errorListener) {
        this.errorListener = errorListener;
    }

    public void loadStart() {
        show(loadingView);
    }

    public void loadSuccess() {
        show(successView);
    }

    public void loadError() {
        show(errorView);
    }

    public void loadEmpty() {
        show(emptyView);
    }

    public void loadNotNetwork() {
        show(notNetworkView);
    }

    private void show(View stateView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Walks every child, so any child added later is also hidden by each state switch.
            child.setVisibility(child == stateView ? View.VISIBLE : View.GONE);
        }
    }
}
