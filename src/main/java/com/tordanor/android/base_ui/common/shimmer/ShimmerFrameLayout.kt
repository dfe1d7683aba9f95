/*
 * Paints a moving, translucent white band over the children after they are drawn. A one-second
 * animator runs from 0 to 1 and repeats forever, invalidating the view on each frame. dispatchDraw
 * turns the animator's value into the band's position. shown controls whether the band is drawn,
 * and the animator controls whether it moves, so stopShimmer alone leaves a frozen band while
 * hideShimmer removes it.
 */
package com.tordanor.android.base_ui.common.shimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame that sweeps a light band over its children while loading. Directions: 0 left to right,
 * 1 top to bottom, 2 right to left, 3 bottom to top.
 */
class ShimmerFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var direction = 0
    private var shown = false
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener { invalidate() }
    }

    init {
        setWillNotDraw(false)
    }

    fun setShimmerDirection(direction: Int) {
        this.direction = direction
        invalidate()
    }

    fun startShimmer() {
        shown = true
        // The isStarted check stops a repeated call from restarting the sweep from its beginning.
        if (!animator.isStarted) animator.start()
    }

    fun stopShimmer() {
        animator.cancel()
    }

    fun isShimmerStarted(): Boolean = animator.isStarted

    fun showShimmer(startShimmer: Boolean) {
        shown = true
        if (startShimmer) startShimmer()
        invalidate()
    }

    fun hideShimmer() {
        stopShimmer()
        shown = false
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!shown || width == 0 || height == 0) return
        val vertical = direction == 1 || direction == 3
        val size = (if (vertical) height else width).toFloat()
        val progress = animator.animatedValue as Float
        // The band's centre moves from -size/2 to 1.5×size, so it enters and leaves the view
        // fully. With width 200 at progress 0.5, the centre is at 100. Directions 2 and 3 reverse
        // the progress.
        val pos = (if (direction >= 2) 1f - progress else progress) * size * 2 - size / 2
        // The gradient spans half the size, a quarter on each side of pos; CLAMP extends its clear
        // end colours beyond that span.
        paint.shader = if (vertical) LinearGradient(0f, pos - size / 4, 0f, pos + size / 4, BAND, null, Shader.TileMode.CLAMP)
        else LinearGradient(pos - size / 4, 0f, pos + size / 4, 0f, BAND, null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a detached view.
        stopShimmer()
        super.onDetachedFromWindow()
    }

    private companion object {
        /**
         * Clear white at both edges around a partly opaque white centre.
         */
        val BAND = intArrayOf(0x00FFFFFF, 0x4DFFFFFF, 0x00FFFFFF)
    }
}
