package com.tordanor.android.settings_ui.presentation.stb

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.settings_ui.R

/**
 * Settings screen for set-top boxes. Each section pairs a button with a content container, and
 * moving focus between them picks which section's layout is shown.
 */
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbScrollView: ScrollView

    private var stbNetworkButton: AppCompatButton? = null
    private var stbNetworkParentContainer: ViewGroup? = null

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbPlayerContent: ViewGroup? = null

    /**
     * Section views stay null until assigned. A null view or container counts as never focused, so
     * that section is left out of the focus handling.
     */
    private var atbAppLangBtn: View? = null
    private var atbAppLangContent: ViewGroup? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    private var atbSubsBtn: View? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null

    private var atbTimeFormatBtn: View? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null

    private var atbAudioBtn: View? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null

    private var stbThemesLayout: ConstraintLayout? = null
    private var stbThemesButton: AppCompatButton? = null
    private var themesItemsContainer: ConstraintLayout? = null
    private var themesScrollView: ScrollView? = null

    /**
     * Touches stbScrollView, a lateinit field, so this throws if it runs before that field is
     * assigned.
     */
    private fun hideThemeLayout() {
        stbThemesLayout?.visibility = View.GONE
        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Binds the theme views and wires every theme item. Run it again after the view is recreated,
     * because these references belong to one view hierarchy.
     */
    private fun setUpThemesLayout(selectedTheme: AppTheme) {
        stbThemesLayout = view?.findViewById(R.id.stb_settings_themes_ui)
        themesScrollView = stbThemesLayout?.findViewById(R.id.stb_settings_themes_ui_scrollview)
        themesScrollView?.isSmoothScrollingEnabled = true


        // The !! throws if the fragment has no view yet or its view is already destroyed.
        stbThemesButton = view!!.findViewById(R.id.stb_settings_themes_button_content_view)
        stbThemesButton?.text = getThemeNameByAppThemeItem(selectedTheme)

        themesItemsContainer = stbThemesLayout?.findViewById(R.id.stb_settings_themes_items_container)
        // Only the direct children of the container become clickable theme items. Views nested
        // deeper get no listeners.
        themesItemsContainer?.children?.forEach {
            it.setOnClickListener(themItemClickListener)
            it.setOnKeyListener(themeItemKeyListener)
        }
    }

    /**
     * Always returns false, so key events are never consumed and fall through to the default
     * handling, including focus moves.
     */
    private val themeItemKeyListener = View.OnKeyListener { _: View?, _: Int, _: KeyEvent? -> false }

    /**
     * The visibility changes run before the id is matched. A click on any wired child hides the
     * themes list, even one whose id matches no branch.
     */
    private val themItemClickListener = View.OnClickListener { itemClicked: View ->
        stbScrollView.visibility = View.VISIBLE
        themesScrollView?.visibility = View.GONE

        when (itemClicked.id) {
            R.id.stb_settings_themes_button_content_light -> {
                // The choice is stored first. The activity is refreshed only when chosenAppTheme
                // has an entry for this theme. With no entry, the theme is set but nothing is
                // pushed to the activity.
                viewModel.setAppTheme(AppTheme.LIGHT)
                viewModel.chosenAppTheme[AppTheme.LIGHT]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }
            R.id.stb_settings_themes_button_content_dark_blue_purple -> {
                viewModel.setAppTheme(AppTheme.DARK_BLUE_PURPLE)
                viewModel.chosenAppTheme[AppTheme.DARK_BLUE_PURPLE]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }
            R.id.stb_settings_themes_button_content_light_blue_green -> {
                viewModel.setAppTheme(AppTheme.LIGHT_BLUE_GREEN)
                viewModel.chosenAppTheme[AppTheme.LIGHT_BLUE_GREEN]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_dark_brown_blue -> {
                viewModel.setAppTheme(AppTheme.DARK_BROWN_BLUE)
                viewModel.chosenAppTheme[AppTheme.DARK_BROWN_BLUE]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_dark_orange_teal -> {
                viewModel.setAppTheme(AppTheme.DARK_ORANGE_TEAL)
                viewModel.chosenAppTheme[AppTheme.DARK_ORANGE_TEAL]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_dark_blue_green -> {
                viewModel.setAppTheme(AppTheme.DARK_BLUE_GREEN)
                viewModel.chosenAppTheme[AppTheme.DARK_BLUE_GREEN]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_light_green -> {
                viewModel.setAppTheme(AppTheme.LIGHT_GREEN)
                viewModel.chosenAppTheme[AppTheme.LIGHT_GREEN]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_dark_grey_orange -> {
                viewModel.setAppTheme(AppTheme.DARK_GREY_ORANGE)
                viewModel.chosenAppTheme[AppTheme.DARK_GREY_ORANGE]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_dark_grey_cyan -> {
                viewModel.setAppTheme(AppTheme.DARK_GREY_CYAN)
                viewModel.chosenAppTheme[AppTheme.DARK_GREY_CYAN]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_dark_grey_purple -> {
                viewModel.setAppTheme(AppTheme.DARK_GREY_PURPLE)
                viewModel.chosenAppTheme[AppTheme.DARK_GREY_PURPLE]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }

            R.id.stb_settings_themes_button_content_light_grey_yellow -> {
                viewModel.setAppTheme(AppTheme.LIGHT_GREY_YELLOW)
                viewModel.chosenAppTheme[AppTheme.LIGHT_GREY_YELLOW]?.let {
                    (activity as StbSettingsActivity).dataTransfer.refreshAppThemeData(it)
                }
                hideThemeLayout()
            }
        }
    }

    companion object {
        // Shows the settings section matching the newly focused view, or the device info
        // when focus leaves all sections.
        private fun handleTreeFocusChange(
            fragment: StbSettingsFragment,
            oldFocus: View?,
            newFocus: View?
        ) {
            // When focus is cleared there is nothing to show, so the current layout stays as it
            // is.
            if (newFocus == null) {
                return
            }

            val viewId = newFocus.id
            val staticThemesButton = fragment.stbThemesButton
            // The themes and network buttons are matched by id, not by identity. Any view carrying
            // the same id counts as that button.
            val isFocusedThemeButton = (staticThemesButton != null && viewId == staticThemesButton.id) ||
                    (fragment.themesItemsContainer?.indexOfChild(newFocus) ?: -1) != -1

            val staticNetworkButton = fragment.stbNetworkButton
            val isFocusedNetworkButton = (staticNetworkButton != null && viewId == staticNetworkButton.id) ||
                    (fragment.stbNetworkParentContainer?.indexOfChild(newFocus) ?: -1) != -1

            val focusedPlayerBtn: Boolean = if (newFocus === fragment.stbPlayerBtn) {
                true
            } else {
                val intValue = fragment.stbPlayerContent?.indexOfChild(newFocus) ?: -1
                intValue != -1
            }

            val atbSubsBtn = fragment.atbSubsBtn
            val atbSubsContent = fragment.atbSubsContent
            val atbSubsGrid = fragment.atbSubsVerticalGrid
            // A view belongs to a section if it is the button itself, a direct child of the
            // content, or a direct child of the grid's verticalGridView. indexOfChild only checks
            // direct children, so deeper descendants do not count. A missing container yields -1,
            // which means not in the section.
            val isFocusedSubsTrackButton = (newFocus === atbSubsBtn) ||
                    (atbSubsContent?.indexOfChild(newFocus) ?: -1) != -1 ||
                    (atbSubsGrid?.verticalGridView?.indexOfChild(newFocus) ?: -1) != -1

            val atbTimeFormatBtn = fragment.atbTimeFormatBtn
            val atbTimeFormatContent = fragment.atbTimeFormatContent
            val atbTimeFormatGrid = fragment.atbTimeFormatVerticalGrid
            val isFocusedTimeFormatBtn = (newFocus === atbTimeFormatBtn) ||
                    (atbTimeFormatContent?.indexOfChild(newFocus) ?: -1) != -1 ||
                    (atbTimeFormatGrid?.verticalGridView?.indexOfChild(newFocus) ?: -1) != -1

            val atbAudioBtn = fragment.atbAudioBtn
            val atbAudioContent = fragment.atbAudioContent
            val atbAudioGrid = fragment.atbAudioTracksVerticalGrid
            val isFocusedAudioTrackButton = (newFocus === atbAudioBtn) ||
                    (atbAudioContent?.indexOfChild(newFocus) ?: -1) != -1 ||
                    (atbAudioGrid?.verticalGridView?.indexOfChild(newFocus) ?: -1) != -1

            val atbAppLangBtn = fragment.atbAppLangBtn
            val atbAppLangContent = fragment.atbAppLangContent
            val atbAppLangGrid = fragment.atbAppLangVerticalGrid
            val isFocusedAtbAppLangTrackButton = (newFocus === atbAppLangBtn) ||
                    (atbAppLangContent?.indexOfChild(newFocus) ?: -1) != -1 ||
                    (atbAppLangGrid?.verticalGridView?.indexOfChild(newFocus) ?: -1) != -1

            // Each "was" flag is false when there was no previous focus. Starting focus inside a
            // section therefore still opens that section.
            val wasFocusedThemeButton = (oldFocus != null) &&
                    ((staticThemesButton != null && oldFocus.id == staticThemesButton.id) ||
                            (fragment.themesItemsContainer?.indexOfChild(oldFocus) ?: -1) != -1)

            val wasFocusedNetworkButton = (oldFocus != null) &&
                    ((staticNetworkButton != null && oldFocus.id == staticNetworkButton.id) ||
                            (fragment.stbNetworkParentContainer?.indexOfChild(oldFocus) ?: -1) != -1)

            val wasFocusedPlayerButton = (oldFocus != null) &&
                    ((oldFocus === fragment.stbPlayerBtn) ||
                            (fragment.stbPlayerContent?.indexOfChild(oldFocus) ?: -1) != -1)

            val wasFocusedAudioTrackButton = (oldFocus != null) &&
                    ((oldFocus === atbAudioBtn) ||
                            (atbAudioContent?.indexOfChild(oldFocus) ?: -1) != -1 ||
                            (atbAudioGrid?.verticalGridView?.indexOfChild(oldFocus) ?: -1) != -1)

            val wasFocusedSubsTrackButton = (oldFocus != null) &&
                    ((oldFocus === atbSubsBtn) ||
                            (atbSubsContent?.indexOfChild(oldFocus) ?: -1) != -1 ||
                            (atbSubsGrid?.verticalGridView?.indexOfChild(oldFocus) ?: -1) != -1)

            val wasFocusedAtbTimeFormatBtn = (oldFocus != null) &&
                    ((oldFocus === atbTimeFormatBtn) ||
                            (atbTimeFormatContent?.indexOfChild(oldFocus) ?: -1) != -1 ||
                            (atbTimeFormatGrid?.verticalGridView?.indexOfChild(oldFocus) ?: -1) != -1)

            val wasFocusedAtbAppLangBtn = (oldFocus != null) &&
                    ((oldFocus === atbAppLangBtn) ||
                            (atbAppLangContent?.indexOfChild(oldFocus) ?: -1) != -1 ||
                            (atbAppLangGrid?.verticalGridView?.indexOfChild(oldFocus) ?: -1) != -1)

            // Branch order matters. Only the first true branch runs. Focus moving from one
            // unlisted view to another unlisted view matches no branch and changes nothing.
            when {
                // Device info shows only when focus leaves every section after being inside one.
                !(isFocusedNetworkButton ||
                        isFocusedAudioTrackButton ||
                        isFocusedSubsTrackButton ||
                        isFocusedTimeFormatBtn ||
                        isFocusedThemeButton ||
                        focusedPlayerBtn ||
                        isFocusedAtbAppLangTrackButton) &&
                        (wasFocusedNetworkButton ||
                                wasFocusedPlayerButton ||
                                wasFocusedThemeButton ||
                                wasFocusedAudioTrackButton ||
                                wasFocusedSubsTrackButton ||
                                wasFocusedAtbTimeFormatBtn ||
                                wasFocusedAtbAppLangBtn) -> {
                    fragment.showDeviceInfo()
                }

                // The audio, language, subtitles and time format layouts open only when focus
                // enters from outside their section. Moving within the section does not rebuild
                // them.
                isFocusedAudioTrackButton &&
                        !(wasFocusedAudioTrackButton) -> {
                    fragment.showAudioTracksLayout()
                }

                isFocusedAtbAppLangTrackButton &&
                        !(wasFocusedAtbAppLangBtn) -> {
                    val contentView = fragment.atbAppLangContent
                    // The language layout is also skipped if its content is already visible.
                    if (contentView == null || contentView.visibility != View.VISIBLE) {
                        fragment.showAppLangsLayout()
                    }
                }

                isFocusedSubsTrackButton &&
                        !(wasFocusedSubsTrackButton) -> {
                    fragment.showSubsLayout()
                }

                isFocusedTimeFormatBtn &&
                        !(wasFocusedAtbTimeFormatBtn) -> {
                    fragment.showTimeFormatLayout()
                }

                // The theme, network and player branches have no "was" check. Their layouts are
                // shown again on every focus move inside the section.
                isFocusedThemeButton -> {
                    fragment.showThemeLayout()
                }

                isFocusedNetworkButton -> {
                    fragment.showNetworkLayout()
                }

                focusedPlayerBtn -> {
                    fragment.showPlayersLayout()
                }
            }
        }
    }
}
