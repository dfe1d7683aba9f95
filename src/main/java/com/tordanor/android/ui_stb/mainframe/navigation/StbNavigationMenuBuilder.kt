/*
 * Builds the views of a set-top-box navigation bar as extension functions on StbSingleActivity: a
 * hidden container sized from the screen height, one text header per section, a search label and a
 * selector image. Each section header is inflated from the same layout without being attached to
 * its parent, given a fixed id, and linked left and right to its neighbours' ids through
 * getIdForNavItem, so D-pad focus walks along the bar and stops at either end. Clicking a header
 * tells navigationItemSelectListener which NavigationItems screen to open, then asks the
 * NavigationBarBuilder to mark that header's id as selected. getNavigationItemView finds headers
 * by list index, so the bar's children must follow the order of the NavigationBarItems list.
 */
package com.tordanor.android.ui_stb.mainframe.navigation

import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.main_frame.NavigationBarItems
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getTextColorStateListFocusedUnfocusedByThemeAttr
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity

/**
 * Creates the bar's root view, hidden until shown elsewhere, and sets the height on the params it
 * is given. The params object passed in is changed and then used as the container's layout params.
 */
fun StbSingleActivity.buildNavigationItemsContainer(params: ViewGroup.LayoutParams): ConstraintLayout {
    val navigationContainer = ConstraintLayout(this).also {
        it.id = R.id.stb_navigation_items_container
        it.visibility = View.GONE
        it.isFocusable = true
        it.setPadding(0, 0, 0, 0)
        // Children get focus first; the container itself takes focus only when no descendant wants
        // it.
        it.descendantFocusability = ConstraintLayout.FOCUS_AFTER_DESCENDANTS
    }

    val size = Point()
    // getSize fills the point with the display size in pixels; only y, the height, is used below.
    windowManager.defaultDisplay.getSize(size)

    // Height is a tenth of the display height plus two dimension resources, each truncated to
    // whole pixels. On a 1920x1080 display this is 108 px plus both dimens.
    params.height = size.y / 10 + resources.getDimension(R.dimen.stb_13px_dp).toInt() + resources.getDimension(R.dimen.stb_15px_dp).toInt()
    navigationContainer.layoutParams = params

    return navigationContainer
}

/**
 * Returns the header for an item by its position in allNavigationBarItems, so navMenu's children
 * must be in that same order. A null item gives null. An item missing from the list gives index
 * -1, and getChildAt returns null for that.
 */
fun StbSingleActivity.getNavigationItemView(allNavigationBarItems: List<NavigationBarItems>, navigationBarItem: NavigationBarItems?): View? {
    return if (navigationBarItem == null) {
        null
    } else {
        (navMenu as ViewGroup).getChildAt(allNavigationBarItems.indexOf(navigationBarItem))
    }
}

/**
 * Builds the search label directly, not from the header layout, so it gets no text appearance,
 * padding or focus links. Its id is the one getIdForNavItem returns for SEARCH, so neighbours can
 * point focus at it.
 */
fun StbSingleActivity.buildSearchHeader(): TextView {
    val searchTextView = AppCompatTextView(this).also {
        it.id = R.id.stb_navigation_searh_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // The empty click listener still makes the view clickable.
        it.setOnClickListener { }
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER

        it.text = baseContext.getString(R.string.atb_navigation_search_header)
        // When viewFabric or its painter is null, no colour is painted and the label keeps its
        // default text colour.
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.isFocusable = true

        it.layoutParams = params
    }
    return searchTextView
}

/**
 * VOD header: a click sets coldStart, opens MOVIE_MAIN and moves the selection to this view's id.
 * previousItem and nextItem set the left and right focus targets; a missing neighbour makes the
 * view its own target, so focus stays put at that end. Example: with previousItem TV and nextItem
 * null, left goes to stb_navigation_tv_view and right stays here.
 */
fun StbSingleActivity.buildVodHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    // With attachToRoot false, adding the view to the bar is left to the caller; any layout params
    // made from parent are replaced at the end.
    val vodTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    vodTextView.also {
        it.id = R.id.stb_navigation_vod_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // Padding is in raw pixels: 20 on the left and right, none on the top and bottom.
        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            coldStart = true
            // The listener is told first, then the bar's selection moves. Each header passes true
            // here.
            navigationItemSelectListener.onItemSelect(NavigationItems.MOVIE_MAIN, true)
            // vodTextView.id is read at click time, after it was set to the VOD id above.
            navigationBarBuilder.changeSelection(vodTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }

        // Appearance and the focused/unfocused colour list go first, so paintTextColorNavMenu,
        // running after them, can override the colour when a painter is present.
        setTextAppearanceAndTextColorToNavigationItemView(it)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER

        it.text = baseContext.getString(R.string.stb_navigation_vod_header)
        it.isFocusable = true

        it.layoutParams = params
    }
    return vodTextView
}

/**
 * Built like the VOD header, with the TV-shows id and text; a click sets coldStart and opens
 * TV_SHOW.
 */
