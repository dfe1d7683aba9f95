/*
 * Sealed pair of carousel step commands, each with an optional duration.
 */
package com.tordanor.android.base_ui.custom_carousel

sealed class CarouselAction(open val duration: Int? = null) {
    data class NextAction(override val duration: Int?) : CarouselAction(duration)
    data class PreviousAction(override val duration: Int?) : CarouselAction(duration)
}
