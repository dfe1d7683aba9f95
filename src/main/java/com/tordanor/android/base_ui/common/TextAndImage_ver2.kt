/*
 * A compound view that inflates a layout with a text view between a left and a right image, and
 * offers setters that fill or hide each part. The image setters switch each image between VISIBLE
 * with its drawable and GONE with none. setAlign rewrites the inner container's constraints
 * through a cloned ConstraintSet. Focus, activation and, when isNeedOverrideSelectedLogic is set,
 * selection are passed down to the three children so their state-based drawables follow the
 * parent. drawablePadding is read only inside setAlign, so it must be set before that call to
 * change the gap.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_ui.R

class TextAndImage_ver2 : ConstraintLayout {

    private var mTopContainer: ConstraintLayout? = null
    private var mLeftImageView: AppCompatImageView? = null
    private var mRightImageView: AppCompatImageView? = null
    var mTextView: AppCompatTextView? = null
    private var mTextHeight: Int? = null

    constructor(context: Context) : this(context, null)

    /**
     * Inflates the layout into this view and attaches it, then looks up the four children by id;
     * later code reaches them through safe calls or !!.
     */
    constructor(context: Context, attrs: AttributeSet? = null)
            : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.text_and_image_v_2, this, true)
        mTextView = findViewById(R.id.text_and_image_text_view_v2)
        mLeftImageView = findViewById(R.id.text_and_image_left_image_view_v2)
        mRightImageView = findViewById(R.id.text_and_image_right_image_view_v2)
        mTopContainer = findViewById(R.id.top_and_image_view_container_v2)

        var textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.LINEAR_TEXT_FLAG)
        textPaint.textSize = mTextView?.textSize ?: 0f
        var rect = Rect()
        // Measures only the first character (end index 1) at the text view's size, so mTextHeight
        // holds that glyph's pixel height; with no text view the size falls back to 0f.
        textPaint.getTextBounds("are", 0, 1, rect);
        mTextHeight = rect.height()
    }

    var drawablePadding = 0

    var isNeedOverrideSelectedLogic = false

    var text: String? = null
        set(value) {
            // A null or empty value leaves the text view showing its old text, yet the property
            // still stores the new value.
            if (!value.isNullOrEmpty()) {
                mTextView?.text = value
            }
            field = value
        }

    var leftImage: Drawable? = null
        set(value) {
            // null hides the image with GONE, so it takes no room in the layout, and any drawable
            // makes it visible again.
            if (value != null) {
                mLeftImageView?.setImageDrawable(value)
                mLeftImageView?.visibility = View.VISIBLE
            } else {
                mLeftImageView?.setImageDrawable(null)
                mLeftImageView?.visibility = View.GONE
            }
            val layoutParams = mLeftImageView?.layoutParams as ConstraintLayout.LayoutParams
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
            val layoutParams = mRightImageView?.layoutParams as ConstraintLayout.LayoutParams
            field = value
        }

    fun setAlign(alignText: Int, alignImage: Int, isRightImage: Boolean) {
        val set = ConstraintSet()
        set.clone(mTopContainer)

        // Only the START text with END image pair changes constraints; any other pair applies the
        // cloned set back unchanged.
        if (alignText == Gravity.START && alignImage == Gravity.END) {
            if (isRightImage) {
                set.clear(mRightImageView!!.id,ConstraintSet.START)
                // With isRightImage true, the image's start follows the text's end with a gap of
                // drawablePadding px, and bias 1 pushes it toward its end anchor.
                set.connect(mRightImageView!!.id,ConstraintSet.START,mTextView!!.id, ConstraintSet.END, drawablePadding)
                set.setHorizontalBias(mRightImageView!!.id, 1f);
                set.connect(mTextView!!.id,ConstraintSet.START,ConstraintSet.PARENT_ID,ConstraintSet.START)
            } else {
                set.clear(mLeftImageView!!.id,ConstraintSet.START)
                // Here the left image ends drawablePadding px before the text, and the text,
                // pinned to both parent edges with bias 0.5, stays centred.
                set.connect(mLeftImageView!!.id,ConstraintSet.END,mTextView!!.id, ConstraintSet.START, drawablePadding)
                set.connect(mTextView!!.id,ConstraintSet.START,ConstraintSet.PARENT_ID,ConstraintSet.START)
                set.connect(mTextView!!.id,ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END)
                set.setHorizontalBias(mTextView!!.id, 0.5f);
            }
        }
        set.applyTo(mTopContainer);
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // Children mirror focus as hovered before the parent handles the change.
        mTextView?.isHovered = gainFocus
        mRightImageView?.isHovered = gainFocus
        mLeftImageView?.isHovered = gainFocus

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun setActivated(activated: Boolean) {
        mTextView?.isActivated = activated
        mRightImageView?.isActivated = activated
        mLeftImageView?.isActivated = activated

        super.setActivated(activated)
    }

    override fun setSelected(selected: Boolean) {
        // With the flag on, selection drives the children's activated state and not their selected
        // state.
        if (isNeedOverrideSelectedLogic) {
            mTextView?.isActivated = selected
            mRightImageView?.isActivated = selected
            mLeftImageView?.isActivated = selected
        }

        super.setSelected(selected)
    }

    /**
     * Non-ConstraintLayout params are left untouched; assigning the params again makes the text
     * view request a new layout.
     */
    fun setMarginBeetweenTextAndLeftImage(margin: Int = 0) {
        val layoutParams = mTextView?.layoutParams
        (layoutParams as? ConstraintLayout.LayoutParams)?.marginStart = margin
        mTextView?.layoutParams = layoutParams
    }
}
