/*
 * A Leanback presenter that turns LibraryRecord items into cards showing channel name, logo,
 * programme name, programme time with start day and a recording status icon. onCreateViewHolder
 * inflates the card and, for a single row, changes the parent's margins. onBindViewHolder casts
 * the item and hands it to ViewHolder.bind with the shared LibraryUiUtils. bind maps the record
 * status to one of the LibraryUiUtils icon setups and loads the logo through Glide. Unbinding does
 * nothing, so a card keeps its last values until it is bound again.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.tvblock

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.ProportionalImageViewByHeight
import com.tordanor.android.base_ui.common.ProportionalScreenLayout
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import com.tordanor.android.library_core.isRetryStatusNeededToShow
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.mainscreen_ui.R

class StbMainScreenLibraryGridItemPresenter(
    private var painter: ViewsFabric.BaseStbViewPainter,
    private var libraryUiUtils: LibraryUiUtils,
    val isSingleRow: Boolean = false,
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.stb_main_screen_library_grid_item, parent, false)
        view.isFocusable = true
        if (isSingleRow) {
            // Edits the parent's layout params, not the card's: the top margin becomes 0 and the
            // bottom the stb_15px_dp dimension, with the sides kept. The cast throws
            // ClassCastException unless the parent sits in a LinearLayout.
            val layoutParams = parent.layoutParams as LinearLayout.LayoutParams
            layoutParams.setMargins(
                layoutParams.leftMargin, 0, layoutParams.rightMargin, parent.resources.getDimension(com.tordanor.android.vod_ui.R.dimen.stb_15px_dp).toInt()
            )
        }
        val holder = ViewHolder(view)

        val mainView = view.findViewById<ProportionalScreenLayout>(R.id.stb_library_player_item_bg)
        return holder
    }

    /**
     * Both casts throw ClassCastException unless the holder comes from this presenter and the item
     * is a LibraryRecord.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        (viewHolder as ViewHolder).bind(item as LibraryRecord, libraryUiUtils)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        var nameChannelView: AppCompatTextView = view.findViewById(R.id.stb_library_player_item_channel_name)

        private var channelLogoView: ProportionalImageViewByHeight = view.findViewById(R.id.stb_library_player_item_logo)

        var programmeName: AppCompatTextView = view.findViewById(R.id.stb_library_player_item_programme_name)

        var programmeTime: AppCompatTextView = view.findViewById(R.id.stb_library_player_item_programme_time)

        var programmeStatus: AppCompatImageView = view.findViewById(R.id.stb_library_player_item_record_status)

        fun bind(record: LibraryRecord?, libraryUiUtils: LibraryUiUtils) {
            if (record != null) {
                // The !! throws NullPointerException for a record with no channel.
                nameChannelView.text = record.channel!!.name
                programmeName.text = record.name
                programmeTime.text = DateFormatUtils.formProgrammeTimeStringWithStartDay(view.context, record.start, record.stop)

                // Statuses not listed below leave the icon as it was, which on a reused card is
                // the previous record's state.
                when (record.status) {
                    LibraryRecordStatus.PENDING -> {
                        libraryUiUtils.configureDvrButtonForPendingStateTv(programmeStatus)
                    }
                    LibraryRecordStatus.ERROR -> {
                        libraryUiUtils.configureDvrButtonForErrorStateTv(programmeStatus)
                    }
                    LibraryRecordStatus.READY -> {
                        libraryUiUtils.configureDvrButtonForRecordedStateTv(programmeStatus)
                    }
                    LibraryRecordStatus.SCHEDULED -> {
                        // A scheduled record whose stop time has already passed is shown as
                        // pending rather than scheduled.
                        if (isCurrentTimeMoreThanProgrammTimeEnd(record.stop)) {
                            libraryUiUtils.configureDvrButtonForPendingStateTv(programmeStatus)
                        } else {
                            libraryUiUtils.configureDvrButtonForScheduledStateTv(programmeStatus)
                        }
                    }
                    LibraryRecordStatus.RETRY -> {
                        // A retry is shown as retry only when isRetryStatusNeededToShow accepts
                        // lastRetryTime; otherwise it falls back to the pending look.
                        if (isRetryStatusNeededToShow(record.lastRetryTime)) {
                            libraryUiUtils.configureDvrButtonForRetryStateTv(programmeStatus)
                        } else {
                            libraryUiUtils.configureDvrButtonForPendingStateTv(programmeStatus)
                        }
                    }
                    else -> {
                    }
                }

                // Fills the size placeholder, so "logo/{{size}}.png" becomes "logo/53x31.png"; a
                // null logoUrl gives null and takes the elvis branch below.
                val customPath = record.channel!!.logoUrl?.replace("{{size}}", "53x31")
                // into() returns a non-null target, so the elvis branch runs only when customPath
                // is null; it loads the no-logo drawable with the same rounded crop.
                customPath?.let {
                    GlideApp.with(channelLogoView).load(it)
                        .apply(
                            RequestOptions.bitmapTransform(
                                GlideHelper.getMultipleCenterCropTransforamtion(
                                    channelLogoView.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
                                )
                            )
                        )
                        .error(getResIdFromAttribute(channelLogoView.context, R.attr.tv_no_logo_tv))
                        .placeholder(getResIdFromAttribute(channelLogoView.context, R.attr.tv_no_logo_tv))
                        .into(channelLogoView)
                } ?: GlideApp.with(channelLogoView).load(getResIdFromAttribute(channelLogoView.context, R.attr.tv_no_logo_tv))
                    .apply(
                        RequestOptions.bitmapTransform(
                            GlideHelper.getMultipleCenterCropTransforamtion(
                                channelLogoView.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
                            )
                        )
                    )
                    .into(channelLogoView)
            } else {
                // A null record clears only the channel name; the other texts, the icon and the
                // logo keep what they last showed.
                nameChannelView.text = ""
            }
        }
    }
}
