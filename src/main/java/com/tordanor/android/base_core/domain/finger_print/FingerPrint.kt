package com.tordanor.android.base_core.domain.finger_print

/**
 * A watermark ("fingerprint") command received over NATS, as its JSON is read by Gson.
 */
data class FingerPrint(val id: String, val type: Type, val payload: Payload) {

    data class Payload(
        val id: String = "",
        val appWide: Boolean = false,
        val appearance: Appearance? = null,
        val timing: Timing? = null,
        val content: Content? = null
    )

    data class Appearance(
        val type: AppearanceType? = null,
        val font: Font? = null,
        val displayMac: Boolean? = null,
        val displayDeviceId: Boolean? = null,
        val message: String? = null,
        val background: Background? = null,
        val position: Position? = null,
        val direction: ScrollDirections? = null
    )

    data class Font(val type: String? = null, val size: Float? = null, val color: String? = null)

    data class Background(val color: String? = null, val borderRadius: Float? = null, val opacity: Int? = null)

    data class Position(val horizontal: HorizontalPosition? = null, val vertical: VerticalPosition? = null)

    /** Ids per content kind the watermark applies to; "*" stands for every item. */
    @Suppress("PropertyName")
    data class Content(val TV_CHANNEL: List<String>? = null, val VOD: List<String>? = null, val CATCHUP: List<String>? = null)
}

data class Timing(val blinking: Blinking? = null) {
    data class Blinking(val displaySec: Int? = null, val pauseSec: Int? = null)
}

enum class Type { SHOW_WATERMARK, HIDE_WATERMARK }

enum class AppearanceType { STATIC, RANDOM, SCROLL }

enum class HorizontalPosition { LEFT, CENTER, RIGHT }

enum class VerticalPosition { TOP, CENTER, BOTTOM }

enum class ScrollDirections { LTR, RTL }

/** The fingerprint handed on when a hide has no command behind it. */
val defaultFinger = FingerPrint("", Type.HIDE_WATERMARK, FingerPrint.Payload())

interface FingerPrintListener {
    fun onShow(fingerPrint: FingerPrint)
    fun onHide(fingerPrint: FingerPrint)
}

/** NATS connection data the middleware hands out for fingerprint messages. */
data class FingerPrintConfig(
    val servers: List<String>?,
    val subjects: List<String>?,
    val token: String?,
    val username: String?,
    val password: String?,
    val replySubject: String?
)

interface FingerPrintManager {
    fun initData(fingerPrintListener: FingerPrintListener?)
    fun connectNats(config: FingerPrintConfig?)
    fun replyNats()
    fun disconnect()
}
