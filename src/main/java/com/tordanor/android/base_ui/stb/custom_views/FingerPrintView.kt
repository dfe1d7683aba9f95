/*
 * Builds a fingerprint text overlay: it inflates a layout with a text view inside an inner
 * container, styles the text and its background, and places it in one of three ways. It can sit at
 * a fixed position, jump to a random position every ten seconds, or scroll endlessly across the
 * screen. The text is built from a message plus optional MAC and serial lines. Blinking is handled
 * by an external engine, which calls a listener that shows or hides the inner container only while
 * isFpActive is true. Most layout-dependent work is posted to the text view so it runs after
 * measurement, and sizes are scaled by the ratio of container height to window height.
 */
package com.tordanor.android.base_ui.stb.custom_views

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.tordanor.android.base_core.domain.finger_print.AppearanceType
import com.tordanor.android.base_core.domain.finger_print.HorizontalPosition
import com.tordanor.android.base_core.domain.finger_print.ScrollDirections
import com.tordanor.android.base_core.domain.finger_print.Timing
import com.tordanor.android.base_core.domain.finger_print.VerticalPosition
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.di.AppTordanor

import java.util.Random
import java.util.Timer
import java.util.TimerTask

class FingerPrintView : ConstraintLayout {

    /**
     * Only onWindowVisibilityChanged writes this; it is true when the window's visibility is
     * VISIBLE.
     */
    var isViewVisible = false
        private set
    /**
     * Gates the blink listener. Within this class only clearFP writes it, and only to false.
     */
    var isFpActive = false
    var fingerPrintCommonEngine: FingerPrintCommonEngine? = null
    var fingerPrintId: String? = null
    var fpMessageId: String = ""

    /**
     * Toggles the inner container rather than this view, so position and alpha survive blinking.
     * INVISIBLE keeps the container's layout space during the off phase.
     */
    private var blinkingListener: FingerPrintBlinkingListener = object : FingerPrintBlinkingListener {
        override fun onShow() {
            if (isFpActive) {
                parentView?.visibility = View.VISIBLE
            }
        }

        override fun onHide() {
            if (isFpActive) {
                parentView?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The listener is stored on the engine and also passed to it with the timing. Before
     * setFingerData supplies an engine, this does nothing.
     */
    fun setupFPBlinking(fpTiming: Timing?) {
        fingerPrintCommonEngine?.cfpBlinkingListener = blinkingListener
        fingerPrintCommonEngine?.setupFPBlinking(fpTiming, blinkingListener)
    }

    /**
     * Clearing the engine's reference stops it from calling into a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        fingerPrintCommonEngine?.cfpBlinkingListener = null
        super.onDetachedFromWindow()
    }

    /**
     * Re-registers the listener when the view is attached again, since onDetachedFromWindow
     * cleared it.
     */
    override fun onAttachedToWindow() {
        fingerPrintCommonEngine?.cfpBlinkingListener = blinkingListener
        super.onAttachedToWindow()
    }

    /**
     * A null or unrecognised name falls through to IBM Plex Sans regular, the same font that
     * plexSansName selects.
     */
    fun setFont(fontName: String?) {
        val font = when (fontName) {
            workSansName -> ResourcesCompat.getFont(context, R.font.work_sans)
            productSansName -> ResourcesCompat.getFont(context, R.font.product_sans)
            interName -> ResourcesCompat.getFont(context, R.font.inter)
            montserratName -> ResourcesCompat.getFont(context, R.font.montserrat)
            plexSansCondensedName -> ResourcesCompat.getFont(context, R.font.ibmplexsanscondensed)
            plexSansName -> ResourcesCompat.getFont(context, R.font.ibmplexsans_regular)
            else -> ResourcesCompat.getFont(context, R.font.ibmplexsans_regular)
        }
        fpTextView?.typeface = font
    }

    /**
     * Converts a 0–100 percentage to alpha on the inner container, so 40 becomes 0.4 and null
     * becomes fully opaque.
     */
    fun setupOpacity(opacity: Int?) {
        val opacityFormatted = opacity?.toFloat()?.div(100) ?: 1f
        if (opacityFormatted != parentView?.alpha) {
            parentView?.alpha = opacityFormatted
        }
    }

    /**
     * Runs after layout so the container's height is known. The pixel size is scaled by container
     * height over window height, so 48 px in a 540 px container on a 1080 px window becomes 24 px.
     * The context must be an Activity or the cast throws.
     */
    fun setFontSize(fontSize: Float?) {
        if (fontSize != null) {
            fpTextView?.post {
                val context = context
                val windowsHeight = getScreenHeight(context as Activity)
                val viewHeight = (fpTextView?.parent as View).height

                // scale the size to the part of the screen the view actually covers
                if (viewHeight != windowsHeight) {
                    val finSize = (fontSize * viewHeight) / windowsHeight
                    fpTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, finSize)
                } else {
                    fpTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
                }
            }
        }
    }

    /**
     * Shrinks the text in 0.1 sp steps, in sp rather than the px that setFontSize uses. It stops
     * once the measured message width plus padding and margin is narrower than the view, or when
     * the size reaches zero.
     */
    private fun checkTextLength(fontSize: Float, message: String) {
        fpTextView?.post {
            var fontSizeByMessage = fontSize
            val paddingLeft: Int? = fpTextView?.paddingLeft
            val marginLeft: Int = (fpTextView?.layoutParams as ConstraintLayout.LayoutParams).leftMargin

            // shrink the text until the message fits into the view
            while (fontSizeByMessage > 0) {
                // Left padding and left margin are doubled to stand in for both sides.
                val textLength = fpTextView?.paint?.measureText(message)!! + ((paddingLeft!! + marginLeft) * 2)
                if (textLength < fpTextView?.measuredWidth!!) {
                    break
                }
                fontSizeByMessage -= 0.1f
                fpTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeByMessage)
            }
            SPlog.d(TAG, "fontSize: ${fpTextView?.textSize}")
        }
    }

    /**
     * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException for text it cannot parse. Null or blank input leaves the colour
     * unchanged.
     */
    fun setTextColor(textColor: String?) {
        if (!textColor.isNullOrBlank()) {
            val color = android.graphics.Color.parseColor(textColor)
            fpTextView?.setTextColor(color)
        }
    }

    /**
     * Applies an SRC colour filter to the existing background drawable, so mainColor replaces its
     * fill instead of blending with it. If the text view has no background, nothing happens.
     */
    fun setBGColor(bgColor: String?) {
        if (!bgColor.isNullOrBlank()) {
            val mainColor = android.graphics.Color.parseColor(bgColor)
            fpTextView?.background?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                mainColor,
                BlendModeCompat.SRC
            )
        }
    }

