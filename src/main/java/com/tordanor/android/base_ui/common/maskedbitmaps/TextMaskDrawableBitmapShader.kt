/*
 * Fills the mask bitmap's area through a paint whose shader is the picture bitmap, scaled to cover
 * the mask and centered, then draws an uppercased string centered on top. Both bitmap setters
 * rebuild the shader matrix, which needs both bitmaps, so either order works. draw does nothing
 * until both bitmaps are set, and it also needs the string from setLogoLatter. The mask's size is
 * the intrinsic size, which both sizes and places the text.
 */
package com.tordanor.android.base_ui.common.maskedbitmaps

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint

class TextMaskDrawableBitmapShader : MaskedDrawable() {

    private var mPictureBitmap: Bitmap? = null
    private var mMaskBitmap: Bitmap? = null

    private val mPaintShader = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaintShader = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var mBitmapShader: BitmapShader? = null
    private var mLogoLatter: String? = null

    override fun setMaskBitmap(maskBitmap: Bitmap) {
        mMaskBitmap = maskBitmap
        updateScaleMatrix()
    }

    override fun setPictureBitmap(src: Bitmap, textPaintShaderColor: Int) {

        mPictureBitmap = src
        mBitmapShader = BitmapShader(mPictureBitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        mPaintShader.shader = mBitmapShader
        updateScaleMatrix()


        mTextPaintShader.color = textPaintShaderColor
        mTextPaintShader.style = Paint.Style.FILL
        mTextPaintShader.textAlign = Paint.Align.CENTER
        mTextPaintShader.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
    }

    override fun draw(canvas: Canvas) {

        if (mPictureBitmap == null || mMaskBitmap == null) {
            return
        }



        // Text size is 70% of the mask height and the baseline sits at 75% of it, with
        // Align.CENTER centering it on the x position; for a 100 px tall mask that gives 70 px
        // text on a baseline at y = 75.
        mTextPaintShader.setTextSize(intrinsicHeight * 0.7f)
        canvas.drawBitmap(mMaskBitmap!!, 0f, 0f, mPaintShader)


        canvas.drawText(
            mLogoLatter!!.toUpperCase(),
            (intrinsicWidth / 2).toFloat(),
            0.75f * intrinsicHeight, mTextPaintShader
        )

    }

    private fun updateScaleMatrix() {
        if (mPictureBitmap == null) {
            return
        }

        if (mMaskBitmap == null) {
            return
        }

        // Despite the names, the first two values are the mask size and the last two are the
        // picture size.
        val containerWidth = mMaskBitmap!!.width
        val contentHeight = mMaskBitmap!!.height
        val contentWidth = mPictureBitmap!!.width
        val containerHeight = mPictureBitmap!!.height

        // Taking the larger ratio makes the picture cover the mask: a 100x100 mask and a 200x50
        // picture give max(0.5, 2) = 2, so the picture becomes 400x100 and is shifted by (100 -
        // 400) / 2 = -150 horizontally and 0 vertically, cropping evenly on both sides.
        val scale =
            Math.max(containerWidth.toFloat() / contentWidth, contentHeight.toFloat() / containerHeight)

        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(
            (containerWidth - contentWidth * scale) / 2f,
            (contentHeight - containerHeight * scale) / 2f
        )

        mBitmapShader!!.setLocalMatrix(matrix)

    }

    /**
     * Alpha and the color filter apply only to the picture paint, not to the text paint.
     */
    override fun setAlpha(alpha: Int) {
        mPaintShader.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        mPaintShader.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun getIntrinsicWidth(): Int {
        return if (mMaskBitmap != null)
            mMaskBitmap!!.width
        else
            super.getIntrinsicWidth()
    }

    override fun getIntrinsicHeight(): Int {
        return if (mMaskBitmap != null)
            mMaskBitmap!!.height
        else
            super.getIntrinsicHeight()
    }

    fun setLogoLatter(logoLatter: String) {
        this.mLogoLatter = logoLatter
    }

    companion object {
        val factory: MaskedDrawable.MaskedDrawableFactory
            get() = object : MaskedDrawable.MaskedDrawableFactory {
                override fun createMaskedDrawable(): MaskedDrawable {
                    return TextMaskDrawableBitmapShader()
                }
            }
    }
}
