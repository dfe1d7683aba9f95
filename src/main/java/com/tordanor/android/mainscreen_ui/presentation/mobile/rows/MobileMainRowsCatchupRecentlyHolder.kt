/*
 * Binds a catchup dashboard item into a row card with the programme name, formatted start and end
 * time, channel name and channel logo loaded through GlideHelper. It also shows a geo-block
 * overlay when the channel is ACL-blocked. View lookups and Glide options are set up once per
 * holder, and bind fills them for each item. updateBlockedSize, which create calls, sizes the
 * overlay to the card once the card has been laid out.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.mainscreen_ui.R

/**
 * Catchup recently holder
 * */
class MobileMainRowsCatchupRecentlyHolder(var view: View) : RecyclerView.ViewHolder(view) {

    var channelLogo = view.findViewById<ImageView>(R.id.mobile_main_rows_catchup_recently_logo_view)
    var programmeName = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_catchup_recently_programme_name_view)
    var programmeTime = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_catchup_recently_programme_time_view)
    var channelName = view.findViewById<AppCompatTextView>(R.id.mobile_main_rows_catchup_recently_name_view)

    /**
     * The corner radius dimension is read once, when the holder is constructed; the !! makes
     * construction throw if the safe-call chain yields null.
     */
    private val requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleFitCenterTransforamtion((channelLogo.context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp))!!))
    private var widthNoLogo: Int = 0
    private var heightNoLogo: Int = 0

    val requestOptionsForError = RequestOptions().override(widthNoLogo, heightNoLogo)
    var target: DrawableImageViewTarget = DrawableImageViewTarget(channelLogo)

    private val blockedView: ViewGroup = view.findViewById(R.id.mobile_content_block_view) as ViewGroup
    private val blockedViewHeader: TextView = blockedView.findViewById(R.id.textView) as TextView

    fun bind(item: CatchupDashboardItem?) {
        // The header is set before the null check, so a null item gets the blocked message
        // formatted with an empty name.
        blockedViewHeader.text = view.context.getString(R.string.geo_content_blocked_error_with_name, item?.catchupChannel?.name ?: "")

        if (item != null) {
            // The size scales from the logo view's current size, so a 200x100 view gives 136x79. A
            // view that has not been laid out yet has size 0, which gives 0x0.
            widthNoLogo = (channelLogo.width * 0.683).toInt()
            heightNoLogo = (channelLogo.height * 0.795).toInt()

            programmeName.text = item.programme.name
            programmeTime.text = DateFormatUtils.formProgrammeTimeStringForRecordWithEndDate(view.context, item.programme.startSec, item.programme.endSec)

            // The logo loads into the holder's single reusable target, which the adapter's
            // onViewRecycled clears. The resource id comes from a theme attribute resolved against
            // the current context.
            GlideHelper.loadImage(target, item.catchupChannel.logoUrl,
                    false, requestOptions, view.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo_fullimage),
                    RequestOptions().override(widthNoLogo, heightNoLogo), "170x100", "53x31", null)

            channelName.text = item.catchupChannel.name
        }

        // Visibility is set on every bind, including a null item, because holders are reused and a
        // previously blocked item would otherwise leave its overlay showing.
        if (item != null && item.catchupChannel?.isBlockedByAcl == true) {
            blockedView.visibility = View.VISIBLE
        } else {
            blockedView.visibility = View.GONE
        }
    }

    fun updateBlockedSize() {
        // Posting defers the work until after the view is laid out, so view.height holds the
        // measured card height instead of 0.
        view.post {
            val layoutParams = blockedView.layoutParams
            layoutParams?.height = view.height
            // Assigning the params back applies the new height; nothing changes when the overlay
            // has no layout params.
            layoutParams?.let { blockedView.layoutParams = it }
        }
    }

    companion object {
        fun create(parent: ViewGroup): MobileMainRowsCatchupRecentlyHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.mobile_main_rows_catchup_recently, parent, false)


            // The view is inflated against the parent without attaching it, and the overlay resize
            // is queued at once so it follows the first layout.
            return MobileMainRowsCatchupRecentlyHolder(view).apply { updateBlockedSize() }
        }
    }
}
