/*
 * Renders one library recording row in a RecyclerView: a channel logo loaded through Glide, a
 * status icon, the programme name and time range, and a hint that depends on the record's status.
 * create inflates the row layout, builds the holder and attaches click listeners to the checkbox
 * area and the info container. bind is then called for each position and sets the views from a
 * record and the edit-mode flag. The view lookups, the Glide request options and the image target
 * are built once per holder and reused on every bind.
 */
package com.tordanor.android.library_ui.presentation.mobile.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.SmoothCheckBox
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.library_core.isRetryStatusNeededToShow
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileLibraryRecordsHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The root view is kept so bind can reach its context for strings, dates and the application
     * object.
     */
    var view: View = view

    var infoContainer = view.findViewById<ViewGroup>(R.id.mobile_library_item_record_info)
    var channelLogo = view.findViewById<ImageView>(R.id.mobile_library_item_channel_logo)
    var statusImage = view.findViewById<ImageView>(R.id.mobile_library_item_status_image)
    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_library_item_programme_name)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_library_item_programme_time)
    var programmeAddedHint = view.findViewById<AppCompatTextView>(R.id.mobile_library_item_programme_added_hint)
    var removeCheckBoxLayout = view.findViewById<FrameLayout>(R.id.mobile_library_item_remove_checkbox_layout)
    var removeCheckBox = view.findViewById<SmoothCheckBox>(R.id.mobile_library_item_remove_checkbox)
    var programmeTryAgainHint: AppCompatTextView = view.findViewById(R.id.mobile_library_item_programme_try_again_hint)

    /**
     * Built once per holder. The !! makes construction throw if the logo view gives no resources.
     * The pixel size of radius_card_buttons_rows_10px_10dp is passed to the center-inside
     * transformation.
     */
    val requestOptions: RequestOptions = RequestOptions.bitmapTransform(
        GlideHelper.getMultipleCenterInsideTransforamtion(
            channelLogo.context?.resources?.getDimensionPixelSize(
                R.dimen.radius_card_buttons_rows_10px_10dp
            )!!
        )
    )
    /**
     * One target per holder means each new load or clear into it replaces the request the recycled
     * row still held.
     */
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogo)

    /**
     * Holders are recycled, so each bind must reset every view it uses. With a null record the
     * texts, hints, status icon and logo are cleared.
     */
    fun bind(record: LibraryRecord?, uiUtils: LibraryUiUtils?, isEditMode: Boolean) {
        // The container is made visible on every bind, whatever state the recycled row was left
        // in.
        infoContainer.visibility = View.VISIBLE
        // In edit mode, taps on the info row are disabled and the removal checkbox is shown.
        // Leaving edit mode unchecks the box, so a recycled row does not carry an old selection
        // into the next edit session.
        if (isEditMode) {
            infoContainer.isClickable = false
            removeCheckBoxLayout.visibility = View.VISIBLE
        } else {
            removeCheckBox.setChecked(false, false)
            infoContainer.isClickable = true
            removeCheckBoxLayout.visibility = View.GONE
        }

        if (record != null) {
            // Without a channel the logo load is cleared so the row shows no previous image.
            if (record.channel != null) {
                // A null logoUrl becomes an empty string before the call. The theme attribute
                // custom_theme_no_tv_logo is resolved against the logo's context, so the resource
                // passed follows the active theme.
                GlideHelper.loadImage(
                    target,
                    record.channel!!.logoUrl ?: "",
                    false,
                    requestOptions,
                    getResIdFromAttribute(
                        channelLogo.context,
                        R.attr.custom_theme_no_tv_logo
                    ),
                    null,
                    "170x100",
                    "53x31",
                    null
                )
            } else {
                Glide.with(channelLogo).clear(target)
            }

            // Each status picks the icon and which of the two hint views is visible. When uiUtils
            // is null, only the icon update is skipped and the hints are still set.
            when (record.status) {
                LibraryRecordStatus.READY -> {
                    if (uiUtils != null) uiUtils.configureDvrButtonForRecordedState(statusImage)
                    programmeAddedHint.visibility = View.VISIBLE
                    programmeTryAgainHint.visibility = View.GONE
                    // The cast requires the application class to be AppTordanor, otherwise it
                    // throws ClassCastException.
                    programmeAddedHint.text =
                        ((view.context.applicationContext) as AppTordanor).appDictionaryProvider.getStringFromRes(
                            "Date added: ").orEmpty() + (
                            DateFormatUtils.formProgrammeTimeStringForRecord(
                                view.context, record.addedTime
                            )
                        )
                }
                LibraryRecordStatus.PENDING -> {
                    if (uiUtils != null) uiUtils.configureDvrButtonForPendingState(statusImage)
                    programmeAddedHint.visibility = View.GONE
                    programmeTryAgainHint.visibility = View.GONE
                }
                LibraryRecordStatus.SCHEDULED -> {
                    // A scheduled record whose stop time has already passed gets the pending icon
                    // instead of the scheduled one. For example, a stop time before now gives the
                    // pending icon.
                    if (isCurrentTimeMoreThanProgrammTimeEnd(record.stop)) {
                        if (uiUtils != null) uiUtils.configureDvrButtonForPendingState(statusImage)
                    } else {
                        if (uiUtils != null) uiUtils.configureDvrButtonForScheduledState(statusImage)
                    }
                    programmeAddedHint.visibility = View.GONE
                    programmeTryAgainHint.visibility = View.GONE
                }
                LibraryRecordStatus.ERROR -> {
                    if (uiUtils != null) uiUtils.configureDvrButtonForErrorState(statusImage)
                    programmeAddedHint.visibility = View.VISIBLE
                    programmeTryAgainHint.visibility = View.GONE
                    // Errors reuse the added-date hint view to show the error text.
                    programmeAddedHint.text =
                        view.context.getString(R.string.programme_status_hint_error)
                }
                LibraryRecordStatus.RETRY -> {
                    // isRetryStatusNeededToShow judges from lastRetryTime whether the retry is
                    // still current. If so, the try-again hint replaces the added hint. Otherwise
                    // the row shows the error text with the pending icon.
                    if (isRetryStatusNeededToShow(record.lastRetryTime)) {
                        if (uiUtils != null) uiUtils.configureDvrButtonForRetryState(statusImage)
                        programmeAddedHint.visibility = View.GONE
                        programmeTryAgainHint.visibility = View.VISIBLE
                        programmeTryAgainHint.text =
                            view.context.getString(R.string.programme_status_hint_retry)
                    } else {
                        uiUtils?.configureDvrButtonForPendingState(statusImage)
                        programmeAddedHint.visibility = View.VISIBLE
                        programmeTryAgainHint.visibility = View.GONE
                        programmeAddedHint.text =
                            view.context.getString(R.string.programme_status_hint_error)
                    }
                }
            }

            // Name and time are set for every status. The time text is built from both the start
            // and the stop.
            programmeName.text = record.name
            programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(
                view.context,
                record.start,
                record.stop
            )
        } else {
            // The edit-mode settings above still apply here, so an empty row can still show the
            // removal checkbox.
            Glide.with(channelLogo).clear(target)
            statusImage.setImageDrawable(null)
            programmeName.text = ""
            programmeTime.text = ""
            programmeAddedHint.visibility = View.GONE
            programmeTryAgainHint.visibility = View.GONE
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            baseMobViewPainter: ViewsFabric.BaseMobViewPainter,
            deleteButtonClickListener: View.OnClickListener,
            mainPartClickListener: View.OnClickListener,
            itemPoolDeleteClickListener: View.OnClickListener
        ): MobileLibraryRecordsHolder {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // passed only so the layout params are resolved.
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.mobile_library_record_item, parent, false)

            val holder: MobileLibraryRecordsHolder =
                MobileLibraryRecordsHolder(
                    view
                )

            // Listeners are attached once per holder here, not on each bind, so they receive only
            // the clicked view and not a record.
            holder.removeCheckBoxLayout.setOnClickListener(itemPoolDeleteClickListener)
            holder.removeCheckBoxLayout.isClickable = true
            // The checkbox is made non-clickable so taps fall through to its clickable layout and
            // reach the delete-pool listener instead of toggling the box directly.
            holder.removeCheckBox.isClickable = false
            holder.infoContainer.setOnClickListener(mainPartClickListener)
            return holder
        }
    }
}
