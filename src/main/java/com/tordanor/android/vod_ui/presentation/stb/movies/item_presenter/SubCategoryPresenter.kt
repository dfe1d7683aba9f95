/*
 * Leanback presenter that shows each VodCategory in a row as a fixed-size, focusable
 * StbSubcategoryItemView. The first view it creates takes its size from the display metrics and
 * stores it in the two size fields, so later views reuse that size. Binding passes the category to
 * the view's setter, and unbinding sets it back to null.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.vod_core.entity.VodCategory
import com.tordanor.android.vod_ui.presentation.stb.movies.items.StbSubcategoryItemView

class SubCategoryPresenter(var movieItemKeyListener: View.OnKeyListener? = null) : Presenter() {
    private var itemWidth = 0
    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val child = StbSubcategoryItemView(parent.context)

        // Sizes are measured once per presenter, and the parent's context must be an Activity for
        // the cast below. On a 1920x1080 display, width is 1920 / 4.57 = 420, plus 10, giving 430,
        // and height is 1080 / 4.42 = 244. If the metrics stay at zero, height is 0, so the next
        // view measures again.
        if (itemWidth == 0 || itemHeight == 0) {
            val displayMetrics = DisplayMetrics()

            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            itemWidth = ((displayMetrics.widthPixels / 4.57).toInt() + 10)
            itemHeight = (displayMetrics.heightPixels / 4.42).toInt()
        }

        val layoutParams = ViewGroup.MarginLayoutParams(itemWidth, itemHeight)
        layoutParams.setMargins(5, 0, 5, 0)
        child.layoutParams = layoutParams
        child.isFocusable = true
        child.isFocusableInTouchMode = true
        child.setOnKeyListener(movieItemKeyListener)

        return ViewHolder(child)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as VodCategory)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(view: StbSubcategoryItemView)
        : Presenter.ViewHolder(view) {

        fun bind(item: VodCategory) {
            (view as StbSubcategoryItemView).movieCategory = item
        }

        fun unbind() {
            (view as StbSubcategoryItemView).movieCategory = null
        }
    }
}
