/*
 * Vertical grid presenter that, after the default setup, sets the grid's left, top and bottom
 * padding to zero and keeps its right padding.
 */
package com.garvabex.tv.holder;

import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

public class TopBottomZeroPaddingPresenter extends VerticalGridPresenter {

    @Override
    protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        VerticalGridView gridView = vh.getGridView();
        gridView.setPadding(0, 0, gridView.getPaddingRight(), 0);
    }
}
