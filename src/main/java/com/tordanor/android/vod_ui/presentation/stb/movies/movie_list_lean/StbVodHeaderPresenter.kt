/*
 * Renders row headers for Leanback row lists: each header shows its ListRow's header name and
 * fades with the row's selection level.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter

import com.tordanor.android.vod_ui.R

class StbVodHeaderPresenter : RowHeaderPresenter() {
    private var mUnselectedAlpha = 0.4f
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = parent.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so layout_* attributes on the layout root are not applied.
        val rootView: View = inflater.inflate(R.layout.header_item, null)
        return ViewHolder(rootView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        // Each bound item must be a ListRow, otherwise the cast throws.
        val headerItem: HeaderItem = (item as ListRow).headerItem
        val rootView = viewHolder.view
        val textView = rootView.findViewById<View>(R.id.header_label) as TextView

        // Set text
        textView.text = headerItem.name
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}
    override fun onSelectLevelChanged(holder: ViewHolder) {
        // Alpha runs linearly from 0.4 when unselected to 1 when fully selected; for example,
        // select level 0.5 gives 0.4 + 0.5 * 0.6 = 0.7.
        holder.view.alpha = mUnselectedAlpha + holder.selectLevel * (1 - mUnselectedAlpha)
    }

    companion object {
        private const val TAG = "StbVodHeaderPresenter"
    }
}
