/*
 * A ConstraintLayout that passes its attributes to a RoundRectHelper and sets its own width to 0.7
 * times whatever height its parent offers, measuring both sizes exactly.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

class RoundedProportionalConstraintByHeight @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    var roundRectHelper: RoundRectHelper = RoundRectHelper()

    init {
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }

    val WIDTH_MULTIPLY_RATE = 0.7f
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height: Int = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 200px height gives a 140px width. The parent's width spec and both spec
        // modes are ignored, and toInt truncates any fraction.
        val width: Int = (height * WIDTH_MULTIPLY_RATE).toInt()
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