fun StbSingleActivity.buildTVShowsHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val tvShowsTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    tvShowsTextView.also {
        it.id = R.id.stb_navigation_tv_shows_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            coldStart = true
            navigationItemSelectListener.onItemSelect(NavigationItems.TV_SHOW, true)
            navigationBarBuilder.changeSelection(tvShowsTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        setTextAppearanceAndTextColorToNavigationItemView(it)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER

        it.text = baseContext.getString(R.string.navigation_tv_shows_header)
        it.isFocusable = true

        it.layoutParams = params
    }
    return tvShowsTextView
}

/**
 * The home header has no previous neighbour: left focus always stays on itself. Right goes to
 * nextItem's view, or back to itself when nextItem is null.
 */
fun StbSingleActivity.buildHomeHeader(
    nextItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val homeTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    homeTextView.also {
        // Height 0 in ConstraintLayout params means match constraints, so the height must come
        // from vertical constraints the caller sets.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        it.id = R.id.stb_navigation_home_view

        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            coldStart = true
            navigationItemSelectListener.onItemSelect(NavigationItems.HOME, true)
            navigationBarBuilder.changeSelection(homeTextView.id)
        }

        it.nextFocusLeftId = it.id
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        setTextAppearanceAndTextColorToNavigationItemView(it)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER

        it.text = baseContext.getString(R.string.atb_navigation_home_header)
        it.isFocusable = true

        it.layoutParams = params
    }
    return homeTextView
}

/**
 * TV header: its click first calls resetFragmentValuesIfNeeded, then sets coldStart, opens
 * TV_MAIN_SCREEN and moves the selection. The reset therefore runs before the new screen is
 * requested.
 */
fun StbSingleActivity.buildTvHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val tvTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    tvTextView.also {
        it.id = R.id.stb_navigation_tv_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            resetFragmentValuesIfNeeded()
            coldStart = true
            navigationItemSelectListener.onItemSelect(NavigationItems.TV_MAIN_SCREEN, true)
            navigationBarBuilder.changeSelection(tvTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        setTextAppearanceAndTextColorToNavigationItemView(it)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER

        it.text = baseContext.getString(R.string.atb_navigation_tv_header)
        it.isFocusable = true

        it.layoutParams = params
    }
    return tvTextView
}

/**
 * Catch-up header, built like the VOD header; a click sets coldStart and opens CATCH_UP.
 */
fun StbSingleActivity.buildCatchupHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val catchupTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    catchupTextView.also {
        it.id = R.id.stb_navigation_catchup_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            coldStart = true
            navigationItemSelectListener.onItemSelect(NavigationItems.CATCH_UP, true)
            navigationBarBuilder.changeSelection(catchupTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        setTextAppearanceAndTextColorToNavigationItemView(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.text = baseContext.getString(R.string.atb_navigation_catchup_header)
        it.isFocusable = true
        it.layoutParams = params
    }
    return catchupTextView
}

/**
 * EPG header, built like the VOD header; a click sets coldStart and opens EPG.
 */
fun StbSingleActivity.buildEpgHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val epgTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    epgTextView.also {
        it.id = R.id.stb_navigation_epg_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            coldStart = true
            navigationItemSelectListener.onItemSelect(NavigationItems.EPG, true)
            navigationBarBuilder.changeSelection(epgTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        setTextAppearanceAndTextColorToNavigationItemView(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.text = baseContext.getString(R.string.atb_navigation_epg_header)
        it.isFocusable = true
        it.layoutParams = params
    }
    return epgTextView
}

/**
 * Library header. Its id is stb_navigation_ndvr_view, the id getIdForNavItem returns for LIBRARY.
 * Unlike the headers above, its click does not set coldStart. Like the home header, its height is
 * 0 (match constraints).
 */
fun StbSingleActivity.buildLibraryHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val libraryTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    libraryTextView.also {
        it.id = R.id.stb_navigation_ndvr_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.LIBRARY, true)
            navigationBarBuilder.changeSelection(libraryTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        it.isAllCaps = false
        setTextAppearanceAndTextColorToNavigationItemView(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.text = baseContext.getString(R.string.atb_navigation_library_header)
        it.isFocusable = true
        it.layoutParams = params
    }
    return libraryTextView
}

/**
 * The settings header is built as the last item: right focus is always itself, and left goes to
 * previousItem's view or back to itself. Its click opens SETTINGS without setting coldStart.
 */
fun StbSingleActivity.buildSettingsHeader(
    previousItem: NavigationBarItems?, navigationBarBuilder: ViewsFabric.NavigationBarBuilder, parent: ViewGroup
): TextView {
    val settingsTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    settingsTextView.also {
        it.id = R.id.stb_navigation_settings_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        it.setPadding(20, 0, 20, 0)
        it.nextFocusRightId = it.id
        it.setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.SETTINGS, true)
            navigationBarBuilder.changeSelection(settingsTextView.id)
        }
        setTextAppearanceAndTextColorToNavigationItemView(it)
        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER
        // All caps is turned off after the shared styling has run, so the view ends up without
        // caps whatever the style sets.
        it.isAllCaps = false
        it.text = baseContext.getString(R.string.atb_navigation_settings_header)
        it.isFocusable = true
        it.layoutParams = params
    }
    return settingsTextView
}