    /**
     * These hold the last applied placement; isViewInTheBottom reads verticalPosition.
     */
    private var verticalPosition: VerticalPosition? = null
    private var horizontalPosition: HorizontalPosition? = null

    /**
     * Does nothing, not even storing, unless both positions are non-null. It copies the
     * container's current constraints and clears all four anchors of the text view. It then
     * reconnects the chosen edges to the parent and applies the result.
     */
    private fun setPosition(horizontal: HorizontalPosition?, vertical: VerticalPosition?) {
        if (horizontal != null && vertical != null) {
            horizontalPosition = horizontal
            verticalPosition = vertical

            val textView = fpTextView
            val container = parentView
            if (textView != null && container != null) {
                // This value is in pixels because ConstraintSet.connect takes its margin in px.
                val margin = 24
                val set = ConstraintSet()
                set.clone(container)

                set.clear(textView.id, ConstraintSet.TOP)
                set.clear(textView.id, ConstraintSet.LEFT)
                set.clear(textView.id, ConstraintSet.RIGHT)
                set.clear(textView.id, ConstraintSet.BOTTOM)

                // CENTER anchors both sides, so the default 0.5 bias centres the view. LEFT or
                // RIGHT alone leaves the opposite side free.
                when (horizontalPosition) {
                    HorizontalPosition.LEFT -> {
                        set.connect(textView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin)
                    }

                    HorizontalPosition.CENTER -> {
                        set.connect(textView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin)
                        set.connect(textView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, margin)
                    }

                    HorizontalPosition.RIGHT -> {
                        set.connect(textView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, margin)
                    }

                    else -> {}
                }

                when (verticalPosition) {
                    VerticalPosition.TOP -> {
                        set.connect(textView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
                    }

                    VerticalPosition.CENTER -> {
                        set.connect(textView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
                        set.connect(textView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                    }

                    VerticalPosition.BOTTOM -> {
                        set.connect(textView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                    }

                    else -> {}
                }

                set.applyTo(container)
            }
        }
    }

    /**
     * Stores the requested positions, sets margins and cancels any earlier random cycle, then
     * picks the placement once the text view has been laid out. In the RANDOM case, the scheduled
     * task calls this method again, so the position changes every RANDOM_DURATION until
     * stopAnimation runs or a different type is set.
     */
    fun setFPType(fpType: AppearanceType?, horizontal: HorizontalPosition?, vertical: VerticalPosition?, scrollDirections: ScrollDirections?) {
        verticalPosition = vertical
        horizontalPosition = horizontal
        changeMarginByFpType(fpType)

        // Cancelling here keeps the RANDOM task, which re-enters this method, from stacking a new
        // timer on top of the old one.
        randomTimer?.let {
            it.cancel()
        }

        fpTextView?.post {
            when (fpType) {
                AppearanceType.RANDOM -> {
                    // Each enum entry has an equal chance. The values stored here replace the
                    // caller's horizontal and vertical through setPosition.
                    val random = Random().nextInt(HorizontalPosition.values().size)
                    val random2 = Random().nextInt(VerticalPosition.values().size)

                    setPosition(HorizontalPosition.values()[random], VerticalPosition.values()[random2])
                    // This is a named non-daemon timer thread. Timer.cancel, called from
                    // stopAnimation or the next setFPType, ends it.
                    val timer = Timer("RandomPositionFP", false)
                    randomTimer = timer
                    // pick a new random position once the duration has passed
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            (context as Activity).runOnUiThread {
                                // Timer tasks run off the main thread, so the view call is handed
                                // back to the Activity's UI thread.
                                this@FingerPrintView.setFPType(fpType, horizontal, vertical, scrollDirections)
                            }
                        }
                    }, RANDOM_DURATION)
                }

                AppearanceType.STATIC -> {
                    setPosition(horizontal, vertical)
                }

                AppearanceType.SCROLL -> {
                    // Scrolling starts from the bottom-left anchor with zero horizontal margin, so
                    // the translation maths in setupScrollView begins at the container's left
                    // edge.
                    setPosition(HorizontalPosition.LEFT, VerticalPosition.BOTTOM)
                    changeMarginByFpType(fpType)
                    setupScrollView(scrollDirections)
                }

                else -> {}
            }

            // Runs for every type, null included, after the placement is chosen. This is what
            // makes the view visible again after clearFP or a GONE set by setText.
            this.visibility = View.VISIBLE
            fpTextView?.visibility = View.VISIBLE
        }
    }

    /**
     * Cancel stops the animator, and end then jumps it to its final value. Resetting translationX
     * afterwards keeps a later static placement from being shifted. Only the text view is hidden;
     * the container keeps its visibility.
     */
    fun stopAnimation() {
        randomTimer?.cancel()
        scrollAnimation?.cancel()
        scrollAnimation?.end()
        fpTextView?.translationX = 0f
        fpTextView?.visibility = View.INVISIBLE
    }

    private var scrollAnimation: ObjectAnimator? = null
    /**
     * By default, meaning any direction other than LTR, the text moves from fully off the right
     * edge to fully off the left. A 1920 px container and 400 px text give 2320 to −400, which is
     * 2720 px in SCROLL_DURATION. LTR swaps the ends, and a null direction starts no animation.
     */
    private fun setupScrollView(scrollDirections: ScrollDirections?) {
        if (scrollDirections != null) {
            fpTextView?.post {
                val containerWidth = (fpTextView?.parent as View).measuredWidth
                val textWidth = fpTextView?.measuredWidth
                var startTranslation = (containerWidth + textWidth!!).toFloat()
                var endTranslation: Float = -textWidth.toFloat()
                when (scrollDirections) {
                    ScrollDirections.LTR -> {
                        startTranslation = -textWidth.toFloat()
                        endTranslation = (containerWidth + textWidth).toFloat()
                    }

                    else -> {

                    }
                }

                // The old animator is stopped before it is replaced, so only one animator drives
                // translationX. With an infinite repeat count, each pass restarts from the start
                // value.
                scrollAnimation?.cancel()
                scrollAnimation?.end()

                fpTextView?.translationX = 0f
                scrollAnimation = ObjectAnimator.ofFloat(fpTextView!!, "translationX", startTranslation, endTranslation)
                scrollAnimation?.duration = SCROLL_DURATION
                scrollAnimation?.interpolator = LinearInterpolator()
                scrollAnimation?.repeatCount = ObjectAnimator.INFINITE
                scrollAnimation?.start()
            }
        }
    }

    /**
     * clearFP cancels this timer and clears timing.
     */
    private var timer: CountDownTimer? = null
    private var timing: Timing? = null
    private var startTime: Long = 0

    /**
     * Line breaks in the message become spaces. When the message is blank and neither MAC nor
     * serial is enabled, the text view becomes GONE and this method never restores it.
     * setDisplayMac and setDisplayDeviceId must be called first, because their flags are read
     * here.
     */
    fun setText(message: String?) {
        val messageFormatted = message?.replace("\n", " ")

        if (message.isNullOrBlank() && !displayMac && !displaySerial) {
            fpTextView?.visibility = View.GONE
            return
        }

        fpTextView?.post {
            // The application context must be AppTordanor, otherwise the cast throws.
            val mac = (context.applicationContext as AppTordanor).appConfig.getMacAddress()
            val deviceId = (context.applicationContext as AppTordanor).appConfig.getSerial()

            // With MAC enabled and the message "A\nB", the result is the MAC string, then a line
            // break, then the finger_print_text format applied to "A B".
            var composedMessage = ""
            if (displayMac) {
                composedMessage += context.getString(R.string.finger_print_mac_text, mac)
            }

            if (displaySerial) {
                composedMessage += context.getString(R.string.finger_print_serial_text, deviceId)
            }

            // The line break separates the device lines from the message only when both are
            // present.
            if (!messageFormatted.isNullOrEmpty() && composedMessage.isNotEmpty()) {
                composedMessage += "\n"
            }

            composedMessage += context.getString(R.string.finger_print_text, messageFormatted ?: "")

            fpTextView?.text = composedMessage
        }
    }

    fun setDuration(duration: Long) {
        fpTextView?.visibility = View.VISIBLE
    }

    /**
     * On API 30 and above, it returns the window bounds minus the top and bottom system-bar
     * insets, counted even when the bars are hidden. Older versions use the display metrics'
     * heightPixels. The scaling methods compare this value with the container's height.
     */
    fun getScreenHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets.getInsetsIgnoringVisibility(android.view.WindowInsets.Type.systemBars())
            windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
    }

