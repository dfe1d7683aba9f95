package com.tordanor.android.base_ui.common.helpers

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Scales and crops the picture to fill width × height (the size of the view it goes into). A size of
 * 0 (a view not laid out yet) falls back to the size Glide asks for.
 */
class ScaleTransformation(private val width: Int, private val height: Int) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("scale transformation $width x $height".toByteArray())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val targetWidth = if (width > 0) width else outWidth
        val targetHeight = if (height > 0) height else outHeight
        return TransformationUtils.centerCrop(pool, toTransform, targetWidth, targetHeight)
    }

    override fun equals(other: Any?) = other is ScaleTransformation && other.width == width && other.height == height

    override fun hashCode() = 31 * width + height
}
