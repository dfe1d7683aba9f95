/*
 * Feeds TV categories into a RecyclerView as MobileTvCategoryViewHolder rows that share one click
 * listener. setData must run before any row is created or attached. setItems and clearData replace
 * the list, selection is cleared on detach, and the listener sets it again on attach.
 */
package com.tordanor.android.tv_ui.presentation.mobile.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileTvCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Because it is lateinit, reading it before setData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    private lateinit var listener: CategoryClicklistener

    private val items: MutableList<TvCategory> = mutableListOf()
    /**
     * One instance is given to every holder, and listener is read when a click happens, not when
     * the holder is created.
     */
    private val categoryClickListener = View.OnClickListener { view -> listener.chooseCategory(view) }

    fun setData(painter: ViewsFabric.BaseMobViewPainter, listener: CategoryClicklistener) {
        this.painter = painter
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileTvCategoryViewHolder.create(parent, painter, categoryClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvCategoryViewHolder).bind(items[position])
    }

    fun setItems(categoryList: List<TvCategory>) {
        // The contents are copied, so later changes to categoryList don't reach the adapter, and
        // then every row is rebound.
        items.clear()
        items.addAll(categoryList)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // A recycled view must not keep its selection; when it is attached again, the listener
        // decides the selection anew.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedUnSelected(holder as MobileTvCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    fun getPositionByItem(previousCategory: TvCategory): Int {
        // Matches by id, not by equality, and returns the first match, or -1 if no category
        // matches.
        items.forEachIndexed { ind, category ->
            if (previousCategory.id == category.id) return ind
        }
        return -1
    }

    fun getItemByAdapterPosition(newCategoryPosition: Int): TvCategory = items[newCategoryPosition]

    interface CategoryClicklistener {
        fun setUpSelectedUnSelected(holder: MobileTvCategoryViewHolder)

        fun setUpUnSelected(holder: MobileTvCategoryViewHolder)

        fun chooseCategory(view: View)
    }
}
