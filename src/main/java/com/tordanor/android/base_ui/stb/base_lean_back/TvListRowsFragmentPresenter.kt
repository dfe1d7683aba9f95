/*
 * Presents Leanback list rows with rounded child corners, a custom header presenter and side
 * padding. Each row view first gets raw pixel padding when it is initialized. Each bind then sets
 * the grid's row count from the TvListRow and replaces the left padding of the row and its header
 * with a dimension resource.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.view.ViewGroup
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ListRowView
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.ShadowOverlayHelper
import com.tordanor.android.base_ui.R

class TvListRowsFragmentPresenter(cornerRadius : Int) : ListRowPresenter() {

    /**
     * Replaced by the constructor argument and used as the corner radius in the shadow overlay
     * options.
     */
    private var cornerRadius = 10

    init {
        this.cornerRadius = cornerRadius
        ListRowPresenter()
        setHeaderPresenter(LeanListHeaderPresenter())
        enableChildRoundedCorners(true)
    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        // Items must be TvListRow; any other item throws ClassCastException.
        var numRows = (item as TvListRow).numRows
        (holder as ListRowPresenter.ViewHolder).gridView.setNumRows(numRows)

        val px_l =  (holder.view.context.resources.getDimension(R.dimen.stb_90px_dp).toInt())

        holder.headerViewHolder.view.setPadding(px_l,0,0,0)
        holder.view.setPadding(px_l,holder.view.paddingTop,holder.view.paddingRight,holder.view.paddingBottom)
        // Row count and padding are set before the base bind.
        super.onBindRowViewHolder(holder, item)
    }

    override fun initializeRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.initializeRowViewHolder(holder)
        val rowContainerView = holder.view as ListRowView
        val endPadding: Int = rowContainerView.paddingEnd

        // Raw pixel values, not scaled by screen density.
        val px_l =  (90)
        val px_r =  (30)

        val bottomPadding: Int = rowContainerView.paddingBottom
        rowContainerView.setPadding(px_l, rowContainerView.paddingTop, px_r, bottomPadding)

        // Lets children draw into the padding instead of being clipped at its edge.
        rowContainerView.clipToPadding = false

        rowContainerView.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    override fun createShadowOverlayOptions(): ShadowOverlayHelper.Options {
        val returnRect = ShadowOverlayHelper.Options()
        returnRect.roundedCornerRadius(cornerRadius)
        return returnRect
    }

    override fun isUsingDefaultListSelectEffect(): Boolean {
        return false  // handle selection by ourself
    }

    companion object {
        private val TAG = "TvListRowsFragmentPresenter"
    }
}
