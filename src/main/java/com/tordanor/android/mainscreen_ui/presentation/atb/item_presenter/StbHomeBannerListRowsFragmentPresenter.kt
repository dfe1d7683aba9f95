/*
 * Presents a leanback banner row. The grid's row count comes from each BannerListRow, and children
 * get rounded corners of the given radius. Binding sets that row count before the base class binds
 * the items. The default select effect is turned off, and the row view stops clipping to its
 * padding so children can draw into the padding area.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.item_presenter

import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ListRowView
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ShadowOverlayHelper
import com.tordanor.android.base_ui.stb.base_lean_back.BannerListRow

class StbHomeBannerListRowsFragmentPresenter(private var cornerRadius: Int) :
    ListRowPresenter() {

    companion object {
        private const val TAG = "TvListRowsFragmentPresenter"
    }

    init {
        ListRowPresenter()
        enableChildRoundedCorners(true)
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        // The cast fails for any item that is not a BannerListRow, so this presenter can only
        // serve such rows.
        val numRows = (item as BannerListRow).numRows
        (holder as ListRowPresenter.ViewHolder).gridView.setNumRows(numRows)
        super.onBindRowViewHolder(holder, item)
    }

    override fun isUsingDefaultListSelectEffect(): Boolean {
        return false
    }

    override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.initializeRowViewHolder(holder)
        val rowContainerView = holder.view
        (rowContainerView as ListRowView).setClipToPadding(false)
    }

    override fun createShadowOverlayOptions(): ShadowOverlayHelper.Options {
        val options = ShadowOverlayHelper.Options()
        options.roundedCornerRadius(cornerRadius)
        return options
    }

}