/**
 * Shared styling for the headers. It applies StbNavigationTitle38Dark, then sets a colour state
 * list built from two theme attributes for the focused and unfocused states. That colour list
 * replaces any colour the style set.
 */
private fun StbSingleActivity.setTextAppearanceAndTextColorToNavigationItemView(view: AppCompatTextView) {
    // The single-argument setTextAppearance exists from API 23 (M); older devices use the
    // deprecated form that takes a Context.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        view.setTextAppearance(R.style.StbNavigationTitle38Dark)
    } else {
        @Suppress("DEPRECATION")
        view.setTextAppearance(baseContext, R.style.StbNavigationTitle38Dark)
    }

    view.setTextColor(
        getTextColorStateListFocusedUnfocusedByThemeAttr(R.attr.tv_theme_secondary_text_color, R.attr.tv_theme_main_text_color)
    )
}

/**
 * The apps header applies the text appearance inline instead of through the shared helper, so it
 * gets no focused/unfocused colour list. Its colour comes from the style and, when a painter is
 * present, from paintTextColorNavMenu. Its click opens APPS without setting coldStart.
 */
fun StbSingleActivity.buildAppsHeader(
    nextItem: NavigationBarItems?,
    previousItem: NavigationBarItems?,
    navigationBarBuilder: ViewsFabric.NavigationBarBuilder,
    parent: ViewGroup
): TextView {
    val appsTextView = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_header_item, parent, false) as AppCompatTextView
    appsTextView.also {
        it.id = R.id.stb_navigation_apps_view
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        it.setPadding(20, 0, 20, 0)
        it.setOnClickListener {
            navigationItemSelectListener.onItemSelect(NavigationItems.APPS, true)
            navigationBarBuilder.changeSelection(appsTextView.id)
        }

        previousItem?.let { navigationItemsPairDynamic ->
            it.nextFocusLeftId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusLeftId = it.id
        }
        nextItem?.let { navigationItemsPairDynamic ->
            it.nextFocusRightId = getIdForNavItem(navigationItemsPairDynamic)
        } ?: run {
            it.nextFocusRightId = it.id
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            it.setTextAppearance(R.style.StbNavigationTitle38Dark)
        } else {
            @Suppress("DEPRECATION")
            it.setTextAppearance(baseContext, R.style.StbNavigationTitle38Dark)
        }
        it.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
        it.gravity = Gravity.CENTER

        viewFabric?.stbBaseViewPainter?.paintTextColorNavMenu(it)
        it.text = baseContext.getString(R.string.navigation_apps_header)
        it.isFocusable = true

        it.layoutParams = params
    }
    return appsTextView
}

/**
 * Selector image with width and height 0, which ConstraintLayout treats as match constraints, so
 * its size comes from constraints the caller sets. adjustViewBounds keeps the drawable's aspect
 * ratio when it is scaled.
 */
fun StbSingleActivity.buildNavigationSelector(parent: ViewGroup): AppCompatImageView {
    val selector = LayoutInflater.from(this).inflate(R.layout.tv_nav_menu_selector_item, parent, false) as AppCompatImageView
    selector.also {
        it.id = R.id.stb_navigation_selector
        val params = ConstraintLayout.LayoutParams(
            0, 0
        )
        it.adjustViewBounds = true
        it.layoutParams = params
    }
    return selector
}

/**
 * Maps a bar item to the fixed view id that its header builder assigns; the headers use the result
 * as left and right focus targets. Null gives 0, and so does any item without a case, such as
 * APPS, so a neighbour named APPS gets 0 as its focus id.
 */
private fun getIdForNavItem(navigationBarItem: NavigationBarItems?): Int {
    return when (navigationBarItem) {

        NavigationBarItems.HOME -> {
            R.id.stb_navigation_home_view
        }
        NavigationBarItems.VOD -> {
            R.id.stb_navigation_vod_view
        }
        NavigationBarItems.TV -> {
            R.id.stb_navigation_tv_view
        }
        NavigationBarItems.TV_SHOWS -> {
            R.id.stb_navigation_tv_shows_view
        }
        NavigationBarItems.CATCH_UP -> {
            R.id.stb_navigation_catchup_view
        }
        NavigationBarItems.EPG -> {
            R.id.stb_navigation_epg_view
        }
        NavigationBarItems.LIBRARY -> {
            R.id.stb_navigation_ndvr_view
        }
        NavigationBarItems.SETTINGS -> {
            R.id.stb_navigation_settings_view
        }
        NavigationBarItems.SEARCH -> {
            R.id.stb_navigation_searh_view
        }
        else -> 0
    }
}
