/*
 * A focusable card that shows a catch-up programme and its channel, with an overlay for blocked
 * channels. The init block inflates the layout, finds the child views once and wraps the logo in a
 * Glide target. After that, the two property setters push data into those views. Setting catchup
 * fills the programme texts, and setting catchupChannel fills the channel name, starts a logo load
 * and shows or hides the overlay.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.item_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.common.ProportionalImageViewByHeight
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.mainscreen_ui.R

class StbHomeCatchupItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Built once in init with a rounded-corner center-inside transform and reused for every logo
     * load.
     */
    private val requestOptions: RequestOptions
    val blockedView: ViewGroup
    val blockedViewHeader: TextView
    private val logo: ProportionalImageViewByHeight?
    private val channelNameView: AppCompatTextView?
    private val programmeNameView: AppCompatTextView?
    private val programmeTimeView: AppCompatTextView?
    var target: DrawableImageViewTarget
    var catchup: CatchupProgramme? = null
        set(value) {
            field = value
            if (value != null) {
                programmeNameView?.text = value.name
                // Reads startSec and endSec through the field just assigned; if either is null the
                // !! throws NullPointerException.
                programmeTimeView?.text = DateFormatUtils.formProgrammeTimeString(context, catchup?.startSec!!, catchup?.endSec!!)
            } else {
                // A null programme blanks both texts so the card shows no old values.
                programmeNameView?.text = ""
                programmeTimeView?.text = ""
            }
        }
    var catchupChannel: CatchupChannel? = null
        set(value) {
            field = value

            //Header block geo status
            blockedViewHeader.text = value?.name ?: ""

            //Another data
            if (catchupChannel != null) {
                // Same id as channelNameView, so this writes the same text view that the null
                // branch clears.
                findViewById<AppCompatTextView>(R.id.stb_catchup_dashboard_item_channel_name).text = catchupChannel?.name
                // Loads logoUrl into the shared target with the rounded options and passes the
                // theme's no-logo drawable id.
                GlideHelper.loadImage(
                    target,
                    catchupChannel?.logoUrl,
                    false,
                    requestOptions,
                    getResIdFromAttribute(context, R.attr.tv_no_logo_tv),
                    null,
                    "170x100",
                    "53x31",
                    null
                )
            } else {
                channelNameView?.text = ""
                logo?.setImageDrawable(null)
            }

            // The overlay is shown only when isBlockedByAcl is true; a null channel or a false
            // flag hides it.
            if (catchupChannel?.isBlockedByAcl == true) {
                blockedView.visibility = View.VISIBLE
            } else {
                blockedView.visibility = View.GONE
            }
        }

    init {
        // Inflates into this view so the findViewById calls below resolve its children; the
        // non-null fields are all assigned here.
        inflate(context, R.layout.stb_home_catchup_grid_item, this)

        isFocusable = true
        isFocusableInTouchMode = true

        requestOptions = RequestOptions.bitmapTransform(
            GlideHelper.getMultipleCenterInsideTransforamtion(
                context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
            )
        )

        blockedView = findViewById(R.id.stb_content_block_view)
        blockedViewHeader = findViewById(R.id.stb_content_blocked_geo_header)
        logo = findViewById(R.id.stb_catchup_dashboard_item_logo)
        channelNameView = findViewById(R.id.stb_catchup_dashboard_item_channel_name)
        programmeNameView = findViewById(R.id.stb_catchup_dashboard_item_programme_name)
        programmeTimeView = findViewById(R.id.stb_catchup_dashboard_item_programme_time)

        // Created after logo is found, since the target wraps that view.
        target = DrawableImageViewTarget(logo)
    }
}
