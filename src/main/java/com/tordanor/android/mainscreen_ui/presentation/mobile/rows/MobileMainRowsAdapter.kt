/*
 * Shows the main screen as a vertical list of rows. Each row has a title picked from its
 * SourceDataType and a horizontal child list built from its children. submitList replaces all rows
 * and rebinds every one of them. A trailing see-all child is taken out of the child list and shown
 * as the row's header button instead. Clicks from the header and from child items both go to
 * eventListener, with isSeeAll true only for the header.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.mainscreen_ui.R
import com.tordanor.android.vod_core.entity.VodSeeAllItem

class MobileMainRowsAdapter(
    val eventListener: MainContentEventListener?,
    val windowsWidth: Int,
    val windowsHeight: Int,
    val featureEnableChecker: FeatureEnableChecker?,
) : RecyclerView.Adapter<MobileMainRowsAdapter.ViewHolder>() {

    /**
     * Stays null until the first submitList, so getItemCount reports 0 before any data arrives.
     */
    private var parents: MutableList<MobileMainRowsDataModel>? = null
    private val viewPool = RecyclerView.RecycledViewPool()

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(parents: List<MobileMainRowsDataModel>) {
        if (this.parents == null) this.parents = mutableListOf()
        this.parents?.clear()
        this.parents?.addAll(parents)
        notifyDataSetChanged()
    }

    fun items(): List<MobileMainRowsDataModel>? {
        return parents
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearData() {
        viewPool.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_main_rows_layout, parent, false)).apply {
            // Every created holder gets the same listener instance, since it reads nothing but the
            // clicked view.
            seeAll.setOnClickListener(seeAllClickListener)
        }
    }

    override fun getItemCount() = parents?.size ?: 0

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Detaching hides the button, so its visibility is worked out again on attach. An unbound
        // holder has adapterPosition -1, which getOrNull turns into null, leaving the button
        // hidden.
        val model = parents?.getOrNull(holder.adapterPosition)
        val endItem: BaseNameEntity? = model?.children?.lastOrNull()
        if (endItem is LiveSeeAllItem || endItem is VodSeeAllItem) {
            holder.seeAll.visibility = VISIBLE
        } else {
            holder.seeAll.visibility = GONE
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.seeAll.visibility = GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Nothing is bound while parents is still null.
        val model = parents?.get(position) ?: return

        val type = model.type
        val title = getTitleByType(type, holder.itemView.context)
        // Types without a header string get an empty title, and the title view is then hidden
        // rather than left blank.
        if (title.isNotEmpty()) holder.textView.visibility = VISIBLE
        else holder.textView.visibility = GONE
        holder.textView.text = title

        // A fresh layout manager and child adapter are made on every bind, so a recycled holder
        // shows only the current row's items.
        val mLayoutManager = LinearLayoutManager(holder.recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        // Lets the nested list prefetch up to 36 child views when the row first comes into view.
        mLayoutManager.initialPrefetchItemCount = 36

        var list = model.children

        // A trailing "see all" item is shown as the header button, not as a row element
        val endItem: BaseNameEntity? = list?.lastOrNull()
        // For example, children [A, B, SeeAll] bind as [A, B] with the button visible, while [A,
        // B] binds unchanged with the button hidden.
        if (endItem is LiveSeeAllItem || endItem is VodSeeAllItem) {
            list = list?.dropLast(1)
            holder.seeAll.visibility = VISIBLE
        } else {
            holder.seeAll.visibility = GONE
        }

        with(holder.recyclerView) {
            setHasFixedSize(true)
            layoutManager = mLayoutManager
            // A null children list becomes an empty row rather than leaving the previous adapter
            // in place.
            adapter = MobileMainRowsInternalAdapter(list
                ?: listOf(), onClickListener, windowsHeight, windowsWidth, model.type, featureEnableChecker)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.mobile_main_rows_layout_rv_child)
        val textView = itemView.findViewById<AppCompatTextView>(R.id.mobile_main_rows_layout_title)
        val seeAll = itemView.findViewById<AppCompatTextView>(R.id.mobile_main_rows_layout_see_all)
    }

    fun clearViewPool() {
        viewPool.clear()
    }

    /**
     * Passes the clicked header view with isSeeAll set to true. Child item clicks go through
     * onClickListener below with false.
     */
    private val seeAllClickListener = View.OnClickListener { view ->
        eventListener?.chooseItem(view, true)
    }

    private val onClickListener = View.OnClickListener { view ->
        eventListener?.chooseItem(view, false)
    }

    private fun getTitleByType(type: SourceDataType, context: Context): String {
        // Each listed featured, recently watched, last added, continue watching or favorite type
        // maps to one string resource. Every other type returns an empty string.
        return when {
            type == SourceDataType.FeaturedTvType -> context.getString(R.string.mainscreen_features_tv_part)
            type == SourceDataType.FeaturedTvShowType -> context.getString(R.string.mainscreen_features_tv_show_part)
            type == SourceDataType.FeaturedMoviesType -> context.getString(R.string.mainscreen_features_movies_part)
            type == SourceDataType.TvRecentlyWatchedType -> context.getString(R.string.mainscreen_tv_part_recently_watched_header)
            type == SourceDataType.CatchupRecentlyWatchedType -> context.getString(R.string.mainscreen_tv_part_catchups_header)
            type == SourceDataType.TvShowLastAddedType -> context.getString(R.string.mainscreen_vod_part_tv_show_last_added_header)
            type == SourceDataType.MoviesWatchedType -> context.getString(R.string.mainscreen_vod_part_movie_watched_header)
            type == SourceDataType.VodContinueWatchingType -> context.getString(R.string.mainscreen_vod_part_continue_watching_header)
            type == SourceDataType.MoviesLastAddedType -> context.getString(R.string.mainscreen_vod_part_movies_last_added_header)
            type == SourceDataType.TvShowFavoriteType -> context.getString(R.string.mainscreen_vod_part_tv_show_favorite_header)
            type == SourceDataType.MoviesFavoriteType -> context.getString(R.string.mainscreen_vod_part_movies_favorite_header)
            else -> ""
        }
    }
}
