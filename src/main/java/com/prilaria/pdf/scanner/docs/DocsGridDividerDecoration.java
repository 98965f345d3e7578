/*
 * Draws 1dp light-grey lines below and to the right of each visible grid child, and reserves the
 * same space through item offsets so the lines sit in real gaps between items. onDraw paints every
 * horizontal line first, then every vertical line, all with one shared drawable. getItemOffsets
 * works out each item's adapter position and span count, then gives it a right inset of
 * dividerWidth and a bottom inset of dividerHeight, which is exactly where onDraw paints.
 */
package com.prilaria.pdf.scanner.docs;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.prilaria.pdf.scanner.utils.DensityUtils;

public class DocsGridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Both sizes are converted from dp to pixels once, when the decoration is created.
     */
    private int dividerWidth=DensityUtils.dp2px(1);
    private int dividerHeight=DensityUtils.dp2px(1);
    private boolean includeEdge;//为true时第一项只留底部间距

    /**
     * One ColorDrawable serves every line, so setBounds must come right before each draw call.
     */
    private Drawable divider;


    public DocsGridDividerDecoration() {
        divider = new ColorDrawable(Color.parseColor("#F2F2F2"));
    }

    @Override
    public void onDraw( Canvas c,  RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c,parent);
        drawVerticalDividers(c,parent);
    }

    /**
     * Returns -1 for any layout manager other than a grid or staggered grid.
     */
    private int getSpanCount(RecyclerView parent){
        // 列数
        int spanCount = -1;
        // 获取当前布局管理器
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            spanCount=((GridLayoutManager)layoutManager).getSpanCount();
        }else if (layoutManager instanceof StaggeredGridLayoutManager){
            spanCount=((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 绘制横向item分割线
     */
    public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        for (int index = 0; index < parent.getChildCount(); index++) {
            final View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // The horizontal line runs dividerWidth past the child's right edge so it also fills
            // the corner under the vertical line. For example, a child ending at x=300 with no
            // margin and a 3px divider gets a line from its left edge to 303.
            final int right =child.getRight() + params.rightMargin + dividerWidth;
            // The line starts at the child's bottom edge including its margin, so it falls inside
            // the bottom inset set by getItemOffsets.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 绘制纵向item分割线
     */
    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        for (int index = 0; index < parent.getChildCount(); index++) {
            final View child = parent.getChildAt(index);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical line starts just past the child's right edge and margin, inside the
            // right inset, and spans only the child's own height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerWidth;


            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    /**
     * 是否是最后一列
     */
    private boolean isLastInRow(RecyclerView parent, int pos, int spanCount,int childCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager){
            // With 3 spans, positions 2, 5 and 8 end a row.
            if ((pos + 1) % spanCount == 0){
                return true;
            }
        }else if (layoutManager instanceof StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation== StaggeredGridLayoutManager.VERTICAL){
                if ((pos + 1) % spanCount == 0){
                    return true;
                }
            }else {
                // Horizontal staggered grids round the item count down to a multiple of spanCount,
                // and positions at or past that point count as last. For example, 10 items over 3
                // spans gives 9, so only position 9 returns true.
                childCount = childCount - childCount % spanCount;
                if (pos>=childCount){
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos=parent.getChildAdapterPosition(view);
        int spanCount =getSpanCount(parent);
        int childCount=parent.getAdapter().getItemCount();
        // With includeEdge set, position 0 gets only a bottom inset, and later positions are
        // shifted down by one before the row test.
        if (includeEdge){
            if (pos==0){
                outRect.set(0, 0, 0,dividerHeight);
                return;
            }
            pos = pos - 1;
        }

        // Both branches give the item the same right and bottom inset.
        if (isLastInRow(parent,pos,spanCount,childCount)){
            outRect.set(0, 0, dividerWidth, dividerHeight);

        }else {
            outRect.set(0, 0,dividerWidth,dividerHeight);
        }
    }
}
