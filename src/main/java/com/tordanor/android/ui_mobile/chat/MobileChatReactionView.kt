/*
 * Shows a message's reactions as chips in a wrapping Flexbox row inflated into this FrameLayout.
 * It keeps one TextView per reaction value in reactionsViewMap, so later updates find and edit the
 * existing chip instead of adding another. addReactions and addReaction create or refresh chips,
 * and minusReaction refreshes a chip or removes it when its count is zero; each of these makes the
 * view visible. clearReactions drops all chips, empties the map and hides the view, which keeps
 * the map and the container's children in step.
 */
package com.tordanor.android.ui_mobile.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.ui_mobile.R
import java.util.concurrent.ConcurrentHashMap

class MobileChatReactionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var reactionsContainer: FlexboxLayout =
        LayoutInflater.from(context).inflate(
            R.layout.mobile_chat_reaction_container,
            this, false
        ) as FlexboxLayout

    /**
     * Keyed by the reaction value string, so a value that arrives twice updates the same chip
     * rather than creating a second one.
     */
    private val reactionsViewMap: ConcurrentHashMap<String, TextView> =
        ConcurrentHashMap<String, TextView>()
    private var lastAddedView: View? = null

    init {
        addView(reactionsContainer)
    }

    /**
     * Merges into the chips already shown rather than replacing them: chips whose values are
     * absent from the list stay, so a caller wanting a fresh set calls clearReactions first.
     */
    fun addReactions(value: List<ChatReaction>, reactionItemClickListener: OnClickListener?) {
        value.forEach {
            addReaction(it, reactionItemClickListener)
        }
        if (visibility != View.VISIBLE) visibility =
            View.VISIBLE
    }

    internal fun addReaction(item: ChatReaction, reactionItemClickListener: OnClickListener?) {
        var view: TextView? = getViewForReactionIfExist(item.value)
        if (view == null) {
            view = setupReactionView(reactionsContainer, context, lastAddedView)
            reactionsContainer?.addView(view)
            reactionsViewMap.put(item.value, view)
            lastAddedView = view
        }
        // Listener and selected state are reapplied even to a reused chip, so both follow the
        // latest item.
        view.setOnClickListener(reactionItemClickListener)
        view.isSelected = item.isPressedByMe
        // The label is the value, a space, then getFormattedCount of the count, e.g. value "+1"
        // with count 3 gives "+1 " followed by getFormattedCount(3).
        view.text = "${item.value} ${getFormattedCount(item.count)}"
        if (visibility != View.VISIBLE) visibility =
            View.VISIBLE
    }

    fun clearReactions() {
        reactionsContainer?.removeAllViewsInLayout()
        reactionsViewMap.clear()
        lastAddedView = null
        visibility = View.GONE
    }

    private fun getViewForReactionIfExist(value: String): TextView? {
        return reactionsViewMap[value]
    }

    private fun setupReactionView(parent: ViewGroup?, context: Context, lastAddedView: View?): TextView {
        val layout = LayoutInflater.from(context).inflate(
            R.layout.mobile_chat_reaction_item_view,
            parent, false
        )

        val view = layout as TextView

        // Each chip gets a freshly generated id, so sibling ids stay distinct inside the
        // container.
        view.id = View.generateViewId()
        val layoutParams = FlexboxLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        setupViewConnections(lastAddedView, layoutParams)
        view.layoutParams = layoutParams
        return view
    }

    // Only spaces reactions apart; the previous view is not used for positioning.
    private fun setupViewConnections(lastAddedView: View?, layoutParams: FlexboxLayout.LayoutParams) {
        layoutParams.marginEnd = context.resources.getDimensionPixelSize(R.dimen.margin_3dp)
    }

    fun minusReaction(item: ChatReaction) {
        val reactionView: TextView? = getViewForReactionIfExist(item.value)
        reactionView?.let {
            reactionView.isSelected = item.isPressedByMe
            // A count of zero removes both the map entry and the chip, so a later addReaction for
            // the same value builds a new chip.
            if (item.count == 0) {
                reactionsViewMap.remove(item.value)
                reactionsContainer?.removeView(it)
            } else {
                reactionView.text = "${item.value} ${getFormattedCount(item.count)}"
            }
        }
        if (visibility != View.VISIBLE) visibility =
            View.VISIBLE
    }

}