    /**
     * SCROLL always stores BOTTOM, and RANDOM stores whichever row it last picked.
     */
    fun isViewInTheBottom(): Boolean {
        return verticalPosition == VerticalPosition.BOTTOM
    }

    /**
     * Scales like setFontSize, so a radius of 20 in a 540 px container on a 1080 px window becomes
     * 10. The background must be a GradientDrawable or the cast throws. mutate gives this view its
     * own drawable state, so a drawable shared through resources is not changed for other views.
     */
    fun setViewCornerRadius(cornerRaduis: Float?) {
        if (cornerRaduis != null) {
            fpTextView?.post {
                var finalCornerRadius: Float = cornerRaduis
                val context = context
                val windowsHeight = getScreenHeight(context as Activity)
                val viewHeight = (fpTextView?.parent as View).height

                SPlog.d(TAG, "viewHeight: $viewHeight windowsHeight: $windowsHeight")

                if (viewHeight != windowsHeight) {
                    finalCornerRadius = (cornerRaduis * viewHeight) / windowsHeight
                }
                SPlog.d(TAG, "finalCornerRadius: $finalCornerRadius")

                val mainBackground = (fpTextView?.background?.mutate() as GradientDrawable)
                mainBackground.cornerRadius = finalCornerRadius
                fpTextView?.background = mainBackground
            }
        }
    }

