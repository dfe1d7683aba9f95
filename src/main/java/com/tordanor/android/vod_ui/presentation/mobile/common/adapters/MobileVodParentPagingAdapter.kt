/*
 * Lists VOD categories as vertical rows on mobile, and each row holds a horizontal RecyclerView
 * fed by its own MobileVodChildRowAdapter. The full parents list is split into pages of pageSize
 * for the paging base class, while getItemCount and binding read parents directly.
 * onCreateViewHolder sizes the nested list's height from the window width and the row's view type.
 * onBindViewHolder sets the header text, turns a trailing VodSeeAllItem into a visible see-all
 * link, and installs a fresh layout manager and child adapter. Clicks on items and on the see-all
 * link are forwarded to the VodEventListener.
 */
package com.tordanor.android.vod_ui.presentation.mobile.common.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.vod_core.entity.VodCategory
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.showedName
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.common.VodEventListener
import com.tordanor.android.vod_ui.presentation.mobile.common.entity.MobileVodParentModel
import com.tordanor.android.vod_ui.presentation.mobile.common.getHeightViewRationForViewTypeParent
import com.tordanor.android.vod_ui.presentation.mobile.common.getWidthViewRationForViewTypeParent
import com.tordanor.android.vod_ui.presentation.mobile.common.isFeatureType

/**
 * adapter for showing rows and presenting categories on mobile side. this adapter creates a
 * [MobileVodChildRowAdapter] for each row
 */

class MobileVodParentPagingAdapter(
    var parents: List<MobileVodParentModel>,
    private val eventListener: VodEventListener,
    private val windowsHeight: Int,
    private val windowsWidth: Int,
    pagingEventListener: SimplePagingEventListener?,
    targetPosition: Int,
    pageSize: Int,
    private val isFCEnable: Boolean = false
) : SimplePagingAdapterForRowsRecycleType<MobileVodParentPagingAdapter.ViewHolder>(
    pageSize,
    pagingEventListener,
    splitListByPages(parents, pageSize),
    targetPosition
) {

    /**
     * One listener instance is shared by every child adapter, and it passes the clicked view to
     * chooseVod.
     */
    private val vodClickListener = View.OnClickListener {
        eventListener.chooseVod(it)
    }

    private val seeAllClickListener = View.OnClickListener {
        eventListener.seeAllEvent(it)
    }

    /**
     * Resets the paging base state before emptying the list, so the next getItemCount returns 0
     * and the whole list redraws.
     */
    fun clearData() {
        clearEnvironments()
        parents = emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return parents.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.movie_parent_recycler, parent, false)
        val holder = ViewHolder(view)

        // Both ratios depend on the view type from getItemViewType, so feature rows and regular
        // rows get different heights.
        val parentViewRationHeight = getHeightViewRationForViewTypeParent(viewType, parent.resources.getBoolean(R.bool.is_phone_less_then_600dp))
        val parentViewRationWidth = getWidthViewRationForViewTypeParent(viewType, parent.resources.getBoolean(R.bool.is_phone_less_then_600dp))
        val recyclerLayoutParams = holder.recyclerView.layoutParams

        if (parentViewRationHeight != 0f) {
            // The height is windowsWidth times both ratios. For example, a 1080 px window with a
            // width ratio of 0.5 and a height ratio of 1.5 gives 810 px. When the height ratio is
            // zero, the layout height stays as inflated.
            val viewHeight = (windowsWidth * parentViewRationWidth * parentViewRationHeight).toInt()
            recyclerLayoutParams.height = viewHeight
        }

        holder.recyclerView.layoutParams = recyclerLayoutParams
        return holder
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // adapterPosition may be NO_POSITION or lie beyond a cleared list; getOrNull then yields
        // null and the link is hidden.
        val array = parents.getOrNull(holder.adapterPosition)?.children
        val lastItem = array?.lastOrNull()
        if (lastItem is VodSeeAllItem) {
            holder.seeAll.visibility = View.VISIBLE
        } else
            holder.seeAll.visibility = View.GONE
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        // The link is hidden on detach, so a reused holder shows no stale link before its next
        // attach or bind.
        holder.seeAll.visibility = View.GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = parents[position]
        val textViewSectionHeader = holder.textView

        val rowName = getRowName(
            model.category,
            textViewSectionHeader.context
        )

        textViewSectionHeader.text = rowName
        // An empty name from getRowName hides the header instead of leaving a blank line.
        textViewSectionHeader.visibility = if (rowName.isEmpty()) View.GONE else View.VISIBLE

        val layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(
                holder.recyclerView.context,
                androidx.recyclerview.widget.RecyclerView.HORIZONTAL,
                false
            )
        // Sets how many child items are prefetched when this nested row is about to come on
        // screen.
        layoutManager.initialPrefetchItemCount = 36

        var children = model.children
        val lastItem = children?.lastOrNull()
        if (lastItem is VodSeeAllItem) {
            // The see-all marker is removed from the child list, so it shows only as the header
            // link and not as a row item.
            children = children?.dropLast(1)
            holder.seeAll.visibility = View.VISIBLE
        } else
            holder.seeAll.visibility = View.GONE

        holder.seeAll.setOnClickListener(seeAllClickListener)

        val isFeatureCat = isFeatureType(model.category.id)
        // A null children list becomes an empty row.
        val childAdapter = MobileVodChildRowAdapter(children ?: emptyList(), vodClickListener, windowsHeight, isFeatureCat)

        // A new layout manager and adapter are set on each bind, replacing whatever the recycled
        // holder showed before.
        holder.recyclerView.apply {
            this.layoutManager = layoutManager
            this.adapter = childAdapter
        }
        super.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // This is the same feature test that is passed to the child adapter, so feature rows get
        // both the feature sizes and the feature item holders.
        return if (isFeatureType(parents[position].category.id)) {
            1
        } else {
            0
        }
    }

    private fun getRowName(
        category: VodCategory,
        context: Context
    ): String {
        // TV show and movie categories use different string resources for their all, last added
        // and featured carousel names. Other categories, and a null name, give an empty string.
        return if (category is TvShowCategory) {
            val all = context.getString(R.string.all_tv_shows_header)
            category.showedName(
                lastAddedCategoryName = context.getString(R.string.last_added_caption),
                featuredCarouselMoviesName = context.getString(R.string.carousel_featured_tv_shows_header),
                allCategoryName = all
            ) ?: ""
        } else if (category is MovieCategory) {
            category.showedName(
                allCategoryName = context.getString(R.string.all_category_caption),
                lastAddedCategoryName = context.getString(R.string.last_added_caption),
                featuredCarouselMoviesName = context.getString(R.string.featured_carousel_movies_caption)
            ) ?: ""
        } else {
            ""
        }
    }

    /**
     * The inflated movie_parent_recycler layout must contain these three ids, or findViewById
     * fails on the non-null fields.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val textView: AppCompatTextView = itemView.findViewById(R.id.textView)
        val seeAll: AppCompatTextView = itemView.findViewById(R.id.mobile_movies_see_all)
    }
}
