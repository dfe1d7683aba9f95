/*
 * A Picasso transformation that redraws a bitmap into a same-sized ARGB_8888 copy, filling only a
 * rounded rectangle inset by margin and leaving the corners and the margin transparent.
 */
package com.tordanor.android.base_ui.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.squareup.picasso.Transformation

class RoundedCornersTransformation(val radius: Int = 10, val margin: Int = 0) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        // The clamped shader paints source pixels at their own coordinates, so drawing the shape
        // crops the image without scaling it.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        val output = Bitmap.createBitmap(source.width,
                source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawRoundRect(RectF(
                margin.toFloat(),
                margin.toFloat(),
                (source.width - margin).toFloat(),
                (source.height - margin).toFloat()),
                radius.toFloat(),
                radius.toFloat(),
                paint)

        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle()
        }

        return output
    }

    /**
     * Picasso caches results by this key, so both parameters are included.
     */
    override fun key(): String {
        return "rounded_corners(radius=$radius, margin=$margin)"
    }

}
