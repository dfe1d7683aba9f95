/*
 * Shows a ListRow's header name in an inflated label and fades the header according to its
 * selection level. Alpha rises linearly from the unselected value to fully opaque as the level
 * goes from 0 to 1.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowHeaderPresenter
import com.tordanor.android.base_ui.R

class LeanListHeaderPresenter : RowHeaderPresenter() {
    @Suppress("DEPRECATION")
    private var mUnselectedAlpha = 0.4f

    override fun onCreateViewHolder(viewGroup: ViewGroup): RowHeaderPresenter.ViewHolder {
        val inflater = viewGroup.context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with no parent means the root's layout_ attributes from the XML are not
        // applied when it is inflated.
        val root = inflater.inflate(R.layout.tv_list_row_header_item, null)
        return RowHeaderPresenter.ViewHolder(root)
    }

    @Suppress("DEPRECATION")
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, o: Any) {
        // The item must be a ListRow with a non-null header, or the cast throws.
        val headerItem = (o as ListRow).headerItem as HeaderItem
        val root = viewHolder.view
        val label = root.findViewById<TextView>(R.id.tv_list_row_header_label)
        label.text = headerItem.name
    }

    @Suppress("DEPRECATION")
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {}

    @Suppress("DEPRECATION")
    override fun onSelectLevelChanged(holder: RowHeaderPresenter.ViewHolder) {
        // Level 0 gives 0.4, level 0.5 gives 0.4 + 0.5 * 0.6 = 0.7, and level 1 gives 1.0.
        holder.view.alpha = mUnselectedAlpha + holder.selectLevel * (1.0f - mUnselectedAlpha)
    }

    companion object {
        private const val TAG = "LeanListHeaderPresenter"
    }
}
