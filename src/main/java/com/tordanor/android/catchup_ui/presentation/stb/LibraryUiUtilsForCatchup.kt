/*
 * Turns a recording status into the look of a TextView button: each configure method sets whether
 * the button is clickable, a compound drawable, a label and, in all but the pending state, a text
 * color. The strings, drawable ids and color selectors are read from the Context by invalidate,
 * which the init block runs during construction, and are kept in fields that the configure methods
 * only read. Calling invalidate again re-reads every value from the same Context. Buttons already
 * configured keep their old look until a configure method runs on them again.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import android.content.Context
import android.content.res.ColorStateList
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.catchup_ui.R

/**
 * Holds the Context for the object's whole lifetime, because invalidate needs it to resolve
 * strings, theme attributes and color selectors.
 */
class LibraryUiUtilsForCatchup(
    private val context: Context
) {

    private var recordButtonText: String? = null
    private var recordMobileButtonText: String? = null
    private var errorButtonText: String? = null
    private var readyButtonText: String? = null
    private var pendingButtonText: String? = null
    private var retryButtonText: String? = null
    private var scheduledButtonText: String? = null
    /**
     * Drawable fields hold resource ids that go straight to
     * setCompoundDrawablesWithIntrinsicBounds, where 0 means no drawable on that side.
     */
    private var recordedDrawable: Int = 0
    private var recordedDrawableMobile: Int = 0
    private var readyDrawable: Int = 0
    private var readyDrawableMobile: Int = 0
    private var retryDrawable: Int = 0
    private var pendingDrawable: Int = 0
    private var errorDrawable: Int = 0
    private var scheduledDrawable: Int = 0
    /**
     * canRecordColor is one resolved color int, while the ColorStateList fields below are
     * selectors whose color follows the view's current state.
     */
    private var canRecordColor: Int = 0
    private var readyColor: ColorStateList? = null
    private var pendingColor: ColorStateList? = null
    private var errorColor: ColorStateList? = null
    private var retryColor: ColorStateList? = null

    /**
     * An errored recording is shown with a non-clickable button.
     */
    fun configureDvrButtonForErrorState(view: TextView) {
        view.isClickable = false
        // Text color is set from the error selector in this state.
        view.setTextColor(errorColor)
        view.setCompoundDrawablesWithIntrinsicBounds(this.errorDrawable, 0, 0, 0)
        view.text = errorButtonText
    }

    /**
     * The STB variant puts the icon in the start slot. Its text color is resolved from the theme
     * attribute on every call rather than taken from a cached field.
     */
    fun configureDvrButtonForRecordedState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(this.readyDrawable, 0, 0, 0)
        view.text = readyButtonText
        view.setTextColor(context.getColorFromAttr(R.attr.custom_theme_secondary_color))
    }

    /**
     * The mobile variant passes the drawable as the second argument, so the icon sits above the
     * label instead of beside it.
     */
    fun configureMobileDvrButtonForRecordedState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(0, this.readyDrawableMobile, 0, 0)
        view.text = readyButtonText
        view.setTextColor(readyColor)
    }

    /**
     * Text color is left alone here, so the button keeps whatever color the state it was last
     * configured for gave it.
     */
    fun configureDvrButtonForPendingState(view: TextView) {
        view.setCompoundDrawablesWithIntrinsicBounds(this.pendingDrawable, 0, 0, 0)
        view.isClickable = false
        view.requestLayout()
        view.text = pendingButtonText
    }


    /**
     * Retry is clickable, like the two can-record states; error, recorded and pending are not.
     */
    fun configureDvrButtonForRetryState(view: TextView) {
        view.isClickable = true
        view.setCompoundDrawablesWithIntrinsicBounds(retryDrawable, 0, 0, 0)
        view.text = retryButtonText
        view.setTextColor(retryColor)
    }

    fun configureDvrButtonForCanRecordState(view: TextView) {
        view.isClickable = true
        view.setCompoundDrawablesWithIntrinsicBounds(this.recordedDrawable, 0, 0, 0)
        view.text = recordButtonText
        view.setTextColor(context.getColorFromAttr(R.attr.tv_theme_main_text_color))
    }

    /**
     * The mobile label comes from R.string.add rather than the STB record string, and the color is
     * the int cached in canRecordColor.
     */
    fun configureMobileDvrButtonForCanRecordState(view: TextView) {
        view.isClickable = true
        view.setCompoundDrawablesWithIntrinsicBounds(0, this.recordedDrawableMobile, 0, 0)
        view.text = recordMobileButtonText
        view.setTextColor(canRecordColor)
    }


    /**
     * This block must stay below the field declarations: Kotlin runs property initializers and
     * init blocks in source order, so initializers placed after it would reset the fields to null
     * or 0 after invalidate filled them.
     */
    init {
        invalidate()
    }

    fun invalidate() {
        errorButtonText = context.getString(R.string.stb_dvr_error_status)
        recordButtonText = context.getString(R.string.stb_dvr_record_status)
        recordMobileButtonText = context.getString(R.string.add)
        readyButtonText = context.getString(R.string.stb_dvr_recorded_status)
        pendingButtonText = context.getString(R.string.stb_dvr_pending_status)
        retryButtonText = context.getString(R.string.stb_dvr_retry_status)
        scheduledButtonText = context.getString(R.string.stb_dvr_scheduled_status)

        recordedDrawable = R.drawable.ic_stb_cath_up_dvr_loaded_blue_18dp
        recordedDrawableMobile = R.drawable.ic_mobile_cath_up_dvr_loaded_blue_18dp
        retryDrawable = R.drawable.stb_cathup_retry_ic_selector
        readyDrawable = R.drawable.stb_ic_dvr_item_ready_catchup
        readyDrawableMobile = R.drawable.mobile_ic_dvr_item_ready_catchup_14dp
        pendingDrawable = R.drawable.stb_catchup_pending_ic_selector
        errorDrawable = R.drawable.stb_cathup_error_ic_selector
        scheduledDrawable = R.drawable.stb_ic_dvr_item_scheduled_type_24dp


        // Resolved once to a single color int, so it carries no state-dependent variants.
        canRecordColor = context.getColorFromAttr(R.attr.custom_theme_secondary_color)

        retryColor = ContextCompat.getColorStateList(context, R.color.stb_catchup_retry_text_color_selector)
        pendingColor = ContextCompat.getColorStateList(context, R.color.stb_catchup_pending_text_color_selector)
        errorColor = ContextCompat.getColorStateList(context, R.color.stb_catchup_error_text_color_selector)

        // The same theme attribute is turned into a color resource id and loaded as a
        // ColorStateList. If that resource is a selector, it keeps its per-state colors, unlike
        // the single int in canRecordColor.
        readyColor = ContextCompat.getColorStateList(context, context.getColorIdFromAttr(R.attr.custom_theme_secondary_color))
    }
}
