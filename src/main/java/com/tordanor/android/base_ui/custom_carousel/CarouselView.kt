/*
 * Open ConstraintLayout base for carousel items, where the fade, setup and post-animation hooks do
 * nothing until a subclass overrides them. The two animator listener fields and the orientation
 * flag are plain public state that callers and subclasses read or set.
 */
package com.tordanor.android.base_ui.custom_carousel

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

open class CarouselView : ConstraintLayout {

    var fadeInAnimListener: Animator.AnimatorListener? = null
    var fadeOutAnimListener: Animator.AnimatorListener? = null

    /**
     * defaultTime is 300 when omitted, and this base body ignores it.
     */
    open fun doFadeIN(defaultTime: Long = 300) {}
    open fun doFadeOut() {}
    open fun additionalSetup(isRequestFocusNeed: Boolean) {}
    open fun doAfterStartAnimation() {}

    var isOrientedView = false

    /**
     * Same effect as assigning isOrientedView directly.
     */
    fun setIsOrientedView(isOrientedView: Boolean) {
        this.isOrientedView = isOrientedView
    }

    /**
     * All four constructors only pass their arguments to ConstraintLayout.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )
}
