// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout (1.x is not
// served). Written here rather than handed on to the served 2.x kernel (refresh-layout-kernel 2.1.0):
// that aar is built against the old android.support classes (NestedScrollingParent, v7
// RecyclerView), so beside androidx it does not even load. Only load-more is kept, no pulling.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Calls the load-more listener when its RecyclerView child, scrolled, can scroll down no further:
 * once until finishLoadMore, and never after finishLoadMoreWithNoMoreData until
 * setEnableLoadMore(true). A list shorter than the view is at its end after each layout, so it
 * loads page after page by itself.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mLoading;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (mEnableLoadMore && !mNoMoreData && !mLoading && mLoadMoreListener != null
                            && !rv.canScrollVertically(1)) {
                        mLoading = true;
                        // A layout pass reports scrolls too, and the adapter may not change during
                        // one: then the listener runs from the main looper.
                        Runnable call = () -> mLoadMoreListener.onLoadMore(SmartRefreshLayout.this);
                        if (rv.isComputingLayout()) {
                            post(call);
                        } else {
                            call.run();
                        }
                    }
                }
            });
        }
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        if (enabled) {
            mNoMoreData = false;
        }
        return this;
    }

    /**
     * Pull-to-refresh is not kept, so this has nothing to switch.
     */
    public RefreshLayout setEnableRefresh(boolean enabled) {
        // Ignored, unlike the real layout, which switches pull-to-refresh.
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    /**
     * Clears loading at once. The real layout finishes after a short animation delay.
     */
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }
}
