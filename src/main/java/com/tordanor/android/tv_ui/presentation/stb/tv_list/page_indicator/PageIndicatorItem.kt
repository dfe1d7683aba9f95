/*
 * A single page-indicator dot that inflates its own layout into itself and shows or hides the dot
 * and its shadow together.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.tordanor.android.tv_ui.R

class PageIndicatorItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    /**
     * This block must stay above the view fields: Kotlin runs init blocks and property
     * initializers in declaration order, so moving it below them would leave findViewById with
     * nothing to find.
     */
    init {
        inflate(context, R.layout.stb_page_indicator_item, this)
    }

    private val dotView: View = findViewById(R.id.stb_page_indicator_dot)
    private val dotShadowView: View = findViewById(R.id.stb_page_indicator_dot_shadow)

    /**
     * INVISIBLE keeps the dot's space, so hiding one does not shift the other items.
     */
    fun setUpDotVisibility(isVisible: Boolean) {
        if (isVisible) {
            dotShadowView.visibility = View.VISIBLE
            dotView.visibility = View.VISIBLE
        } else {
            dotShadowView.visibility = View.INVISIBLE
            dotView.visibility = View.INVISIBLE
        }
    }
}
