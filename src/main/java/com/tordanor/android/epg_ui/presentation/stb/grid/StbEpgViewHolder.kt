/*
 * Binds one row of the set-top-box programme guide and turns remote-control keys on that row into
 * navigation, playback and recording actions. bind fills in the channel number, name, logo, lock
 * indicator and expanded panels, and hands the programme strip and its detail views to
 * StbEpgProgrammesView. onCaptureKeyPress runs a two-state machine, on the row itself or on the
 * recording button, and reports results through the callbacks it receives. The selectedState
 * setter restyles the button on every assignment. create inflates the row and assigns the painters
 * after the constructor has run, so init cannot use them.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R

/**
 * isItemEnable gets the channel id, or -1 when there is no channel, and its answer controls both
 * the programme strip and whether the lock indicator may show.
 */
class StbEpgViewHolder(
    view: View,
    libraryAvaibility: Boolean,
    var libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
    private val isItemEnable: (Int) -> Boolean
) : RecyclerView.ViewHolder(view) {

    /**
     * A null item marks a stub row; the key handler later reads expanded and tvChannel from
     * whatever bind stored here.
     */
    var epgItem: EpgItem? = null

    var epgProgrammesView = view.findViewById(R.id.stb_epg_item_programmes) as StbEpgProgrammesView?

    var epgLockedIndicator: AppCompatImageView = view.findViewById(R.id.stb_epg_locked_indicator)

    /**
     * Null until create assigns it, so during init no painter is set; a null painter makes bind
     * skip painting.
     */
    var epgProgrammeViewPainter: ViewsFabric.EpgProgrammeViewPainter? = null
    var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    private var epgExtraProgrammesView: View? = view.findViewById(R.id.stb_epg_item_programmes_extra)

    private var epgExtraChannesView: View? = view.findViewById(R.id.stb_epg_item_channel_extra)
    private var ndvrButton: AppCompatButton? = view.findViewById(R.id.stb_epg_item_ndvr_button)

    private var epgChannelLogoView: ImageView? = view.findViewById(R.id.stb_epg_item_channel_icon)
    private var timeTextView: TextView? = view.findViewById(R.id.stb_epg_item_programmes_extra_time)
    private var nameTextView: TextView? = view.findViewById(R.id.stb_epg_item_programmes_extra_name)
    private var descriptionTextView: TextView? = view.findViewById(R.id.stb_epg_item_programmes_extra_description)
    private var epgChannelName: TextView? = view.findViewById(R.id.stb_epg_item_channel)

    /**
     * Built once for each holder, so a recycled row loads every new logo into the same target.
     */
    var target = DrawableImageViewTarget(epgChannelLogoView)

    /**
     * Every assignment, even of the same value, restyles the recording button from the strip's
     * currently selected programme status.
     */
    private var selectedState: SelectedState = SelectedState.NO_BUTTON_SELECTED
        set(value) {
            field = value
            when (value) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    selectButton(ndvrButton, false, epgProgrammesView?.getSelectedProgrammeStatus())
                }
                SelectedState.NDVR -> {
                    selectButton(ndvrButton, true, epgProgrammesView?.getSelectedProgrammeStatus())
                }
            }

        }

    init {
        epgProgrammesView?.setBaseInstruments(libraryAvaibility, libraryUiUtilsForEpg)
    }

    fun bind(epgItem: EpgItem?) {
        SPlog.d("EPGS", "epgitem: $epgItem stub: ${epgItem?.tvChannel} epgItem.expand ${epgItem?.expanded}")
        this.epgItem = epgItem
        // Resets the state so a recycled row never starts with the button still selected.
        selectedState = SelectedState.NO_BUTTON_SELECTED
        val enable = isItemEnable(epgItem?.tvChannel?.id ?: -1)

        epgChannelLogoView?.visibility = View.VISIBLE
        epgProgrammeViewPainter?.paintEpgLisProgrammeView(
            epgProgrammesView as ViewsFabric.EpgProgrammeViewPainter.EpgProgrammesViewPaint?,
            itemView.context
        )
        epgProgrammeViewPainter?.paintExtraProgrammeView(epgExtraProgrammesView)

        // Because of the safe call, the four asserted views are evaluated only when the strip
        // exists, and then each must be present in the layout or this throws; a null item is
        // passed through as well.
        epgProgrammesView?.setProgrammes(
            epgItem,
            descriptionTextView!!,
            nameTextView!!,
            timeTextView!!,
            ndvrButton!!,
            enable
        )

        if (epgItem != null) {
            when (epgItem.expanded) {
                true -> {
                    epgExtraChannesView?.visibility = View.VISIBLE
                    epgExtraProgrammesView?.visibility = View.VISIBLE
                }
                false -> {
                    epgExtraChannesView?.visibility = View.GONE
                    epgExtraProgrammesView?.visibility = View.GONE
                }
            }
            SPlog.d("EPGS", "NORMAL")
            // For example, channel number 5 with name "News" gives "5.News", and with a null name
            // gives "5.".
            val tvName = "${epgItem.tvChannel.channelNumber}" + "." + (epgItem.tvChannel.name ?: "")
            epgChannelName?.text = tvName
            // Channels blocked by ACL stay visible but are dimmed to 35% opacity.
            if (epgItem.tvChannel.isBlockedByAcl) {
                epgChannelName?.alpha = 0.35f
                epgChannelLogoView?.alpha = 0.35f
            } else {
                epgChannelName?.alpha = 1.0f
                epgChannelLogoView?.alpha = 1.0f
            }
            // The lock UI is needed when the channel is locked and PinCodeLockedUtils does not
            // report it as unlocked for this id; the indicator also needs the row enabled, but the
            // logo load gets needLockUI regardless.
            val needLockUI = epgItem.tvChannel.locked && !PinCodeLockedUtils.isLockedChannelEnable(epgItem.tvChannel.id)

            if (needLockUI && enable) {
                epgLockedIndicator.visibility = View.VISIBLE
            } else {
                epgLockedIndicator.visibility = View.GONE
            }
            // The fallback drawable comes from the theme attribute; if the logo view is missing,
            // the assertion on that argument throws.
            GlideHelper.loadImage(
                target,
                epgItem.tvChannel.logoUrl,
                needLockUI,
                null,
                epgChannelLogoView?.context?.let { getResIdFromAttribute(it, R.attr.tv_no_logo_epg) }!!,
                null,
                "170x100",
                "53x31",
                null
            )
        } else {
            SPlog.d("EPGS", "STUB")
            epgChannelName?.text = ""
            // INVISIBLE rather than GONE keeps the logo's space, so stub rows keep the same layout
            // as real rows.
            epgChannelLogoView?.visibility = View.INVISIBLE
            epgExtraChannesView?.visibility = View.GONE
            epgExtraProgrammesView?.visibility = View.GONE
            epgLockedIndicator.visibility = View.GONE
        }

        epgProgrammesView?.invalidate()
    }

    /**
     * Returning true consumes the key, and false leaves it to the caller; because each ACTION_DOWN
     * is consumed, each key acts once, on its release.
     */
    fun onCaptureKeyPress(
        keyCode: Int,
        event: KeyEvent,
        position: Int,
        nDvrButtonClick: (Int, BaseEpgProgramme) -> Unit,
        collapse: (Int, StbEpgViewHolder, Boolean) -> Unit,
        changeFocus: (Int) -> Unit,
        watchChannel: (BaseChannel) -> Unit
    ): Boolean {
        // Keys are handled on release; the press itself is only consumed
        if (event.action == KeyEvent.ACTION_DOWN) {
            return true
        }

        // Down first moves onto the recording button when it is visible; otherwise it collapses
        // the row and moves focus to position + 1, returning false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            when (selectedState) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    if (ndvrButton?.visibility == View.VISIBLE) {
                        selectedState = SelectedState.NDVR
                        return true
                    } else {
                        collapse(position, this, false)
                        changeFocus(position + 1)
                        return false
                    }
                }

                // Down from the button leaves the row, and resetting the state restyles the button
                // before focus moves.
                SelectedState.NDVR -> {
                    selectedState = SelectedState.NO_BUTTON_SELECTED
                    collapse(position, this, false)
                    changeFocus(position + 1)
                    return false
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            when (selectedState) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    collapse(position, this, false)
                    changeFocus(position - 1)
                    return false
                }

                SelectedState.NDVR -> {
                    selectedState = SelectedState.NO_BUTTON_SELECTED
                    return true
                }
            }
        } else if (checkOKBtn(keyCode)) {
            // OK on an expanded row starts the channel, and on a collapsed row calls collapse with
            // true; both paths end at the final return false.
            when (selectedState) {
                SelectedState.NO_BUTTON_SELECTED -> {
                    if (epgItem?.expanded == true) {
                        epgItem?.tvChannel?.let { watchChannel(it) }
                    } else {
                        collapse(position, this, true)
                    }
                }
                SelectedState.NDVR -> {
                    // Needs the strip view, or the assertion throws; the pair holds an int and the
                    // programme to record.
                    val pair: Pair<Int, BaseEpgProgramme?> = epgProgrammesView!!.getDataForRecord()
                    nDvrClick(pair, nDvrButtonClick)
                    collapse(position, this, false)
                    return true
                }
            }

        }

        return false
    }

    /**
     * Does nothing when no programme is selected; otherwise it forwards the pair and then has the
     * strip update that programme's shown state.
     */
    fun nDvrClick(dataForRecord: Pair<Int, BaseEpgProgramme?>, nDvrButtonClick: (Int, BaseEpgProgramme) -> Unit) {
        if (dataForRecord.second != null) {
            nDvrButtonClick.invoke(dataForRecord.first, dataForRecord.second!!)
            epgProgrammesView?.setProgrammeStateAAfterClick()
        }
    }

    fun runReminder() {
        Toast.makeText(itemView.context, "Reminder Click", Toast.LENGTH_SHORT).show()
    }

    /**
     * The selected flag and the record status together set the button's look through
     * libraryUiUtilsForEpg; a null button is still passed on to configureDvrButton.
     */
    fun selectButton(button: AppCompatButton?, select: Boolean, selectedProgrammeState: InternalRecordStatus?) {
        button?.isSelected = select
        libraryUiUtilsForEpg.configureDvrButton(selectedProgrammeState, button)
        button?.invalidate()
    }

    /**
     * Refreshes only the programme strip for a non-null item; unlike bind, it leaves
     * selectedState, the channel views and the panel visibility untouched.
     */
    fun notifyPrograms(epgItem: EpgItem) {
        val enable = isItemEnable(epgItem.tvChannel.id)
        epgProgrammesView?.setProgrammes(
            epgItem,
            descriptionTextView!!,
            nameTextView!!,
            timeTextView!!,
            ndvrButton!!,
            enable
        )
        epgProgrammesView?.invalidate()
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onFocusChangeListener: View.OnFocusChangeListener,
            onKeyListener: View.OnKeyListener?,
            epgProgrammeViewPainter: ViewsFabric.EpgProgrammeViewPainter? = null,
            baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null,
            libraryAvaibility: Boolean,
            libraryUiUtilsForEpg: LibraryUiUtilsForEpg,
            isItemEnable: (Int) -> Boolean
        ): StbEpgViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The row is inflated without attaching it, as RecyclerView adds it itself; focus and
            // key listeners go on the row root.
            val view = inflater.inflate(R.layout.stb_epg_item, parent, false)
            view.onFocusChangeListener = onFocusChangeListener
            view.setOnKeyListener(onKeyListener)

            val holder = StbEpgViewHolder(view, libraryAvaibility, libraryUiUtilsForEpg, isItemEnable)
            holder.epgProgrammeViewPainter = epgProgrammeViewPainter
            holder.baseStbViewPainter = baseStbViewPainter
            // When the layout has the recording button, baseStbViewPainter must be given despite
            // its null default, or the assertion throws.
            holder.ndvrButton?.let {
                baseStbViewPainter!!.paintTextColorSelectedUnselected(
                    it,
                    unselectedColor = view.context.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                )
            }
            return holder
        }
    }

    enum class SelectedState {
        NO_BUTTON_SELECTED,
        NDVR,
    }
}
