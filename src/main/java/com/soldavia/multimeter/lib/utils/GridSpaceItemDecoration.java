package com.soldavia.multimeter.lib.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格布局之间 子控件的间距设置
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final String TAG = "GridSpaceItemDecoration";
    /**
     * 每行列数
     */
    private int mSpanCount;

    /**
     * 行间距
     */
    private int mRowSpacing;

    /**
     * 列间距
     */
    private int mColumnSpacing;

    /**
     * @param spanCount 每行列数
     * @param rowSpacing     行间距
     * @param columnSpacing  列间距
     */
    public GridSpaceItemDecoration(int spanCount, int rowSpacing, int columnSpacing) {
        this.mSpanCount = spanCount;
        this.mRowSpacing = rowSpacing;
        this.mColumnSpacing = columnSpacing;
    }

    /**
     * 设置item需要显示的偏移量
     *
     * @param outRect 边界
     * @param view    recyclerView的ItemView
     * @param parent  recyclerView
     * @param state   recycler内部数据管理
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //获取view 在adapter中的位置。
        int itemPosition = parent.getChildAdapterPosition(view);

        //左右的间隔
        outRect.top = 0;
        outRect.left = 0;
        // The last column of each row gets no right gap, so spacing appears only between columns;
        // the gap between columns comes from mColumnSpacing and the gap below each item from
        // mRowSpacing.
        outRect.right = itemPosition % (mSpanCount) == (mSpanCount-1) ? 0 : mColumnSpacing;
        // Every item, including the last row, gets this bottom gap; no top or left offset is ever
        // added.
        outRect.bottom = mRowSpacing;
    }
}
