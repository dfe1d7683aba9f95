/*
 * Shows one TV channel card: create inflates the card layout, and bind fills in the channel name,
 * number and logo. Depending on the lock flag, bind also shows either a lock notice or the current
 * programme's title and time. Holders are recycled, so each branch of bind resets the visibility
 * and hovered state that the other branch changes.
 */
package com.tordanor.android.tv_ui.presentation.mobile.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.tv_ui.R

class MobileTvChannelCardHolder(var view: View) : RecyclerView.ViewHolder(view) {

    var channelLogo = view.findViewById<ImageView>(R.id.mobile_tv_item_channel_logo)
    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_programme_name)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_programme_time)
    var channelName = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_channel_name)
    var channelNumber = view.findViewById<AppCompatTextView>(R.id.mobile_tv_item_channel_number)
    var channelStatusIcon = view.findViewById<AppCompatImageView>(R.id.mobile_tv_item_channel_status_icon)

    /**
     * Built once per holder; the !! throws if the logo view's context or resources is null, and
     * the corner radius comes from a dimension resource.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(channelLogo.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))
    /**
     * One target wrapping channelLogo is reused for every logo load of this holder.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogo)

    fun bind(channelItem: ChannelItem?) {
        if (channelItem != null) {
            // May be null; only the unlocked branch reads it, showing placeholder texts when it is
            // null.
            val programmeItem = Utils.getCurrentProgramme(channelItem.programmeList)
            if (channelItem.channel.locked) {
                // A locked card uses the time field for the lock message and marks both the logo
                // and the card as hovered, which the unlocked branch resets to false.
                val drawableLock = view.context.getDrawable(R.drawable.ic_icon_blocked)
                programmeName.visibility = View.GONE
                programmeTime.text = view.context.getString(R.string.this_channel_locked)
                channelStatusIcon.setImageDrawable(drawableLock)
                channelStatusIcon.visibility = View.VISIBLE
                channelLogo.isHovered = true
                itemView.isHovered = true
            } else {
                // Resets everything the locked branch may have left on a recycled holder.
                programmeName.visibility = View.VISIBLE
                channelStatusIcon.visibility = View.GONE
                channelLogo.isHovered = false
                itemView.isHovered = false
                if (programmeItem == null) {
                    programmeName.text = view.context.getString(R.string.no_program_data)
                    programmeTime.text = view.context.getString(R.string.no_time_data)
                } else {
                    programmeName.visibility = View.VISIBLE
                    programmeTime.visibility = View.VISIBLE
                    programmeName.text = programmeItem.title
                    // The time text is formatted from the programme's start and stop milliseconds.
                    programmeTime.text = DateFormatUtils.formProgrammeTimeString(view.context, programmeItem.startMillis, programmeItem.stopMillis)
                }
            }
            // The locked flag is passed to the loader too, the same requestOptions fills both
            // option parameters, and a theme attribute supplies the fallback drawable resource.
            GlideHelper.loadImage(target, channelItem.channel.logoUrl, channelItem.channel.locked, requestOptions,
                    view.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_v2), requestOptions, "170x100", "53x31", null)

            channelName.text = channelItem.channel.name
            channelNumber.text = channelItem.channel.channelNumber.toString()
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileTvChannelCardHolder {
            return MobileTvChannelCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_item_card, parent, false))
        }
    }
}
