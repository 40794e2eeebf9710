/*
 * Vertical grid presenter that sets all four of the grid view's paddings to zero after the default
 * setup; both constructors pass straight through to the superclass.
 */
package com.garvabex.tv.holder;

import androidx.leanback.widget.VerticalGridPresenter;

public class ZeroPaddingRowPresenter extends VerticalGridPresenter {
    public ZeroPaddingRowPresenter() {
        super();
    }

    public ZeroPaddingRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    protected void initializeGridViewHolder(VerticalGridPresenter.ViewHolder vh) {
        super.initializeGridViewHolder(vh);
        vh.getGridView().setPadding(0, 0, 0, 0);
    }
}