    /**
     * Scales the stb_25px_sp dimension with integer division, so 25 × 500 / 1080 truncates to 11.
     * It runs from initAttrs and on every visibility change.
     */
    private fun checkBackgroundPadding() {
        fpTextView?.post {
            val context = context
            val windowsHeight = getScreenHeight(context as Activity)
            val viewHeight = (fpTextView?.parent as View).height

            val maxPadding = resources.getDimension(R.dimen.stb_25px_sp).toInt()

            var finalPadding = maxPadding
            if (viewHeight != windowsHeight) {
                finalPadding = (maxPadding * viewHeight) / windowsHeight
            }
            fpTextView?.setPadding(finalPadding, finalPadding, finalPadding, finalPadding)
        }
    }

    /**
     * With attachToRoot true, inflate returns the root, so layout refers to this view itself. The
     * inner container and the text view are found inside it.
     */
    private fun inflateLayout() {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layout = inflater.inflate(R.layout.finger_print_view, this, true) as ConstraintLayout
        parentView = layout!!.findViewById<ConstraintLayout>(R.id.fp_parent_view)
        fpTextView = layout!!.findViewById<View>(R.id.finger_print_text) as AppCompatTextView
    }

    lateinit var mContext: Context
    /**
     * initAttrs(null) returns at once, so no font size or padding is applied until a visibility
     * change triggers checkBackgroundPadding.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        inflateLayout()
        initAttrs(null)
    }

    private var isViewNeedShowByTimingState: Boolean? = null
    /**
     * Does the same inflation as inflateLayout inline, then applies the fingerPrintText attribute
     * before initAttrs. It holds its own TypedArray, separate from the one initAttrs obtains, and
     * recycles it at the end.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.FingerPrintView)
        val fingerPrintText = typedArray.getString(R.styleable.FingerPrintView_fingerPrintText) ?: ""

        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layout = inflater.inflate(R.layout.finger_print_view, this, true) as ConstraintLayout

        parentView = layout!!.findViewById<ConstraintLayout>(R.id.fp_parent_view)
        fpTextView = layout!!.findViewById<View>(R.id.finger_print_text) as AppCompatTextView

        fpTextView?.text = fingerPrintText

        initAttrs(attrs)

        typedArray.recycle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
        inflateLayout()
        initAttrs(attrs)
    }

    /**
     * The non-null assertions throw if the text view was never found.
     */
    var leftText: String?
        get() = fpTextView!!.text.toString()
        set(text) {
            fpTextView!!.text = text
        }

