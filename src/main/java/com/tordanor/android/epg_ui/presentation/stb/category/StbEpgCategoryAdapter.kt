/*
 * Lists TV categories as a horizontal row for a remote-control EPG screen. setItems replaces the
 * whole list and rebinds it. Views come from StbEpgCategoryViewHolder, which gets a shared key
 * listener and reports clicks through CategoryEventListener. The same listener is also told when
 * each holder is attached to or detached from the window, so it must be set before the first bind
 * or attach.
 */
package com.tordanor.android.epg_ui.presentation.stb.category

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.epg_ui.R

class StbEpgCategoryAdapter constructor(private val categoryKeyListener: View.OnKeyListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable in type, but init fills it at once, so the !! in getItemCount does not fail.
     */
    private var items: MutableList<TvCategory>? = null

    /**
     * Must be assigned before any holder is bound or attached, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: CategoryEventListener

    init {
        items = ArrayList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StbEpgCategoryViewHolder.create(parent, categoryKeyListener)
    }

    override fun getItemCount(): Int {
        return items!!.count()
    }

    /**
     * At the row's ends, D-pad focus is sent to the EPG grid. Other positions are set back to
     * NO_ID because holders are reused, and a former first or last holder would otherwise keep the
     * grid as its focus target.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position == 0) {
            holder.itemView.nextFocusLeftId = R.id.stb_epg_list_grid
        } else {
            holder.itemView.nextFocusLeftId = View.NO_ID
        }
        if (position == itemCount - 1) {
            holder.itemView.nextFocusRightId = R.id.stb_epg_list_grid
        } else {
            holder.itemView.nextFocusRightId = View.NO_ID
        }
        (holder as StbEpgCategoryViewHolder).bind(items?.get(position), listener)
    }

    fun setItems(categoryList: List<TvCategory>) {
        items?.clear()
        items?.addAll(categoryList)
        notifyDataSetChanged()
    }

    /**
     * indexOfFirst returns -1 when no category has the same id.
     */
    fun getPositionByItem(tvCategory: TvCategory): Int {
        return items?.indexOfFirst {
            tvCategory.id == it.id
        } ?: -1
    }

    fun getItemById(i: Int): TvCategory? {
        return items?.firstOrNull {
            it.id == i
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedHolder(holder as StbEpgCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpUnSelectedHolder(holder as StbEpgCategoryViewHolder)
        super.onViewDetachedFromWindow(holder)
    }

    interface CategoryEventListener {
        fun switch(tvCategory: TvCategory)
        fun setUpSelectedHolder(holder: StbEpgCategoryViewHolder)
        fun setUpUnSelectedHolder(holder: StbEpgCategoryViewHolder)
    }
}
