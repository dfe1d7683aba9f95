/*
 * Builds Glide bitmap transformations and request options, and loads images into a
 * DrawableImageViewTarget through a chain of fallback requests. The get* builders return
 * MultiTransformation chains, usually a scale step followed by rounded corners. The RequestOptions
 * helpers wrap those chains with a fixed or caller-given override size. loadImage chooses primary,
 * alternate and error sources, builds each one through formRequest, nests them as error fallbacks
 * and submits only the outermost request. getUrlForSize fills the size placeholder of a URL
 * template, and the object keeps no state between calls.
 */
package com.tordanor.android.base_ui.common.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.glidemodule.GlideRequest
import com.tordanor.android.base_ui.common.glidemodule.GlideRequests
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

object GlideHelper {

    /**
     * Scales the image to fit inside the target while keeping its aspect ratio, then rounds all
     * four corners with margin 0. A radius of 0 leaves the corners square. This builds the same
     * chain as getMultipleFitCenterTransforamtion.
     */
    fun getMultipleTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(
            FitCenter(),
            RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL)
        )
    }

    /**
     * Rounds the corners only and adds no scale step of its own.
     */
    fun getMultipleTransforamtionNoScale(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(
            RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL)
        )
    }

    /**
     * Center-crops the image to fill the target, then rounds only the corners that cornerType
     * selects.
     */
    fun getMultipleCenterCropTransforamtion(
        cornerRaduis: Int = 0,
        cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL
    ): MultiTransformation<Bitmap> {

        return MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(cornerRaduis, 0, cornerType)
        )
    }

    fun getMultipleFitCenterTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {

        return MultiTransformation(
            FitCenter(),
            RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL)
        )
    }

    /**
     * CenterInside shrinks an image that is larger than the target and never enlarges one. The
     * corners are rounded after that.
     */
    fun getMultipleCenterInsideTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(
            CenterInside(),
            RoundedCornersTransformation(cornerRaduis, 0, RoundedCornersTransformation.CornerType.ALL)
        )
    }


    /**
     * cornerRaduis here feeds only the disk cache key of RoundedCornersTransformationDependHeight.
     * The radius that is drawn is computed there from the output height.
     */
    fun getMultipleCenterCropAutoCornerTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {
        return MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformationDependHeight(cornerRaduis)
        )
    }

    /**
     * The parameters come in the order height, width, but override takes width first. For example,
     * height 50 and width 80 become override(80, 50).
     */
    fun getCircleCropTransformationWithResize(height: Int, width: Int): RequestOptions {
        return RequestOptions.bitmapTransform(getMultipleCircleCropTransforamtion()).override(width, height)
    }

    /**
     * Wraps a single CircleCrop so it has the same return type as the other builders.
     */
    fun getMultipleCircleCropTransforamtion(cornerRaduis: Int = 0): MultiTransformation<Bitmap> {

        return MultiTransformation(
            CircleCrop()
        )
    }


    /**
     * Builds the same chain as getMultipleCenterCropTransforamtion: a center crop followed by
     * rounded corners for cornerType.
     */
    fun getMultipleCenterCropResizeTransformation(
        cornerRadius: Int = 0,
        cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL
    ): MultiTransformation<Bitmap> {
        return MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(cornerRadius, 0, cornerType)
        )
    }

    /**
     * Center-crops the image, then blurs it with radius 50 at sampling 3. The sampling value means
     * the bitmap is downscaled by 3 before the blur.
     */
    fun getMultipleBlurCenterCropTransforamtion(): MultiTransformation<Bitmap> {
        return MultiTransformation(
            CenterCrop(),
            BlurTransformation(50, 3)
        )
    }

    /**
     * A null rad gives square corners. The decode size is pinned to 235 x 332 pixels (width x
     * height) whatever the view size.
     */
    fun getRequestOptionsCropCenterWithCornerAndResizingImgToNormal(rad: Int? = null): RequestOptions {
        return RequestOptions.bitmapTransform(
            getMultipleCenterCropTransforamtion(rad ?: 0)
        ).override(235, 332)
    }

    /**
     * Uses the caller's size instead of the fixed one. For example, width 100 and height 200 give
     * override(100, 200).
     */
    fun getRequestOptionsCropCenterWithCornerAndResizingImgToViewSize(rad: Int? = null, height: Int, width: Int): RequestOptions {
        return RequestOptions.bitmapTransform(
            getMultipleCenterCropTransforamtion(rad ?: 0)
        ).override(width, height)
    }

    /**
     * CenterInside variant of the fixed 235 x 332 options, so a small image is not enlarged.
     */
    fun getRequestOptionsInsideCenterWithCornerAndResizingImgToNormal(rad: Int? = null): RequestOptions {
        return RequestOptions.bitmapTransform(
            getMultipleCenterInsideTransforamtion(rad ?: 0)
        ).override(235, 332)
    }


    /**
     * Nothing loads when targetView is null or its Activity is destroyed. Each fallback runs only
     * when the request wrapping it fails. requestListener is attached to the primary and alternate
     * requests but not to the inner error request.
     */
    @SuppressLint("CheckResult")
    fun loadImage(
        targetView: DrawableImageViewTarget?,
        logoUrl: String?,
        isLocked: Boolean,
        requestOptions: RequestOptions? = null,
        errorResId: Int,
        requestOptionsForError: RequestOptions?,
        prefferedSize: String?,
        additionalSize: String?,
        requestListener: RequestListener<Drawable>? = null,
        additionalMainUrl: String? = null,
        isWithCrossFade: Boolean = false,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE
    ) {

        if (targetView == null) {
            return
        }

        val ctx = targetView.view.context
        // Glide rejects loads for a destroyed Activity, so the method returns early here instead
        // of calling it.
        if (ctx is Activity && ctx.isDestroyed) return

        val glideReqManager = GlideApp.with(targetView.view.context)

        // This local helper captures targetView and isWithCrossFade. It adds an always-cross-fade
        // transition to the outermost request before starting it.
        fun submitRequest(
            req: GlideRequest<Drawable>
        ) {
            if (isWithCrossFade) {
                req.transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
                    .into(targetView)
            } else {
                req.into(targetView)
            }
        }

        //MAIN
        val finalRequest = if (logoUrl.isNullOrEmpty() || isLocked) {
            // A locked item or missing URL loads errorResId directly with the error options, and
            // the listener is still attached.
            formRequest(glideReqManager, null, requestOptionsForError, null, errorResId, requestListener, diskCacheStrategy = diskCacheStrategy)
        } else {
            // This is the last fallback in every URL case: errorResId with the error options and
            // the optional cross-fade, but no listener.
            val errorReq = formRequest(glideReqManager, null, requestOptionsForError, null, errorResId, null, isWithCrossFade, diskCacheStrategy)

            // For example, the template "img/{{size}}/a.png" with size "hd" gives "img/hd/a.png".
            // The result is null when prefferedSize is null or empty.
            val gettedUrlSd = getUrlForSize(prefferedSize, logoUrl)
            if (gettedUrlSd != null) {
                // The same template is filled with additionalSize. That load is tried only after
                // the preferred-size load fails, and it falls back to errorReq in turn.
                val gettedUrlSDAdd = getUrlForSize(additionalSize, logoUrl)
                val alternateRequest = if (gettedUrlSDAdd != null) {
                    formRequest(glideReqManager, gettedUrlSDAdd, requestOptionsForError, errorReq, errorResId, requestListener, diskCacheStrategy = diskCacheStrategy)
                } else null
                // The chain is preferred size, then additional size, then errorReq. Without an
                // additional size it is preferred size, then errorReq.
                formRequest(glideReqManager, gettedUrlSd, requestOptions, alternateRequest ?: errorReq, errorResId, requestListener, diskCacheStrategy = diskCacheStrategy)
            } else {

                // With no size requested, logoUrl is loaded unchanged, and additionalMainUrl is
                // the optional second try before errorReq.
                val additionalRequest = if (additionalMainUrl != null) {
                    formRequest(glideReqManager, additionalMainUrl, requestOptionsForError, errorReq, errorResId, requestListener, diskCacheStrategy = diskCacheStrategy)
                } else null
                formRequest(glideReqManager, logoUrl, requestOptions, additionalRequest ?: errorReq, errorResId, requestListener, diskCacheStrategy = diskCacheStrategy)
            }
        }
        submitRequest(finalRequest)
    }

    /**
     * Glide's IllegalArgumentException and IllegalStateException are swallowed, so the call simply
     * does nothing when Glide refuses it.
     */
    fun clearImageView(context: Context, target: DrawableImageViewTarget) {
        try {
            GlideApp.with(context).clear(target)
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        }

    }

    /**
     * Loads the resource id straight into view, applying requestOptions only when given. The same
     * two exceptions are swallowed.
     */
    fun easyLoadImage(view: ImageView, id: Int, requestOptions: RequestOptions?) {
        try {
            if (requestOptions != null) {
                GlideApp
                    .with(view.context)
                    .load(id)
                    .apply(requestOptions)
                    .into(view)
            } else {
                GlideApp
                    .with(view.context)
                    .load(id)
                    .into(view)
            }
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        }

    }

    /**
     * Builds one request without starting it. A null url loads errorResId instead, so the same
     * method builds both URL requests and error requests.
     */
    fun formRequest(
        glideManager: GlideRequests,
        url: String?,
        requestOptions: RequestOptions?,
        errorRequest: RequestBuilder<Drawable>?,
        errorResId: Int,
        listener: RequestListener<Drawable>?,
        isWithCrossFade: Boolean = false,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.RESOURCE
    ): GlideRequest<Drawable> {
        var request: GlideRequest<Drawable> = glideManager
            .load(url ?: errorResId).diskCacheStrategy(diskCacheStrategy)
        // requestOptions is applied after diskCacheStrategy, so a strategy set inside
        // requestOptions replaces it.
        if (requestOptions != null) request = request.apply(requestOptions)
        // Without an error request, the drawable errorResId is shown on failure. Otherwise the
        // nested request runs on failure, which lets callers chain several fallbacks.
        if (errorRequest == null) {
            request = request.error(errorResId)
        } else {
            request = request.error(errorRequest)
        }
        if (listener != null) {
            request = request.listener(listener)
        }
        if (isWithCrossFade) {
            request = request.transition(DrawableTransitionOptions.with(DrawableAlwaysCrossFadeFactory()))
        }
        return request
    }

    /**
     * A null or empty size returns null so the caller skips that step. A url without the {{size}}
     * placeholder comes back unchanged.
     */
    private fun getUrlForSize(size: String?, url: String): String? {
        if (size.isNullOrEmpty()) return null
        return url.replace("{{size}}", size)
    }
}