    /**
     * The default font size is the stb_16px_dp dimension in pixels. The try only covers the calls
     * themselves; the work they post runs later, outside it.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FingerPrintView)

            val typeface = typedArray.getString(R.styleable.FingerPrintView_font_type)
            val fontSize = typedArray.getFloat(R.styleable.FingerPrintView_font_size, resources.getDimension(R.dimen.stb_16px_dp))

            try {
                if (typeface != null) {
                    setFont(typeface)
                }
                setFontSize(fontSize)
                checkBackgroundPadding()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            typedArray.recycle()
        }
    }

    var layout: ConstraintLayout? = null
    var parentView: ConstraintLayout? = null
    var fpTextView: TextView? = null
    private var randomTimer: Timer? = null
    /**
     * Both flags default to false. Their setters ignore null, so the previous value is kept.
     */
    private var displayMac = false
    private var displaySerial = false

    fun setDisplayMac(displayMac: Boolean?) {
        displayMac?.let {
            this.displayMac = it
        }
    }

    fun setDisplayDeviceId(displaySerial: Boolean?) {
        displaySerial?.let {
            this.displaySerial = it
        }
    }

    /**
     * This fires when this view or any ancestor changes visibility. Padding is recalculated each
     * time because the container's height may have changed.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        checkBackgroundPadding()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        isViewVisible = visibility == View.VISIBLE
        super.onWindowVisibilityChanged(visibility)
    }

    /**
     * SCROLL drops the horizontal margins so translation is measured from the container edge;
     * every other type gets 24 px on all sides. Nothing changes unless the text view's layout
     * params are ConstraintLayout.LayoutParams.
     */
    private fun changeMarginByFpType(appearanceType: AppearanceType?) {
        if (fpTextView?.layoutParams is ConstraintLayout.LayoutParams) {
            val mlp = fpTextView?.layoutParams as ConstraintLayout.LayoutParams

            if (appearanceType == AppearanceType.SCROLL) {
                mlp.setMargins(0, 24, 0, 24)
            } else {
                mlp.setMargins(24, 24, 24, 24)
            }

            fpTextView?.layoutParams = mlp
            fpTextView?.requestLayout()
        }
    }

    /**
     * Hides this whole view rather than just the container, and resets the active flag so blink
     * callbacks stop toggling it. setFPType makes it visible again.
     */
    fun clearFP() {
        timer?.cancel()
        timing = null
        isFpActive = false
        isViewNeedShowByTimingState = null
        visibility = View.INVISIBLE
    }

    /**
     * Registers the listener immediately, so blink callbacks reach this view even before
     * setupFPBlinking runs.
     */
    fun setFingerData(fingerPrintCommonEngine: FingerPrintCommonEngine) {
        this.fingerPrintCommonEngine = fingerPrintCommonEngine
        this.fingerPrintCommonEngine?.cfpBlinkingListener = blinkingListener
    }

    private var isOneTimeBlinkCompleteForIDs: Set<String> = mutableSetOf()

    /**
     * Durations are in milliseconds. The font keys are the names setFont matches against.
     */
    companion object {
        private val RANDOM_DURATION = 10000L
        private val SCROLL_DURATION = 10000L
        private val TAG = "FPView"
        private val tickStepForChannelInput = 100L
        private val plexSansName = "IBM_PLEX_SANS"
        private val plexSansCondensedName = "IBM_PLEX_SANS_CONDENSED"
        private val interName = "INTER"
        private val productSansName = "PRODUCT_SANS"
        private val montserratName = "MONTSERRAT"
        private val workSansName = "WORK_SANS"
    }
}
