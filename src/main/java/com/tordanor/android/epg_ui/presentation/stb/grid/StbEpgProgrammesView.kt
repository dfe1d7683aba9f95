/*
 * Draws one channel's row of a set-top-box programme guide as a custom TextView. Programme start
 * and stop times are mapped onto pixels through the shared time window in StbEpgMainLayout, where
 * one view width equals one EPG_TIME_LINE_PERIOD. setProgrammes fills listProgramme with real
 * programmes, or with placeholders when the channel is blocked, locked, loading or empty, and gaps
 * are filled. formProgrammesForDraw then keeps only the entries visible in the current period, so
 * prepareDraw must run first to set that period. onDraw paints the visible list and then the
 * selection on top. Selection methods walk listProgramme, update the external name, time and
 * description views and the DVR button, and return a StbEpgAnimationDTO telling the caller where
 * to scroll.
 */
package com.tordanor.android.epg_ui.presentation.stb.grid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.PinCodeLockedUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.createProgrammesListWithNoProgrammeItemsInsteadTimeHole
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgProgrammesState
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R
import com.tordanor.android.library_core.isCurrentTimeMoreThanProgrammTimeEnd
import kotlin.math.max
import kotlin.math.min

/**
 * The colour properties come from the painter interface. The refresh* methods copy them into the
 * shared Paint objects just before each item is drawn, so changing a colour takes effect on the
 * next onDraw.
 */
@Suppress("SameParameterValue")
class StbEpgProgrammesView : TextView, ViewsFabric.EpgProgrammeViewPainter.EpgProgrammesViewPaint {

    override var itemBgColor: Int = Color.WHITE
    override var itemStrokeColor: Int = Color.BLACK
    override var itemTextColorSecondary: Int = Color.BLACK
    override var itemTextDisableColor: Int = Color.BLACK
    override var itemTextColor: Int = Color.BLACK
    override var itemSelectedTextColor: Int = Color.WHITE
    override var itemSelectedBgColor: Int = Color.RED
    override var itemBgMinSizeColor: Int = Color.GREEN
    var gridLiveLineColor: Int = Color.BLUE

    /**
     * Supplies the channel flags (liveRewind, isBlockedByAcl, locked, id) and the original
     * programme list that the record helpers search. It is replaced on every setProgrammes call.
     */
    private var epgItem: EpgItem? = null
    /**
     * Navigation finds this value with indexOf, so equality with a list element decides where next
     * and previous continue. A null selection gives index -1, so selectNextProgramme starts at
     * index 0.
     */
    private var selectedProgramme: EpgProgramme? = null

    /**
     * Equals 480,000 ms (eight minutes). Programmes this long or shorter get a background and
     * outline but no text.
     */
    private val MIN_PROGRAMME_LENGTH = 8L * 60 * 1000

    private var isLibraryEnabled: Boolean = false
    private var libraryUiUtilsForEpg: LibraryUiUtilsForEpg? = null

    private var extraDescriptionTextView: TextView? = null
    private var extraNameTextView: TextView? = null
    private var extraTimeTextView: TextView? = null
    private var nDvrButton: TextView? = null
    /**
     * These are the visible window bounds in epoch millis, set by prepareDraw. The start equals
     * epgTimeOffsetGlobal and the end is one EPG_TIME_LINE_PERIOD later.
     */
    private var currentPeriodTimeStart: Long = 0
    private var currentPeriodTimeEnd: Long = 0

    /**
     * Null clears the name and time and leaves the DVR button as it was, because the apply block
     * is skipped. A placeholder gets an empty time line and no description.
     */
    private fun setSelectedProgramme(v: EpgProgramme?) {
        SPlog.d("EPGSelection", "Set selected programme old programme=${selectedProgramme?.title} new ${v?.title}" +
                " old index ${listProgramme.indexOf(this.selectedProgramme)} new index ${listProgramme.indexOf(v)}")
        this.selectedProgramme = v

        // Focus moves to the description view on every selection change, including clearing.
        extraDescriptionTextView?.requestFocus()
        when {
            // With a null selection the safe calls yield null, so this first branch clears the
            // time text. Locked and no-EPG placeholders are recognised by their title string.
            selectedProgramme?.startMillis == null || selectedProgramme?.stopMillis == null -> extraTimeTextView?.text = ""
            selectedProgramme?.title == channelLockedConst -> extraTimeTextView?.text = ""
            selectedProgramme?.title == noEpgConst -> extraTimeTextView?.text = ""
            else -> extraTimeTextView?.text =
                "${DateFormatUtils.formTimeString(context, selectedProgramme!!.startMillis)} - ${DateFormatUtils.formTimeString(context, selectedProgramme!!.stopMillis)}"
        }
        extraNameTextView?.text = selectedProgramme?.title
        // Only BaseEpgProgramme carries a description, so placeholders set the text to null.
        extraDescriptionTextView?.text = (selectedProgramme as? BaseEpgProgramme)?.description
        selectedProgramme?.apply {
            // A real programme on a live-rewind channel with the library enabled gets a button
            // matching its record status. Any other programme gets the no-DVR state, which needs
            // nDvrButton already set by setProgrammes.
            if (isNdvr(this, isLibraryEnabled, epgItem?.tvChannel?.liveRewind == true))
                libraryUiUtilsForEpg?.configureDvrButton(getRecordStatus(this), nDvrButton)
            else
                libraryUiUtilsForEpg?.configureDvrButtonForNoDvrState(nDvrButton!!)
        }
    }

