/*
 * A ConstraintLayout that passes its attributes to a RoundRectHelper and sets its own height to
 * 1.4 times whatever width its parent offers, measuring both sizes exactly.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

class RoundedProportionalConstraint @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var roundRectHelper: RoundRectHelper = RoundRectHelper()

    init {
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }

    val HEIGHT_MULTIPLY_RATE = 1.4f
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a 200px width gives a 280px height. The parent's height spec and both spec
        // modes are ignored, so an unspecified width of 0 yields a 0x0 layout.
        val height: Int = (width * HEIGHT_MULTIPLY_RATE).toInt();
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
