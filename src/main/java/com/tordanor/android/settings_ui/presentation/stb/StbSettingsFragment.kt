package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.core.view.iterator
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private val BUNDLE_KEY_IS_APP_LANG_FOCUSED = "BUNDLE_KEY_IS_APP_LANG_FOCUSED"

    private lateinit var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout

    private var themesScrollView: ScrollView? = null
    private var stbThemesButton: AppCompatButton? = null
    private var stbThemesLayout: ConstraintLayout? = null
    private var themesItemsContainer: ConstraintLayout? = null

    private var wasTopBtnActionUp: Boolean = false

    private lateinit var stbEditProfileView: ConstraintLayout
    private var stbEditProfileTitle: TextView? = null
    private var stbEditProfileSubtitle: TextView? = null
    var stbProfileNameButton: AppCompatButton? = null
    var stbAddSaveProfileButton: AppCompatButton? = null
    private var stbDeleteProfileButton: AppCompatButton? = null

    private var mSaveAddProfileBtnOnClickListener: View.OnClickListener? = null

    var oldProfile: Profile? = null
    var newProfile: Profile? = null

    private var mCheckDefaultProfileIcon: Drawable? = null
    private var mMaskBitmap: Bitmap? = null

    private var mProfileButtonList: List<AppCompatButton>? = null
    private var mEditProfileButtonList: List<ImageButton>? = null

    private var appLogoView: ImageView? = null
    private var stbScrollView: ScrollView? = null
    private var stbErrorContentView: TextView? = null
    private var stbSettingsHeaderView: View? = null
    private var stbSettingsProgress: ProgressBar? = null
    private var stbSettingsClock: StbClockTextView? = null
    private var stbSettingsAppNameView: TextView? = null
    private var stbSettingsAppVersionView: TextView? = null
    private var stbSettingsUserAvatarImage: AppCompatImageView? = null

    private var stbSettingsAccountInformationHeaderContentView: TextView? = null
    private var stbSettingsAccountInformationIdHeaderContentView: TextView? = null
    private var stbSettingsAccountInformationIdContentView: TextView? = null
    private var stbSettingsAccountInformationPackageHeaderContentView: TextView? = null
    private var stbSettingsAccountInformationPackageContentView: TextView? = null
    private var stbSettingsAccountInformationExpirationTimeHeaderContentView: TextView? = null
    private var stbSettingsAccountInformationExpirationTimeContentView: TextView? = null
    private var stbSettingsAccountInformationDevicesHeaderContentView: TextView? = null
    private var stbSettingsAccountInformationDevicesContentView: TextView? = null

    private var stbSettingsDeviceInformationHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationIdHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationIdContentView: TextView? = null
    private var stbSettingsDeviceInformationNoraVersionHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationNoraVersionContentView: TextView? = null
    private var stbSettingsDeviceInformationSerialHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationSerialContentView: TextView? = null
    private var stbSettingsDeviceInformationMacHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationMacContentView: TextView? = null
    private var stbSettingsDeviceInformationModelHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationModelContentView: TextView? = null
    private var stbSettingsDeviceInformationIspHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationIspContentView: TextView? = null
    private var stbSettingsDeviceInformationExternalIpHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationExternalIpContentView: TextView? = null
    private var stbSettingsDeviceInformationTimezoneHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationTimezoneContentView: TextView? = null
    private var stbSettingsDeviceInformationSoftwareHeaderContentView: TextView? = null
    private var stbSettingsDeviceInformationSoftwareContentView: TextView? = null

    private var stbSettingsProfileHeaderContentView: TextView? = null
    private var stbSettingsFirstProfileButtonContentView: AppCompatButton? = null
    private var stbSettingsFirstProfileEditButtonContentView: ImageButton? = null
    private var stbSettingsSecondProfileButtonContentView: AppCompatButton? = null
    private var stbSettingsSecondProfileEditButtonContentView: ImageButton? = null
    private var stbSettingsThirdProfileButtonContentView: AppCompatButton? = null
    private var stbSettingsThirdProfileEditButtonContentView: ImageButton? = null
    private var stbSettingsFourthProfileButtonContentView: AppCompatButton? = null
    private var stbSettingsFourthProfileEditButtonContentView: ImageButton? = null
    private var stbSettingsFifthProfileButtonContentView: AppCompatButton? = null
    private var stbSettingsFifthProfileEditButtonContentView: ImageButton? = null
    private var stbSettingsCreateProfileButtonContentView: AppCompatButton? = null

    private var stbSettingsActionsHeaderContentView: TextView? = null
    private var stbSettingsLogoutButtonContentView: AppCompatButton? = null


    private val focusSetterToNeedAppLangRunnable = Runnable { focusSetterToNeedAppLang() }

    private var atbTimeFormatBtn: View? = null
    private var atbTimeFormatBtnName: TextView? = null
    private var atbTimeFormatBtnValue: TextView? = null
    private var atbAudioBtn: View? = null
    private var atbAudioBtnName: TextView? = null
    private var atbAudioBtnValue: TextView? = null
    private var atbSubsBtn: View? = null
    private var atbSubsBtnName: TextView? = null
    private var atbSubsBtnValue: TextView? = null
    private var atbAppLangBtn: View? = null
    private var atbAppLangBtnName: TextView? = null
    private var atbAppLangBtnValue: TextView? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbAppLangContent: ViewGroup? = null
    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    private var stbPlayerContent: ViewGroup? = null

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null

    private var playerChooseClickListener: View.OnClickListener? = null

    private var stbLeftScroll: NestedScrollView? = null

    private var stbNetworkParentContainer: ViewGroup? = null
    private var stbNetworkButton: AppCompatButton? = null
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null

    private var checkDefaultTrackIcon: Drawable? = null
    private var checkDefaultPlayerIcon: Drawable? = null
    private var mCheckIcon: Drawable? = null

    private var appLangPresenter: AtbSettingsTracksPresenter? = null

    private var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    private var settingsViewPainter: ViewsFabric.BaseCardPainter? = null

    /**
     * Only BACK is handled here, and only on key release, so one press triggers onBackPressed
     * once. Every other key returns false and keeps its normal dispatch.
     */
    private var globalHandlerKeyFrameLayout: HandlerKeyFrameLayout.OnDispatchKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            SPlog.d("StbSettingsFragment", "" + event.toString())

            var consume = false
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        consume = onBackPressed()
                    }
                }
            }

            return consume
        }
    }

    /**
     * This returns false so UP still moves focus normally. It only records that an UP was
     * released, for treeFocusObserver to act on.
     */
    private val topElementKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_UP) wasTopBtnActionUp = true
        }

        false
    }

    /**
     * Each D-pad press moves stbLeftScroll by 130 px, based on themesScrollView's position before
     * focus moves. For example, scrollY 200 with UP scrolls to 70, and scrollY 500 with DOWN
     * scrolls to 630. UP only acts above 0 and DOWN only below 560, and both act only on key down,
     * not on release. This returns false so focus still moves.
     */
    private val onKeyListenerForMakeLeftScrollTop = View.OnKeyListener { _, keyCode, event ->
        if (themesScrollView?.scrollY == null) return@OnKeyListener false
        val scrollYBeforeFocusChange = themesScrollView?.scrollY!!

        when {
            keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                if (scrollYBeforeFocusChange > 0 && event.action == KeyEvent.ACTION_DOWN) stbLeftScroll?.scrollTo(0, scrollYBeforeFocusChange - 130)
                false
            }
            keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (scrollYBeforeFocusChange < 560 && event.action == KeyEvent.ACTION_DOWN) stbLeftScroll?.scrollTo(0, scrollYBeforeFocusChange + 130)
                false
            }
            else -> false
        }
    }

    private var editTextViewsClickListener: View.OnClickListener = View.OnClickListener {
        (activity as MainActivity).enableSoftInput(it)
    }

    private val treeFocusObserver: ViewTreeObserver.OnGlobalFocusChangeListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->

            if (oldFocus is StbSettingsThemeViewItem && wasTopBtnActionUp) {
                stbPlayerBtn?.requestFocus()

                wasTopBtnActionUp = false
            }

            // This keeps 60 px of room above the focused theme item. For example, an item with top
            // 300 scrolls the list to 240.
            if (newFocus is StbSettingsThemeViewItem) themesScrollView?.scrollTo(0, newFocus.top - 60)
        }

    private val themeItemKeyListener = View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
        if ((v as StbSettingsThemeViewItem).parent == null) {
            return@OnKeyListener false
        }

        // Without a forward target there is nothing to redirect to, so default handling applies.
        var nextFocus: View? = v.nextFocusForward ?: return@OnKeyListener false

        // On DOWN, a non-clickable next view sends focus across to right_scroll_view.
        if (nextFocus?.isClickable == false && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            nextFocus = (activity as? MainActivity)?.findViewById(R.id.right_scroll_view)
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            var indexOf = (v.parent as ViewGroup).indexOfChild(v)
            // On the first item the index stays 0 rather than becoming -1.
            if (indexOf != 0) indexOf -= 1

            // The child index is used to pick from the descendants list. For example, the child at
            // index 3 targets descendants[2].
            val prevView: View = (v.parent as ViewGroup).descendants.toList()[indexOf]
            // If the previous view cannot take a click, focus goes back up to the themes button.
            nextFocus = if (prevView.isClickable) prevView else {
                stbThemesButton ?: return@OnKeyListener false
            }
        }

        (nextFocus as View?)!!.requestFocus()

        // This returns false even after moving focus, so the key still reaches default handling.
        false
    }

    private val themItemClickListener = View.OnClickListener { v: View ->
        when (v) {
            is StbSettingsThemeViewItem -> {
                // Every item is cleared first, so only the clicked theme stays marked as selected.
                themesItemsContainer?.iterator()?.forEach { (it as? StbSettingsThemeViewItem)?.setUnSelected() }
                v.setSelected()

                // The list goes back to the top and focus returns to the themes button after the
                // theme is saved.
                themesScrollView?.scrollTo(0, 0)

                viewModel.saveTheme(v.appTheme)
                stbThemesButton?.requestFocus()
            }
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS

    override fun provideViewModel(): StbSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbSettingsViewModel::class.java]
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_settings_fragment
    }

    override fun provideOutSideEventManager() {
        // onKeyEvent is empty, so outside key events are ignored here. Only the nav item lookup
        // matters.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbSettingsFragment.getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        // With no router, this manager is never registered.
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs first so viewModelFactory is set before provideViewModel can use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor)
                .subComponents.settingsComponent as SettingsSubComponent)
                .provideStbComponent() as StbSettingsFragmentSubComponent).inject(this)

        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is false when the grid or its view does not exist, so a restore only happens when
        // the list actually held focus.
        outState.putBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED,
                atbAppLangVerticalGrid != null && atbAppLangVerticalGrid?.verticalGridView != null && atbAppLangVerticalGrid?.verticalGridView!!.hasFocus())
    }

    override fun onStop() {
        // This pairs with the add in onStart, so the listener is only active while the fragment is
        // started. It does nothing while themesScrollView is null.
        themesScrollView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(treeFocusObserver)
        super.onStop()
    }

    override fun onStart() {
        themesScrollView?.viewTreeObserver?.addOnGlobalFocusChangeListener(treeFocusObserver)
        super.onStart()

        // When the nav bar holds focus it keeps it. Otherwise the player button gets default
        // focus, unless the edit-profile view is showing.
        if (router?.isNavBarFocused == true) {
        } else {
            if (stbEditProfileView.visibility != View.VISIBLE) stbPlayerBtn?.requestFocus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        keyHandlerKeyFrameLayout = view.findViewById(R.id.stb_settings_handler)

        viewModel.initMainData()
        viewModel.getSettingsData()

        initListeners()

        initResources()
        initPainters()

        setUpPlayerLayout()
        setUpTracksLayouts()
        setUpNetworkLayout()

        bindViews()
        observerLiveData()
        setImageResources()

        setupListeners()
        setupProfileAddButton()
        setupChangeProfileNameButton()

        // The theme is read once here. It is used both for building the themes layout and for
        // marking the selected item after layout.
        val selectedTheme = themeObservable?.themeDataForObserve?.value
        setUpThemesLayout(selectedTheme)

        paintViews()

        viewModel.getProfiles()

        // BACK handling is attached only after all views and listeners exist.
        keyHandlerKeyFrameLayout.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)

        addKeyListenerToTopBtnsForNavBarShoving()

        // Posting waits for the first layout pass, so the items are initialized before one is
        // marked selected. A null theme leaves no item selected.
        themesItemsContainer?.post {
            themesItemsContainer?.let {
                it.children.forEach { (it as? StbSettingsThemeViewItem)?.initView() }
            }

            if (selectedTheme != null) {
                setThemeItemSelectedByAppThemeItem(selectedTheme)
            }
        }

        // This restores focus to the app language list only if it had focus when the state was
        // saved.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED)) {
            showAppLangsLayout()

            // Posting to the grid view delays the focus request until the grid has been laid out.
            atbAppLangVerticalGrid?.let { fragment ->
                fragment.verticalGridView?.post(focusSetterToNeedAppLangRunnable)
            }
        }
    }

}