    /**
     * The programme must be non-null. For example, 10:00 to 10:08 is exactly 480,000 ms, so it
     * counts as minimum size and gets no text.
     */
    private fun isMinSize(programme: EpgProgramme?): Boolean {
        return programme!!.stopMillis - programme.startMillis <= MIN_PROGRAMME_LENGTH
    }

    /**
     * The text sizes and paddings are resource dimensions in pixels. They drive both the measured
     * height and the text baselines.
     */
    private var textSizeName = resources.getDimension(R.dimen.stb_main_font_size)
    private var textSizeTime = resources.getDimension(R.dimen.stb_secondary_font_size)

    private var paddingTop = resources.getDimension(R.dimen.stb_default_padding_15)
    private var paddingLeft = resources.getDimension(R.dimen.stb_default_padding_20)
    private var paddingBottom = resources.getDimension(R.dimen.stb_default_padding_15)
    private var paddingBetween = resources.getDimension(R.dimen.stb_catchup_player_programmes_info_views_padding)
    private var paddingRight = resources.getDimension(R.dimen.stb_default_padding_8)
    /**
     * Both icon sizes use the same dimension. drawNdvrIcon derives the drawn width from the icon's
     * aspect ratio.
     */
    private var iconSizeWidth = resources.getDimension(R.dimen.stb_20px_dp)
    private var iconSizeHeight = resources.getDimension(R.dimen.stb_20px_dp)

    /**
     * Holds the channel's programmes sorted by start and gap-filled. Navigation and
     * selectProgrammeByTime work on this list.
     */
    private var listProgramme: MutableList<EpgProgramme> = arrayListOf()
    /**
     * Holds the subset of listProgramme that touches the current window, kept without overlaps.
     * Only this subset is drawn in the normal pass.
     */
    private var listProgrammeForDraw: MutableList<EpgProgramme> = arrayListOf()

    /**
     * Gives the scroll position in pixels from the day start. onDraw translates the canvas by its
     * negative, so absolute x coordinates computed from startEpgTimeGlobal land inside the view.
     */
    private var epgWidthOffset: Float = 0f
    private var epgCurrentTimeWidthOffset: Float = 0f

    private var currentTimePaint = Paint()

    /**
     * Each copy starts from the TextView's own paint. The constructor then sets size, and bold for
     * names.
     */
    private var nameTextPaint = TextPaint(paint)
    private var nameTextHeight: Float = 0f
    private var timeTextPaint = TextPaint(paint)
    private var timeTextHeight: Float = 0f

    private var bgPaint = Paint()
    private var strokePaint = Paint()
    private var minSizePaint = Paint()

    /**
     * The placeholder titles are compared by string equality elsewhere. A real programme whose
     * title equals channelLockedConst or noEpgConst would be treated as a placeholder for time
     * text and layout.
     */
    private val noProgramsConst = context.resources.getString(R.string.epg_guide_no_programs_const)
    private val blockedAclConst = context.resources.getString(R.string.player_geo_content_blocked_error_epg)
    private val noEpgConst = context.resources.getString(R.string.epg_guide_no_epg_const)
    private val channelLockedConst = context.resources.getString(R.string.epg_guide_locked_const)
    private val loadingConst = context.resources.getString(R.string.epg_guide_loading_const)

