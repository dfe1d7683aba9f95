/*
 * Creates focusable grid item views for AppItemData entries and binds only the app icon into each
 * one. Every view gets the key listener passed to the constructor, which lets the fragment react
 * to keys on any item.
 */
package com.tordanor.android.apps

import android.view.LayoutInflater
import android.view.View
import android.view.View.OnKeyListener
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.leanback.widget.Presenter

class StbAppsGridItemPresenter(var tvItemKeyListener: OnKeyListener) : Presenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        (viewHolder as ViewHolder).bind(item as AppItemData?)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.stb_app_grid_item, parent, false)
        // Making the view focusable lets D-pad focus land on the item, so the key listener
        // receives key events.
        view.isFocusable = true
        view.setOnKeyListener(tvItemKeyListener)
        return ViewHolder(view)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

    }

    class ViewHolder(view: View) : Presenter.ViewHolder(view) {
        private var iconView: AppCompatImageView = view.findViewById(R.id.stb_app_icon)
        var app: AppItemData? = null

        fun bind(app: AppItemData?) {
            // A null item or a null icon clears the image.
            iconView.setImageDrawable(app?.icon)
        }

    }

}
