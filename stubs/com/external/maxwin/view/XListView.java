package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the XListView pull-to-refresh list: a ListView with a one-line header of its own.
 * Pulling down past a threshold at the top calls onRefresh; reaching the last row while loading
 * more is enabled calls onLoadMore. No animation.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL_DISTANCE = 150;

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    private IXListViewListener listener;
    private int listenerId;
    private OnScrollListener userScrollListener;
    private final TextView header;
    private boolean pullLoad;
    private boolean refreshing;
    private boolean loading;
    private float downY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setPadding(0, 10, 0, 10);
        addHeaderView(header, null, false);
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        this.listener = listener;
        this.listenerId = id;
    }

    /** Enables loading more at the end; the second flag is taken and not used here. */
    public void setPullLoadEnable(boolean enable, boolean auto) {
        pullLoad = enable;
    }

    public void setRefreshTime() {
        header.setText("最后更新：" + new SimpleDateFormat("HH:mm").format(new Date()));
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    /** The start of a pull is taken here, where the list sees it even when a child takes the touch. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            boolean atTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            if (atTop && ev.getRawY() - downY > PULL_DISTANCE && !refreshing && listener != null) {
                refreshing = true;
                listener.onRefresh(listenerId);
            }
            downY = -1;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (pullLoad && !loading && !refreshing && listener != null && getAdapter() != null
                && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
            loading = true;
            listener.onLoadMore(listenerId);
        }
    }
}
