/*
 * Binds one library record into a player list row: channel logo, programme name, start and stop
 * time and, for ready records, a status image and a date-added hint. Logos load through Glide into
 * a per-holder CustomTarget with rounded center-crop options. A failed load falls back to the
 * theme's no-logo drawable with the same options. The target is cleared before a placeholder load
 * and in onDetachView, so an earlier logo request cannot overwrite the row later. create inflates
 * the row and makes the whole item clickable.
 */
package com.tordanor.android.library_ui.presentation.mobile.player

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileLibraryPlayerRecordHolder(var view: View) : RecyclerView.ViewHolder(view) {

    var channelLogo = view.findViewById<ImageView>(R.id.mobile_library_player_item_channel_logo)
    var statusImage = view.findViewById<ImageView>(R.id.mobile_library_player_item_status_image)

    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_library_player_item_programme_name)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_library_player_item_programme_time)
    var programmeAddedHint = view.findViewById<AppCompatTextView>(R.id.mobile_library_player_item_programme_added_hint)

    /**
     * The corner radius comes from a dimension resource; the !! throws while the holder is
     * constructed if the logo view has no context or resources.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(channelLogo.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))
    /**
     * A single target per holder lets each new load replace the previous request for this row;
     * onLoadCleared leaves the current image in place.
     */
    val target: CustomTarget<Drawable> = (object : CustomTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            channelLogo.setImageDrawable(resource)
        }

        // Glide passes the drawable set through error(); it is loaded straight into the view so it
        // gets the same rounded transform.
        override fun onLoadFailed(errorDrawable: Drawable?) {
            GlideApp.with(channelLogo)
                    .load(errorDrawable)
                    .apply(requestOptions)
                    .into(channelLogo)
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    })

    /**
     * A null record changes nothing, and a record without a channel leaves the logo as it was
     * while name and time are still set.
     */
    fun bind(record: LibraryRecord?, libraryUiUtils: LibraryUiUtils) {
        record?.let { libraryRecord ->
            libraryRecord.channel?.let {
                // The size token in the URL is filled in, so '.../{{size}}/a.png' becomes
                // '.../170x100/a.png'.
                it.logoUrl?.replace("{{size}}", "170x100").let { url ->
                    if (url != null) {
                        // The theme attribute resolves to a drawable id used as the error image,
                        // which onLoadFailed then shows with the rounded options.
                        GlideApp.with(channelLogo).load(url).apply(requestOptions).error(channelLogo?.context?.let { context -> getResIdFromAttribute(context, R.attr.custom_theme_no_tv_logo) }!!).into(target)
                    } else {
                        // When there is no logo URL, the theme placeholder is shown with the same
                        // rounded transform. A logo still loading into target for an earlier
                        // record is cancelled first.
                        GlideApp.with(channelLogo).clear(target)
                        GlideApp.with(channelLogo).load(channelLogo?.context?.let { context -> getResIdFromAttribute(context, R.attr.custom_theme_no_tv_logo) }!!).apply(requestOptions).into(channelLogo)
                    }
                }
            }

            /**
             * Only READY changes the status image and the hint; any other status leaves both as
             * they are.
             */
            when (libraryRecord.status) {
                LibraryRecordStatus.READY -> {
                    libraryUiUtils.configureDvrButtonForRecordedState(statusImage)
                    programmeAddedHint.visibility = View.VISIBLE
                    // The added time is formatted and inserted into the date-added string
                    // resource.
                    programmeAddedHint.text = view.context.getString(R.string.mob_library_date_added, DateFormatUtils.formProgrammeTimeStringForRecord(view.context, libraryRecord.addedTime))
                }
                else -> {}
            }

            programmeName.text = libraryRecord.name
            programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(view.context, libraryRecord.start, libraryRecord.stop)
        }
    }

    /**
     * Cancels any logo load still pending into this holder's target.
     */
    fun onDetachView() {
        GlideApp.with(channelLogo).clear(target)
    }

    companion object {
        /**
         * Inflates without attaching to parent, since RecyclerView adds the view itself; the click
         * listener covers the whole row.
         */
        fun create(parent: ViewGroup, painter: ViewsFabric.BaseMobViewPainter, itemClick: View.OnClickListener): MobileLibraryPlayerRecordHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.mobile_library_player_record_item, parent, false)
            return MobileLibraryPlayerRecordHolder(view).apply {
                this.view.setOnClickListener(itemClick)
            }
        }
    }
}
