package com.tordanor.android.base_ui.stb.base_lean_back.java_part;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * A leanback list row whose grid has the given paddings and item spacings. Its rows are
 * {@link ViewHolder}s, so callers can tell them apart from other rows.
 */
public class LeanListRowPresenter extends ListRowPresenter {

    private final int leftRightPadding;
    private final int topPadding;
    private final int bottomPadding;
    private final int gridVerticalSpacing;
    private final int gridHorizontalSpacing;

    public LeanListRowPresenter(int focusZoomFactor, int leftRightPadding, int topPadding, int bottomPadding,
                                int gridVerticalSpacing, int gridHorizontalSpacing) {
        super(focusZoomFactor);
        this.leftRightPadding = leftRightPadding;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.gridVerticalSpacing = gridVerticalSpacing;
        this.gridHorizontalSpacing = gridHorizontalSpacing;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        HorizontalGridView gridView = row.getGridView();
        // Set before the holder is made: it keeps these paddings as the row's own.
        gridView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        gridView.setVerticalSpacing(gridVerticalSpacing);
        gridView.setHorizontalSpacing(gridHorizontalSpacing);
        return new ViewHolder(row.view, gridView, this);
    }

    public static class ViewHolder extends ListRowPresenter.ViewHolder {
        public ViewHolder(View rootView, HorizontalGridView gridView, ListRowPresenter presenter) {
            super(rootView, gridView, presenter);
        }
    }
}
