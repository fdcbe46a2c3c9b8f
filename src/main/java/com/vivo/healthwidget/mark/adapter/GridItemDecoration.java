/*
 * Spaces the cells of a RecyclerView grid by setting each item's offsets from its column index, so
 * the outer edges get the full spacing and the gaps between columns are shared by the two
 * neighbours.
 */
package com.vivo.healthwidget.mark.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration{

    protected int spacing = 10;
    private boolean leftAligned = true;

    public GridItemDecoration(int spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The layout manager must be a GridLayoutManager; any other kind makes this cast throw.
        int column = ((GridLayoutManager)(parent.getLayoutManager())).getSpanCount();

        int position = parent.getChildLayoutPosition(view);

        int col = position % column;

        if(leftAligned){

            // With spacing 10 and 3 columns, columns 0, 1 and 2 get left 10, 7, 4 and right 3, 6,
            // 10 after integer division, so both outer edges keep the full 10.
            outRect.left = spacing - spacing * col / column;
            outRect.right = spacing * (col + 1) / column;
            // 第一行 top=padding，其它行无效果
            if(position < column){
                outRect.top = spacing;
            }
            outRect.bottom = spacing;

        }else {
            outRect.left = spacing * col / column;
            outRect.right = spacing - spacing * (col + 1) / column;
            // 非第一行 top=spacing
            if(position  >= column){
                outRect.top = spacing;
            }
        }

    }

}
