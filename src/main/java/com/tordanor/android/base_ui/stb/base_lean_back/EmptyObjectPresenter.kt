/*
 * Presents EmptyObject items in leanback rows as fixed-size, non-focusable placeholder views that
 * show the item's message. Width and height come from the display metrics on the first view
 * creation and are reused for later views. Binding sets the message on the view, and unbinding
 * clears it.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.app.Activity
import android.util.DisplayMetrics
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.R

class EmptyObjectPresenter : Presenter() {


    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val emptyView = EmptyObjectItemView(parent.context)
        // Sizes are cached per presenter, and either one being zero recomputes both. A 1920x1080
        // display gives 1920*0.9104 = 1747.97, truncated to 1747, by 1080/5 = 216 pixels. The cast
        // below throws unless parent.context is an Activity.
        if (itemWidth == 0 || itemHeight == 0) {
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)

            itemWidth = (metrics.widthPixels * 0.9104).toInt()
            itemHeight = metrics.heightPixels / 5
        }

        val params = ViewGroup.MarginLayoutParams(itemWidth, itemHeight)
        params.setMargins(5, 0, 5, 0)
        emptyView.layoutParams = params
        emptyView.isFocusable = false
        emptyView.setBackgroundResource(R.drawable.stb_empty_shape)
        emptyView.isFocusableInTouchMode = false
        emptyView.outlineProvider = null

        return ViewHolder(emptyView)
    }

    /**
     * The casts require a view holder made by this presenter and an EmptyObject item; anything
     * else throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as EmptyObjectPresenter.ViewHolder).bind(item as EmptyObject)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as EmptyObjectPresenter.ViewHolder).unbind()
    }

    var itemWidth = 0

    private inner class ViewHolder(view: EmptyObjectItemView) : Presenter.ViewHolder(view) {
        fun bind(item: EmptyObject) {
            (view as EmptyObjectItemView).outlineProvider = null
            (view as EmptyObjectItemView).emptyObject = item
        }

        fun unbind() {
            (view as EmptyObjectItemView).emptyObject = null
        }
    }
}
