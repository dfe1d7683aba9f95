package com.tordanor.android.library_ui.presentation.mobile

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_ui.common.glidemodule.GlideApp

/**
 * Glide target that puts the loaded image into the drawer's left description view. The casts throw
 * if the drawer or that view is null, except when the load is cleared.
 */
class CurrentRecordDrawableTarget2(private val fragment: MobileLibraryPlayerFragment) : CustomTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        (fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView).setImageDrawable(resource)
    }

    // Shows the error drawable with the fragment's request options
    override fun onLoadFailed(errorDrawable: Drawable?) {
        GlideApp.with(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
                .load(errorDrawable)
                .apply(fragment.requestOptions)
                .into(fragment.mediaControlDrawer?.descriptionLeftImgView as ImageView)
    }

    /**
     * Puts the placeholder back so the view no longer holds the image it last showed.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        (fragment.mediaControlDrawer?.descriptionLeftImgView as? ImageView)?.setImageDrawable(placeholder)
    }
}
