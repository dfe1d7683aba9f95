/*
 * Shows one row's children, fixed when the adapter is built, as horizontal cards. getItemViewType
 * chooses the holder kind. onCreateViewHolder creates that holder and sets its width from the
 * screen or window width divided by a factor that depends on the type. onBindViewHolder fills a
 * holder only when the item's class matches it. onViewRecycled clears the Glide image targets of
 * the image-based holders.
 */
package com.tordanor.android.tv_ui.presentation.mobile.rows

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_ui.common.EmptyObjectViewHolder
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.mobile.holders.MobileTvCardHolder
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvChannelImageHolder

/**
 * Horizontal adapter for one row, with children fixed at construction.
 */
class MobileTvRowsInternalAdapter(
    private val children: List<BaseNameEntity>,
    private var clickListener: View.OnClickListener,
    val windowsWidth: Int,
    private val category: TvCategory?,
    private val featureEnableChecker: FeatureEnableChecker?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * parent.context must be an Activity, because the metrics lookup below casts it to one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            2 -> {
                EmptyObjectViewHolder.create(parent)
            }
            3 -> {
                MobileTvCardHolder.create(parent, featureEnableChecker?.isEpgEnable() == true)
            }
            else -> {
                MobileTvChannelImageHolder.create(parent)
            }
        }

        val layoutParams = holder.itemView.layoutParams

        // The metrics are filled from the default display. If windowManager or the display is
        // null, widthPixels stays 0 and types 2 and 3 get a width of 0.
        val metrics = DisplayMetrics()

        (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)

        // This resource flag chooses between the divisors for small phones and those for wider
        // screens.
        val less600dp = holder.itemView.resources.getBoolean(R.bool.is_phone_less_then_600dp)

        when (viewType) {
            2 -> {
                // A placeholder takes 95% of the screen width: 1080 px gives 1026. Placeholders
                // get no click listener.
                layoutParams.width = (metrics.widthPixels * 0.95).toInt()
            }
            3 -> {
                // The card width is the screen width divided by this factor. At 1080 px on a small
                // phone, EPG on gives 1080 / 1.5 = 720 and EPG off gives 1080 / 2.142 ≈ 504.
                val wDivider = if (featureEnableChecker?.isEpgEnable() == true) {
                    if (less600dp) 1.5F else 3.5F
                } else {
                    if (less600dp) 2.142F else 5.001F
                }

                layoutParams.width = (metrics.widthPixels / wDivider).toInt()
                holder.itemView.setOnClickListener(clickListener)
            }

            else -> {
                // This width uses windowsWidth from the outer adapter, not the display metrics. A
                // width of 1080 on a phone gives 1080 / 3.2 = 337.5, which is cut to 337.
                val wDivider = if (less600dp) 3.2 else 8.2

                layoutParams.width = (windowsWidth / wDivider).toInt()
                holder.itemView.setOnClickListener(clickListener)
            }
        }

        holder.itemView.layoutParams = layoutParams
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is bound only when its class matches the holder. If it does not, the holder
        // keeps its earlier content.
        val item: BaseNameEntity? = children[position]
        if (holder is MobileTvChannelImageHolder) {
            if (item is ChannelItem) {
                holder.bind(item)
            }
        } else if (holder is EmptyObjectViewHolder) {
            if (item is EmptyObject) {
                holder.bind(item)
            }
        } else if (holder is MobileTvCardHolder) {
            if (item is ChannelItem) {
                holder.bind(item)
            }
        }
    }

    /**
     * Clearing the Glide target stops a pending load from drawing into a view after it has been
     * reused for another channel.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileTvChannelImageHolder) {
            holder.let {
                GlideHelper.clearImageView(it.target.view.context, it.target)
            }
        } else if (holder is MobileTvCardHolder) {
            holder.let {
                GlideHelper.clearImageView(it.target.view.context, it.target)
            }
        }
        super.onViewRecycled(holder)
    }

    /**
     * This uses the same 2/3/1 rule as the outer adapter, but it checks EmptyObject for each item
     * instead of only the first child.
     */
    override fun getItemViewType(position: Int): Int {
        val onBindOf = children[position]
        return when {
            onBindOf is EmptyObject -> {
                2
            }
            category?.id == -2 -> {
                3
            }
            else -> {
                1
            }
        }
    }

    override fun getItemCount(): Int {
        return children.size
    }
}
