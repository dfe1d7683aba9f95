/*
 * Builds the STB TV screen's views in code and sets their ids, layout params, visibility and focus
 * rules. The fragment container gets the id R.id.stb_tv_grid_fragment, and
 * buildVerticalGridFragment later replaces a child fragment into a view with that id. So the
 * container must already be in the fragment's hierarchy before that transaction runs. The
 * extension builders read fragment state such as childFragmentManager and context, so they need an
 * attached fragment.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.PageRecyclerView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.SpeedyLinearLayoutManager
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.StbTvParentAdapter
import com.tordanor.android.tv_ui.presentation.stb.tv_list.StbTvListFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator.PageIndicator
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tvlean.StbTvArrayPagingAdapter
import com.tordanor.android.tv_ui.presentation.stb.tvlean.StbTvVerticalGridFragment

internal const val NUM_COLUMS = 4

internal fun buildFragmentContainer(context: Context): FrameLayout {
    val layout = FrameLayout(context)
    layout.id = R.id.stb_tv_grid_fragment
    // The FlexboxLayout params type matches a FlexboxLayout parent; the view fills the parent in
    // both directions.
    val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // The dimension is read in pixels and truncated to Int, giving a top margin only.
    params.setMargins(0, context.resources.getDimension(R.dimen.stb_20px_dp).toInt(), 0, 0)
    layout.isFocusable = true
    layout.isFocusableInTouchMode = false
    // Children are offered focus first; the container itself takes focus only when no descendant
    // accepts it.
    layout.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    layout.layoutParams = params
    return layout
}

internal fun buildPageIndicator(context: Context): PageIndicator {
    val indicator = PageIndicator(context)
    indicator.id = R.id.stb_tv_page_indicator
    // The indicator is as wide as its content and as tall as the parent FrameLayout, pinned to its
    // right edge.
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    params.gravity = Gravity.RIGHT
    indicator.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    // INVISIBLE keeps the indicator's layout space reserved while hidden, unlike GONE.
    indicator.visibility = View.INVISIBLE
    indicator.isFocusable = true
    indicator.isFocusableInTouchMode = true
    indicator.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    indicator.layoutParams = params
    return indicator
}

internal fun buildNoChannelsView(context: Context): TextView {
    val view = TextView(context)
    view.id = R.id.stb_tv_no_channels_view
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.gravity = Gravity.CENTER
    view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    // The icon is drawn above the text at its intrinsic size.
    view.setCompoundDrawablesWithIntrinsicBounds(null, context.getDrawable(R.drawable.ic_icon_tv_no_content), null, null)
    // This padding is in raw pixels, not dp.
    view.compoundDrawablePadding = 10
    view.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
    view.gravity = Gravity.CENTER
    view.setTextColor(context.getColorFromAttr(R.attr.tv_theme_secondary_text_color))
    // API 23 and later have the single-argument setTextAppearance; older levels need the context
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        view.setTextAppearance(R.style.StbProductSans_body_30sp)
    } else {
        @Suppress("DEPRECATION")
        view.setTextAppearance(context, R.style.StbProductSans_body_30sp)
    }
    view.text = context.getString(R.string.no_channels)
    // Starts GONE, so it takes no space until a caller shows it.
    view.visibility = View.GONE
    view.isFocusable = false
    view.isFocusableInTouchMode = false
    view.layoutParams = params
    return view
}

internal fun StbTvListFragment.buildGridRecycleView(context: Context, adapter: StbTvParentAdapter): PageRecyclerView {
    val view = PageRecyclerView(context)
    // A generated id is needed because the focus targets below point at this view's own id.
    view.id = View.generateViewId()
    val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // With no item animator, item changes show at once without animation.
    view.itemAnimator = null
    view.isFocusable = true
    view.isFocusableInTouchMode = true
    view.layoutParams = params
    // Rows are stacked vertically and are not laid out in reverse.
    view.layoutManager = SpeedyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    // Tells the RecyclerView that adapter changes do not alter its own size, so they do not force
    // a full relayout of its parent.
    view.setHasFixedSize(true)
    view.adapter = adapter
    // keep focus inside the list in every direction
    view.nextFocusDownId = view.id
    view.nextFocusUpId = view.id
    view.nextFocusLeftId = view.id
    view.nextFocusRightId = view.id
    return view
}

internal fun StbTvListFragment.buildVerticalGridFragment(
    adapterLive: StbTvArrayPagingAdapter,
    tvGridItemClickListener: OnItemViewClickedListener,
    position: Int
): StbTvVerticalGridFragment {
    val fragmentManager = childFragmentManager
    // Uses the child manager so the grid fragment belongs to this list fragment and follows its
    // lifecycle.
    val transaction = fragmentManager
        .beginTransaction()
    val fragment = StbTvVerticalGridFragment()
    // Requires a view with R.id.stb_tv_grid_fragment in this fragment's layout, such as the
    // container from buildFragmentContainer.
    transaction.replace(R.id.stb_tv_grid_fragment, fragment)
    // commit is asynchronous, so the fragment's views are not yet created here. The adapter and
    // listener set next are in place before they are.
    transaction.commit()
    fragment.adapter = adapterLive
    fragment.onItemViewClickedListener = tvGridItemClickListener
    return fragment
}

internal fun StbTvPlayerFragment.buildHorizontalGridFragment(
    adapter: ArrayObjectAdapter,
    position: Int,
    catchupItemViewClickedListener: BaseOnItemViewClickedListener<Any>
): StbCatchupPlayerSingleRowLayout {
    // Throws if the fragment is not attached to a context.
    val layout = StbCatchupPlayerSingleRowLayout(context!!)
    val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    // Anchors the row to the bottom-left corner of its ConstraintLayout parent while keeping its
    // content size.
    params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    layout.layoutParams = params
    layout.setupRows(adapter, position, 36f)
    // Clicks on row items go to the caller's listener through the row presenter.
    layout.listRowPresenter.setListRowItemViewClickedListener(catchupItemViewClickedListener)
    return layout
}
