/*
 * Base card type for one channel cell. Each subclass binds a ChannelItem, which may be null, into
 * its own views, and resets them through clear.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.tordanor.android.base_core.domain.tv_core.ChannelItem

abstract class StbChannelView : CardView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    abstract fun bindChannel(channelItem: ChannelItem?)
    abstract fun clear()
}
