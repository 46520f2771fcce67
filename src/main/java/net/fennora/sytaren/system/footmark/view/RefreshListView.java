package net.fennora.sytaren.system.footmark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks for more items when it is scrolled to its end, once at a time until
 * onRefreshFinish.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onPullDownRefresh();

        void onLoadingMore();
    }

    private OnRefreshListener mListener;
    private boolean mEnableLoadingMore = true;
    private boolean mLoadingMore;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setEnableLoadingMore(boolean enable) {
        mEnableLoadingMore = enable;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void onRefreshFinish() {
        mLoadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mEnableLoadingMore && !mLoadingMore && mListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            mLoadingMore = true;
            mListener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
