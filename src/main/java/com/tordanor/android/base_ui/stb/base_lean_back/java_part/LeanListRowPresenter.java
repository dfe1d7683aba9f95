package com.tordanor.android.base_ui.stb.base_lean_back.java_part;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ShadowOverlayHelper;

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
    private int cornerRadius = -1;
    private boolean shadowOverlayEnable = true;
    private boolean defaultShadowNeed = true;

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

    /** Rounds the cards' shadow/clip outline; unset (-1) keeps leanback's default. */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    /** Whether a row dims its unselected items (leanback's list select effect). */
    public void isShadowOverlayEnable(boolean enable) {
        shadowOverlayEnable = enable;
    }

    /** Whether cards get leanback's default shadow. */
    public void isDefaultShadowNeed(boolean need) {
        defaultShadowNeed = need;
    }

    @Override
    public boolean isUsingDefaultListSelectEffect() {
        return shadowOverlayEnable;
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return defaultShadowNeed;
    }

    @Override
    protected ShadowOverlayHelper.Options createShadowOverlayOptions() {
        return cornerRadius < 0 ? super.createShadowOverlayOptions() : new ShadowOverlayHelper.Options().roundedCornerRadius(cornerRadius);
    }

    public static class ViewHolder extends ListRowPresenter.ViewHolder {
        public ViewHolder(View rootView, HorizontalGridView gridView, ListRowPresenter presenter) {
            super(rootView, gridView, presenter);
        }
    }
}
