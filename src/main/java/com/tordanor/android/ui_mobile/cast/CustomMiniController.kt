/*
 * Adjusts the icon ImageView that the Cast mini controller fragment inflates, changing its padding
 * and scaling after the base layout is built.
 */
package com.tordanor.android.ui_mobile.cast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment
import com.tordanor.android.ui_mobile.R

class CustomMiniController : MiniControllerFragment() {

    /**
     * Looks up R.id.icon_view in the inflated layout. If the view is missing, the safe calls leave
     * it unchanged. setPadding takes pixels, so each side gets 10px. CENTER_INSIDE shrinks the
     * image to fit without cropping.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val view = super.onCreateView(layoutInflater, viewGroup, bundle)

        val imageView = view.findViewById<ImageView>(R.id.icon_view)
        imageView?.adjustViewBounds = false
        imageView?.setPadding(10, 10, 10, 10)
        imageView?.scaleType = ImageView.ScaleType.CENTER_INSIDE

        return view
    }
}
