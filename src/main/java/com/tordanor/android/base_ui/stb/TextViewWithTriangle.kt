/*
 * A text view that can paint a small filled triangle with rounded corners near its top-right
 * corner, drawn over its normal text. Only the Boolean constructor can turn the triangle on; the
 * other constructors leave it off. Its colour is chosen on every draw from the focused, activated
 * or selected state, using theme attribute colours.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

class TextViewWithTriangle : AppCompatTextView {

    /**
     * Offsets resolved once from dimension resources; they place the triangle relative to the
     * right edge and the top.
     */
    private val pxValueOf10: Int = context.resources.getDimensionPixelSize(R.dimen.stb_10px_dp)
    private val pxValueOf12: Int = context.resources.getDimensionPixelSize(R.dimen.stb_12px_dp)
    private val pxValueOf15: Int = context.resources.getDimensionPixelSize(R.dimen.stb_15px_dp)

    private val pxValueOf6: Int = context.resources.getDimensionPixelSize(R.dimen.stb_6px_6dp)
    private val mCornerPathEffect = CornerPathEffect(context.resources.getDimensionPixelSize(R.dimen.stb_4px_4dp).toFloat())
    private val paintTriangle: Paint = Paint().apply {
        style = Paint.Style.FILL
        pathEffect = mCornerPathEffect
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
    }
    private val trianglePath: Path = Path()
    /**
     * Fixed after construction; no setter exists, so other constructors never draw the triangle.
     */
    private var isNeedTriangle: Boolean = false

    constructor(isNeedTriangle: Boolean, context: Context) : super(context) {
        this.isNeedTriangle = isNeedTriangle
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Reset on every draw so segments from earlier frames do not pile up in the reused path.
        trianglePath.reset()

        setupTriangleColor()

        if (isNeedTriangle) {
            // With offsets of 10, 12, 15 and 6 px and width 200, the points are (190,15), (184,25)
            // and (178,15): a triangle 12 px wide pointing down, its tip centred at x 184.
            val farRightX = width - pxValueOf10
            val farTopY = 0 + pxValueOf15

            val closeRightX = farRightX - pxValueOf12
            val closeTopY = farTopY

            val halfPointY = farTopY + pxValueOf10
            val halfPointX = farRightX - pxValueOf6

            trianglePath.moveTo(farRightX.toFloat(), farTopY.toFloat())
            trianglePath.lineTo(halfPointX.toFloat(), halfPointY.toFloat())
            trianglePath.lineTo(closeRightX.toFloat(), closeTopY.toFloat())
            trianglePath.lineTo(farRightX.toFloat(), farTopY.toFloat())
            trianglePath.close()

            canvas?.drawPath(trianglePath, paintTriangle)
        }
    }

    private fun setupTriangleColor() {
        // Any one of the three states selects the in-button text colour; otherwise the main text
        // colour is used.
        if (isFocused || isActivated || isSelected) {
            paintTriangle.color = context.getColorFromAttr(R.attr.tv_theme_in_buttons_text_color)
        } else {
            paintTriangle.color = context.getColorFromAttr(R.attr.tv_theme_main_text_color)
        }
    }
}