    /**
     * Both shorter constructors chain to the three-argument one, where the paints are configured.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        currentTimePaint.strokeWidth = 2f
        currentTimePaint.style = Paint.Style.STROKE

        nameTextPaint.textSize = textSizeName
        nameTextPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // The bounds of a single "M" give the glyph height at each text size. They are measured
        // once at construction.
        val bounds = Rect()
        nameTextPaint.getTextBounds("M", 0, 1, bounds)
        nameTextHeight = bounds.height().toFloat()
        SPlog.d("EPG", " nameTextPaint ${nameTextPaint.textSize} nameTextHeight $nameTextHeight top ${paddingTop}")

        timeTextPaint.textSize = textSizeTime
        val bounds1 = Rect()
        timeTextPaint.getTextBounds("M", 0, 1, bounds1)
        timeTextHeight = bounds1.height().toFloat()
        SPlog.d("EPG", " timeTextPaint ${timeTextPaint.textSize} timeTextHeight $timeTextHeight top ${paddingBottom}")

        // The background fill and the one-pixel outline are drawn over the same rectangle as two
        // passes.
        bgPaint.style = Paint.Style.FILL_AND_STROKE

        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = 1f
    }

    /**
     * An entry is kept if it starts inside the window, ends inside it, or spans it, and only if it
     * starts at or after the last kept entry's stop. Example: for a window from 10:00 to 12:00,
     * entries 9:30–10:30 and 10:30–11:30 are kept, 10:15–11:00 is dropped, and 12:00–13:00 is kept
     * because the bounds are inclusive.
     */
    private fun formProgrammesForDraw() {
        if (listProgramme.size > 1) {
            listProgramme.sortBy { it.startMillis }
        }
        listProgrammeForDraw.clear()
        listProgramme.forEach { programmeV: EpgProgramme? ->
            if (currentPeriodTimeStart <= programmeV!!.startMillis && programmeV.startMillis <= currentPeriodTimeEnd ||
                currentPeriodTimeStart <= programmeV.stopMillis && programmeV.stopMillis <= currentPeriodTimeEnd ||
                (programmeV.startMillis <= currentPeriodTimeStart && programmeV.stopMillis >= currentPeriodTimeEnd)
            ) {

                if (listProgrammeForDraw.lastOrNull() == null) {
                    listProgrammeForDraw.add(programmeV)
                } else {
                    listProgrammeForDraw.lastOrNull()?.apply {
                        // The second test follows from the first whenever a programme's stop is
                        // not before its start.
                        if (stopMillis <= programmeV.startMillis && stopMillis <= programmeV.stopMillis) {
                            listProgrammeForDraw.add(programmeV)
                        }
                    }
                }
            }
        }
        // Entries were appended in ascending start order, so this sort leaves their order as it
        // is.
        if (listProgrammeForDraw.size > 1) {
            listProgrammeForDraw.sortBy { it.startMillis }
        }
    }

    /**
     * Copies the programme with a new end time. NoProgramme and NoEpgData take newStartTime as
     * their stop. BaseEpgProgramme receives it next to startMillis, with its other fields and
     * recordStatus passed through. Any other type is returned unchanged.
     */
    private fun formEpgProgrammeWithNewStopTimeIfItPossible(programmeV: EpgProgramme, newStartTime: Long): EpgProgramme {
        return when (programmeV) {
            is BaseEpgProgramme -> BaseEpgProgramme(
                programmeV.stop,
                programmeV.start,
                programmeV.startMillis,
                newStartTime,
                programmeV.description,
                programmeV.title,
                programmeV.recordStatus
            )
            is NoProgramme -> NoProgramme(programmeV.startMillis, newStartTime, programmeV.title)
            is NoEpgData -> NoEpgData(programmeV.startMillis, newStartTime, programmeV.title)
            else -> programmeV
        }
    }

    /**
     * A new width changes every time-to-pixel mapping, so the offsets are recomputed.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        prepareDraw()
    }

    /**
     * Converts pixels as (time − day start) / period × width. Example: with a period of 7,200,000
     * ms, a width of 1200 and a scroll offset three hours after the day start, epgWidthOffset =
     * 1.5 × 1200 = 1800. Before layout the width is 0, so the offsets are 0 until onSizeChanged
     * runs.
     */
    private fun prepareDraw() {
        epgWidthOffset = (StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.startEpgTimeGlobal).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * width
        epgCurrentTimeWidthOffset = (System.currentTimeMillis() - StbEpgMainLayout.startEpgTimeGlobal).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * width
        currentPeriodTimeStart = StbEpgMainLayout.epgTimeOffsetGlobal
        currentPeriodTimeEnd = currentPeriodTimeStart + StbEpgMainLayout.EPG_TIME_LINE_PERIOD
    }

    /**
     * Computes the desired height as the paddings plus both text sizes plus their quarter-size
     * baseline shifts. Example: with top 15, between 10, name 24 (shift 6), time 18 (shift 4) and
     * bottom 15, the height is 92. AT_MOST caps this value; EXACTLY replaces it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredHeight = (paddingTop + paddingBetween +
                nameTextPaint.textSize + calcBaseLineShift(nameTextPaint) +
                timeTextPaint.textSize + calcBaseLineShift(timeTextPaint) +
                paddingBottom).toInt()
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val height = when (heightMode) {
            View.MeasureSpec.AT_MOST -> min(desiredHeight, View.MeasureSpec.getSize(heightMeasureSpec))
            View.MeasureSpec.EXACTLY -> View.MeasureSpec.getSize(heightMeasureSpec)
            else -> desiredHeight
        }
        SPlog.d("EPG", " onMeasure desiredHeight $desiredHeight height $height heightSize ${View.MeasureSpec.getSize(heightMeasureSpec)}")
        setMeasuredDimension(widthMeasureSpec, height)
    }

    /**
     * Call this before setProgrammes and selection. Until it runs, libraryUiUtilsForEpg is null,
     * so every DVR button call does nothing.
     */
    fun setBaseInstruments(libraryAvaibility: Boolean, libraryUiUtilsForEpg: LibraryUiUtilsForEpg) {
        isLibraryEnabled = libraryAvaibility
        this.libraryUiUtilsForEpg = libraryUiUtilsForEpg
    }

