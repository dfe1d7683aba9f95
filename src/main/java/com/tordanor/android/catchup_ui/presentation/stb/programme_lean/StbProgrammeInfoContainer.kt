/*
 * Sizes this ConstraintLayout from its parent's measured width rather than from the measure specs
 * it is given, and forces that size on itself and its children.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

class StbProgrammeInfoContainer : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val displayMetrics = context.resources.displayMetrics
        // Width is 70% of the parent's width, height is half of that
        val partWidth: Float = (parent as ViewGroup).measuredWidth * 0.7f
        // For a parent measured at 1000 px, partWidth is 700f and toInt gives 700, so the view is
        // 700 by 350. The parent must be a ViewGroup or the cast throws.
        val w = partWidth.toInt()

        setMeasuredDimension(w, w / 2)
        // Exact specs of the same size make ConstraintLayout lay out its children inside that box,
        // so the incoming specs are never used.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(w / 2, MeasureSpec.EXACTLY)
        )
    }
}
