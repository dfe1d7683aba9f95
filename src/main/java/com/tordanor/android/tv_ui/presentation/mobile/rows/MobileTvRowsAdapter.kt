/*
 * Builds the vertical list of category rows, where each row has a title, a "see all" label and a
 * nested horizontal RecyclerView. submitList passes the rows, split into pages, to the paging base
 * class and keeps its own copy for binding. Each bind creates a new MobileTvRowsInternalAdapter
 * for the row, and all rows share one RecycledViewPool. A LiveSeeAllItem at the end of a row's
 * children is removed from the cards and switches the label on instead. Card clicks and label
 * clicks are passed on to eventListener.
 */
package com.tordanor.android.tv_ui.presentation.mobile.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleDynamicType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.tv_ui.R

class MobileTvRowsAdapter(val eventListener: TvContentEventListener, val windowsWidth: Int, private val featureEnableChecker: FeatureEnableChecker?) :
    SimplePagingAdapterForRowsRecycleDynamicType<MobileTvRowsAdapter.ViewHolder>() {

    /**
     * This stays null until the first submitList, and getItemCount reports 0 until then.
     */
    private var parents: MutableList<MobileTvRowsDataModel>? = null
    /**
     * Every nested row uses this one pool, so card views can be reused from one row to another.
     * clearData and clearViewPool empty it.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    fun submitList(parents: List<MobileTvRowsDataModel>, pagingEventListener: SimplePagingEventListener?, targetPosition: Int, pageSize: Int) {
        // The paging base class gets the list already split into pages of pageSize, together with
        // targetPosition and the listener.
        initPagingEngine(splitListByPages(parents, pageSize), targetPosition, pageSize, pagingEventListener)
        if (this.parents == null) {
            this.parents = ArrayList()
        }
        // Clearing and then calling addAll keeps a separate list in the adapter, so later changes
        // to the caller's list do not change what is bound.
        this.parents?.clear()
        this.parents?.addAll(parents)
        notifyDataSetChanged()
    }

    fun items(): List<MobileTvRowsDataModel>? {
        return this.parents
    }

    /**
     * The rows in parents are kept. Only the pooled card views are dropped, and the rows are then
     * bound again.
     */
    fun clearData() {
        viewPool.clear()
        notifyDataSetChanged()
    }

    private val channelClickListener = View.OnClickListener { view ->
        eventListener.chooseItem(view)
    }

    private val seeAllClickListener = View.OnClickListener { view ->
        eventListener.seeAllEvent(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MobileTvRowsAdapter.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_rows_layout, parent, false)
        val holder = ViewHolder(root)

        val layoutParams = holder.recyclerView.layoutParams
        holder.recyclerView.layoutParams = layoutParams
        return holder
    }

    override fun getItemCount() = if (parents == null) 0 else parents!!.size

    /**
     * The label's visibility is worked out again on attach because detach hides it. An
     * adapterPosition of -1 makes getOrNull return null, so the label stays hidden.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        holder.run {
            val item: BaseNameEntity? = parents?.getOrNull(holder.adapterPosition)?.children?.run {
                if (isNotEmpty()) {
                    last()
                } else {
                    null
                }
            }
            if (item is LiveSeeAllItem) {
                seeAll.visibility = View.VISIBLE
            } else {
                seeAll.visibility = View.GONE
            }
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.run {
            seeAll.visibility = View.GONE
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The title comes from the category's showedName with localized captions for the all,
        // featured and others categories. A model or category that is null gives an empty title.
        val model: MobileTvRowsDataModel? = parents?.get(position)
        holder.textView.text =
            if (model != null && model.category != null) {
                model.category?.showedName(
                    allCategoryName = holder.textView.context.getString(R.string.all_category_caption),
                    featuredCarouselTVCategoryName = holder.textView.context.getString(R.string.featured_carousel_tv_channels_caption),
                    otherCategoryName = holder.textView.context.getString(R.string.others_category_caption)
                )
            } else {
                null
            }

        // A new horizontal layout manager is made on every bind, and it prefetches up to 36 items
        // when the nested list first appears.
        val layoutManager = LinearLayoutManager(holder.recyclerView.context, LinearLayoutManager.HORIZONTAL, false).apply {
            initialPrefetchItemCount = 36
        }

        var dataList = model?.children
        // This takes the last child, or null when children is null or empty (lastIndex is -1).
        val item: BaseNameEntity? = if (dataList?.lastIndex != -1 && dataList?.lastIndex != null) dataList?.get(dataList.lastIndex!!) else null
        if (item is LiveSeeAllItem) {
            // The see-all marker is removed from the cards. For example, 11 children ending with a
            // LiveSeeAllItem give 10 cards plus the visible label.
            dataList = dataList?.dropLast(1)
            holder.seeAll.visibility = View.VISIBLE
        } else {
            holder.seeAll.visibility = View.GONE
        }

        val headerRecycledItemClickListener: View.OnClickListener?
        headerRecycledItemClickListener = seeAllClickListener
        holder.seeAll.setOnClickListener(headerRecycledItemClickListener)

        holder.recyclerView.apply {
            this.layoutManager = layoutManager

            // Null children give an empty row rather than a crash. The category is passed along so
            // the inner adapter can choose its card type.
            val rowsAdapter =
                MobileTvRowsInternalAdapter(dataList ?: listOf(), channelClickListener, windowsWidth, model?.category, featureEnableChecker)

            adapter = rowsAdapter

            setRecycledViewPool(viewPool)
        }

        super.onBindViewHolder(holder, position)
    }

    fun clearViewPool() {
        viewPool.clear()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val textView: AppCompatTextView = itemView.findViewById(R.id.textView)
        val seeAll: AppCompatTextView = itemView.findViewById(R.id.mobile_tv_see_all)
    }

    /**
     * A row gets type 2 if its first child is an EmptyObject, 3 if its category id is -2, and 1
     * otherwise. The EmptyObject check comes first, so a row with category -2 whose first child is
     * an EmptyObject is type 2.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items()?.get(position)
        val isEmptyObject = item?.children?.firstOrNull() is EmptyObject
        val isFav = item?.category?.id == -2

        return when {
            isEmptyObject -> {
                2
            }
            isFav -> {
                3
            }
            else -> {
                1
            }
        }
    }
}