    /**
     * Rebuilds the programme lists for a channel and takes over the external detail views. It does
     * not call invalidate, so a redraw must come from elsewhere.
     */
    fun setProgrammes(
        epgItem: EpgItem?,
        descriptionTextView: TextView,
        nameTextView: TextView,
        timeTextView: TextView,
        nDvrButton: Button,
        isItemEnable: Boolean
    ) {
        SPlog.d("EPGSelection", " setProgrammes ")
        this.epgItem = epgItem
        extraDescriptionTextView = descriptionTextView
        extraNameTextView = nameTextView
        extraTimeTextView = timeTextView
        this.nDvrButton = nDvrButton
        val isChannelLive = epgItem?.tvChannel != null && epgItem.tvChannel?.liveRewind == true

        // The no-DVR state is set here when the library is off or the channel has no live rewind.
        // Otherwise the button is left for setSelectedProgramme to configure.
        if (!isLibraryEnabled)
            libraryUiUtilsForEpg?.configureDvrButtonForNoDvrState(nDvrButton)
        else
            if (!isChannelLive)
                libraryUiUtilsForEpg?.configureDvrButtonForNoDvrState(nDvrButton)

        // Runs first so the window bounds are current for the filtering at the end.
        prepareDraw()
        listProgramme.clear()
        // An ACL-blocked channel shows one NoEpgData entry across the whole day. It is drawn as a
        // single centred line.
        if (this.epgItem?.tvChannel?.isBlockedByAcl == true) {
            listProgramme.add(
                NoEpgData(
                    StbEpgMainLayout.startEpgTimeGlobal,
                    StbEpgMainLayout.stopEpgTimeGlobal,
                    blockedAclConst
                )
            )
        } else {
            // The channel counts as locked when its locked flag is set and
            // PinCodeLockedUtils.isLockedChannelEnable returns false for its id. The id is -1 when
            // there is no channel.
            val isLockedViaInternal = epgItem?.tvChannel?.locked == true &&
                    !PinCodeLockedUtils.isLockedChannelEnable(epgItem?.tvChannel?.id ?: -1)

            when {
                // The order sets precedence: locked (unless isItemEnable) beats loading, which
                // beats the real programme list.
                isLockedViaInternal && !isItemEnable -> listProgramme.add(
                    createFakeProgramme(StbEpgMainLayout.startEpgTimeGlobal, StbEpgMainLayout.stopEpgTimeGlobal, EpgProgrammesState.LOCKED)
                )

                this.epgItem?.state == EpgProgrammesState.LOADING -> listProgramme.add(
                    createFakeProgramme(StbEpgMainLayout.startEpgTimeGlobal, StbEpgMainLayout.stopEpgTimeGlobal, EpgProgrammesState.LOADING)
                )

                else -> {
                    this.epgItem?.epgProgrammeList?.forEach { listProgramme.add(it) }
                    if (listProgramme.size > 1) {
                        listProgramme.sortBy { it.startMillis }
                    }
                    // An empty or missing list becomes one NO_EPG placeholder covering the day.
                    if (listProgramme.size <= 0) {
                        listProgramme.add(
                            createFakeProgramme(StbEpgMainLayout.startEpgTimeGlobal, StbEpgMainLayout.stopEpgTimeGlobal, EpgProgrammesState.NO_EPG)
                        )
                    } else {
                        // Gaps are filled with noProgramsConst entries. The lambda returns the
                        // earlier programme cut to end where the next starts when its stop lies
                        // inside the next one; otherwise it returns null. Example: 10:00–10:40
                        // followed by 10:30–11:00 yields 10:00–10:30.
                        listProgramme = createProgrammesListWithNoProgrammeItemsInsteadTimeHole(
                            listProgramme,
                            0,
                            noProgramsConst,
                            StbEpgMainLayout.startEpgTimeGlobal,
                            StbEpgMainLayout.stopEpgTimeGlobal
                        ) { stopTimePrev: EpgProgramme, programmeV: EpgProgramme ->
                            if (stopTimePrev.stopMillis > programmeV.startMillis && stopTimePrev.stopMillis <= programmeV.stopMillis) {
                                return@createProgrammesListWithNoProgrammeItemsInsteadTimeHole formEpgProgrammeWithNewStopTimeIfItPossible(
                                    stopTimePrev,
                                    programmeV.startMillis
                                )
                            } else {
                                return@createProgrammesListWithNoProgrammeItemsInsteadTimeHole null
                            }
                        }.toMutableList()
                    }
                }
            }
        }

        // Refilters for the current window; selection is left untouched.
        formProgrammesForDraw()
    }

    /**
     * Only NO_EPG maps to NoEpgData, which is drawn centred. LOCKED, LOADING and NO_PROGRAMM
     * become NoProgramme with their titles, and any other state gets an empty title.
     */
    private fun createFakeProgramme(start: Long, end: Long, state: EpgProgrammesState): EpgProgramme {
        return when (state) {
            EpgProgrammesState.NO_EPG -> NoEpgData(start, end, noEpgConst)
            EpgProgrammesState.LOCKED -> NoProgramme(start, end, channelLockedConst)
            EpgProgrammesState.LOADING -> NoProgramme(start, end, loadingConst)
            EpgProgrammesState.NO_PROGRAMM -> NoProgramme(start, end, noProgramsConst)
            else -> NoProgramme(start, end, "")
        }
    }

