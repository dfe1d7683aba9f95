package com.tordanor.android.base_ui

import android.app.Activity
import android.util.DisplayMetrics
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Loads images into views: a full-screen activity background through Picasso and a logo through
 * Glide.
 */
object AppPainter {

    fun refreshActivityBackground(activity: Activity, target: Target, defaultBg: Int, errorBg: Int) {
        // The screen size in pixels sets the resize target, so the background is decoded at
        // display resolution.
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)

        val bgUrl = ""
        if (bgUrl.isNotEmpty()) {
            Picasso.get()
                    .load(bgUrl)
                    .resize(metrics.widthPixels, metrics.heightPixels)
                    .error(errorBg)
                    .into(target)
        } else if (defaultBg != 0) {
            Picasso.get()
                    .load(defaultBg)
                    .resize(metrics.widthPixels, metrics.heightPixels)
                    .error(errorBg)
                    .placeholder(errorBg)
                    .into(target)
        }
    }

    fun refreshLogo(url: String?, imageView: ImageView?, defaultDrawableRes: Int) {
        // A null view means there is nothing to draw into, so the call does nothing.
        imageView ?: return

        // A null or empty URL shows the default drawable directly, without a network request.
        if (url == null || url.isEmpty()) {
            imageView.setImageResource(defaultDrawableRes)
        } else {
            // The logo fades in over 100 ms and skips both the disk and memory caches, so every
            // call fetches the URL again; on failure the default drawable is shown.
            GlideApp.with(imageView)
                    .load(url)
                    .error(defaultDrawableRes)
                    .transition(DrawableTransitionOptions.withCrossFade(DrawableCrossFadeFactory.Builder(100).build()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView)
        }
    }
}
