/*
 * A Glide bitmap transformation that stretches the image to exactly the requested width and
 * height, ignoring its aspect ratio.
 */
package com.tordanor.android.base_ui.common.helpers

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

class GlideResizeTransformation : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is a constant, so every instance shares one disk cache key.
        messageDigest.update("glide resize transformation".toByteArray())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A bitmap already at the target size is returned as is. Otherwise a filtered scaled copy
        // is made; for example, 400x300 becomes exactly 200x200.
        if (toTransform.width == outWidth && toTransform.height == outHeight) {
            return toTransform
        }
        return Bitmap.createScaledBitmap(toTransform, outWidth, outHeight, true)
    }
}
