/*
 * Waits until the row at mainPosition is selected in a list and then brings the main screen into
 * view.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb

import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.utils.alphaAnimation

class MainPositionSelectedListener(private val mainPosition: Int, private val fragment: StbMainFragment) : OnChildViewHolderSelectedListener() {


    override fun onChildViewHolderSelected(parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
        super.onChildViewHolderSelected(parent, child, position, subposition)
        // Other positions are ignored, and so is a selection with no child view.
        if (mainPosition == position && child?.itemView != null) {
            // The work is posted so it runs after the current selection callback. It hides the
            // navigation bar, focuses the row, makes the home grid opaque, detaches this listener
            // from the list rows grid so it acts only once there, and fades in the main content.
            child.itemView.post {
                fragment.getRouter()?.hideNavigationBar()
                child.itemView.requestFocus()
                fragment.homeGrid?.alpha = 1f
                val gridView: VerticalGridView? = fragment.listRowsFragment?.verticalGridView
                gridView?.removeOnChildViewHolderSelectedListener(this)
                fragment.mainContentContainer?.alphaAnimation()
            }
        }
    }

    override fun onChildViewHolderSelectedAndPositioned(parent: RecyclerView?, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
        // Only delegates to the superclass; nothing extra happens after positioning.
        super.onChildViewHolderSelectedAndPositioned(parent, child, position, subposition)
    }
}
