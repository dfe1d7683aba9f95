/*
 * A compound view that inflates a layout with a text view and optional left and right images, and
 * exposes them through properties. init measures the height of one glyph at the text view's size.
 * The image setters later apply that height to the image's layout params, so the images match the
 * text. Colour, focus and selection changes are forwarded to all three children.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.tordanor.android.base_ui.R

class TextAndImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * This is public, so callers can reach the inner text view directly.
     */
    var mTextView: AppCompatTextView? = null
    private var mLeftImageView: AppCompatImageView? = null
    private var mRightImageView: AppCompatImageView? = null
    private var mTopContainer: ConstraintLayout? = null

    /**
     * This is set once in init. The image setters resize only while it is non-null.
     */
    private var mTextHeight: Int? = null

    var text: String? = null
        set(value) {
            // A null or empty value leaves the previous text on screen, although the field still
            // stores it.
            if (!value.isNullOrEmpty())
                mTextView?.setText(value)
            field = value
        }

    var leftImage: Drawable? = null
        set(value) {
            if (value != null) {
                mLeftImageView?.setImageDrawable(value)
                mLeftImageView?.setVisibility(View.VISIBLE)
            } else {
                mLeftImageView?.setImageDrawable(null)
                // GONE removes the image's space from the layout, so the text can take it.
                mLeftImageView?.setVisibility(View.GONE)
            }
            // The cast assumes the image's parent is a ConstraintLayout. A missing view makes it
            // fail.
            val layoutParams = mLeftImageView?.layoutParams as LayoutParams
            // Only the height is changed; the width stays as the layout defines it.
            mTextHeight?.let {
                layoutParams.height = it
                mLeftImageView?.setLayoutParams(layoutParams)
            }
            field = value
        }

    var rightImage: Drawable? = null
        set(value) {
            if (value != null) {
                mRightImageView?.setImageDrawable(value)
                mRightImageView?.visibility = View.VISIBLE
            } else {
                mRightImageView?.setImageDrawable(null)
                mRightImageView?.visibility = View.GONE
            }
            // This matches the left-image logic: the parent must be a ConstraintLayout, and only
            // the height is changed.
            val layoutParams = mRightImageView?.layoutParams as LayoutParams
            mTextHeight?.let {
                layoutParams.height = it
                mRightImageView?.setLayoutParams(layoutParams)
            }
            field = value
        }

    init {
        val infalter = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, the inflated views become children of this layout, so
        // findViewById below can find them.
        infalter.inflate(R.layout.text_and_image_view, this, true)
        mTextView = findViewById<AppCompatTextView>(R.id.text_and_image_text_view)
        mLeftImageView = findViewById<AppCompatImageView>(R.id.text_and_image_left_image_view)
        mRightImageView = findViewById<AppCompatImageView>(R.id.text_and_image_right_image_view)
        mTopContainer = findViewById<ConstraintLayout>(R.id.top_and_image_view_container)

        // Height of one glyph at the text size, used to size the side images
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        // textSize is in pixels. If the text view is missing, size 0 gives an empty bounds rect
        // and a height of 0.
        paint.textSize = mTextView?.textSize ?: 0F
        val bounds = Rect()
        // End index 1 is exclusive, so only the first character, "a", is measured.
        paint.getTextBounds("are", 0, 1, bounds)
        mTextHeight = bounds.height()
    }

    fun changeColor(color: Int) {
        mTextView?.setTextColor(color)
        // The same int colour is applied as a colour filter to both images.
        mRightImageView?.setColorFilter(color)
        mLeftImageView?.setColorFilter(color)
    }

    /**
     * Focus is mirrored as the hovered state on the children, so their state-based drawables and
     * colours can react.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        mTextView?.setHovered(gainFocus)
        mRightImageView?.setHovered(gainFocus)
        mLeftImageView?.setHovered(gainFocus)

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    /**
     * Selection is passed to the children as the activated state. super still records this view as
     * selected.
     */
    override fun setSelected(selected: Boolean) {
        mTextView?.setActivated(selected)
        mRightImageView?.setActivated(selected)
        mLeftImageView?.setActivated(selected)

        super.setSelected(selected)
    }
}
