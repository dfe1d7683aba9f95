/*
 * An ImageView that hands its context, attributes and default style to a RoundRectHelper when it
 * is constructed.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

open class RoundedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ImageView(context, attrs, defStyleAttr) {
    var roundRectHelper: RoundRectHelper = RoundRectHelper()

    init {
        // This runs after roundRectHelper is assigned, because Kotlin runs initialisers and init
        // blocks in declaration order.
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }
}