    /**
     * Clears the selection and requests a redraw so the highlight disappears.
     */
    fun clearSelection() {
        setSelectedProgramme(null)
        invalidate()
    }

    /**
     * Returns the channel id and the original list entry whose hashCode matches the selection. It
     * throws when epgItem has no channel. With no selection it compares against 0.
     */
    fun getDataForRecord(): Pair<Int, BaseEpgProgramme?> =
        Pair(epgItem?.tvChannel!!.id, epgItem?.epgProgrammeList?.find { it.hashCode() == (selectedProgramme?.hashCode() ?: 0) })

    /**
     * Needs a selection. A programme that has already ended becomes READY; otherwise it becomes
     * SCHEDULED with its stop time. The status is written to both the original list entry and the
     * selected object, so getDataForRecord, drawing and getRecordStatus all see it.
     */
    fun setProgrammeStateAAfterClick() {
        val currentBaseEpgProgramme: BaseEpgProgramme? = epgItem?.epgProgrammeList?.find { it.hashCode() == selectedProgramme?.hashCode() ?: 0 }
        val selectedProgStopTime = selectedProgramme?.stopMillis!!

        if (isCurrentTimeMoreThanProgrammTimeEnd(selectedProgStopTime)) {
            val currentStatus: InternalRecordStatus = InternalRecordStatus.READY(null)
            currentBaseEpgProgramme?.recordStatus = currentStatus
            libraryUiUtilsForEpg?.configureDvrButton(currentStatus, nDvrButton)
            (selectedProgramme as? BaseEpgProgramme)?.recordStatus = currentStatus

        } else {
            val currentStatus: InternalRecordStatus = InternalRecordStatus.SCHEDULED(selectedProgramme?.stopMillis!!, null)
            currentBaseEpgProgramme?.recordStatus = currentStatus
            libraryUiUtilsForEpg?.configureDvrButton(currentStatus, nDvrButton)
            (selectedProgramme as? BaseEpgProgramme)?.recordStatus = currentStatus
        }
        invalidate()
    }

    /**
     * Translating by the negative epgWidthOffset makes the absolute coordinates used below
     * visible. The selection is painted last so it covers its normal cell.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.translate(-epgWidthOffset, 0f)
        drawProgrammeList(canvas, bgPaint, strokePaint, nameTextPaint, timeTextPaint)

        if (selectedProgramme != null) {
            // This overwrites the shared paint colours. The next pass restores them per item
            // through refreshColors or refreshWithoutProgrammesColor.
            refreshSelectedColor()
            drawSelectedProgramme(canvas, selectedProgramme!!, bgPaint, strokePaint, nameTextPaint, timeTextPaint)
        }
    }

    /**
     * Each item starts where the previous one ended, and the first starts at the visible left
     * edge. Items are therefore drawn contiguously, and a programme that began before the window
     * is clipped to the window's left edge.
     */
    private fun drawProgrammeList(
        canvas: Canvas,
        bgPaint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint
    ) {
        var endOfProgramme = epgWidthOffset
        if (listProgrammeForDraw.size > 0) {
            for (programmeV: EpgProgramme? in listProgrammeForDraw) {
                // Real programmes use the normal colours. Placeholders use the disabled text
                // colour on the normal background.
                if (programmeV is BaseEpgProgramme) {
                    refreshColors()
                } else {
                    refreshWithoutProgrammesColor()
                }
                endOfProgramme = drawProgrammePrepareAndDraw(canvas, endOfProgramme, programmeV!!, bgPaint, strokePaint, nameTextPaint, timeTextPaint)
            }
        }
    }

    /**
     * Returns drawProgramme's right edge, which becomes the next item's left edge.
     */
    private fun drawProgrammePrepareAndDraw(
        canvas: Canvas,
        xBegin: Float,
        programmeV: EpgProgramme,
        bgPaint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint
    ): Float {
        val endX = drawProgramme(canvas, xBegin, programmeV, bgPaint, strokePaint, nameTextPaint, timeTextPaint)
        return endX
    }

    /**
     * Only the right edge is derived from time. Example: with a period of 7,200,000 ms, a canvas
     * width of 1200 and a stop three hours after the day start, xe = 1800.
     */
    private fun drawProgramme(
        canvas: Canvas,
        xBegin: Float,
        programme: EpgProgramme,
        paint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint
    ): Float {
        val x = xBegin
        // The double negation reduces to (stop − day start) / period × width.
        val xe = canvas.width * -((StbEpgMainLayout.startEpgTimeGlobal - programme.stopMillis).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD)
        drawBg(canvas, x, xe, paint)
        drawBg(canvas, x, xe, strokePaint)

        // Short programmes skip the title and time to avoid unreadable text.
        if (!isMinSize(programme)) {
            drawProgramTextAndDescription(
                canvas,
                programme,
                x,
                xe,
                nameTextPaint,
                timeTextPaint,
                "${
                    DateFormatUtils.formTimeString(context, programme.startMillis)
                } - ${DateFormatUtils.formTimeString(context, programme.stopMillis)}"
            )
        }

