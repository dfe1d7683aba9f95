/*
 * A non-focusable frame that inflates its own layout and shows the message of whichever
 * EmptyObject is assigned to it.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.R

class EmptyObjectItemView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    var emptyObject: EmptyObject? = null
        set(value) {
            field = value
            // The label is looked up on every assignment; assigning null gives a null message,
            // which empties the text.
            findViewById<AppCompatTextView>(R.id.emptyObjectId).text = value?.message
        }

    init {
        View.inflate(context, R.layout.stb_movie_empty_object_item_view, this)
        isFocusable = false
        isFocusableInTouchMode = false
    }
}
