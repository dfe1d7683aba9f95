package com.tordanor.android.base_ui.common.maskedbitmaps

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/**
 * A drawable that paints a picture through the shape of a mask bitmap.
 */
abstract class MaskedDrawable : Drawable() {

    abstract fun setMaskBitmap(maskBitmap: Bitmap)

    abstract fun setPictureBitmap(src: Bitmap, textPaintShaderColor: Int)

    interface MaskedDrawableFactory {
        fun createMaskedDrawable(): MaskedDrawable
    }
}
