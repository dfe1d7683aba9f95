package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getDistance
import com.tordanor.android.base_ui.utils.getViewByDirection
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

// Part of the StbSettingsFragment class: scrolling of the left column, setup of the edit and
// profile buttons, and painting of the accent colours on the buttons.
// Members used here, declared in other parts:
// private fun bindEditProfileButton(button: ImageButton)
// private fun paintTextColorForAccentInButtons(button: TextView)
// private fun setupAddProfileButton(button: AppCompatButton)
// private fun setEditProfileLayoutVisible(profileIndex: Int)
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    internal var oldProfile: Profile? = null
    internal var newProfile: Profile? = null

    private fun setupEditProfileButton(profileList: List<Profile>) {
        // The profile index selects the button slot. List.get throws if there are more profiles
        // than edit buttons.
        for ((indexOfFirstProfileButtonList, profile) in profileList.withIndex()) {
            mEditProfileButtonList?.get(indexOfFirstProfileButtonList)?.let { editProfileButton ->
                editProfileButton.isVisible = true
            }
            // Each listener captures the profile and index of its own loop pass.
            mEditProfileButtonList?.get(indexOfFirstProfileButtonList)?.setOnClickListener {
                // At click time, oldProfile holds the listed instance and newProfile holds the
                // result of profile.copy().
                oldProfile = profile
                newProfile = profile.copy()
                setEditProfileLayoutVisible(indexOfFirstProfileButtonList)
            }
        }
    }

    // Moves focus up or down the left column and scrolls it when the next view is off screen
    private val onKeyListenerForMakeLeftScrollTop = View.OnKeyListener { view, _, event ->
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val nextViewForFocus = getViewByDirection(view, View.FOCUS_UP, false)
                // The scroll target is looked up from the new focus target, not from the current
                // view.
                val nextViewForScroll = if (nextViewForFocus == null) null else getViewByDirection(nextViewForFocus, View.FOCUS_UP, true)
                if (nextViewForFocus != null) {
                    if (nextViewForScroll != null) {
                        val rect = Rect()
                        stbLeftScroll.getHitRect(rect)
                        // Scrolls only when no part of nextViewForScroll is on screen. A partly
                        // visible view causes no scroll.
                        if (!nextViewForScroll.getGlobalVisibleRect(rect)) {
                            // nextViewForScroll.top is in its parent's coordinates and is used as
                            // the absolute scroll position.
                            stbLeftScroll.smoothScrollTo(stbLeftScroll.scrollX, nextViewForScroll.top)
                        }
                    }
                    nextViewForFocus.requestFocus()
                }
            }
            // Both key actions of DPAD_UP are consumed, so when no view lies above, focus stays
            // where it is.
            return@OnKeyListener true
        }

        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val nextViewForFocus = getViewByDirection(view, View.FOCUS_DOWN, false)
                val nextViewForScroll = if (nextViewForFocus == null) null else getViewByDirection(nextViewForFocus, View.FOCUS_DOWN, true)
                if (nextViewForFocus != null) {
                    if (nextViewForScroll != null) {
                        val rect = Rect()
                        stbLeftScroll.getHitRect(rect)
                        if (!nextViewForScroll.getGlobalVisibleRect(rect)) {
                            stbLeftScroll.smoothScrollBy(0, getDistance(view, view.bottom, nextViewForScroll.top))
                        }
                    }
                    nextViewForFocus.requestFocus()
                }
            }
            // As with DPAD_UP, the default focus search never runs for DPAD_DOWN.
            return@OnKeyListener true
        }
        // Any other key is left to the default handling.
        false
    }

    /**
     * Sums the top offsets, less top margins, of childView and each ancestor up to, but not
     * including, the direct child of scrollView. For example, a child at top 40 with a top margin
     * of 10 inside the scroll's direct child gives 30.
     */
    private fun calculateScrollingValueToTopView(scrollView: ScrollView, childView: View): Int {
        var result = 0
        var v = childView
        while (true) {
            // Reaching a view with no ViewGroup parent means scrollView is not an ancestor, so 0
            // is returned and any partial sum is dropped.
            if (v.parent as? ViewGroup == null) return 0
            if (v.parent == scrollView) return result
            result += v.top - ((v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            v = v.parent as ViewGroup
        }
    }

    private lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter
    private lateinit var settingsViewPainter: ViewsFabric.BaseCardPainter
    private lateinit var stbLeftScroll: NestedScrollView
    private lateinit var stbSettingsProgress: ProgressBar

    private lateinit var stbSettingsFirstProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsSecondProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsThirdProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFourthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFifthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFirstProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsSecondProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsThirdProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFourthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFifthProfileButtonContentView: AppCompatButton
    lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbDeleteProfileButton: AppCompatButton
    private var stbThemesButton: AppCompatButton? = null
    private var stbNetworkButton: AppCompatButton? = null
    private lateinit var stbSettingsLogoutButtonContentView: AppCompatButton
    lateinit var stbProfileNameButton: AppCompatButton

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null
    private var stbDefaultPlayerBtn: AppCompatButton? = null

    private var atbAudioBtnName: TextView? = null
    private var atbAudioBtnValue: TextView? = null
    private var atbAppLangBtnName: TextView? = null
    private var atbAppLangBtnValue: TextView? = null
    private var atbSubsBtnName: TextView? = null
    private var atbSubsBtnValue: TextView? = null
    private var atbTimeFormatBtnName: TextView? = null
    private var atbTimeFormatBtnValue: TextView? = null

    private var mProfileButtonList: List<AppCompatButton>? = null
    private var mEditProfileButtonList: List<ImageButton>? = null

    /**
     * Hides the slots from profilesCount up to the end of the list. A count at or above the list
     * size hides nothing. mEditProfileButtonList must be at least as long as mProfileButtonList.
     */
    private fun hideUnusedProfileButton(profilesCount: Int) {
        if (!mProfileButtonList.isNullOrEmpty()) {
            for (i in profilesCount until mProfileButtonList!!.size) {
                mProfileButtonList!![i].isVisible = false
                mEditProfileButtonList!![i].isVisible = false
            }
        }
        // The create button is shown whatever the profile count is.
        stbSettingsCreateProfileButtonContentView.isVisible = true
    }

    private fun scrollLeftScrollToBegin(isUseSmooth: Boolean) {
        stbLeftScroll.apply {
            if (isUseSmooth)
                smoothScrollTo(0, 0)
            else
                scrollTo(0, 0)
        }
    }

    /**
     * Must run before either painter is read, since both are lateinit.
     */
    private fun initPainters() {
        settingsViewPainter = viewFabric.baseCardPainter
        baseStbViewPainter = viewFabric.stbBaseViewPainter
    }

    /**
     * stbThemesButton, stbNetworkButton, atbSubsBtnName and atbTimeFormatBtnName must already be
     * set or this throws. The other nullable views are painted only when present.
     */
    private fun paintViews() {
        bindEditProfileButton(stbSettingsFirstProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsSecondProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsThirdProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsFourthProfileEditButtonContentView)
        bindEditProfileButton(stbSettingsFifthProfileEditButtonContentView)
        setupAddProfileButton(stbSettingsCreateProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFirstProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsSecondProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsThirdProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFourthProfileButtonContentView)
        paintTextColorForAccentInButtons(stbSettingsFifthProfileButtonContentView)

        paintTextColorForAccentInButtons(stbAddSaveProfileButton)
        paintTextColorForAccentInButtons(stbDeleteProfileButton)
        paintTextColorForAccentInButtons(stbThemesButton!!)
        paintTextColorForAccentInButtons(stbNetworkButton!!)
        paintTextColorForAccentInButtons(stbSettingsLogoutButtonContentView)
        paintTextColorForAccentInButtons(stbProfileNameButton)
        stbPlayerBtn?.let { paintTextColorForAccentInButtons(it) }
        stbCustomPlayerBtn?.let { paintTextColorForAccentInButtons(it) }
        stbDefaultPlayerBtn?.let { paintTextColorForAccentInButtons(it) }
        atbAudioBtnName?.let { paintTextColorForAccentInButtons(it) }
        atbAudioBtnValue?.let { paintTextColorForAccentInButtons(it) }
        atbAppLangBtnName?.let { paintTextColorForAccentInButtons(it) }
        atbAppLangBtnValue?.let { paintTextColorForAccentInButtons(it) }
        paintTextColorForAccentInButtons(atbSubsBtnName!!)
        atbSubsBtnValue?.let { paintTextColorForAccentInButtons(it) }
        paintTextColorForAccentInButtons(atbTimeFormatBtnName!!)
        atbTimeFormatBtnValue?.let { paintTextColorForAccentInButtons(it) }

        // Needs the fragment's view to exist. stbSettingsProgress is not initialised until this
        // runs.
        stbSettingsProgress = view!!.findViewById(R.id.stb_settings_progress)
    }
}
