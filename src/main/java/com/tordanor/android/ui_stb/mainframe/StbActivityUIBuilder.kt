/*
 * Extension functions on StbSingleActivity that assemble the top navigation bar from a list of
 * items, plus helpers that resolve theme resources. buildNavigationMenu creates the constraint
 * container and hands it to the navigation bar builder from viewFabric. It then adds one header
 * view per item, then the background view, then the selector, in that order. Finally it builds the
 * bar with the selected child.
 */
package com.tordanor.android.ui_stb.mainframe

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.navigation.buildAppsHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildCatchupHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildEpgHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildHomeHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildLibraryHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildNavigationItemsContainer
import com.tordanor.android.ui_stb.mainframe.navigation.buildNavigationSelector
import com.tordanor.android.ui_stb.mainframe.navigation.buildSearchHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildSettingsHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildTVShowsHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildTvHeader
import com.tordanor.android.ui_stb.mainframe.navigation.buildVodHeader

fun StbSingleActivity.buildNavigationMenu(
    navigationItems: List<NavigationBarItems>,
    selectNavigationBarItem: NavigationBarItems?
): View {
    val parentLayoutParam = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
    )
    parentLayoutParam.apply { gravity = Gravity.TOP }


    SPlog.d("StbSingleActivity", "stbActivityUiBuilder " + themeObservable.getThemeDataForObserve().value)

    val constraintLayout = buildNavigationItemsContainer(parentLayoutParam)
    // The !! throws NullPointerException if viewFabric has not been set before the menu is built.
    val navigationBarBuilder = viewFabric!!.getNavigationBarBuilder(constraintLayout)
    val navigationBgView = buildNavigationItemsContainerBg()
    var selectedChild: View? = null

    // Each header receives its neighbours in list order. For [SEARCH, HOME, VOD, SETTINGS], VOD
    // gets HOME as previous and SETTINGS as next, HOME gets only its next item, SETTINGS only its
    // previous one, and SEARCH neither.
    navigationItems.forEach { item ->
        val index = navigationItems.indexOf(item)
        val nextItem = if (index < navigationItems.lastIndex) navigationItems[index + 1] else null
        val prevItem = if (index > 0) navigationItems[index - 1] else null
        // The when is used as an expression over the enum, so a new NavigationBarItems constant
        // will not compile until it has a branch here.
        val child = when (item) {
            NavigationBarItems.SEARCH -> buildSearchHeader()
            NavigationBarItems.HOME -> buildHomeHeader(nextItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.VOD -> buildVodHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.TV_SHOWS -> buildTVShowsHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.TV -> buildTvHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.CATCH_UP -> buildCatchupHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.EPG -> buildEpgHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.LIBRARY -> buildLibraryHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.APPS -> buildAppsHeader(nextItem, prevItem, navigationBarBuilder, constraintLayout)
            NavigationBarItems.SETTINGS -> buildSettingsHeader(prevItem, navigationBarBuilder, constraintLayout)
        }

        // When selectNavigationBarItem is null or not in the list, selectedChild stays null and
        // build receives null.
        if (item == selectNavigationBarItem) {
            child.isSelected = true
            selectedChild = child
        }

        // The listener ignores the focus flag, so changeSelection runs with the view id both when
        // the header gains focus and when it loses it.
        child.setOnFocusChangeListener { v, _ -> navigationBarBuilder.changeSelection(v.id) }
        navigationBarBuilder.addItem(child)
    }
    navigationBarBuilder.addBgView(navigationBgView)
    navigationBarBuilder.addSelector(buildNavigationSelector(constraintLayout))

    return navigationBarBuilder.build(selectedChild)
}


/**
 * Builds an image view that cannot take focus and uses MATCH_CONSTRAINT pinned to all four parent
 * edges, so it stretches over the whole container. Its drawable comes from the
 * tv_theme_card_body_main_color theme attribute.
 */
fun StbSingleActivity.buildNavigationItemsContainerBg(): AppCompatImageView {
    val layoutParam = ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    )
    layoutParam.apply {
        bottomToBottom = ConstraintSet.PARENT_ID
        topToTop = ConstraintSet.PARENT_ID
        startToStart = ConstraintSet.PARENT_ID
        endToEnd = ConstraintSet.PARENT_ID
    }
    return AppCompatImageView(baseContext).apply {
        id = View.generateViewId()
        layoutParams = layoutParam
        isFocusable = false
        setImageDrawable(
            getDrawable(
                this@buildNavigationItemsContainerBg.getResIdFromAttribute(R.attr.tv_theme_card_body_main_color)
            )
        )
    }
}

/**
 * Resolves the tv_theme_bg attribute of the current theme to a resource id.
 */
fun StbSingleActivity.getActivityBgResourceId(): Int {
    return this@getActivityBgResourceId.getResIdFromAttribute(R.attr.tv_theme_bg)
}
