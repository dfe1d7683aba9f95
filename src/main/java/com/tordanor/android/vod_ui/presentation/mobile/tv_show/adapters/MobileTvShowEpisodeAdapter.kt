/*
 * Shows a show's episodes as a paged list: each row is built with the painter and poster URL set
 * on the adapter, and a tap passes that row's episode to switchEpisode. Call setPainter before the
 * list creates its first row. Call setPosterUrl and setLongClick before rows are created or bound,
 * or those values won't reach them.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.base_ui.stb.paging.BaseRecyclerPagingAdapter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.holders.MobileTvShowEpisodeHolder
import kotlinx.coroutines.CoroutineScope

class MobileTvShowEpisodeAdapter constructor(
    private val switchEpisode: (tvShowEpisode: TvShowEpisode) -> Unit,
    scope: CoroutineScope
) :
    BaseRecyclerPagingAdapter<TvShowEpisode, RecyclerView.ViewHolder>(
        TvShowEpisode(name = "", id = -1),
        scope
    ) {
    private var posterUrl: String? = null
    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2
    var painter: ViewsFabric.BaseMobViewPainter? = null
        private set
    private var longClick: View.OnLongClickListener? = null

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    fun setPosterUrl(posterUrl: String?) {
        this.posterUrl = posterUrl
    }

    override fun getItemViewType(position: Int): Int {
        return DATA_VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The painter is force-unwrapped, so a row created before setPainter throws. posterUrl is
        // read only here, so a later setPosterUrl reaches only rows created afterwards.
        var viewHolder: RecyclerView.ViewHolder = MobileTvShowEpisodeHolder.create(parent, painter!!, posterUrl)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvShowEpisodeHolder).bind(get(position))
        holder.itemView.setLongClickable(true)
        holder.itemView.setOnLongClickListener(longClick)
        if (get(position) != null) {
            // The tap listener is set only for a non-null item, and it looks the item up again at
            // click time using the position captured at bind.
            holder.itemView.setOnClickListener { view: View? -> switchEpisode(get(position) as TvShowEpisode) }
        }
        super.onBindViewHolder(holder, position)
    }

    fun setLongClick(episodeLongClick: View.OnLongClickListener) {
        longClick = episodeLongClick
    }
}
