/*
 * Picks the icons, label texts and text colors that show a programme's recording status on EPG
 * grid buttons, for labelled text buttons and for icon-only image buttons. Every string, drawable
 * and color is resolved from the Context once, in the constructor. Status is mapped the same way
 * throughout: SCHEDULED gets the scheduled look, ABSENT gets the clickable record look, and any
 * other status gets the ready look. Each configure call reads the view's selection state at that
 * moment, so it must be called again after selection changes for the white selected variant to
 * appear.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.epg_ui.R

class LibraryUiUtilsForEpg(private val context: Context) {

    /**
     * Label strings for the text buttons; init assigns them before any method can run.
     */
    private lateinit var recordButtonText: String
    private lateinit var readyButtonText: String
    private lateinit var scheduledButtonText: String
    /**
     * Cached drawables returned by getNdvrIconForState; the configure methods load the same
     * resources again by id instead.
     */
    private var recordedDrawable: Drawable? = null
    private var recordedDrawableSelected: Drawable? = null
    private var readyDrawable: Drawable? = null
    private var readyDrawableSelected: Drawable? = null
    private var scheduledAccentDrawableTv: Drawable? = null
    private var scheduledInButtonsDrawableTv: Drawable? = null
    /**
     * Colors for getTextColor: the in-buttons text color when the view is selected, the theme
     * accent color otherwise.
     */
    private var selectedTextColor: Int? = null
    private var textColor: Int? = null

    init {
        recordButtonText = context.getString(R.string.stb_dvr_record_status)
        readyButtonText = context.getString(R.string.stb_dvr_recorded_status)
        scheduledButtonText = context.getString(R.string.stb_dvr_scheduled_status)
        recordedDrawable = context.getDrawable(R.drawable.stb_ic_dvr_cloud_download_accent)
        recordedDrawableSelected = context.getDrawable(R.drawable.stb_ic_dvr_item_cloud_download_white)
        readyDrawable = context.getDrawable(R.drawable.stb_ic_dvr_item_ready)
        readyDrawableSelected = context.getDrawable(R.drawable.stb_ic_dvr_item_ready_white)
        scheduledAccentDrawableTv = context.getDrawable(R.drawable.stb_ic_dvr_sceduled_accent)
        scheduledInButtonsDrawableTv = context.getDrawable(R.drawable.stb_ic_sceduled_in_buttons)
        selectedTextColor = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
        textColor = context.getColorFromAttr(R.attr.custom_theme_accent_color)
    }

    /**
     * Returns a cached icon, using the white variant when selected. ABSENT maps to the download
     * icon, matching the clickable record state in the configure methods; any status other than
     * SCHEDULED or ABSENT gets the ready icon.
     */
    fun getNdvrIconForState(status: InternalRecordStatus, selected: Boolean): Drawable? {
        return when (status) {
            is InternalRecordStatus.SCHEDULED -> {
                if (selected) {
                    SPlog.d("EPGDraw", " scheduledDrawableSelected ")
                    scheduledInButtonsDrawableTv
                } else {
                    SPlog.d("EPGDraw", " scheduledDrawable ")
                    scheduledAccentDrawableTv
                }
            }
            is InternalRecordStatus.ABSENT -> {
                if (selected) {
                    SPlog.d("EPGDraw", " recordedDrawableSelected ")
                    recordedDrawableSelected
                } else {
                    SPlog.d("EPGDraw", " recordedDrawable ")
                    recordedDrawable
                }
            }
            else -> {
                if (selected) {
                    readyDrawableSelected
                } else {
                    readyDrawable
                }
            }
        }
    }

    /**
     * Builds a one-entry ColorStateList whose empty state set matches every state, so the color is
     * fixed when this is called and does not follow later selection changes of the view.
     */
    fun getTextColor(view: View): ColorStateList {
        if (view.isSelected) {
            return ColorStateList(arrayOf(intArrayOf()), intArrayOf(selectedTextColor!!))
        } else {
            return ColorStateList(arrayOf(intArrayOf()), intArrayOf(textColor!!))
        }
    }

    /**
     * Not clickable; shows the ready icon at the left edge and the ready label. The three zeros
     * leave the top, right and bottom drawables empty.
     */
    fun configureDvrButtonForRecordedState(view: TextView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_item_ready_white, 0, 0, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_item_ready, 0, 0, 0)
        }
        view.text = readyButtonText
    }

    /**
     * Of the three states, only this one leaves the button clickable; it pairs the download icon
     * with the record label.
     */
    fun configureDvrButtonForCanRecordState(view: TextView) {
        view.isClickable = true
        if (view.isSelected) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_item_cloud_download_white, 0, 0, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_cloud_download_accent, 0, 0, 0)
        }
        view.text = recordButtonText
    }

    fun tvConfigureDvrButtonForScheduledState(view: TextView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_sceduled_in_buttons, 0, 0, 0)
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stb_ic_dvr_sceduled_accent, 0, 0, 0)
        }
        view.text = scheduledButtonText
    }

    /**
     * Shows the button, then picks a state. A null status matches neither is-check and falls to
     * the recorded branch. The visibility line skips a null button, but every branch dereferences
     * it with !!, so callers must pass a view.
     */
    fun configureDvrButton(recordStatus: InternalRecordStatus?, nDvrButton: TextView?) {
        nDvrButton?.visibility = View.VISIBLE
        when (recordStatus) {
            is InternalRecordStatus.SCHEDULED -> {
                tvConfigureDvrButtonForScheduledState(nDvrButton!!)
            }
            is InternalRecordStatus.ABSENT -> {
                configureDvrButtonForCanRecordState(nDvrButton!!)

            }
            else -> {
                configureDvrButtonForRecordedState(nDvrButton!!)
            }
        }
    }

    /**
     * Image-button counterpart of configureDvrButton. Overloads are chosen by argument type, so
     * the same status rules set only an icon and no label.
     */
    fun configureDvrButtonImage(recordStatus: InternalRecordStatus?, nDvrButton: AppCompatImageView?) {
        nDvrButton?.visibility = View.VISIBLE
        when (recordStatus) {
            is InternalRecordStatus.SCHEDULED -> {
                configureDvrButtonForScheduledState(nDvrButton!!)
            }
            is InternalRecordStatus.ABSENT -> {
                configureDvrButtonForCanRecordState(nDvrButton!!)
            }
            else -> {
                configureDvrButtonForRecordedState(nDvrButton!!)
            }
        }
    }

    /**
     * Image variants use the mobile drawable set and set no text; as with the text variants, only
     * the record state is clickable.
     */
    fun configureDvrButtonForScheduledState(view: AppCompatImageView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setImageResource(R.drawable.mobile_ic_dvr_sheduled_icon_white)
        } else {
            view.setImageResource(R.drawable.mobile_ic_dvr_sheduled_icon)
        }
    }

    fun configureDvrButtonForCanRecordState(view: AppCompatImageView) {
        view.isClickable = true
        if (view.isSelected) {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_cloud_download_white)
        } else {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_cloud_download)
        }
    }

    fun configureDvrButtonForRecordedState(view: AppCompatImageView) {
        view.isClickable = false
        if (view.isSelected) {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_ready_white)
        } else {
            view.setImageResource(R.drawable.mobile_ic_dvr_item_ready)
        }
    }

    /**
     * Clears all four compound drawables and uses GONE, so the button also gives up its layout
     * space; configureDvrButton makes it VISIBLE again.
     */
    fun configureDvrButtonForNoDvrState(view: TextView) {
        view.isClickable = false
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        view.visibility = View.GONE
    }

}
