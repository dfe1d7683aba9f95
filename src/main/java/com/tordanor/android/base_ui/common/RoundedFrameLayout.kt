/*
 * The FrameLayout counterpart of RoundedConstraint: its helper reads the corner radius during
 * construction and clips the view to it.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

/**
 * A FrameLayout clipped to the rounded corners its XML gives (roundRectRadius).
 */
class RoundedFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Replacing this helper after construction neither undoes nor reapplies the clipping set up in
     * init.
     */
    var roundRectHelper: RoundRectHelper = RoundRectHelper()

    init {
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }
}
