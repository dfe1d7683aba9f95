/*
 * Shows movie categories in a RecyclerView, building rows through StbCategoryViewHolder.create and
 * binding each by position. Clicks and view attaches are passed to the listener given to
 * setListener. That listener is lateinit, so setListener must run before any row is clicked or
 * attached. setItems replaces the whole list and redraws every row.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.MovieCategory

class StbCategoryAdapter(private val categoryItemPainter: ViewsFabric.BaseStbViewPainter, private val categoryKeyListener: View.OnKeyListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts as an empty list and is never reassigned, so the null-safe calls below always reach
     * the list.
     */
    private var items: MutableList<MovieCategory>? = mutableListOf()

    private val categoryClickListener = View.OnClickListener { view: View ->
        listener.chooseCategory(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StbCategoryViewHolder.create(parent, categoryItemPainter, categoryClickListener, categoryKeyListener)
    }

    override fun getItemCount(): Int = items!!.size

    fun getItemByAdapterPosition(position: Int): MovieCategory? {
        // A position outside the list throws IndexOutOfBoundsException rather than returning null.
        return items?.get(position)
    }

    fun getPositionByItem(movieCategory: MovieCategory): Int? {
        // Returns -1 when no element equals the given category.
        return items?.indexOf(movieCategory)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryViewHolder = (holder as StbCategoryViewHolder)
        categoryViewHolder.bind(items?.get(position))
    }

    fun setItems(categoryList: List<MovieCategory>) {
        // Clearing and refilling keeps the same list instance; notifyDataSetChanged then rebinds
        // every row because no per-item diff is made.
        items?.clear()
        items?.addAll(categoryList)
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Clears the selected state so a view reused for another row does not appear selected.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The cast holds because onCreateViewHolder only creates StbCategoryViewHolder instances.
        listener.setUpSelectedUnSelected(holder as StbCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    interface categoryClicklistener {
        fun chooseCategory(view: View)
        fun setUpSelectedUnSelected(holder: StbCategoryViewHolder)
        fun setUpUnSelected(holder: StbCategoryViewHolder)
    }

    private lateinit var listener: categoryClicklistener
    fun setListener(listener: categoryClicklistener) {
        this.listener = listener
    }
}
