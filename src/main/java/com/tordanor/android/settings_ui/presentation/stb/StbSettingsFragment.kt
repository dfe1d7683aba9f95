/*
 * Runs a settings screen that shows device and account details, manages up to five profiles, and
 * switches the right-hand panel between device info, themes, player choice, audio, subtitle,
 * time-format and app-language lists, and network diagnostics. onViewCreated builds everything in
 * a fixed order: listeners and resources first, then lookups of the section views, then the
 * profile views, then the LiveData observers, then painting. The active right-hand section is
 * chosen in handleTreeFocusChange. A global focus listener calls it, and that listener is added in
 * onStart and removed in onStop. The flag wasTopBtnActionUp is shared by the key listeners of the
 * sections. It makes a DPAD_UP press on the top item of a section call topElementKeyListener, but
 * only when the previous key release happened on that same item. The add/edit profile panel works
 * through oldProfile and newProfile and hides the two scroll views while it is open.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.core.view.isVisible
import androidx.core.view.iterator
import androidx.core.widget.NestedScrollView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Notification
import com.tordanor.android.base_core.domain.NotificationEngine
import com.tordanor.android.base_core.domain.NotificationType
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.common.AtbScrollBarComponent
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.maskedbitmaps.TextMaskDrawableBitmapShader
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenterOwner
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.createCircleWithText
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.utils.getDistance
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.utils.getViewByDirection
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.base_ui.views_fabric.getBackgroundListFocusedUnfocusedDrawableInput
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.stb.AtbSettingsTracksPresenter.Companion.markAsSelect
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent
import java.util.Locale
import java.util.regex.Pattern

/**
 * Most view fields are lateinit and are assigned during onViewCreated by bindViews and the setUp
 * helpers. Reading one of them before that point throws UninitializedPropertyAccessException.
 * Nullable fields are the ones looked up with view?.findViewById, where a missing id leaves the
 * field null instead of throwing.
 */
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    /**
     * This Bundle key records whether the app-language grid held focus when the state was saved.
     * When it is set, onViewCreated reopens the app-language section and posts
     * focusSetterToNeedAppLangRunnable to restore focus on the selected language.
     */
    private val BUNDLE_KEY_IS_APP_LANG_FOCUSED = "BUNDLE_KEY_IS_APP_LANG_FOCUSED"

    /**
     * This is the root key-handling frame (R.id.stb_settings_handler). It receives
     * globalHandlerKeyFrameLayout in onViewCreated, so BACK presses anywhere in the fragment reach
     * onBackPressed.
     */
    private lateinit var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout

    /**
     * themesScrollView holds the theme items and is scrolled by treeFocusObserver so the focused
     * item stays visible. Its view tree observer is also where treeFocusObserver is registered in
     * onStart and removed in onStop.
     */
    private var themesScrollView: ScrollView? = null
    private var stbThemesButton: AppCompatButton? = null
    private var stbThemesLayout: ConstraintLayout? = null
    private var themesItemsContainer: ConstraintLayout? = null

    /**
     * This flag is shared by every key listener of a top item. It becomes true when a key release
     * (ACTION_UP) arrives on a top item that has focus. The next DPAD_UP ACTION_DOWN on that item
     * is then sent to topElementKeyListener. Example: pressing DOWN moves focus onto
     * stbDefaultPlayerBtn, the release of that DOWN arrives there and sets the flag, and the
     * following UP opens the navigation bar. treeFocusObserver also clears it after focus leaves a
     * theme item.
     */
    private var wasTopBtnActionUp: Boolean = false

    /**
     * These views make up the add/edit profile panel. stbEditProfileView's visibility is the state
     * that onBackPressed and onStart check to decide whether the panel is open.
     */
    private lateinit var stbEditProfileView: ConstraintLayout
    private lateinit var stbEditProfileTitle: TextView
    private lateinit var stbEditProfileSubtitle: TextView
    lateinit var stbProfileNameButton: AppCompatButton
    lateinit var stbAddSaveProfileButton: AppCompatButton
    private lateinit var stbDeleteProfileButton: AppCompatButton

    /**
     * Assigned in initListeners and attached in setupProfileAddButton, so initListeners must run
     * first or the lateinit read throws.
     */
    private lateinit var mSaveAddProfileBtnOnClickListener: View.OnClickListener

    /**
     * In edit mode oldProfile is the profile that was clicked and newProfile is a copy of it
     * holding the edited name. Within this class newProfile is set by the edit-button click and
     * cleared in hideEditProfileLayout, and the save listener treats a null newProfile as an
     * invalid name.
     */
    var oldProfile: Profile? = null
    var newProfile: Profile? = null

    /**
     * The mask bitmap is decoded once from mask_circle with only its alpha kept. Its width and
     * height set the size of every avatar bitmap built in setUserAvatarLatter.
     */
    private var mCheckDefaultProfileIcon: Drawable? = null
    private var mMaskBitmap: Bitmap? = null

    /**
     * These are parallel lists filled by initProfilesLayout in the order first to fifth. Index i
     * in both lists is the same slot, and that slot shows the profile at index i of the profile
     * LiveData list. Both lists are cleared in onDestroy.
     */
    private var mProfileButtonList: MutableList<AppCompatButton>? = null
    private var mEditProfileButtonList: MutableList<ImageButton>? = null

    private lateinit var appLogoView: ImageView
    private lateinit var stbScrollView: ScrollView
    private lateinit var stbErrorContentView: TextView
    private lateinit var stbSettingsHeaderView: View
    private lateinit var stbSettingsProgress: ProgressBar
    private lateinit var stbSettingsClock: StbClockTextView
    private lateinit var stbSettingsAppNameView: TextView
    private lateinit var stbSettingsAppVersionView: TextView
    private lateinit var stbSettingsUserAvatarImage: AppCompatImageView

    private lateinit var stbSettingsAccountInformationHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationIdContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationPackageContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesHeaderContentView: TextView
    private lateinit var stbSettingsAccountInformationDevicesContentView: TextView

    private lateinit var stbSettingsDeviceInformationHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareContentView: TextView

    private lateinit var stbSettingsProfileHeaderContentView: TextView
    private lateinit var stbSettingsFirstProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFirstProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsSecondProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsSecondProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsThirdProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsThirdProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFourthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFourthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsFifthProfileButtonContentView: AppCompatButton
    private lateinit var stbSettingsFifthProfileEditButtonContentView: ImageButton
    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton

    private lateinit var stbSettingsActionsHeaderContentView: TextView
    private lateinit var stbSettingsLogoutButtonContentView: AppCompatButton


    /**
     * Kept as a field so the same Runnable instance is posted to the app-language grid when focus
     * is being restored after recreation.
     */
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
    /**
     * These are the right-hand containers of the four list sections. handleTreeFocusChange checks
     * whether the focused view is one of their direct children to decide which section is active.
     */
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbAppLangContent: ViewGroup? = null
    /**
     * These are grid fragments found in childFragmentManager. Their verticalGridView's direct
     * children are the item views, and both the focus handler and the app-language focus restore
     * look those children up.
     */
    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    /**
     * This container holds the default and custom player buttons. showPlayersLayout makes it
     * focusable and visible.
     */
    private var stbPlayerContent: ViewGroup? = null

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null

    /**
     * Shared by both player buttons; it is created in initListeners and attached in
     * setUpPlayerLayout.
     */
    private lateinit var playerChooseClickListener: View.OnClickListener

    /**
     * This is the left navigation column. onKeyListenerForMakeLeftScrollTop scrolls it by hand,
     * and hideEditProfileLayout and the theme click reset its scroll to the top.
     */
    private lateinit var stbLeftScroll: NestedScrollView

    /**
     * stbNetworkParentContainer's direct children count as "inside the network section" when
     * handleTreeFocusChange tests focus.
     */
    private var stbNetworkParentContainer: ViewGroup? = null
    private var stbNetworkButton: AppCompatButton? = null
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null

    /**
     * Each icon comes from its own getDrawable call in initResources. checkDefaultTrackIcon is
     * passed to all four track presenters and to markAsSelect.
     */
    private var checkDefaultTrackIcon: Drawable? = null
    private var checkDefaultPlayerIcon: Drawable? = null
    private var mCheckIcon: Drawable? = null

    /**
     * Kept so focusSetterToNeedAppLang can ask the presenter to focus the selected language once
     * the row is bound.
     */
    private var appLangPresenter: AtbSettingsTracksPresenter? = null

    /**
     * Both painters come from viewFabric in initPainters. baseStbViewPainter paints button text
     * colours, dialogs and the network layout, so initPainters must run before setUpNetworkLayout
     * and paintViews.
     */
    private lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private lateinit var settingsViewPainter: ViewsFabric.BaseCardPainter

    /**
     * Receives every key event dispatched through keyHandlerKeyFrameLayout. Only BACK is looked
     * at, and only its ACTION_UP can be consumed. Consumption depends on onBackPressed, which
     * returns true only while the edit profile panel is visible. Every other key, and the
     * ACTION_DOWN of BACK, returns false and continues through normal dispatch.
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
     * UP pressed on a focused top element opens the navigation bar (topElementKeyListener below).
     */
    private val topElementKeyListener = View.OnKeyListener { view, keyCode, event ->
        topElementKeyListener(view, keyCode, event)
    }


    // Moves focus up or down the left column and scrolls it when the next view is off screen
    private val onKeyListenerForMakeLeftScrollTop = View.OnKeyListener { view, _, event ->
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Only ACTION_DOWN moves focus, but both actions of DPAD_UP return true. This means
            // the framework's own focus search never runs for these left-column views.
            if (event.action == KeyEvent.ACTION_DOWN) {
                // nextViewForFocus is the view that will take focus. nextViewForScroll is looked
                // up one step further up from it with the second argument set to true, and only
                // its visibility is used to decide whether to scroll. This way the column scrolls
                // before the view beyond the new focus goes off screen.
                val nextViewForFocus = view.getViewByDirection(View.FOCUS_UP, false)
                val nextViewForScroll = if (nextViewForFocus == null) null else nextViewForFocus.getViewByDirection(View.FOCUS_UP, true)
                if (nextViewForFocus != null) {
                    if (nextViewForScroll != null) {
                        // getHitRect only pre-fills rect. getGlobalVisibleRect then overwrites it
                        // and returns false when no part of nextViewForScroll is visible on
                        // screen.
                        val rect = Rect()
                        stbLeftScroll.getHitRect(rect)
                        if (!nextViewForScroll.getGlobalVisibleRect(rect)) {
                            // Scrolls the column so its scroll Y equals nextViewForScroll.top,
                            // which is measured within that view's own parent.
                            stbLeftScroll.smoothScrollTo(stbLeftScroll.scrollX, nextViewForScroll.top)
                        }
                    }
                    // Focus moves whether or not a scroll happened. When no view lies above,
                    // nothing changes, but the key is still consumed.
                    nextViewForFocus.requestFocus()
                }
            }
            return@OnKeyListener true
        }

        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                val nextViewForFocus = view.getViewByDirection(View.FOCUS_DOWN, false)
                // This mirrors the DPAD_UP branch. Here the scroll amount comes from getDistance,
                // called with the current view's bottom and the top of the view beyond the next
                // focus target.
                val nextViewForScroll = if (nextViewForFocus == null) null else nextViewForFocus.getViewByDirection(View.FOCUS_DOWN, true)
                if (nextViewForFocus != null) {
                    if (nextViewForScroll != null) {
                        val rect = Rect()
                        stbLeftScroll.getHitRect(rect)
                        if (!nextViewForScroll.getGlobalVisibleRect(rect)) {
                            stbLeftScroll.smoothScrollBy(0, view.getDistance(view.bottom, nextViewForScroll.top))
                        }
                    }
                    nextViewForFocus.requestFocus()
                }
            }
            return@OnKeyListener true
        }
        // Every other key, including LEFT and RIGHT, returns false so the default focus search
        // handles it.
        false
    }

    /**
     * Attached to stbProfileNameButton. Clicking it opens the on-screen keyboard through the
     * companion's onEditTextViewClicked.
     */
    private var editTextViewsClickListener: View.OnClickListener = View.OnClickListener {
        onEditTextViewClicked(this, it)
    }


    /**
     * Added to themesScrollView's view tree observer in onStart and removed in onStop. It receives
     * every focus change in that tree, and it passes each one to handleTreeFocusChange before its
     * own theme-specific steps.
     */
    private val treeFocusObserver: ViewTreeObserver.OnGlobalFocusChangeListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
            handleTreeFocusChange(this, oldFocus, newFocus)

            // Focus leaving a theme item while wasTopBtnActionUp is set happens after
            // themeItemKeyListener has passed an UP to topElementKeyListener. In that case focus
            // is sent to stbPlayerBtn and the flag is reset, so the next key starts fresh.
            if (oldFocus is StbSettingsThemeViewItem && wasTopBtnActionUp) {
                stbPlayerBtn?.requestFocus()

                wasTopBtnActionUp = false
            }

            // Keeps the focused theme item 60 px below the top edge of the scroll view. Example:
            // an item whose top is 400 gives scrollY 340. ScrollView clamps results below zero, so
            // items near the top give scrollY 0.
            if (newFocus is StbSettingsThemeViewItem) themesScrollView?.scrollTo(0, newFocus.top - 60)
        }

    /**
     * Wraps themeItemKeyListener so every child of themesItemsContainer can share one
     * View.OnKeyListener instance.
     */
    private val themeItemKeyListener = View.OnKeyListener { view, keyCode, event ->
        themeItemKeyListener(view, keyCode, event)
    }


    private val themItemClickListener = View.OnClickListener { themeItemClickListener(it) }


    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS

    /**
     * The provider uses this fragment as owner, so the view model lives as long as the fragment.
     * viewModelFactory is supplied by the base class.
     */
    override fun provideViewModel(): StbSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbSettingsViewModel::class.java]
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_settings_fragment
    }

    /**
     * The manager reports SETTINGS as the current navigation item and ignores the key events
     * passed to it. It is registered with the router only when both the manager and router are
     * non-null.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbSettingsFragment.getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    /**
     * The casts throw ClassCastException unless the application is AppTordanor and its components
     * are SettingsSubComponent and StbSettingsFragmentSubComponent. Injection runs before
     * super.onCreate, so injected members are already set while the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor)
                .subComponents.settingsComponent as SettingsSubComponent)
                .provideStbComponent() as StbSettingsFragmentSubComponent).inject(this)

        super.onCreate(savedInstanceState)
    }

    /**
     * Stores true only when the app-language grid, its view and its focus all exist. Every other
     * case stores false.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED,
                atbAppLangVerticalGrid != null && atbAppLangVerticalGrid?.verticalGridView != null && atbAppLangVerticalGrid?.verticalGridView!!.hasFocus())
    }

    /**
     * The listener is removed before super.onStop so no focus change is handled while the fragment
     * stops.
     */
    override fun onStop() {
        themesScrollView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(treeFocusObserver)
        super.onStop()
    }

    /**
     * The listener is added before super.onStart so focus changes caused by starting are already
     * routed to handleTreeFocusChange.
     */
    override fun onStart() {
        themesScrollView?.viewTreeObserver?.addOnGlobalFocusChangeListener(treeFocusObserver)
        super.onStart()

        // When the navigation bar has focus, focus is left there. Otherwise stbPlayerBtn takes
        // focus, unless the edit profile panel is open and owns focus.
        if (router?.isNavBarFocused() == true) {
        } else {
            if (stbEditProfileView.visibility != View.VISIBLE) stbPlayerBtn?.requestFocus()
        }
    }

    /**
     * The order of the calls below matters. initListeners must run before setUpPlayerLayout and
     * setupProfileAddButton read the lateinit listeners. initResources must create the button
     * lists before bindViews adds buttons to them. initPainters must run before setUpNetworkLayout
     * and paintViews. setUpThemesLayout must run before paintViews dereferences stbThemesButton.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        keyHandlerKeyFrameLayout = view.findViewById(R.id.stb_settings_handler)

        // Both loads are started before any view is bound. Their results arrive through the
        // LiveData observed in observerLiveData.
        viewModel.initMainData()
        viewModel.getSettingsData()

        initListeners()

        // The lists are created here. If they did not exist yet, initProfilesLayout's `?.add`
        // calls would silently add nothing and no profile would ever be shown.
        initResources()
        initPainters()

        setUpPlayerLayout()
        setUpTracksLayouts()
        setUpNetworkLayout()

        // bindViews also installs the left-column key listener on each item. The LiveData
        // observers registered next write into the views it assigns, so it must come first.
        bindViews()
        // LiveData that already holds a value calls its observer as soon as the owner is started.
        // The views must therefore already be bound at this point.
        observerLiveData()
        setImageResources()

        // Attaches the delete, logout and scroll-focus listeners. These need the views assigned in
        // bindViews.
        setupListeners()
        setupProfileAddButton()
        setupChangeProfileNameButton()

        // The current theme is read once here. It sets the themes button label and, after layout,
        // which theme item is selected.
        val selectedTheme = themeObservable?.themeDataForObserve?.value
        setUpThemesLayout(selectedTheme)

        paintViews()

        // The profile list arrives through linkWithSettingsProfileLiveData, whose observer fills
        // the profile and edit buttons.
        viewModel.getProfiles()

        // From here on, BACK presses inside the fragment reach onBackPressed.
        keyHandlerKeyFrameLayout.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)

        // This needs stbPlayerBtn, stbDefaultPlayerBtn and stbScrollView, which setUpPlayerLayout
        // and bindViews assign.
        addKeyListenerToTopBtnsForNavBarShoving()

        // Posted so it runs after the theme items are attached and laid out. initView runs on each
        // item first, then the item for the current theme is marked selected.
        themesItemsContainer?.post {
            themesItemsContainer?.let {
                it.children.forEach { (it as? StbSettingsThemeViewItem)?.initView() }
            }

            if (selectedTheme != null) {
                setThemeItemSelectedByAppThemeItem(selectedTheme)
            }
        }

        // Restores the app-language section when it held focus before recreation. Focus is set on
        // a later frame because the grid's rows may not exist yet.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED)) {
            showAppLangsLayout()

            atbAppLangVerticalGrid?.let { fragment ->
                fragment.verticalGridView?.post(focusSetterToNeedAppLangRunnable)
            }
        }
    }

    // Focuses the selected app language once every item is laid out,
    // otherwise lets the presenter focus it when the item gets bound.
    private fun focusSetterToNeedAppLang() {
        // The list holds Locale objects. indexOf below compares them with the selected Locale,
        // while setUpTracksLayouts shows only their language codes.
        val appLangsList = appConfigProvider?.getAppConfig()?.getAppLangsList()

        // childCount is kept only when the grid has one child view per language. Example: with 3
        // languages and 3 children focus is set directly, but with 2 children the presenter flag
        // is used instead.
        val childCount = atbAppLangVerticalGrid?.verticalGridView?.childCount?.takeIf {
            appLangsList != null && it == appLangsList.size
        }

        if (childCount != null) {
            // index is -1 when the selected locale is missing from the list. In that case no view
            // holder is looked up and no focus is requested.
            val index = appLangsList?.indexOf(
                appConfigProvider?.getAppConfig()?.getSelectedLanguageLocale()
            )
            val appLangViewHolder = if (index != null && index >= 0) {
                atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(index)
            } else {
                null
            }
            appLangViewHolder?.itemView?.requestFocus()
        } else {
            appLangPresenter?.isNeedRequestFocusedForSelectedItemWhenOnBindIsCalled = true
        }
    }

    /**
     * stbPlayerBtn and stbScrollView get the plain top-element listener. stbDefaultPlayerBtn gets
     * a guarded version.
     */
    private fun addKeyListenerToTopBtnsForNavBarShoving() {
        stbPlayerBtn?.setOnKeyListener(topElementKeyListener)
        // DPAD_UP is passed on only after a key release while this button had focus
        stbDefaultPlayerBtn?.setOnKeyListener { view, i, keyEvent ->
            if (wasTopBtnActionUp && i == KeyEvent.KEYCODE_DPAD_UP && keyEvent.action == KeyEvent.ACTION_DOWN) {
                // The result of onKey is returned as-is. It is true, consuming the press, only
                // when the button still has focus and the navigation bar is shown.
                topElementKeyListener.onKey(view, i, keyEvent)
            } else {
                // Every other event on this button recomputes the flag. It stays true only for a
                // key release that arrives while the button has focus.
                wasTopBtnActionUp =
                    (keyEvent.action == KeyEvent.ACTION_UP && view.hasFocus())
                return@setOnKeyListener false
            }
        }
        stbScrollView.setOnKeyListener(topElementKeyListener)
    }

    /**
     * Shows a short "Open" toast whenever the view model's askOpenQADiagnosticPlayerDebugView
     * returns true. It is called after every player change.
     */
    private fun QACheckToShowQADebugButton() {
        if (viewModel.askOpenQADiagnosticPlayerDebugView()) {
            Toast.makeText(context, "Open", Toast.LENGTH_SHORT).show()
        }
    }

    private fun initListeners() {
        playerChooseClickListener = View.OnClickListener {
            // true means the default player was chosen and false means the custom one.
            // setupPlayersBtn then moves the check icon and updates the header text.
            viewModel.changePlayer(it == stbDefaultPlayerBtn)
            QACheckToShowQADebugButton()
            setupPlayersBtn()
        }

        // Saving without changing the name closes the panel without calling the view model. A null
        // or invalid name shows the error text and keeps the panel open. Otherwise the button text
        // decides the mode: R.string.add means create and anything else means update. Example:
        // editing "Anna" to "Al" fails the 3-character minimum and shows the error.
        mSaveAddProfileBtnOnClickListener = View.OnClickListener {
            if (newProfile != null && oldProfile != null && oldProfile!!.name == newProfile!!.name) {
                hideEditProfileLayout()
                return@OnClickListener
            }
            if (newProfile == null || !isNameValid(newProfile!!.name)) {
                stbErrorContentView.visibility = View.VISIBLE
            } else {
                if (stbAddSaveProfileButton.text == resources.getString(R.string.add)) {
                    viewModel.createProfile(newProfile!!.name)
                } else {
                    // Update mode always has oldProfile set, because only the edit-button click
                    // opens the panel with the save text.
                    viewModel.updateProfile(oldProfile!!, newProfile!!)
                }
                hideEditProfileLayout()
            }
        }
    }

    private fun initResources() {
        mProfileButtonList = ArrayList()
        mEditProfileButtonList = ArrayList()
        // The mask is decoded only the first time. Later calls reuse the bitmap and only rebuild
        // the lists and icons.
        if (mMaskBitmap == null) {
            mMaskBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.mask_circle).extractAlpha()
        }
        mCheckIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
        mCheckDefaultProfileIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
        checkDefaultPlayerIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
        checkDefaultTrackIcon = context!!.getDrawable(R.drawable.stb_ic_check_selector)
    }

    private fun setupProfileAddButton() {
        stbAddSaveProfileButton.setOnClickListener(mSaveAddProfileBtnOnClickListener)
    }

    private fun setupChangeProfileNameButton() {
        stbProfileNameButton.setOnClickListener(editTextViewsClickListener)
    }

    private fun setupListeners() {
        // The delete button is visible only in edit mode for a profile other than the default, so
        // oldProfile is set when this runs. Confirming first posts a PROFILE_DELETED notification
        // with the trimmed name and id. It then asks the view model to delete and closes the
        // panel.
        stbDeleteProfileButton.setOnClickListener {
            DialogFactory.createDialog(
                context!!,
                layoutInflater,
                resources.getString(R.string.delete_profile_alert),
                positiveBtnText = R.string.delete_profile,
                positiveClickListener = {
                    NotificationEngine.addNotification(
                        Notification(
                            NotificationType.PROFILE_DELETED,
                            oldProfile!!.name.trim(),
                            oldProfile!!.id,
                            System.currentTimeMillis()
                        ),
                        true
                    )
                    viewModel.deleteProfile(oldProfile!!.id)
                    hideEditProfileLayout()
                },
                painter = baseStbViewPainter
            ).show()
        }

        // Scrollbars stay visible while the info scroll view has focus and fade again once it
        // loses focus.
        stbScrollView.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus: Boolean ->
                stbScrollView.isScrollbarFadingEnabled = !hasFocus
            }

        // Confirming logout disables navigation, the logout button and its click handling, and
        // shows the progress bar until the view model's callback runs. The callback turns
        // navigation back on before calling logoutAndClearAll.
        stbSettingsLogoutButtonContentView.setOnClickListener {
            DialogFactory.createDialog(
                context!!,
                layoutInflater,
                resources.getString(R.string.logout_alert),
                positiveBtnText = R.string.logout_btn,
                positiveClickListener = {
                    router?.enableNavigation(false)
                    stbSettingsLogoutButtonContentView.isEnabled = false
                    stbSettingsLogoutButtonContentView.isClickable = false
                    stbSettingsProgress.visibility = View.VISIBLE
                    viewModel.logout {
                        router?.enableNavigation(true)
                        router?.logoutAndClearAll()
                    }
                },
                painter = baseStbViewPainter
            ).show()
        }
    }

    /**
     * Acts only on DPAD_UP ACTION_DOWN while the view or one of its descendants has focus. It then
     * shows the navigation bar and consumes the event. Every other case returns false.
     */
    private fun topElementKeyListener(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            if (view.hasFocus()) {
                router?.showNavigationBar()
                return true
            }
        }
        return false
    }

    private fun observerLiveData() {
        // Each null field is shown as an empty string. The expiration time is passed through
        // DateFormatUtils.getExpirationTime, which receives "" when the field is null.
        viewModel.linkWithSettingsLiveData()
            .observe(viewLifecycleOwner) { settingsData: SettingsDataDTO ->

                stbSettingsDeviceInformationIdContentView.text = settingsData.deviceId ?: ""
                stbSettingsDeviceInformationModelContentView.text = settingsData.deviceModel ?: ""
                stbSettingsDeviceInformationSoftwareContentView.text =
                    settingsData.deviceFirmware ?: ""
                stbSettingsDeviceInformationExternalIpContentView.text =
                    settingsData.externalIp ?: ""
                stbSettingsDeviceInformationIspContentView.text = settingsData.isp ?: ""
                stbSettingsDeviceInformationNoraVersionContentView.text =
                    settingsData.tordanorNoraVersion ?: ""
                stbSettingsDeviceInformationTimezoneContentView.text = settingsData.timezone
                    ?: ""
                stbSettingsAccountInformationIdContentView.text = settingsData.accountId ?: ""
                stbSettingsAccountInformationExpirationTimeContentView.text =
                    DateFormatUtils.getExpirationTime(settingsData.expirationTime ?: "")
                stbSettingsAccountInformationPackageContentView.text =
                    settingsData.packageName ?: ""
                stbSettingsAccountInformationDevicesContentView.text = settingsData.devices ?: ""
            }
        // The order here matters. setupProfileButton makes slots visible and sets their text.
        // setupDefaultProfileButton then adds the avatar and check icons to those slots.
        // setupEditProfileButton finally shows and wires the edit buttons.
        viewModel.linkWithSettingsProfileLiveData()
            .observe(viewLifecycleOwner) { profileList: List<Profile> ->
                setupProfileButton(profileList)
                // An empty id matches no profile, so no button gets the check icon.
                setupDefaultProfileButton(viewModel.getDefaultProfileId() ?: "")
                setupEditProfileButton(profileList)
            }
        // A separate stream for the default profile id. It redraws only the icons, using the
        // profile list's current value.
        viewModel.linkWithDefaultProfileIdLiveData()
            .observe(viewLifecycleOwner) { defaultProfileId: String ->
                setupDefaultProfileButton(defaultProfileId)
            }

        // These three values are set once from synchronous view model calls and are not observed.
        stbSettingsDeviceInformationMacContentView.text = viewModel.getMacAddress()
        stbSettingsDeviceInformationSerialContentView.text = viewModel.getSerial()
        stbSettingsAppVersionView.text = viewModel.getAppVersionName()
    }

    /**
     * Reads the profile list from LiveData instead of taking it as a parameter, so the default-id
     * observer can call it alone. A null or empty list does nothing. Each profile name is trimmed
     * and its first character becomes the circle letter. A name that is empty after trimming makes
     * first() throw NoSuchElementException.
     */
    private fun setupDefaultProfileButton(defaultProfileId: String) {
        viewModel.linkWithSettingsProfileLiveData().value?.let {
            if (it.isEmpty()) return@let
            for ((index: Int, profile: Profile) in it.withIndex()) {
                // The unfocused circle uses the accent colour and the button text colour. The
                // focused circle below uses the secondary card body colour and the inactive button
                // text colour.
                val emptyBackgroundImgs = createCircleWithText(
                    context!!,
                    profile.name.trim().first().toString(),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.custom_theme_accent_color
                        )
                    ),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.tv_theme_in_buttons_text_color
                        )
                    )
                )

                val focusedBackgroundImgs = createCircleWithText(
                    context!!,
                    profile.name.trim().first().toString(),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.tv_theme_card_body_secondary_color
                        )
                    ),
                    ContextCompat.getColor(
                        context!!,
                        getColorIdFromAttr(
                            context!!,
                            R.attr.tv_theme_text_in_buttons_inactive_color
                        )
                    )
                )

                // Combines both circles into one state-dependent drawable, so the avatar changes
                // with focus.
                val drawableForProfileImgs = getBackgroundListFocusedUnfocusedDrawableInput(
                    emptyBackgroundImgs,
                    focusedBackgroundImgs
                )

                // Only the button whose profile id equals the default id gets the check icon at
                // its end. Every other button has its end drawable cleared. `?: continue` skips
                // only when the button list is null, because the setter returns Unit.
                if (defaultProfileId == profile.id) {
                    mProfileButtonList?.get(index)?.setCompoundDrawablesWithIntrinsicBounds(
                        drawableForProfileImgs,
                        null,
                        mCheckDefaultProfileIcon,
                        null
                    ) ?: continue
                } else {
                    mProfileButtonList?.get(index)?.setCompoundDrawablesWithIntrinsicBounds(
                        drawableForProfileImgs,
                        null,
                        null,
                        null
                    ) ?: continue
                }
            }
        }
    }

    /**
     * Each profile fills the slot with the same index. More than five profiles would index past
     * the five-entry list and throw.
     */
    private fun setupProfileButton(profileList: List<Profile>) {
        for ((index: Int, profile: Profile) in profileList.withIndex()) {
            mProfileButtonList?.get(index)?.text = profile.name.trim()
            mProfileButtonList?.get(index)?.visibility = View.VISIBLE
            // Switching profile first resets the feature lock value and the router's per-profile
            // data. It then posts a PROFILE_CHANGED notification and activates the profile through
            // the view model.
            mProfileButtonList?.get(index)?.setOnClickListener {
                featureChecker?.setDefaultLockedValue()
                router?.clearProfileUniqueData()
                NotificationEngine.addNotification(Notification(NotificationType.PROFILE_CHANGED, profile.name.trim(), profile.id, System.currentTimeMillis()), true)
                viewModel.activateProfile(profile)
            } ?: continue
        }
        // Five profiles fill every slot, so the create button is hidden. Any smaller count hides
        // the unused slots and shows it instead.
        if (profileList.size == 5) {
            stbSettingsCreateProfileButtonContentView.visibility = View.GONE
        } else {
            hideUnusedProfileButton(profileList.size)
        }
        // The navigation bar is hidden after each profile refresh, unless it currently holds
        // focus.
        if (router?.isNavBarFocused() != true) {
            router?.hideNavigationBar()
        }
    }

    /**
     * True when any edit button itself has focus. It is false when the list is null or empty.
     */
    private fun isEditProfileBtnHasFocus() = mEditProfileButtonList?.any { it.isFocused } == true

    /**
     * Focus is requested first, then the left column smoothly scrolls back to the top so the first
     * profile row is in view.
     */
    private fun focusFirstProfileButton() {
        stbSettingsFirstProfileButtonContentView.apply {
            requestFocus()
            scrollLeftScrollToBegin(true)
        }
    }

    /**
     * Shows one edit button per profile. Clicking it records the profile as oldProfile and a copy
     * as newProfile, then opens the panel. The slot index is passed along to choose the fallback
     * avatar colour.
     */
    private fun setupEditProfileButton(profileList: List<Profile>) {
        for ((indexOfFirstProfileButtonList, profile) in profileList.withIndex()) {
            mEditProfileButtonList?.get(indexOfFirstProfileButtonList)?.let { editProfileButton ->
                editProfileButton.isVisible = true
            }
            mEditProfileButtonList?.get(indexOfFirstProfileButtonList)?.setOnClickListener {
                oldProfile = profile
                newProfile = profile.copy()
                setEditProfileLayoutVisible(indexOfFirstProfileButtonList)
            }
        }
    }

    /**
     * Adds up top minus top margin for childView and each ancestor, stopping at the direct child
     * of scrollView, which is not counted. A chain that ends without reaching scrollView returns
     * 0. Example: scrollView > content > section (top 300, margin 20) > item (top 40). item adds
     * 40, section adds 280, content is the direct child, so the result is 320.
     */
    private fun calculateScrollingValueToTopView(scrollView: ScrollView, childView: View): Int {
        var result = 0
        var v = childView
        while (true) {
            if (v.parent as? ViewGroup == null) return 0
            if (v.parent == scrollView) return result
            result += v.top - ((v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            v = v.parent as ViewGroup
        }
    }
    /**
     * Hides both the profile and edit button in every slot from profilesCount to the end. Example:
     * 3 profiles hides slots 3 and 4. It relies on both lists having the same size, then always
     * shows the create button.
     */
    private fun hideUnusedProfileButton(profilesCount: Int) {
        if (!mProfileButtonList.isNullOrEmpty()) {
            for (i in profilesCount until mProfileButtonList!!.size) {
                mProfileButtonList!![i].isVisible = false
                mEditProfileButtonList!![i].isVisible = false
            }
        }
        stbSettingsCreateProfileButtonContentView.isVisible = true
    }

    /**
     * Uses an instant scroll when the column is about to be shown again, and a smooth scroll when
     * it is already visible.
     */
    private fun scrollLeftScrollToBegin(isUseSmooth: Boolean) {
        stbLeftScroll.apply {
            if (isUseSmooth)
                smoothScrollTo(0, 0)
            else
                scrollTo(0, 0)
        }
    }

    private fun initPainters() {
        settingsViewPainter = viewFabric.baseCardPainter
        baseStbViewPainter = viewFabric.stbBaseViewPainter
    }

    /**
     * The `!!` reads require setUpThemesLayout, setUpNetworkLayout and setUpTracksLayouts to have
     * run, because they assign those nullable views.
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

        // The progress bar is assigned here rather than in bindViews. It must exist before the
        // logout confirmation sets its visibility.
        stbSettingsProgress = view!!.findViewById(R.id.stb_settings_progress)
    }

    /**
     * mutate gives this button its own drawable state, so changing it does not affect other
     * drawables loaded from the same resource.
     */
    private fun bindEditProfileButton(button: ImageButton) {
        button.setImageDrawable(context!!.getDrawable(R.drawable.stb_ic_edit_profile_selector)?.mutate())
    }

    private fun bindViews() {

        stbScrollView = view!!.findViewById(R.id.stb_scroll_view)

        stbLeftScroll = view!!.findViewById(R.id.stb_left_scroll)
        // Smooth scrolling is enabled for the manual scrolls done by the left-column key listener.
        // Nested scrolling is disabled, so this column does not pass scroll to its parents.
        stbLeftScroll.isSmoothScrollingEnabled = true
        stbLeftScroll.isNestedScrollingEnabled = false

        // Every item inside the groups of the left panel gets the key listener
        for (child in stbLeftScroll.children) {
            // Direct children that are not ViewGroups are skipped. Only the children of each group
            // get the listener, and deeper descendants keep their default key handling.
            val profileViewChild: ViewGroup = child as? ViewGroup ?: continue

            for (profileIndex in 0 until profileViewChild.childCount) {
                val profileChild: View = profileViewChild.getChildAt(profileIndex)
                profileChild.setOnKeyListener(onKeyListenerForMakeLeftScrollTop)
            }
        }

        // Each helper below only looks up and assigns views. They can run in any order among
        // themselves, but all of them must finish before the LiveData observers write text.
        initHeaderLayout()
        initActionsLayout()
        initDeviceInformationLayout()
        initAccountInformationLayout()
        initProfilesLayout()
        initEditProfileLayout()
        initEditNameLayout()

    }

    private fun initHeaderLayout() {
        stbSettingsHeaderView = view!!.findViewById(R.id.stb_settings_header_view)
        appLogoView = view!!.findViewById(R.id.app_logo_view)
        stbSettingsAppNameView = view!!.findViewById(R.id.stb_settings_app_name_view)
        stbSettingsAppVersionView = view!!.findViewById(R.id.stb_settings_app_version_view)
        stbSettingsClock = view!!.findViewById(R.id.stb_settings_clock)
    }

    private fun initActionsLayout() {
        stbSettingsActionsHeaderContentView = view!!.findViewById(R.id.stb_settings_actions_header_content_view)
        stbSettingsLogoutButtonContentView = view!!.findViewById(R.id.stb_settings_logout_button_content_view)
    }

    private fun initDeviceInformationLayout() {
        stbSettingsDeviceInformationHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_header_content_view)
        stbSettingsDeviceInformationSerialHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_serial_header_content_view)
        stbSettingsDeviceInformationSerialContentView = view!!.findViewById(R.id.stb_settings_device_information_serial_content_view)
        stbSettingsDeviceInformationMacHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_mac_header_content_view)
        stbSettingsDeviceInformationMacContentView = view!!.findViewById(R.id.stb_settings_device_information_mac_content_view)
        stbSettingsDeviceInformationIdHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_id_header_content_view)
        stbSettingsDeviceInformationIdContentView = view!!.findViewById(R.id.stb_settings_device_information_id_content_view)
        stbSettingsDeviceInformationModelHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_model_header_content_view)
        stbSettingsDeviceInformationModelContentView = view!!.findViewById(R.id.stb_settings_device_information_model_content_view)
        stbSettingsDeviceInformationSoftwareHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_software_header_content_view)
        stbSettingsDeviceInformationSoftwareContentView = view!!.findViewById(R.id.stb_settings_device_information_software_content_view)
        stbSettingsDeviceInformationExternalIpHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_external_ip_header_content_view)
        stbSettingsDeviceInformationExternalIpContentView = view!!.findViewById(R.id.stb_settings_device_information_external_ip_content_view)
        stbSettingsDeviceInformationIspHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_isp_header_content_view)
        stbSettingsDeviceInformationIspContentView = view!!.findViewById(R.id.stb_settings_device_information_isp_content_view)
        stbSettingsDeviceInformationTimezoneHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_timezone_header_content_view)
        stbSettingsDeviceInformationTimezoneContentView = view!!.findViewById(R.id.stb_settings_device_information_timezone_content_view)
        stbSettingsDeviceInformationNoraVersionHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_nora_version_header_content_view)
        stbSettingsDeviceInformationNoraVersionContentView = view!!.findViewById(R.id.stb_settings_device_information_nora_version_content_view)
        // This throws if the context is null or the application is not an AppTordanor. The version
        // rows show unless isHideTordanorInfo is set, and GONE also removes their layout space.
        if (!(context?.applicationContext as AppTordanor).appSystemProvider.isHideTordanorInfo()) {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.VISIBLE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.VISIBLE
        } else {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.GONE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.GONE
        }
    }

    /**
     * The painter sets focused and unfocused text colours on the view.
     */
    private fun paintTextColorForAccentInButtons(button: TextView) {
        baseStbViewPainter.paintTextColorFocusUnfocusAccentInButtons(button)
    }

    /**
     * The add icon goes at the start, and a click opens the empty add panel.
     */
    private fun setupAddProfileButton(addProfileButton: AppCompatButton) {
        addProfileButton.setCompoundDrawablesWithIntrinsicBounds(
            context!!.getDrawable(R.drawable.stb_ic_add_selector)?.mutate(), null, null, null
        )
        addProfileButton.setOnClickListener { showAddProfileLayoutVisible() }
        paintTextColorForAccentInButtons(stbSettingsCreateProfileButtonContentView)
    }

    private fun initAccountInformationLayout() {
        stbSettingsAccountInformationHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_header_content_view)
        stbSettingsAccountInformationExpirationTimeHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_expiration_time_header_content_view)
        stbSettingsAccountInformationExpirationTimeContentView =
            view!!.findViewById(R.id.stb_settings_account_information_expiration_time_content_view)
        stbSettingsAccountInformationIdHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_id_header_content_view)
        stbSettingsAccountInformationIdContentView =
            view!!.findViewById(R.id.stb_settings_account_information_id_content_view)
        stbSettingsAccountInformationPackageHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_package_header_content_view)
        stbSettingsAccountInformationPackageContentView =
            view!!.findViewById(R.id.stb_settings_account_information_package_content_view)
        stbSettingsAccountInformationDevicesHeaderContentView =
            view!!.findViewById(R.id.stb_settings_account_information_devices_header_content_view)
        stbSettingsAccountInformationDevicesContentView =
            view!!.findViewById(R.id.stb_settings_account_information_devices_content_view)
    }

    /**
     * Each button is added to its list right after lookup. The list order, first to fifth, is the
     * slot index used by every profile method.
     */
    private fun initProfilesLayout() {
        stbSettingsProfileHeaderContentView = view!!.findViewById(R.id.stb_settings_profile_header_content_view)
        stbSettingsFirstProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_first_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFirstProfileButtonContentView)
        stbSettingsFirstProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_first_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFirstProfileEditButtonContentView)
        stbSettingsSecondProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_second_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsSecondProfileButtonContentView)
        stbSettingsSecondProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_second_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsSecondProfileEditButtonContentView)
        stbSettingsThirdProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_third_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsThirdProfileButtonContentView)
        stbSettingsThirdProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_third_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsThirdProfileEditButtonContentView)
        stbSettingsFourthProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_fourth_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFourthProfileButtonContentView)
        stbSettingsFourthProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_fourth_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFourthProfileEditButtonContentView)
        stbSettingsFifthProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_fifth_profile_button_content_view)
        mProfileButtonList?.add(stbSettingsFifthProfileButtonContentView)
        stbSettingsFifthProfileEditButtonContentView =
            view!!.findViewById(R.id.stb_settings_fifth_profile_edit_button_content_view)
        mEditProfileButtonList?.add(stbSettingsFifthProfileEditButtonContentView)
        stbSettingsCreateProfileButtonContentView =
            view!!.findViewById(R.id.stb_settings_create_profile_button_content_view)
    }

    private fun initEditProfileLayout() {
        stbEditProfileView = view!!.findViewById(R.id.edit_profile_view)
        stbSettingsUserAvatarImage =
            view!!.findViewById(R.id.stb_settings_user_avatar_image)
        stbEditProfileTitle =
            view!!.findViewById(R.id.stb_edit_profile_title)
        stbEditProfileSubtitle =
            view!!.findViewById(R.id.stb_edit_profile_subtitle)
        stbProfileNameButton =
            view!!.findViewById(R.id.stb_profile_name_button)
        stbAddSaveProfileButton =
            view!!.findViewById(R.id.stb_add_profile_button)
        stbDeleteProfileButton =
            view!!.findViewById(R.id.stb_delete_profile_button)
        stbErrorContentView =
            view!!.findViewById(R.id.stb_profile_name_error_content_view)
    }

    /**
     * The logo id depends on the theme value at this moment. Later theme changes do not call this
     * again.
     */
    private fun setImageResources() {
        val appLogoUrl = viewModel.getAppLogoUrl()
        AppPainter.refreshLogo(appLogoUrl, appLogoView, viewModel.getAppLogoID(themeObservable?.getThemeDataForObserve()?.value))
    }

    /**
     * Removes every theme observer owned by this fragment and empties the button lists. The
     * settings DI component is released after super.onDestroy, so it outlives the base class's
     * teardown.
     */
    override fun onDestroy() {
        themeObservable!!.getThemeDataForObserve().removeObservers(this)
        mProfileButtonList?.clear()
        mEditProfileButtonList?.clear()
        super.onDestroy()

        (activity?.application as AppTordanor).subComponents.releaseSettingsComponent()
    }

    /**
     * The order matters. focusNeedEditProfileButton reads newProfile, so it must run before
     * newProfile is cleared. The scroll views are then shown again and the panel is hidden.
     */
    private fun hideEditProfileLayout() {
        scrollLeftScrollToBegin(false)
        focusNeedEditProfileButton(newProfile)
        newProfile = null
        stbScrollView.visibility = View.VISIBLE
        stbLeftScroll.visibility = View.VISIBLE
        stbEditProfileView.visibility = View.GONE
        showSettingsHeaderView()
    }

    /**
     * A profile's index in the LiveData list is the index of its edit button. Matching by id finds
     * the right slot even if the name was changed. In add mode newProfile's id matches no existing
     * profile, so no focus is requested.
     */
    private fun focusNeedEditProfileButton(newProfile: Profile?) {
        //Focus on edit profile button
        val listProfile = viewModel.linkWithSettingsProfileLiveData().value

        if (newProfile == null || listProfile == null) return

        for ((index, profile) in listProfile.withIndex()) {
            if (profile.id == newProfile.id) {
                val buttonIndex = mEditProfileButtonList?.get(index) ?: return
                buttonIndex.requestFocus()
                break
            }
        }

    }

    /**
     * Sets up the panel in save mode. The save text is also what the save listener and the
     * keyboard helper test to tell edit mode from add mode. The delete button is hidden for the
     * default profile. Example: a default id of "p1" with oldProfile.id "p1" hides it.
     */
    private fun setEditProfileLayoutVisible(profileIndex: Int) {
        val defaultProfileId = viewModel.getDefaultProfileId()
        //set old profile inf
        stbAddSaveProfileButton.text = resources.getString(R.string.save_profile)
        stbEditProfileTitle.text = resources.getString(R.string.edit_user_profile)
        stbErrorContentView.visibility = View.GONE

        stbProfileNameButton.text = oldProfile!!.name

        if (defaultProfileId.equals(oldProfile!!.id))
            stbDeleteProfileButton.visibility = View.GONE
        else
            stbDeleteProfileButton.visibility = View.VISIBLE


        // Both scroll views are hidden while the panel is open. hideEditProfileLayout shows them
        // again.
        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE

        showEditProfileLayout()
        // A blank name leaves the previous avatar image in place.
        if (oldProfile!!.name.isNotBlank()) {
            setUserAvatarLatter(oldProfile!!.name.trim()[0].toString(), profileIndex)
        }
    }

    /**
     * A non-empty letter gives a masked drawable. It uses a bitmap the size of the mask, filled
     * with one colour, with the letter drawn on top. An empty letter shows the default user icon.
     */
    internal fun setUserAvatarLatter(firstLatter: String, profileIndex: Int) {
        if (firstLatter.isNotEmpty()) {
            val maskDrawable = TextMaskDrawableBitmapShader.factory.createMaskedDrawable()
            // The letter is set only when the factory returns a TextMaskDrawableBitmapShader. The
            // picture and mask are set in either case.
            if (maskDrawable is TextMaskDrawableBitmapShader) {
                maskDrawable.setLogoLatter(firstLatter)
            }
            val pictureBitmap: Bitmap = Bitmap.createBitmap(mMaskBitmap!!.width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888)
            // The theme attribute colour comes first. The index-based colour is used only when the
            // context is null or the attribute lookup gives null.
            val pictureColorDefault = context?.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)
                    ?: ((ContextCompat.getColor(context!!, getColorByIndex(profileIndex))))
            val pictureColor = pictureColorDefault
            pictureBitmap.eraseColor(pictureColor)
            // Falls back to white under the same null conditions.
            val letterColor = context?.getColorFromAttr(R.attr.tv_theme_text_in_buttons_inactive_color)
                    ?: Color.WHITE
            maskDrawable.setPictureBitmap(pictureBitmap, letterColor)
            maskDrawable.setMaskBitmap(mMaskBitmap!!)
            stbSettingsUserAvatarImage.setImageDrawable(maskDrawable)
        } else {
            stbSettingsUserAvatarImage.setImageResource(R.drawable.stb_ic_user_and_circle_theme_depend)
        }
    }

    /**
     * Slots 0 to 4 map to the theme's five unique colour attributes. Any other index uses
     * R.color.persian_green.
     */
    private fun getColorByIndex(index: Int): Int {
        return when (index) {
            0 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_1_color)
            1 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_2_color)
            2 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_3_color)
            3 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_4_color)
            4 -> getResIdFromAttribute(activity!!, R.attr.tv_theme_unique_5_color)
            else -> R.color.persian_green
        }
    }

    private fun showAddProfileLayoutVisible() {
        stbScrollView.visibility = View.GONE
        stbLeftScroll.visibility = View.GONE
        stbErrorContentView.visibility = View.GONE
        showEditProfileLayout()
        stbAddSaveProfileButton.text = resources.getString(R.string.add)
        stbEditProfileTitle.text = resources.getString(R.string.add_user_profile)
        stbProfileNameButton.text = resources.getString(R.string.profile_name)
        stbDeleteProfileButton.visibility = View.GONE
        // The empty letter takes the default-icon branch, so the index of 5 has no effect here.
        setUserAvatarLatter("", 5)
    }

    /**
     * The name must be 3 to 16 characters, each a letter, a digit, whitespace or a hyphen, and
     * must not be blank. Example: "Kid-2" passes, "ab" is too short, "John_Doe" fails on the
     * underscore, and "   " matches the pattern but fails isNotBlank.
     */
    private fun isNameValid(name: String): Boolean {
        val namePattern = Pattern.compile("^[\\p{L}\\p{N}\\s-]{3,16}\$")
        return name.isNotBlank() && namePattern.matcher(name).matches()
    }

    private fun showSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.VISIBLE
    }

    private fun hideSettingsHeaderView() {
        stbSettingsHeaderView.visibility = View.GONE
    }

    /**
     * Focus goes to the name button, so the panel opens ready for OK to bring up the keyboard.
     */
    internal fun showEditProfileLayout() {
        stbEditProfileView.visibility = View.VISIBLE
        hideSettingsHeaderView()

        stbProfileNameButton.requestFocus()
    }

    /**
     * Hides the info scroll view, the subtitle, time-format and audio lists, and the network
     * layout, then shows the themes panel. Called on every focus change inside the themes section.
     */
    private fun showThemeLayout() {
        stbThemesLayout?.isFocusable = true
        stbScrollView.visibility = View.GONE
        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE

        stbThemesLayout?.visibility = View.VISIBLE
    }

    private fun hideThemeLayout() {
        stbThemesLayout?.visibility = View.GONE
        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Every theme item gets the same click listener and key listener. A null selectedTheme labels
     * the button with the default light name.
     */
    private fun setUpThemesLayout(selectedTheme: AppTheme?) {
        stbThemesLayout = view?.findViewById(R.id.stb_settings_themes_ui)
        themesScrollView = stbThemesLayout?.findViewById(R.id.stb_settings_themes_ui_scrollview)
        themesScrollView?.isSmoothScrollingEnabled = true


        stbThemesButton = view!!.findViewById(R.id.stb_settings_themes_button_content_view)
        stbThemesButton?.text = getThemeNameByAppThemeItem(selectedTheme)

        themesItemsContainer = stbThemesLayout?.findViewById(R.id.stb_settings_themes_items_container)
        themesItemsContainer?.children?.forEach {
            it.setOnClickListener(themItemClickListener)
            it.setOnKeyListener(themeItemKeyListener)
        }
    }

    /**
     * True only when FocusFinder finds a left neighbour that is a direct child of the items
     * container. A null focused child, or a target outside the container, gives false.
     */
    private fun isNextFocusLeftPossibleForThemeItem(): Boolean {
        var focusLeftPossible = false
        if (themesItemsContainer!!.hasFocus()) {
            val nextFocus = FocusFinder.getInstance().findNextFocus(themesItemsContainer as ViewGroup, themesItemsContainer!!.focusedChild, View.FOCUS_LEFT)
            if (nextFocus != null && (themesItemsContainer as ViewGroup).indexOfChild(nextFocus) != -1) {
                focusLeftPossible = true
            }
        }
        return focusLeftPossible
    }

    /**
     * Same test as the left check, downward. themeItemKeyListener uses a false result to stop DOWN
     * from leaving the container.
     */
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

    /**
     * Same test, upward. A false result marks the focused item as a top-row item for the
     * navigation-bar logic.
     */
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

    /**
     * The flag is recomputed on every event before anything else. It holds only while the item is
     * focused and has no upward neighbour, and either this is a key release or the flag was
     * already set and the key is UP. LEFT with no left neighbour sends focus to the themes button.
     * Release events of LEFT and DOWN are consumed, and DOWN is always consumed at the bottom row.
     */
    private fun themeItemKeyListener(view: View, keyCode: Int, keyEvent: KeyEvent): Boolean {
        wasTopBtnActionUp = !isNextFocusUPPossibleForThemeItem() && (keyEvent.action == KeyEvent.ACTION_UP || wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) && view.hasFocus()
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyEvent.action != KeyEvent.ACTION_DOWN) {
                return true
            } else {
                if (!isNextFocusLeftPossibleForThemeItem()) {
                    stbThemesButton?.requestFocus()
                    return true
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && (keyEvent.action != KeyEvent.ACTION_DOWN || !isNextFocusDownPossibleForThemeItem())) {
            return true
        }
        // Example: a top-row item, focused, whose key was just released has the flag set. Its next
        // UP press passes the flag test and opens the navigation bar. UP with an upward neighbour
        // returns false so the default focus search moves up.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                if (isNextFocusUPPossibleForThemeItem())
                    return false
                else {
                    if (wasTopBtnActionUp) topElementKeyListener.onKey(view, keyCode, keyEvent)
                }
            }
            return true
        }
        return false
    }

    /**
     * Resets both scroll positions and keeps exactly one item selected. It maps the item id to an
     * AppTheme and posts it to the theme observable. An unknown id still moves the selection but
     * posts nothing.
     */
    private fun themeItemClickListener(clickedItem: View) {
        stbLeftScroll.scrollY = 0
        themesScrollView?.scrollY = 0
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
        themesChooserType?.let {
            getThemeObservable()?.getThemeDataForPost()?.postValue(it)
        }
    }

    /**
     * Only marks the matching item. It does not clear others, because it runs once after layout
     * when no item is selected yet.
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
     * A null or unlisted theme gets the default light name, the same fallback used for the button
     * label.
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

    /**
     * requireView throws if the view is gone. The presenter passed in is null when the activity is
     * not a MainFramePresenterOwner. The view model's scope is passed too, so that work is tied to
     * the view model's lifetime.
     */
    private fun setUpNetworkLayout() {
        stbNetworkButton = requireView().findViewById(R.id.stb_settings_network_button_content_view)
        stbNetworkLayout = requireView().findViewById(R.id.stb_settings_network_ui)
        stbNetworkParentContainer = stbNetworkLayout?.findViewById(R.id.stb_network_diagnostic_parent_container)

        stbNetworkLayout?.setPainter(baseStbViewPainter)
        // LEFT from inside the network layout is pointed back at the network button.
        stbNetworkLayout?.setLeftFocus(R.id.stb_settings_network_button_content_view)
        stbNetworkLayout?.setNetworkCheckingPresenter((activity as? MainFramePresenterOwner)?.getMainFramePresenter()?.getNetworkCheckingPresenter(), viewModel.viewModelScope)
    }

    /**
     * Both choice buttons share one click listener. setupPlayersBtn draws the initial check icon
     * and the header text.
     */
    private fun setUpPlayerLayout() {
        stbPlayerBtn = view?.findViewById(R.id.stb_settings_player_btn)
        stbCustomPlayerBtn = view?.findViewById(R.id.stb_settings_custom_player_btn)
        stbDefaultPlayerBtn = view?.findViewById(R.id.stb_settings_default_player_btn)
        stbPlayerContent = view?.findViewById(R.id.stb_settings_player_settings_content)
        stbCustomPlayerBtn?.setOnClickListener(playerChooseClickListener)
        stbDefaultPlayerBtn?.setOnClickListener(playerChooseClickListener)
        setupPlayersBtn()
    }

    /**
     * Builds four lists that work the same way. Each has a grid fragment, an optional scroll bar
     * owned by the grid, and an ArrayObjectAdapter around an AtbSettingsTracksPresenter. The
     * presenter gets the header button, the check icon, a key/click listener and a predicate that
     * marks the selected row.
     */
    private fun setUpTracksLayouts() {
        val audioList = viewModel.audioList
        val subsList = viewModel.subsList
        val timeFormatList = viewModel.getTimeFormatList(context!!)
        // App languages are shown by language code. The original Locale objects are used only for
        // index lookups against the selected locale.
        val appLangList = appConfigProvider?.getAppConfig()?.getAppLangsList()?.map { it.language }

        val defaultSubsTrack = viewModel.defaultSubsTrack
        val defaultAudioLang = viewModel.defaultAudioLang
        // The app-language header shows the language of "en" when no locale is configured.
        val defaultAppLang = appConfigProvider?.getAppConfig()?.getSelectedLanguageLocale()?.language ?: "en"

        atbAudioBtn = view?.findViewById(R.id.stb_settings_audio_btn)
        atbSubsBtn = view?.findViewById(R.id.stb_settings_subtitles_btn)
        atbTimeFormatBtn = view?.findViewById(R.id.stb_settings_time_format_btn)
        atbAppLangBtn = view?.findViewById(R.id.stb_settings_app_lang_btn)

        atbAudioBtnName = view?.findViewById(R.id.stb_settings_audio_btn_name)
        atbAudioBtnValue = view?.findViewById(R.id.stb_settings_audio_btn_value)
        atbAppLangBtnName = view?.findViewById(R.id.stb_settings_app_lang_btn_name)
        atbAppLangBtnValue = view?.findViewById(R.id.stb_settings_app_lang_btn_value)
        atbSubsBtnName = view?.findViewById(R.id.stb_settings_subtitles_btn_name)
        atbSubsBtnValue = view?.findViewById(R.id.stb_settings_subtitles_btn_value)
        atbTimeFormatBtnName = view?.findViewById(R.id.stb_settings_time_format_btn_name)
        atbTimeFormatBtnValue = view?.findViewById(R.id.stb_settings_time_format_btn_value)

        atbAudioContent = view?.findViewById(R.id.stb_settings_audio_content)
        atbSubsContent = view?.findViewById(R.id.stb_settings_subtitles_content)
        atbTimeFormatContent = view?.findViewById(R.id.stb_settings_time_format_content)
        atbAppLangContent = view?.findViewById(R.id.stb_settings_app_lang_content)

        // The `as?` cast leaves the field null when the fragment is missing or of another type.
        // Then the adapter assignment and scroll bar setup below do nothing.
        atbSubsVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_subs_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackSubsScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_subs_tracks_scroll)
        trackSubsScrollBar?.let {
            atbSubsVerticalGrid?.verticalGridView?.let { grid -> it.setOwner(grid) }
        }

        atbTimeFormatVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_time_format_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackTimeFormatScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_time_format_tracks_scroll)
        trackTimeFormatScrollBar?.let {
            atbTimeFormatVerticalGrid?.verticalGridView?.let { grid -> it.setOwner(grid) }
        }

        // displayLanguage names the code in the device's default locale. Example: "de" gives
        // "German" on an English device. The value "OFF" is shown upper-cased instead.
        atbAudioBtnValue?.text = Locale(defaultAudioLang).displayLanguage.capitalize()
        atbSubsBtnValue?.text = if (defaultSubsTrack == "OFF") "OFF".toUpperCase(Locale.getDefault()) else Locale(defaultSubsTrack).displayLanguage.capitalize()
        // viewModel.timeFormat is used as an index into the list and must be within its range.
        atbTimeFormatBtnValue?.text = timeFormatList[viewModel.timeFormat]

        atbSubsVerticalGrid?.adapter = ArrayObjectAdapter(
            AtbSettingsTracksPresenter(
                atbSubsBtn,
                checkDefaultTrackIcon,
                viewFabric,
                object : AtbSettingsTracksPresenter.ItemActionKeyListener {

                    override fun onKey(v: View, keyCode: Int, event: KeyEvent, lang: String?): Boolean {
                        // A DPAD_UP press on the first item after a released one moves focus to the top element
                        if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                            topElementKeyListener.onKey(v, keyCode, event)
                        }
                        // The flag is true only for a key release on the first subtitle row while
                        // that row has focus.
                        wasTopBtnActionUp = lang == subsList.getOrNull(0) && event.action == KeyEvent.ACTION_UP && v.hasFocus()
                        return false
                    }

                    // Finds the rows of the old and new selection and stores the new track. It
                    // then notifies both rows so the presenter's predicate moves the check icon,
                    // and updates the header value.
                    override fun onClick(v: View, lang: String?) {
                        val langNotNull = lang ?: return
                        val subsList = viewModel.subsList
                        val index = subsList.indexOf(viewModel.defaultSubsTrack)
                        val indexNew = subsList.indexOf(langNotNull)
                        viewModel.defaultSubsTrack = langNotNull

                        atbSubsVerticalGrid?.adapter?.notifyItemRangeChanged(index, 1)
                        atbSubsVerticalGrid?.adapter?.notifyItemRangeChanged(indexNew, 1)

                        atbSubsBtnValue?.text = if (langNotNull == "OFF") "OFF".toUpperCase(Locale.getDefault()) else Locale(langNotNull).displayLanguage.capitalize()
                    }

                }

            ) { lang -> viewModel.defaultSubsTrack == lang }
        )

        (atbSubsVerticalGrid?.adapter as? ArrayObjectAdapter)?.addAll(0, subsList)

        atbTimeFormatVerticalGrid?.adapter = ArrayObjectAdapter(
            AtbSettingsTracksPresenter(
                atbTimeFormatBtn,
                checkDefaultTrackIcon,
                viewFabric,
                object : AtbSettingsTracksPresenter.ItemActionKeyListener {

                    override fun onKey(v: View, keyCode: Int, event: KeyEvent, lang: String?): Boolean {
                        if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                            topElementKeyListener.onKey(v, keyCode, event)
                        }
                        wasTopBtnActionUp = lang == timeFormatList.getOrNull(0) && event.action == KeyEvent.ACTION_UP && v.hasFocus()
                        return false
                    }

                    // Time formats are stored by index, not text. Example: selecting the second
                    // entry stores 1, and the predicate then marks the row whose index is 1.
                    override fun onClick(v: View, lang: String?) {
                        val langNotNull = lang ?: return
                        val index = viewModel.timeFormat
                        val indexNew = timeFormatList.indexOf(langNotNull)
                        viewModel.timeFormat = timeFormatList.indexOf(langNotNull)

                        atbTimeFormatVerticalGrid?.adapter?.notifyItemRangeChanged(index, 1)
                        atbTimeFormatVerticalGrid?.adapter?.notifyItemRangeChanged(indexNew, 1)

                        atbTimeFormatBtnValue?.text = timeFormatList[viewModel.timeFormat]

                        // Redraws the header clock at once in the newly chosen format.
                        stbSettingsClock.refreshTime()

                    }

                }

            ) { lang -> timeFormatList.indexOf(lang) == viewModel.timeFormat }
        )

        (atbTimeFormatVerticalGrid?.adapter as? ArrayObjectAdapter)?.addAll(0, timeFormatList)

        atbAudioTracksVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_audio_tracks_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackAudioScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_audio_tracks_scroll)
        trackAudioScrollBar?.let {
            atbAudioTracksVerticalGrid?.verticalGridView?.let { grid -> it.setOwner(grid) }
        }

        atbAudioTracksVerticalGrid?.adapter = ArrayObjectAdapter(
            AtbSettingsTracksPresenter(
                atbAudioBtn,
                checkDefaultTrackIcon,
                viewFabric,
                object : AtbSettingsTracksPresenter.ItemActionKeyListener {

                    override fun onKey(v: View, keyCode: Int, event: KeyEvent, lang: String?): Boolean {
                        if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                            topElementKeyListener.onKey(v, keyCode, event)
                        }
                        // audioList can be null here, in which case the flag never becomes true.
                        wasTopBtnActionUp = lang == audioList?.getOrNull(0) && event.action == KeyEvent.ACTION_UP && v.hasFocus()
                        return false
                    }

                    override fun onClick(v: View, lang: String?) {
                        val langNotNull = lang ?: return
                        val audioList = viewModel.audioList
                        val index = audioList.indexOf(viewModel.defaultAudioLang)
                        val indexNew = audioList.indexOf(langNotNull)
                        viewModel.defaultAudioLang = langNotNull

                        atbAudioTracksVerticalGrid?.adapter?.notifyItemRangeChanged(index, 1)
                        atbAudioTracksVerticalGrid?.adapter?.notifyItemRangeChanged(indexNew, 1)

                        atbAudioBtnValue?.text = Locale(langNotNull).displayLanguage.capitalize()
                    }

                }
            ) { lang -> viewModel.defaultAudioLang == lang }
        )

        (atbAudioTracksVerticalGrid?.adapter as? ArrayObjectAdapter)?.addAll(0, audioList)

        atbAppLangBtnValue?.text = Locale(defaultAppLang).displayLanguage.capitalize()
        atbAppLangVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_app_lang_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackAppLangScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_app_lang_scroll)
        trackAppLangScrollBar?.let {
            atbAppLangVerticalGrid?.verticalGridView?.let { grid -> it.setOwner(grid) }
        }

        // Kept in a field so focusSetterToNeedAppLang can set its focus-on-bind flag. The selected
        // row is the one whose code equals the configured locale's language.
        appLangPresenter = AtbSettingsTracksPresenter(
            atbAppLangBtn,
            checkDefaultTrackIcon,
            viewFabric,
            object : AtbSettingsTracksPresenter.ItemActionKeyListener {

                override fun onKey(v: View, keyCode: Int, event: KeyEvent, lang: String?): Boolean {
                    if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
                        topElementKeyListener.onKey(v, keyCode, event)
                    }
                    wasTopBtnActionUp = lang == appLangList?.getOrNull(0) && event.action == KeyEvent.ACTION_UP && v.hasFocus()
                    return false
                }

                // Unlike the other lists there is no adapter notify here. The old and new row
                // views are re-marked directly. The old row is found from the selected locale
                // before router?.changeLanguage runs, and an off-screen old row is simply skipped.
                override fun onClick(v: View, lang: String?) {
                    val langNotNull = lang ?: return
                    val index = appConfigProvider?.getAppConfig()?.getAppLangsList()?.indexOf(appConfigProvider?.getAppConfig()?.getSelectedLanguageLocale())
                    val oldSelectedTextView = if (index != null && index >= 0) atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(index)?.itemView as? TextView else null
                    val newSelectedTextView = v as? TextView
                    oldSelectedTextView?.let { textView -> textView.markAsSelect(false, checkDefaultTrackIcon) }
                    newSelectedTextView?.let { textView -> textView.markAsSelect(true, checkDefaultTrackIcon) }
                    router?.changeLanguage(langNotNull)

                    atbAppLangBtnValue?.text = Locale(langNotNull).displayLanguage.capitalize()
                }

            }
        ) { lang -> appConfigProvider?.getAppConfig()?.getSelectedLanguageLocale()?.language == lang }
        atbAppLangVerticalGrid?.adapter = ArrayObjectAdapter(appLangPresenter)

        (atbAppLangVerticalGrid?.adapter as? ArrayObjectAdapter)?.addAll(0, appLangList)
    }

    /**
     * The header shows the default or custom player text, with "(DEBUG)" appended when diagnostic
     * views are enabled. The check icon sits on exactly one choice button.
     */
    private fun setupPlayersBtn() {
        val debugTitle = if (viewModel.isShowDiagnosticPlayerDebugViews()) "(DEBUG)" else ""

        if (viewModel.isDefaultPlayer()) {
            stbPlayerBtn?.text = resources.getString(R.string.stb_settings_player_default_text) + debugTitle
            stbDefaultPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDefaultPlayerIcon, null)
            stbCustomPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            stbPlayerBtn?.text = resources.getString(R.string.stb_settings_player_custom_text) + debugTitle
            stbCustomPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDefaultPlayerIcon, null)
            stbDefaultPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    /**
     * Hides every other right-hand container and makes the player content focusable before showing
     * it.
     */
    private fun showPlayersLayout() {
        stbScrollView.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE

        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE

        stbPlayerContent?.let { it.isFocusable = true }
        stbPlayerContent?.visibility = View.VISIBLE
    }

    /**
     * Scrolls the audio grid so the current default track's row is in view when the section opens.
     */
    private fun showAudioTracksLayout() {
        hideAllRightContent()

        atbAudioContent?.visibility = View.VISIBLE
        val selectedPosition = viewModel.audioList.indexOf(viewModel.defaultAudioLang)
        atbAudioTracksVerticalGrid?.verticalGridView?.scrollToPosition(selectedPosition)
    }

    /**
     * Uses the view model's language list and default for the scroll position, not the app config
     * that the presenter uses.
     */
    private fun showAppLangsLayout() {
        hideAllRightContent()

        atbAppLangContent?.visibility = View.VISIBLE
        val selectedPosition = viewModel.getAppLangsList().indexOf(viewModel.defaultAppLang)
        atbAppLangVerticalGrid?.verticalGridView?.scrollToPosition(selectedPosition)
    }

    private fun showSubsLayout() {
        hideAllRightContent()

        atbSubsContent?.visibility = View.VISIBLE
        val selectedPosition = viewModel.subsList.indexOf(viewModel.defaultSubsTrack)
        atbSubsVerticalGrid?.verticalGridView?.scrollToPosition(selectedPosition)
    }

    /**
     * No scroll is done; the time-format list is shown from its current position.
     */
    private fun showTimeFormatLayout() {
        hideAllRightContent()

        atbTimeFormatContent?.visibility = View.VISIBLE
    }

    /**
     * Makes the network layout focusable and hides every other right-hand container, including the
     * info scroll view.
     */
    private fun showNetworkLayout() {
        stbNetworkLayout?.isFocusable = true

        stbPlayerContent?.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE

        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE

        stbScrollView.visibility = View.GONE
        stbNetworkLayout?.visibility = View.VISIBLE
    }

    /**
     * This is the resting state of the right side: only the device and account info scroll view is
     * visible.
     */
    private fun showDeviceInfo() {
        stbPlayerContent?.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE

        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE

        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Hides all eight right-hand containers so each list section can then show just its own.
     */
    private fun hideAllRightContent() {
        stbScrollView.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbPlayerContent?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE

        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE
    }

    private fun hideNetworkLayout() {
        stbNetworkLayout?.visibility = View.GONE

        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Only the open edit panel is handled: BACK closes it and the event is consumed. Otherwise
     * false lets BACK go to its usual handling.
     */
    private fun onBackPressed(): Boolean {
        if (stbEditProfileView.visibility == View.VISIBLE) {
            hideEditProfileLayout()
            return true
        }
        return false
    }

    private fun initEditNameLayout() {}


    /**
     * Both helpers take the fragment as a parameter and reach into its private fields.
     */
    companion object {
        // Opens the keyboard for the profile name, prefilled with the name of the profile being added or edited
        private fun onEditTextViewClicked(mvvmFragment: StbSettingsFragment, textView: View) {
            // The cast throws unless the clicked view is a TextView.
            val profileNameButton = textView as TextView

            // With no keyboard control available the click does nothing.
            val keyboardRealisation = mvvmFragment.getKeyboardControl()
            if (keyboardRealisation != null) {
                val bigKeyboardKeyEventListener = EditTextKeyboardListener(mvvmFragment, profileNameButton)
                // In add mode the keyboard starts with newProfile's name, or empty when that is
                // null. In edit mode it starts with oldProfile's name.
                var curProfileTitle = if (mvvmFragment.stbAddSaveProfileButton.text == mvvmFragment.resources.getString(R.string.add))
                    mvvmFragment.newProfile?.name ?: ""
                else mvvmFragment.oldProfile!!.name
                keyboardRealisation.showKeyboard(
                    bigKeyboardKeyEventListener, curProfileTitle, CustomKeyboard.KeyBoardStyle.NORMAL, true,
                    mvvmFragment.context?.getString(R.string.enter_your_profile_name) ?: "", false
                )
            }
        }
    
        // Shows the settings section matching the newly focused view, or the device info
        // when focus leaves all sections.
        private fun handleTreeFocusChange(
            fragment: StbSettingsFragment,
            oldFocus: View?,
            newFocus: View?
        ) {
            // A null newFocus means focus left the window, and the visible section is kept.
            if (newFocus == null) {
                return
            }

            val viewId = newFocus.id
            val staticThemesButton = fragment.stbThemesButton
            // Section membership compares ids or identity with the header button, then checks
            // whether the view is a direct child of the section's container. Views nested deeper
            // do not count.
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
            // List sections also count the direct children of their grid's view, which are the
            // item rows.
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

            // The "was" flags repeat the same tests for oldFocus. They let the branches below
            // react only to focus entering or leaving a section.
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

            // The first matching branch wins. Focus leaving every section returns to device info.
            // Audio, app language, subtitles and time format are shown only when focus enters from
            // outside, so moving between rows does not scroll again. Themes, network and player
            // are re-shown on every change inside them. Focus moving between two views outside all
            // sections changes nothing. Example: audio button to subtitles button skips the first
            // branch, then matches the subtitles branch.
            when {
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

                isFocusedAudioTrackButton &&
                        !(wasFocusedAudioTrackButton) -> {
                    fragment.showAudioTracksLayout()
                }

                isFocusedAtbAppLangTrackButton &&
                        !(wasFocusedAtbAppLangBtn) -> {
                    val contentView = fragment.atbAppLangContent
                    // The app-language section is skipped if it is already visible, for example
                    // when it was reopened while restoring saved state.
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