        return xe
    }

    /**
     * Unlike the list pass, both edges are computed from the programme's own times. The right edge
     * is clamped to the window end and the left edge to the window start, then a real programme is
     * widened to fit its text and icon. Returns the right edge.
     */
    private fun drawSelectedProgramme(
        canvas: Canvas,
        programme: EpgProgramme,
        paint: Paint,
        strokePaint: Paint,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint
    ): Float {
        //selecting
        var x = 0f - (StbEpgMainLayout.startEpgTimeGlobal - programme.startMillis).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * canvas.width
        var xe = 0f - (StbEpgMainLayout.startEpgTimeGlobal - programme.stopMillis).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * canvas.width
        val endOnPeriodx = 0f - (StbEpgMainLayout.startEpgTimeGlobal - currentPeriodTimeEnd).toFloat() / StbEpgMainLayout.EPG_TIME_LINE_PERIOD * canvas.width
        if (xe > endOnPeriodx) {
            xe = endOnPeriodx
        }

        if (x < epgWidthOffset) {
            x = epgWidthOffset
        }

        val title = programme.title
        val startEndTime =
            "${DateFormatUtils.formTimeString(context, programme.startMillis)} - ${DateFormatUtils.formTimeString(context, programme.stopMillis)}"
        // The "...  " suffix reserves room for an ellipsis and spacing in the width estimate.
        var viewWisth = nameTextPaint.measureText("${title}...  ")
        var viewWisthTime = timeTextPaint.measureText("${startEndTime}...  ")

        val isNDvr = isNdvr(programme, isLibraryEnabled, epgItem?.tvChannel?.liveRewind == true)
        var ndvrIcon: Drawable? = null
        if (isNDvr) {
            SPlog.d("EPGDraw", " drawSelectedProgramme programme ${programme.title}")
            ndvrIcon = this.libraryUiUtilsForEpg?.getNdvrIconForState(getRecordStatus(programme), true)
            // The icon must be non-null here; the width grows by paddingLeft plus the icon's
            // minimum width.
            viewWisthTime += paddingLeft + ndvrIcon!!.minimumWidth
        }

        // Keeps the larger of the title width and the time-plus-icon width.
        if (viewWisth > viewWisthTime) viewWisth = viewWisth
        else viewWisth = viewWisthTime

        SPlog.d("EPG", " viewWisth $viewWisth")

        // Example: with a window from 1800 to 3000, a programme at 2950–2990 that needs 200 px
        // grows to 2950–3150. That passes the window end, so it shifts left to 2800–3000.
        // Placeholders are never widened.
        if (programme is BaseEpgProgramme && viewWisth > xe - x) {
            xe = x + viewWisth
            SPlog.d("EPG", "xb $x xe $xe endOnPeriodx $endOnPeriodx")

            if (xe > endOnPeriodx) {
                x = endOnPeriodx - viewWisth
                xe = x + viewWisth
            }
        }

        SPlog.d("EPG", " xb $x xe $xe")
        drawBg(canvas, x, xe, paint)
        drawBg(canvas, x, xe, strokePaint)
        drawProgramTextAndDescription(canvas, programme, x, xe, nameTextPaint, timeTextPaint, startEndTime)
        // The icon is placed from the selection's left edge, not after the text.
        drawNdvrIcon(canvas, x.toInt(), ndvrIcon)
        return xe
    }

    /**
     * Places the icon's bottom edge at height − paddingBottom + 2 with a height of iconSizeHeight.
     * The width is iconSizeWidth divided by the height/width ratio, so a 40×20 icon (ratio 0.5)
     * with size 20 is drawn 40 wide.
     */
    private fun drawNdvrIcon(canvas: Canvas, x: Int, icon: Drawable?) {
        if (icon != null) {
            val ratio = icon.intrinsicHeight.toFloat() / icon.intrinsicWidth
            icon.bounds.set(
                (paddingLeft + x).toInt(),
                (height - iconSizeHeight - paddingBottom + 2f).toInt(),
                (x + paddingLeft + iconSizeWidth / ratio).toInt(),
                (height - paddingBottom + 2f).toInt()
            )

            icon.draw(canvas)
        }
    }

    /**
     * The text start is clamped to the visible left edge so a programme that began before the
     * scroll position keeps its title in view.
     */
    private fun drawProgramTextAndDescription(
        canvas: Canvas,
        programme: EpgProgramme,
        x: Float,
        xe: Float,
        nameTextPaint: TextPaint,
        timeTextPaint: TextPaint,
        startEndTime: String
    ) {
        var xTextPosition = x

        if (x <= this.epgWidthOffset) xTextPosition = epgWidthOffset

        // NoEpgData and the locked placeholder get one line with its baseline at (height + size) /
        // 2. For example, a height of 92 and a size of 24 give 58.
        if (programme is NoEpgData || programme.title == channelLockedConst) {
            drawText(
                canvas,
                programme.title,
                ((height + nameTextPaint.textSize) / 2),
                xTextPosition,
                xe - xTextPosition - paddingRight,
                nameTextPaint
            )
        } else {
            drawText(
                canvas,
                programme.title,
                (paddingTop + nameTextPaint.textSize),
                xTextPosition,
                xe - xTextPosition - paddingRight,
                nameTextPaint
            )

            // This requires epgItem to have a channel, or the !! throws while drawing a real
            // programme.
            val isNDvr = isNdvr(programme, isLibraryEnabled, epgItem?.tvChannel!!.liveRewind == true)
            var ndvrIcon: Drawable? = null
            if (isNDvr) {
                SPlog.d("EPGDraw", " programme ${programme.title}")
                ndvrIcon = this.libraryUiUtilsForEpg?.getNdvrIconForState(getRecordStatus(programme), false)
                drawNdvrIcon(canvas, xTextPosition.toInt(), ndvrIcon)
                // Shifts the time text right by paddingLeft plus the icon's drawn width. The ratio
                // defaults to 1 when no icon is returned.
                xTextPosition += paddingLeft + (iconSizeWidth / (ndvrIcon?.let {
                    val ratio = it.intrinsicHeight.toFloat() / it.intrinsicWidth
                    ratio
                } ?: 1f))
            }
            // Example: with top 15, name 24 and between 10, descMiddle = 73. Adding the name shift
            // of 6 puts the time baseline at 79.
            val descMiddle =
                paddingTop + nameTextPaint.textSize + paddingBetween + nameTextPaint.textSize
            drawText(
                canvas,
                startEndTime,
                (descMiddle + calcBaseLineShift(nameTextPaint)),
                xTextPosition,
                xe - xTextPosition - paddingRight,
                timeTextPaint
            )

            SPlog.d(
                "EPG", " drawProgramTextAndDescription " +
                        "descMiddle $descMiddle " +
                        "paddingBottom $paddingBottom " +
                        "xTextPosition $xTextPosition x $x epgWidthOffset ${this.epgWidthOffset} " +
                        "title "
            )
        }
    }

    /**
     * Fills or outlines the full height between xb and xe. The margin shrinks all four sides
     * equally.
     */
    private fun drawBg(canvas: Canvas, xb: Float, xe: Float, paint: Paint, margin: Float = 0f) {
        val yb = 0
        val ye = canvas.height
        canvas.drawRect(xb + margin, yb + margin, xe - margin, ye - margin, paint)
    }

    /**
     * The xe parameter is an available width, not a coordinate. Text is cut to that width with a
     * trailing ellipsis and drawn paddingLeft to the right of xb.
     */
    private fun drawText(canvas: Canvas, text: String, y: Float, xb: Float, xe: Float, textPaint: TextPaint) {
        canvas.drawText(TextUtils.ellipsize(text, textPaint, xe, TextUtils.TruncateAt.END).toString(), xb + paddingLeft, y, textPaint)
    }

    /**
     * Returns a quarter of the text size, truncated; 18 gives 4.
     */
    private fun calcBaseLineShift(textPaint: TextPaint): Int = textPaint.textSize.toInt() / 4

    /**
     * Call this after the shared scroll offset changes. It recomputes the window, refilters the
     * visible list and redraws.
     */
    fun offsetChanged() {
        prepareDraw()
        formProgrammesForDraw()
        invalidate()
    }

    fun refreshColors() {
        bgPaint.color = itemBgColor
        strokePaint.color = itemStrokeColor
        currentTimePaint.color = gridLiveLineColor
        nameTextPaint.color = itemTextColor
        timeTextPaint.color = itemTextColorSecondary
        minSizePaint.color = itemBgMinSizeColor
    }

    /**
     * Leaves the stroke colour as set by the last refreshColors call.
     */
    fun refreshSelectedColor() {
        bgPaint.color = itemSelectedBgColor
        nameTextPaint.color = itemSelectedTextColor
        timeTextPaint.color = itemSelectedTextColor
    }

    fun refreshWithoutProgrammesColor() {
        nameTextPaint.color = itemTextDisableColor
        timeTextPaint.color = itemTextDisableColor
        bgPaint.color = itemBgColor
    }

    /**
     * All three must hold: a real programme, the library available, and a live-rewind channel.
     */
    fun isNdvr(programme: EpgProgramme, libraryAvailability: Boolean, isLiveRewind: Boolean): Boolean {
        return programme is BaseEpgProgramme && libraryAvailability && isLiveRewind
    }

    /**
     * Placeholders and programmes without a status report ABSENT.
     */
    private fun getRecordStatus(programme: EpgProgramme) = ((programme as? BaseEpgProgramme)?.recordStatus ?: InternalRecordStatus.ABSENT)

    /**
     * Returns null only when nothing is selected.
     */
    fun getSelectedProgrammeStatus(): InternalRecordStatus? {
        return selectedProgramme?.let { getRecordStatus(it) }
    }

    /**
     * As a data class it compares by value, so indexOf finds an equal NoEpgData even when it is a
     * different instance.
     */
    private data class NoEpgData(
        override val startMillis: Long,
        override val stopMillis: Long,
        override val title: String = "No EPG Data"
    ) : EpgProgramme

    /**
     * The comparison is strict, so touching intervals do not overlap: for 10–12 and 12–14, max 12
     * < min 12 is false.
     */
    private fun isOverlap(s1: Long, e1: Long, s2: Long, e2: Long) = (max(s1, s2) < min(e2, e1))

    /**
     * A placeholder selection uses the scroll offset; otherwise the programme's stop is used. The
     * current time is the fallback, and the result is passed through getDateEpgStartPart.
     */
    private fun getSelectedProgrammeEndForSelection(): Long {
        return DateFormatUtils.getDateEpgStartPart((if (isSelectedProgrammeFake()) StbEpgMainLayout.epgTimeOffsetGlobal else selectedProgramme?.stopMillis)
            ?: System.currentTimeMillis())
    }

    private fun getSelectedProgrammeStartForSelection(): Long {
        return DateFormatUtils.getDateEpgStartPart((if (isSelectedProgrammeFake()) StbEpgMainLayout.epgTimeOffsetGlobal + StbEpgMainLayout.OFFSET_FOR_CENTER_SELECTED_PROGRAMME else selectedProgramme?.startMillis)
            ?: System.currentTimeMillis())
    }

    /**
     * A null selection is not fake; any selected non-BaseEpgProgramme is.
     */
    fun isSelectedProgrammeFake(): Boolean = selectedProgramme != null && selectedProgramme !is BaseEpgProgramme

    private fun isSelectedProgrammeFakeAndOverlapCurrentEpgInterval(): Boolean =
        isSelectedProgrammeFake() && isOverlap(selectedProgramme?.startMillis!!, selectedProgramme?.stopMillis!!, currentPeriodTimeStart, currentPeriodTimeEnd)

    /**
     * Finds the first programme containing the time with inclusive bounds. At a shared boundary
     * the earlier programme wins because the list is sorted. It returns the requested time flagged
     * true and does not invalidate.
     */
    fun selectProgrammeByTime(selectedTime: Long?): StbEpgAnimationDTO {
        if (selectedTime != null) {
            setSelectedProgramme(listProgramme.find { (selectedTime >= it.startMillis && selectedTime <= it.stopMillis) })
        } else {
            setSelectedProgramme(null)
        }
        return StbEpgAnimationDTO(selectedTime, true)
    }

    /**
     * Aligns the selected programme's stop (or now) with getDateEpgStartPart and flags the result
     * false.
     */
    private fun formEpgEndTime(): StbEpgAnimationDTO {
        val startTime = DateFormatUtils.getDateEpgStartPart((selectedProgramme?.stopMillis ?: System.currentTimeMillis()))
        return StbEpgAnimationDTO(startTime, false)
    }

    private fun formEpgStartTime(): StbEpgAnimationDTO {
        val startTime = DateFormatUtils.getDateEpgStartPart((selectedProgramme?.startMillis ?: System.currentTimeMillis()))
        return StbEpgAnimationDTO(startTime, false)
    }

    /**
     * Past the last programme, it asks to scroll one period forward while that stays before the
     * day stop. Otherwise it returns the current offset flagged true. Example: with an offset of
     * 20:00, a two-hour period and a stop of 22:00, 22:00 is not before 22:00, so the offset is
     * returned.
     */
    fun selectNextProgramme(): StbEpgAnimationDTO {
        val nextIndex = listProgramme.indexOf(selectedProgramme) + 1

        if (nextIndex < listProgramme.size) {
            setSelectedProgramme(listProgramme[nextIndex])
            invalidate()
            return formEpgStartTime()
        } else {
            val epgStartTime = StbEpgMainLayout.epgTimeOffsetGlobal + StbEpgMainLayout.EPG_TIME_LINE_PERIOD
            if (epgStartTime < StbEpgMainLayout.stopEpgTimeGlobal) {
                return StbEpgAnimationDTO(epgStartTime, false)
            } else {
                return StbEpgAnimationDTO(StbEpgMainLayout.epgTimeOffsetGlobal, true)
            }
        }
    }

    /**
     * This mirrors selectNextProgramme. The strict comparison means a previous period starting
     * exactly at the day start is not offered, and the current offset is returned flagged true
     * instead.
     */
    fun selectPrevProgramme(): StbEpgAnimationDTO {
        val prevIndex = listProgramme.indexOf(selectedProgramme) - 1

        if (prevIndex >= 0) {
            setSelectedProgramme(listProgramme[prevIndex])
            invalidate()
            return formEpgEndTime()
        } else {
            val epgStartTime = StbEpgMainLayout.epgTimeOffsetGlobal - StbEpgMainLayout.EPG_TIME_LINE_PERIOD
            if (epgStartTime > StbEpgMainLayout.startEpgTimeGlobal) {
                return StbEpgAnimationDTO(epgStartTime, false)
            } else {
                return StbEpgAnimationDTO(StbEpgMainLayout.epgTimeOffsetGlobal, true)
            }
        }
    }
}
