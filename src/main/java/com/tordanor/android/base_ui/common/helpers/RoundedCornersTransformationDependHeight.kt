/*
 * Wraps the wasabeef rounded-corners transformation. Each transform call builds a fresh one, with
 * a radius computed from the output height, margin 0 and all corners. The disk cache key comes
 * from a field built once with defaultRadius instead.
 */
package com.tordanor.android.base_ui.common.helpers

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.security.MessageDigest

class RoundedCornersTransformationDependHeight(val defaultRadius: Int) : Transformation<Bitmap> {

    var roundedCornersTransformationDef: RoundedCornersTransformation = RoundedCornersTransformation(
        defaultRadius, 0,
        RoundedCornersTransformation.CornerType.ALL
    )

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        roundedCornersTransformationDef.updateDiskCacheKey(messageDigest)
    }

    override fun transform(context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int): Resource<Bitmap> {
        val bitmap: Bitmap = resource.get()

        // Int.MIN_VALUE is Glide's SIZE_ORIGINAL marker, so in that case the bitmap's own height
        // is used.
        val height = if (outHeight == Int.MIN_VALUE) bitmap.height else outHeight
        // the height factor is zero, so the corners currently stay square
        val coof = height * 0

        // outWidth and outHeight are passed through unchanged, so only the radius differs from the
        // field's transformation.
        return RoundedCornersTransformation(
            coof, 0,
            RoundedCornersTransformation.CornerType.ALL
        ).transform(context, resource, outWidth, outHeight)
    }
}
