/*
 * Shows a show's seasons as a paged list whose rows are built with the adapter's painter; tapping
 * a row passes its season to switchSeason. Row highlighting happens when a row is attached to the
 * window rather than in bind: the isSeasonSelected predicate is asked about the row's holder. The
 * highlight is cleared on detach. A new predicate set with setSeasonSelected therefore takes
 * effect on rows as they are next attached.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders.MobileTvShowSeasonHolder
import kotlinx.coroutines.CoroutineScope

class MobileTvShowSeasonAdapter constructor(
    private val switchSeason: (tvShowSeason: TvShowSeason) -> Unit,
    private var isSeasonSelected: (holder: RecyclerView.ViewHolder) -> Boolean,
    scope: CoroutineScope
) : BaseRecyclerPagingAdapter<TvShowSeason, RecyclerView.ViewHolder>(
    TvShowSeason(name = "", id = -1), scope
) {

    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2
    var painter: ViewsFabric.BaseMobViewPainter? = null
        private set
    private var longClick: View.OnLongClickListener? = null

    fun isSeasonSelected(): (holder: RecyclerView.ViewHolder) -> Boolean {
        return isSeasonSelected
    }

    fun setSeasonSelected(isSeasonSelected: (holder: RecyclerView.ViewHolder) -> Boolean) {
        this.isSeasonSelected = isSeasonSelected
    }

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    override fun getItemViewType(position: Int): Int {
        return DATA_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // painter is force-unwrapped, so setPainter must be called before the first row is
        // created.
        var viewHolder: RecyclerView.ViewHolder = MobileTvShowSeasonHolder.create(parent, painter!!)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as MobileTvShowSeasonHolder) { bind(get(position)) }
        holder.itemView.setLongClickable(true)
        holder.itemView.setOnLongClickListener(longClick)
        if (get(position) != null) {
            // The tap listener is set only for a non-null item, and the item is looked up at click
            // time using the position captured at bind.
            holder.itemView.setOnClickListener { view: View? -> switchSeason(get(position) as TvShowSeason) }
        }
        super.onBindViewHolder(holder, position)
    }

    fun setLongClick(seasonLongClick: View.OnLongClickListener) {
        longClick = seasonLongClick
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder.itemView.isSelected = isSeasonSelected.invoke(holder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Cleared so a recycled row doesn't carry its highlight over to another season before the
        // predicate is asked again.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }
}
