package com.tordanor.android.settings_ui.presentation.stb

import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    // views
    private var stbThemesButton: AppCompatButton? = null
    private var themesItemsContainer: ConstraintLayout? = null
    private var themesScrollView: ScrollView? = null

    private lateinit var stbLeftScroll: NestedScrollView

    private var stbNetworkButton: AppCompatButton? = null
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null
    private var stbNetworkParentContainer: ViewGroup? = null

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null
    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbPlayerContent: ViewGroup? = null

    private lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private lateinit var topElementKeyListener: View.OnKeyListener

    // focused elements helper
    private var wasTopBtnActionUp = false

    private lateinit var playerChooseClickListener: View.OnClickListener

    private fun isNextFocusLeftPossibleForThemeItem(): Boolean {
        var focusLeftPossible = false
        if (themesItemsContainer!!.hasFocus()) {
            // Only a direct child of the container counts as a target. A deeper descendant returns
            // -1 from indexOfChild and is treated as no move.
            val nextFocus = FocusFinder.getInstance().findNextFocus(themesItemsContainer as ViewGroup, themesItemsContainer!!.focusedChild, View.FOCUS_LEFT)
            if (nextFocus != null && (themesItemsContainer as ViewGroup).indexOfChild(nextFocus) != -1) {
                focusLeftPossible = true
            }
        }
        return focusLeftPossible
    }

    private fun isNextFocusDownPossibleForThemeItem(): Boolean {
        var focusDownPossible = false
        if (themesItemsContainer!!.hasFocus()) {
            val nextFocus = FocusFinder.getInstance().findNextFocus(themesItemsContainer as ViewGroup, themesItemsContainer!!.focusedChild, View.FOCUS_DOWN)
            if (nextFocus != null && (themesItemsContainer as ViewGroup).indexOfChild(nextFocus) != -1) {
                focusDownPossible = true
            }
        }
        return focusDownPossible
    }

    private fun isNextFocusUPPossibleForThemeItem(): Boolean {
        var focusUpPossible = false
        if (themesItemsContainer!!.hasFocus()) {
            val nextFocus = FocusFinder.getInstance().findNextFocus(themesItemsContainer as ViewGroup, themesItemsContainer!!.focusedChild, View.FOCUS_UP)
            if (nextFocus != null && nextFocus.id != R.id.stb_theme_item_default_item && nextFocus.id != R.id.stb_theme_item_default_dark) {
            }
            if (nextFocus != null && (themesItemsContainer as ViewGroup).indexOfChild(nextFocus) != -1) {
                focusUpPossible = true
            }
        }
        return focusUpPossible
    }

    private fun themeItemKeyListener(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Set only while this item has focus and no theme item lies above it inside the container.
        // It turns on with a key release, then stays on through repeated DPAD_UP events. So the
        // press that lands focus on the top row does not also leave the grid; the next UP press
        // does.
        wasTopBtnActionUp = !isNextFocusUPPossibleForThemeItem() && (keyEvent.action == KeyEvent.ACTION_UP || wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) && view.hasFocus()
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Consume LEFT releases so only the press moves focus. With no theme item to the left,
            // focus goes back to the themes button.
            if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                return true
            } else {
                if (!isNextFocusLeftPossibleForThemeItem()) {
                    stbThemesButton?.requestFocus()
                    return true
                }
            }
        }
        // DOWN is always consumed unless a press can move to another direct child. This keeps
        // focus inside the themes grid at its bottom edge.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (keyEvent.action != KeyEvent.ACTION_DOWN || !isNextFocusDownPossibleForThemeItem())) {
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                // Returning false lets the framework move focus up within the grid.
                if (isNextFocusUPPossibleForThemeItem())
                    return false
                else {
                    // Leaving the grid upward is handed to the shared top-element listener. This
                    // happens only after the flag above is armed, so the first press on the top
                    // row is swallowed.
                    if (wasTopBtnActionUp) topElementKeyListener.onKey(view, keyCode, keyEvent)
                }
            }
            // Every UP event that did not move focus within the grid is consumed, including
            // releases.
            return true
        }
        return false
    }

    private fun themeItemClickListener(clickedItem: View) {
        // Both scrolls reset to the top before the new theme is applied.
        stbLeftScroll.scrollY = 0
        themesScrollView?.scrollY = 0
        // Clearing every child first keeps at most one theme item selected.
        themesItemsContainer?.children?.forEach { view -> if (view.isSelected) view.isSelected = false }
        clickedItem.isSelected = true
        val themesChooserType: AppTheme? = when (clickedItem.id) {
            R.id.stb_theme_item_calm_sunset     -> AppTheme.ATB_SUNSET_SAPPHIRE_THEME
            R.id.stb_theme_item_default_dark    -> AppTheme.ATB_DARK_THEME
            R.id.stb_theme_item_default_item    -> AppTheme.ATB_LIGHT_DEFAULT_THEME
            R.id.stb_theme_item_mountain_dark   -> AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME
            R.id.stb_theme_item_mountain_light  -> AppTheme.ATB_MIDDAY_MOUNTAIN_THEME
            R.id.stb_theme_item_texas_river     -> AppTheme.ATB_TWILIGHT_SERPENTINE
            else                                -> null
        }
        // An id outside the mapping posts nothing, so the current theme stays in place.
        themesChooserType?.let {
            getThemeObservable()?.themeDataForPost?.postValue(it)
        }
    }

    /**
     * This only sets the matching item and clears no others. A theme without an item leaves the
     * selection untouched.
     */
    private fun setThemeItemSelectedByAppThemeItem(appTheme: AppTheme) {
        when (appTheme) {
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> {
                (themesItemsContainer?.findViewById(R.id.stb_theme_item_calm_sunset) as View?)?.isSelected = true
            }
            AppTheme.ATB_DARK_THEME -> {
                (themesItemsContainer?.findViewById(R.id.stb_theme_item_default_dark) as View?)?.isSelected = true
            }
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> {
                (themesItemsContainer?.findViewById(R.id.stb_theme_item_default_item) as View?)?.isSelected = true
            }
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> {
                (themesItemsContainer?.findViewById(R.id.stb_theme_item_mountain_dark) as View?)?.isSelected = true
            }
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> {
                (themesItemsContainer?.findViewById(R.id.stb_theme_item_mountain_light) as View?)?.isSelected = true
            }
            AppTheme.ATB_TWILIGHT_SERPENTINE -> {
                (themesItemsContainer?.findViewById(R.id.stb_theme_item_texas_river) as View?)?.isSelected = true
            }
            else -> {
            }
        }
    }

    /**
     * Null or an unmapped theme falls back to the default light name.
     */
    private fun getThemeNameByAppThemeItem(theme: AppTheme?): String {
        return when (theme) {
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> {
                getString(R.string.calm_sunset_header)
            }
            AppTheme.ATB_DARK_THEME -> {
                getString(R.string.default_dark_header)
            }
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> {
                getString(R.string.default_light_header)
            }
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> {
                getString(R.string.mountain_dark_header)
            }
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> {
                getString(R.string.mountain_light_header)
            }
            AppTheme.ATB_TWILIGHT_SERPENTINE -> {
                getString(R.string.texas_river_header)
            }
            else -> {
                getString(R.string.default_light_header)
            }
        }
    }

    private fun setUpNetworkLayout() {
        // requireView throws if no view exists, unlike setUpPlayerLayout, which uses view? and
        // leaves every field null.
        stbNetworkButton = requireView().findViewById(R.id.stb_settings_network_button_content_view)
        stbNetworkLayout = requireView().findViewById(R.id.stb_settings_network_ui)
        stbNetworkParentContainer = stbNetworkLayout?.findViewById(R.id.stb_network_diagnostic_parent_container)

        stbNetworkLayout?.setPainter(baseStbViewPainter)
        // LEFT from the diagnostic layout returns focus to the network button.
        stbNetworkLayout?.setLeftFocus(R.id.stb_settings_network_button_content_view)
        // The presenter is null when the activity is not a MainFramePresenterOwner. The checks run
        // in the view model's scope, so they are cancelled with it.
        stbNetworkLayout?.setNetworkCheckingPresenter((activity as? MainFramePresenterOwner)?.getMainFramePresenter()?.getNetworkCheckingPresenter(), viewModel.viewModelScope)
    }

    private fun setUpPlayerLayout() {
        stbPlayerBtn = view?.findViewById(R.id.stb_settings_player_btn)
        stbCustomPlayerBtn = view?.findViewById(R.id.stb_settings_custom_player_btn)
        stbDefaultPlayerBtn = view?.findViewById(R.id.stb_settings_default_player_btn)
        stbPlayerContent = view?.findViewById(R.id.stb_settings_player_settings_content)
        // Both player buttons share one listener. playerChooseClickListener is lateinit and must
        // be assigned before this runs, or access throws.
        stbCustomPlayerBtn?.setOnClickListener(playerChooseClickListener)
        stbDefaultPlayerBtn?.setOnClickListener(playerChooseClickListener)
        setupPlayersBtn()
    }

}
