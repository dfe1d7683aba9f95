/*
 * Feeds a list of TvCategory items to a RecyclerView of category rows and routes row events to one
 * CategoryEventListener. setItems replaces the list contents and redraws every row, and the lookup
 * helpers map between positions, items and ids. Every created holder shares one click listener
 * that forwards to listener.switch. Attaching a holder asks the listener to set it up as selected,
 * and detaching clears its selected flag. setListener must run before any holder attaches or any
 * row is clicked, because the lateinit listener is read at both points.
 */
package com.tordanor.android.epg_ui.presentation.mobile.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileEpgCategoryAdapter(val viewFabric: ViewsFabric) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<TvCategory>? = mutableListOf()
    private lateinit var listener: CategoryEventListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgCategoryViewHolder.create(parent, viewFabric, categoryClickListener)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileEpgCategoryViewHolder).bind(if (items == null) null else items!![position])
    }

    fun setItems(categoryList: List<TvCategory>) {
        items?.clear()
        items?.addAll(categoryList)
        notifyDataSetChanged()
    }

    /**
     * Matches by id rather than by object equality and returns the first matching index, or -1
     * when nothing matches; for ids [3, 7, 9] and a category with id 7 it returns 1.
     */
    fun getPositionByItem(tvCategory: TvCategory): Int {
        return items?.run {
            for ((index, item) in this.withIndex()) {
                if (tvCategory.id == item.id) return index
            }
            return -1
        } ?: -1

    }

    fun getItemByPosition(position: Int): TvCategory {
        return items?.get(position)!!
    }

    fun getItemById(id: Int): TvCategory? {
        return items?.find { it.id == id }
    }

    fun setListener(listener: CategoryEventListener) {
        this.listener = listener
    }

    private val categoryClickListener: View.OnClickListener =
        View.OnClickListener { view ->
            listener.switch(view)
        }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedHolder(holder as MobileEpgCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    interface CategoryEventListener {
        fun switch(view: View)
        fun setUpSelectedHolder(holder: MobileEpgCategoryViewHolder)
        fun setUpUnSelectedHolder(holder: MobileEpgCategoryViewHolder)
    }
}
