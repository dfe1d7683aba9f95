/*
 * Maps a DVR record state to a drawable resource and applies it to an ImageView. The init block
 * calls invalidate, which fills every resource id field. The mobile setters then also tint the
 * icon with a theme color, while the Tv setters only swap the image. invalidate can be called
 * again and reassigns the same ids.
 */
package com.tordanor.android.library_ui.presentation

import android.widget.ImageView

import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.library_ui.R

/**
 * Fields hold drawable resource ids and start at 0. The init block runs after these initializers,
 * so the values set by invalidate are the ones kept.
 */
class LibraryUiUtils {
    private var recordedDrawable: Int = 0
    private var readyDrawable: Int = 0
    private var pendingDrawable: Int = 0
    private var scheduledDrawable: Int = 0
    private var retryDrawable: Int = 0
    private var errorDrawable: Int = 0

    private var readyDrawableTv: Int = 0
    private var pendingDrawableTv: Int = 0
    private var scheduledDrawableTv: Int = 0
    private var retryDrawableTv: Int = 0
    private var errorDrawableTv: Int = 0

    /**
     * The error state is tinted with the theme's error text color, and the other mobile states
     * below use the accent color. The !! throws if the color lookup yields null.
     */
    fun configureDvrButtonForErrorState(view: ImageView) {
        view.setImageResource(errorDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_error_text_color)!!)
    }

    /**
     * Shows readyDrawable tinted with the accent color.
     */
    fun configureDvrButtonForRecordedState(view: ImageView) {
        view.setImageResource(readyDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForPendingState(view: ImageView) {
        view.setImageResource(pendingDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForScheduledState(view: ImageView) {
        view.setImageResource(scheduledDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    fun configureDvrButtonForRetryState(view: ImageView) {
        view.setImageResource(retryDrawable)
        view.setColorFilter(view.context?.getColorFromAttr(R.attr.custom_theme_accent_color)!!)
    }

    /**
     * Tv variants set only the image, so any color filter set earlier on the same view stays in
     * place.
     */
    fun configureDvrButtonForErrorStateTv(view: ImageView) {
        view.setImageResource(errorDrawableTv)
    }

    fun configureDvrButtonForRecordedStateTv(view: ImageView) {
        view.setImageResource(readyDrawableTv)
    }

    fun configureDvrButtonForPendingStateTv(view: ImageView) {
        view.setImageResource(pendingDrawableTv)
    }

    fun configureDvrButtonForScheduledStateTv(view: ImageView) {
        view.setImageResource(scheduledDrawableTv)
    }

    fun configureDvrButtonForRetryStateTv(view: ImageView) {
        view.setImageResource(retryDrawableTv)
    }

    init {
        invalidate()
    }

    /**
     * Assigns fixed resource ids; each mobile id and its Tv counterpart point to separate
     * drawables.
     */
    fun invalidate() {
        recordedDrawable = R.drawable.stb_ic_dvr_item_cloud_download_accent
        retryDrawable = R.drawable.stb_ic_dvr_item_retry_type_24dp
        readyDrawable = R.drawable.stb_ic_dvr_item_ready_type_24dp
        pendingDrawable = R.drawable.stb_ic_dvr_item_pending_programme_type_24dp
        errorDrawable = R.drawable.stb_dvr_ic_error_grey
        scheduledDrawable = R.drawable.stb_ic_dvr_sheduled_icon

        retryDrawableTv = R.drawable.stb_ic_dvr_retry_in_buttons
        readyDrawableTv = R.drawable.stb_ic_dvr_ready_in_buttons
        pendingDrawableTv = R.drawable.stb_ic_dvr_pending_in_buttons
        errorDrawableTv = R.drawable.stb_ic_dvr_error_in_buttons
        scheduledDrawableTv = R.drawable.stb_ic_dvr_scheduled_in_buttons
    }
}
