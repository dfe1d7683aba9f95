/*
 * Draws a filled circle with centred text into a square 48dp bitmap and returns it as a drawable.
 */
package com.tordanor.android.base_ui.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue

/**
 * A circle of circleColor with text (a profile's initial) centred in textColor, 48dp across.
 */
fun createCircleWithText(context: Context, text: String, circleColor: Int, textColor: Int): Drawable {
    // 48dp in pixels, truncated, so 96 px at density 2.
    val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics).toInt()
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = circleColor }
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
    paint.color = textColor
    paint.textSize = size / 2f
    paint.textAlign = Paint.Align.CENTER
    // Shifts the baseline so the glyphs are centred vertically: with ascent -44 and descent 12, y
    // = 48 + 16 = 64.
    canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    return BitmapDrawable(context.resources, bitmap)
}
