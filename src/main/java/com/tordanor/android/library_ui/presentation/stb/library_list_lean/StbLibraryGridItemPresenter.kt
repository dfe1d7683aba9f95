/*
 * Shows library records as cards in a Leanback grid, where each card has two faces: an info face
 * (channel logo, status icon, programme name and times) and a delete-button face. onBindViewHolder
 * chooses the face from the item's type: a StbLibraryRecordWrapper gets the delete face and a
 * LibraryRecord gets the info face. Both bind paths set the visibility of the info container and
 * the delete button, so a recycled card shows only one face. Channel logos load through Glide into
 * the holder's ImageView, and that request is cleared when the card detaches from the window.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.library_core.isRetryStatusNeededToShow
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

import com.bumptech.glide.request.RequestOptions

class StbLibraryGridItemPresenter(
        private val libraryItemKeyListener: View.OnKeyListener,
        private val libraryUiUtils: LibraryUiUtils
) : Presenter() {

    lateinit var painter: ViewsFabric.BaseStbViewPainter

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        // Items must be either a wrapper or a non-null LibraryRecord, because any other item fails
        // the cast in the else branch.
        if (item is StbLibraryRecordWrapper) {
            (viewHolder as ViewHolder).bindDeleteButton(item.libraryRecord)
        } else {
            (viewHolder as ViewHolder).bind(item as LibraryRecord, libraryUiUtils)
        }
    }

    /**
     * Child views are looked up once, when the holder is built, and are reused on every bind.
     */
    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        var infoContainer = view.findViewById<ViewGroup>(R.id.stb_library_item_record_info)

        var channelLogo = view.findViewById<ImageView>(R.id.stb_library_item_channel_logo)
        var statusImage = view.findViewById<ImageView>(R.id.stb_library_item_status_image)
        var programmeName = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_name)
        var programmeTime = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_time)
        var programmeDateAddedHeader = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_date_added_header)
        var programmeDateAddedTime = view.findViewById<AppCompatTextView>(R.id.stb_library_item_programme_date_added_time)
        var deleteButton = view.findViewById<ImageView>(R.id.stb_library_item_delete_button)

        /**
         * Visibility is reset before the null check, so a null record still leaves the card on its
         * info face, with its old contents.
         */
        fun bind(record: LibraryRecord?, libraryUiUtils: LibraryUiUtils) {
            infoContainer.visibility = View.VISIBLE
            deleteButton.visibility = View.GONE
            record ?: return

            if (record.channel != null) {
                // The {{size}} placeholder in the logo URL is replaced with 170x100. When channel
                // is null, the logo view keeps whatever it showed before.
                val logoUrl = record.channel?.logoUrl?.replace("{{size}}","170x100")
                if (logoUrl != null) {
                    // Corners are rounded using a dimension resource, and a failed load falls back
                    // to the theme's no-logo drawable.
                    GlideApp.with(view)
                            .load(logoUrl)
                            .apply(RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(view.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp))))
                            .error(getResIdFromAttribute(channelLogo.context, R.attr.tv_no_logo_catchup))
                            .into(channelLogo)
                } else {
                    // With no logo URL, the theme's no-logo drawable is loaded directly, with the
                    // same corner transform, so both cases look alike.
                    GlideApp.with(view)
                            .load(getResIdFromAttribute(channelLogo.context, R.attr.tv_no_logo_catchup))
                            .apply(RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterCropTransforamtion(view.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp))))
                            .into(channelLogo)
                }
            }

            // The status icon follows the record status. A SCHEDULED record whose stop time has
            // already passed shows as pending, and RETRY shows as pending until
            // isRetryStatusNeededToShow approves it. Any other status leaves statusImage as it
            // was.
            when (record.status) {
                LibraryRecordStatus.SCHEDULED -> {
                    if (isCurrentTimeMoreThanProgrammTimeEnd(record.stop)) {
                        libraryUiUtils.configureDvrButtonForPendingStateTv(statusImage)
                    } else {
                        libraryUiUtils.configureDvrButtonForScheduledStateTv(statusImage)
                    }
                }
                LibraryRecordStatus.READY -> libraryUiUtils.configureDvrButtonForRecordedStateTv(statusImage)
                LibraryRecordStatus.PENDING -> libraryUiUtils.configureDvrButtonForPendingStateTv(statusImage)
                LibraryRecordStatus.ERROR -> libraryUiUtils.configureDvrButtonForErrorStateTv(statusImage)
                LibraryRecordStatus.RETRY -> {
                    if (isRetryStatusNeededToShow(record.lastRetryTime)) {
                        libraryUiUtils.configureDvrButtonForRetryStateTv(statusImage)
                    } else {
                        libraryUiUtils.configureDvrButtonForPendingStateTv(statusImage)
                    }
                }
                else -> {
                }
            }

            programmeName.text = record.name
            // Shows the start and stop time range, while the next line shows the time the record
            // was added.
            programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(view.context, record.start, record.stop)
            programmeDateAddedTime.text = DateFormatUtils.formProgrammeTimeStringForRecord(view.context, record.addedTime)
        }

        /**
         * Only the visibility is swapped, so the hidden info container keeps the text and logo
         * from its last bind.
         */
        fun bindDeleteButton(record: LibraryRecord) {
            infoContainer.visibility = View.GONE
            deleteButton.visibility = View.VISIBLE
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {

    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        // The layout is inflated without attaching it to the parent, as the Leanback grid attaches
        // it itself.
        val newView = LayoutInflater.from(parent.context).inflate(R.layout.stb_library_record_item, parent, false)

        newView.isFocusable = true
        // Each card is made focusable and gets the shared key listener, so D-pad keys on a focused
        // card reach libraryItemKeyListener.
        newView.setOnKeyListener(libraryItemKeyListener)

        newView.isClickable = true
        newView.isFocusable = true
        newView.isFocusableInTouchMode = true
        newView.setOnKeyListener(libraryItemKeyListener)

        return ViewHolder(newView)
    }

    override fun onViewDetachedFromWindow(holder: Presenter.ViewHolder?) {
        // Clearing the Glide request stops a pending logo load from landing in a view that has
        // been recycled. The holder must be non-null and be this presenter's ViewHolder.
        GlideApp.with(holder?.view?.context!!).clear((holder as ViewHolder).channelLogo)
        super.onViewDetachedFromWindow(holder)
    }
}
