/*
 * A ConstraintLayout whose rounded-corner clipping is set up once, during construction, by a
 * RoundRectHelper that reads the view's attributes.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

/**
 * A ConstraintLayout clipped to the rounded corners its XML gives (roundRectRadius).
 */
open class RoundedConstraint @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    var roundRectHelper: RoundRectHelper = RoundRectHelper()

    init {
        // defResAttr 0 means no default style resource is consulted.
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }
}
