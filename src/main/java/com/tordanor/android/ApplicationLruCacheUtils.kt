/*
 * Warms an in-memory picture cache with blurred background images, so screens can show them
 * without decoding and blurring at display time. preloadBGImages walks a fixed list of nine
 * drawables. For each one, decodeSampledBitmapFromResource shrinks the bitmap toward 960 by 540,
 * Glide applies a blur, and the target stores the result in PictureCacheManager under the drawable
 * id.
 */
package com.tordanor.android

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import jp.wasabeef.glide.transformations.BlurTransformation

fun preloadBGImages(context: Context, resources: Resources) {
    loadBGtoCache(context, resources, R.drawable.stb_bg_calm_sunset)
    loadBGtoCache(context, resources, R.drawable.stb_bg_texas_river)
    loadBGtoCache(context, resources, R.drawable.stb_bg_forest_light)
    loadBGtoCache(context, resources, R.drawable.stb_bg_forest_dark)
    loadBGtoCache(context, resources, R.drawable.stb_bg_light_mountain)
    loadBGtoCache(context, resources, R.drawable.stb_bg_dark_mountain)
    loadBGtoCache(context, resources, R.drawable.stb_bg_default_dark)
    loadBGtoCache(context, resources, R.drawable.stb_simple_dark_default_bg)
    loadBGtoCache(context, resources, R.drawable.stb_bg_default_light)
}

private fun loadBGtoCache(context: Context, resource: Resources, id: Int) {
    // The bitmap is decoded on the calling thread while the arguments are evaluated, before Glide
    // takes over; the blur and the cache write follow later.
    GlideApp.with(context)
            .load(decodeSampledBitmapFromResource(resource, id, 960, 540))
            .apply(RequestOptions.bitmapTransform(BlurTransformation(50, 3)))
            .into(object : CustomTarget<Drawable>() {
                // Does nothing, so an entry already put in PictureCacheManager stays there when
                // Glide clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    PictureCacheManager.put(id, resource)
                }
            })
}

fun decodeSampledBitmapFromResource(
        res: Resources,
        resId: Int,
        reqWidth: Int,
        reqHeight: Int
): Bitmap {
    val options = BitmapFactory.Options().apply {
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the flag
        // must be reset before the real decode, or it too would return no bitmap.
        inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, this)
        inSampleSize = calculateInSampleSize(this, reqWidth, reqHeight)
        inJustDecodeBounds = false
    }
    return BitmapFactory.decodeResource(res, resId, options)
}

private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
): Int {
    val (height: Int, width: Int) = options.run { outHeight to outWidth }
    var inSampleSize = 1
    // Example: 3840 by 1600 against 960 by 540 gives a height ratio of 2.96, rounded to 3, and a
    // width ratio of 4, so 3 is kept, and BitmapFactory rounds it down to the power of two 2. A
    // 400 by 1200 image gives 2 and 0, and BitmapFactory treats the 0 as 1. Images within the
    // requested size keep 1.
    if (height > reqHeight || width > reqWidth) {
        // Use the smaller of the two rounded ratios
        inSampleSize = Math.round(height.toFloat() / reqHeight.toFloat())
        val widthSize = Math.round(width.toFloat() / reqWidth.toFloat())
        if (inSampleSize > widthSize)
            inSampleSize = widthSize
    }
    return inSampleSize
}
