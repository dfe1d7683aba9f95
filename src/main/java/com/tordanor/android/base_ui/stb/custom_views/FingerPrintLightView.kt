/*
 * A ConstraintLayout overlay that shows a fingerprint text (an optional message plus, when
 * enabled, the device MAC and serial) styled from a FingerPrint payload's appearance. showFp
 * queues its work on the UI thread, records the ids, applies font, size, text, background, opacity
 * and text colour, and then hands the payload timing to FingerPrintCommonEngine. When blinking is
 * configured, the engine then shows and hides the view through blinkingListener. isFpActive is
 * shared between showFp, the hide methods and that listener. setFingerData must be called for the
 * engine hand-off and id sync to happen, and attach and detach re-wire or clear the listener on
 * the engine.
 */
package com.tordanor.android.base_ui.stb.custom_views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.tordanor.android.base_core.domain.finger_print.FingerPrint
import com.tordanor.android.base_core.domain.finger_print.Timing
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FingerPrintCommonEngine
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.utils.getColorFromAttr

class FingerPrintLightView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Stays null until the post in init has run, so every setter reaches it with a safe call and
     * has no effect on the text before then.
     */
    var fpTextView: TextView? = null
    private var fingerPrintId: String? = null
    private var fingerPrintCommonEngine: FingerPrintCommonEngine? = null
    /**
     * Gates blinkingListener: showFp sets it true and both hide methods set it false, so blink
     * callbacks arriving after a hide leave the view hidden.
     */
    private var isFpActive: Boolean = false
    private var isViewNeedShowByTimingState: Boolean? = null
    private var displayMac: Boolean = false
    private var displaySerial: Boolean = false
    private var fpMessage: String? = null


    /**
     * Holds the payload id of the last fingerprint passed to showFp.
     */
    var fpMessageId = ""
    private var startTime: Long = 0L
    private var timing: Timing? = null
    private val defaultRadiusId = R.dimen.stb_25px_dp
    private val defaultColorId = R.attr.tv_theme_card_body_main_color

    /**
     * Last applied background colour, corner radius and text colour; the setters compare against
     * these and skip rebuilding when nothing changed.
     */
    private var fpBgColor: Int = 0
    private var fpBgCorners: Float = 0f
    private var fpTextColor: Int = 0

    private val plexSansName = "IBM_PLEX_SANS"
    private val plexSansCondensedName = "IBM_PLEX_SANS_CONDENSED"
    private val interName = "INTER"
    private val productSansName = "PRODUCT_SANS"
    private val montserratName = "MONTSERRAT"
    private val workSansName = "WORK_SANS"

    private var isOneTimeBlinkCompleteForIDs = mutableSetOf<String>()


    init {
        // Clips children to the view's outline, which comes from the rounded PaintDrawable
        // background set in setupFpBG.
        clipToOutline = true

        // Posted so it runs after construction, once the parent has assigned layout params; it
        // requires a FrameLayout parent and an Activity context, otherwise the casts throw.
        post {
            fpTextView = createFpTextView().apply {
                maxLines = 5
            }

            // The same 8% is used for both margins: with a 1920x1080 usable area the right margin
            // is 153 px and the bottom margin 86 px.
            val rightMarginPercentage = .08
            val rightMargin = (getScreenWidth(context as Activity) * rightMarginPercentage).toInt()
            val bottomMargin = (getScreenHeight(context as Activity) * rightMarginPercentage).toInt()

            val l = (layoutParams as FrameLayout.LayoutParams)
            l.setMargins(0, 0, rightMargin, bottomMargin)
        }

    }

    /**
     * Constraining all four edges to the parent centres the wrap-content text view inside this
     * layout.
     */
    private fun createFpTextView(): TextView {
        val constraintFactor = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        constraintFactor.apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        val textView = TextView(context).apply {
            textAlignment = View.TEXT_ALIGNMENT_GRAVITY
            layoutParams = constraintFactor
        }
        addView(textView)

        return textView
    }

    /**
     * Hides the view (GONE) when there is no message and neither MAC nor serial is enabled; it
     * never makes the view visible itself, which is left to showFp or the blinking listener.
     */
    private fun setText(message: String?) {
        fpMessage = message
        // Newlines are flattened so the message renders as one line; the only line break is the
        // one added before it.
        val clearedMessage = message?.replace("\n", " ")

        if (fpMessage.isNullOrBlank() && displayMac.not() && displaySerial.not()) {
            fpTextView?.text = ""
            visibility = View.GONE
        } else {
            // Needs the application to be AppTordanor, otherwise the cast throws.
            val macAddress = (context.applicationContext as AppTordanor).appConfig.getMacAddress()
            val serial = (context.applicationContext as AppTordanor).appConfig.getSerial()

            var finalText = ""
            if (displayMac) finalText += context.getString(R.string.finger_print_mac_text, macAddress)
            if (displaySerial) finalText += context.getString(R.string.finger_print_serial_text, serial)
            // Example: displayMac on and message "a\nb" gives the MAC string, a newline, then
            // finger_print_text formatted with "a b". With a null message there is no newline and
            // the template gets an empty string.
            if (clearedMessage.isNullOrEmpty().not()) finalText += "\n"
            finalText += context.getString(R.string.finger_print_text, clearedMessage.orEmpty())


            fpTextView?.text = finalText
        }
    }

    /**
     * On API 30 and above this is the window height minus top and bottom system bar insets; below
     * it is the default display's pixel height.
     */
    private fun getScreenHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= 30) {  //Build.VERSION_CODES.R
            val displayMetrics = activity.windowManager.currentWindowMetrics
            var height = displayMetrics.bounds.height()

            val insets = displayMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            height -= insets.top + insets.bottom

            height
        } else {
            val displayMetrics = DisplayMetrics()

            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            displayMetrics.heightPixels
        }
    }

    /**
     * Same approach as getScreenHeight, but subtracts the left and right insets.
     */
    private fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= 30) { // Build.VERSION_CODES.R
            val displayMetrics = activity.windowManager.currentWindowMetrics
            var width = displayMetrics.bounds.width()

            val insets = displayMetrics.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            width -= insets.left + insets.right

            width
        } else {
            val displayMetrics = DisplayMetrics()

            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            displayMetrics.widthPixels
        }
    }

    /**
     * A null or blank colour falls back to the theme attribute. A null radius never equals the
     * cached float, so such calls always rebuild, using the default dimension.
     */
    private fun setupFpBG(cornerRadius: Float?, bgColor: String?) {
        val bgColorParsed = getBGColor(bgColor) ?: getColorFromAttr(context, defaultColorId)
        if (cornerRadius != fpBgCorners || bgColorParsed != fpBgColor) {
            val screenHeight = getScreenHeight(context as Activity)
            val viewHeight = (parent as View).height
            val finalCornerRadius = cornerRadius ?: resources.getDimensionPixelSize(defaultRadiusId).toFloat()

            SPlog.d("FPView", "viewHeight: $viewHeight windowsHeight: $screenHeight")

            val pd = PaintDrawable()

            // Padding on the drawable is taken up by the view as its own padding when set as
            // background, keeping the text off the rounded edges.
            val padding = resources.getDimensionPixelSize(R.dimen.stb_25px_dp)

            SPlog.d("FPView", "finalCornerRadius: $finalCornerRadius")
            pd.setCornerRadius(finalCornerRadius)
            pd.setPadding(padding, padding, padding, padding)

            // The colour is applied as a tint over the PaintDrawable.
            DrawableCompat.setTint(pd, bgColorParsed)
            background = pd

            fpBgColor = bgColorParsed
            fpBgCorners = finalCornerRadius
        }
    }

    /**
     * Opacity is a percentage: 75 becomes 0.75f, and null resets to fully opaque.
     */
    private fun setupOpacity(opacity: Int?) {
        val floatOpasity = opacity?.let { it.toFloat() / 100 } ?: 1f

        if (floatOpasity != alpha) {
            alpha = floatOpasity
        }
    }

    /**
     * Unknown or null names fall back to the regular Plex Sans font, so every call sets some
     * typeface.
     */
    private fun setFont(fontName: String?) {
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
     * Scales the size to the parent's share of the screen: size 30 with a 540 px parent on a 1080
     * px screen gives 15 px. A null size leaves the current size.
     */
    private fun setFontSize(fontSize: Float?) {
        if (fontSize != null) {
            val screenHeight = getScreenHeight(context as Activity)
            val viewHeight = (parent as View).height
            if (viewHeight != screenHeight) {
                val sizeProportion = fontSize * viewHeight / screenHeight
                fpTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeProportion)
            } else {
                fpTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            }
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse; blank or null
     * input keeps the current colour.
     */
    private fun setTextColor(textColor: String?) {

        if (textColor != null && textColor.isNullOrBlank().not()) {
            val parsedTextColor = Color.parseColor(textColor)
            if (parsedTextColor != fpTextColor) {
                fpTextView?.setTextColor(parsedTextColor)
                fpTextColor = parsedTextColor
            }
        }
    }

    private fun getBGColor(bgColor: String?): Int? {
        var color: Int? = null
        if (bgColor != null && bgColor.isNullOrBlank().not()) {
            color = Color.parseColor(bgColor)
        }
        return color
    }

    /**
     * A null value keeps the previous setting rather than turning MAC display off.
     */
    private fun setDisplayMac(displayMac: Boolean?) {
        if (displayMac != null) {
            this.displayMac = displayMac
        }
    }

    private fun setDisplayDeviceId(displaySerial: Boolean?) {
        if (displaySerial != null) {
            this.displaySerial = displaySerial
        }
    }

    fun showFp(fingerPrint: FingerPrint) {
        post {
            this.fingerPrintId = fingerPrint.id
            fingerPrintCommonEngine?.fingerPrintId = fingerPrint.id
            isFpActive = true

            val appearance = fingerPrint.payload.appearance

            // Plain let (not ?.let) passes null through, so a missing font type selects the
            // default font.
            appearance?.font?.type.let {
                setFont(it)
            }

            appearance?.font?.size.let {
                setFontSize(it)
            }

            // The text is rebuilt only when the MAC flag, serial flag or message differs from the
            // current state; a null flag differs from either boolean and so also triggers a
            // rebuild.
            if (appearance?.displayMac != displayMac || appearance?.displayDeviceId != displaySerial || fpMessage != appearance?.message) {
                setDisplayMac(appearance?.displayMac)
                setDisplayDeviceId(appearance?.displayDeviceId)
                setText(appearance?.message)
            }

            setupFpBG(appearance?.background?.borderRadius, appearance?.background?.color)
            appearance?.background?.opacity.let {
                setupOpacity(it)
            }

            appearance?.font?.color.let {
                setTextColor(it)
            }
            fpMessageId = fingerPrint.payload.id

            // Without setFingerData having been called the engine is null and no blinking is set
            // up.
            fingerPrintCommonEngine?.setupFPBlinking(fingerPrint.payload.timing, blinkingListener)
            requestLayout()

            bringToFront()
            // Raised elevation keeps the overlay drawn above siblings that bringToFront alone may
            // not cover.
            translationZ = 90f
            // With blinking configured, visibility is left to blinkingListener. Otherwise the view
            // is shown at once, unless there is nothing to show.
            if (fingerPrint.payload.timing?.blinking == null && (fpMessage.isNullOrBlank() && displayMac.not() && displaySerial.not()).not()) {
                visibility = View.VISIBLE
            }
        }

    }

    /**
     * Only toggles between VISIBLE and INVISIBLE, so the view keeps its layout space while
     * blinking.
     */
    private val blinkingListener = object : FingerPrintBlinkingListener {
        override fun onShow() {
            if (isFpActive) {
                visibility = View.VISIBLE
            }
        }

        override fun onHide() {
            if (isFpActive) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Unlike hideFpLight, this also resets alpha and the timing state; neither method clears the
     * text or the cached colours.
     */
    fun hideFp() {
        alpha = 1f
        timing = null
        isFpActive = false
        isViewNeedShowByTimingState = null
        visibility = View.INVISIBLE
    }

    fun hideFpLight() {
        isFpActive = false
        visibility = View.INVISIBLE
    }

    /**
     * Registers the listener on the engine at once, so the engine can call it before any showFp.
     */
    fun setFingerData(fingerPrintCommonEngine: FingerPrintCommonEngine) {
        this.fingerPrintCommonEngine = fingerPrintCommonEngine
        this.fingerPrintCommonEngine?.afpBlinkingListener = blinkingListener
    }

    /**
     * Clearing the engine's reference stops callbacks into a detached view; onAttachedToWindow
     * restores it.
     */
    override fun onDetachedFromWindow() {
        this.fingerPrintCommonEngine?.afpBlinkingListener = null
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        this.fingerPrintCommonEngine?.afpBlinkingListener = blinkingListener
        super.onAttachedToWindow()
    }
}
