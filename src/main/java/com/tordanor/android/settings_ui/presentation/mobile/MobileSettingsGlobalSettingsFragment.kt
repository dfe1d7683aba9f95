/*
 * Shows the global settings screen: a default-player switch plus four header rows (audio,
 * subtitles, time format, app language), each of which opens its own list in one shared
 * RecyclerView. onViewCreated sets the titles, back-key handling, view bindings, switch state,
 * back button and the four list adapters, in that order. The header click handlers from bindViews
 * read the adapter fields only when tapped, so the adapters that setupTracks creates later are in
 * place by then. The recycler's visibility is the screen's state: visible means a list is open, so
 * back closes it; hidden means back leaves to the main settings. A flag set by a language tap is
 * stored in the saved state, so a recreated fragment opens the language list again.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

import java.util.Locale

class MobileSettingsGlobalSettingsFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    /**
     * Bundle key for isChangeLanguage. onSaveInstanceState writes it and onViewCreated reads it
     * back.
     */
    private val BUNDLE_KEY_IS_CHANGE_LANGUAGE = "BUNDLE_KEY_IS_CHANGE_LANGUAGE"

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private lateinit var backButton: AppCompatTextView
    /**
     * These views are nullable because they are looked up with view?.findViewById. Every later use
     * goes through ?. and is skipped if the id is missing.
     */
    private var defaultPlayerSwitcherContainer: ConstraintLayout? = null
    private var defaultPlayerSwitcher: SwitchCompat? = null
    private var defaultPlayerCaption: AppCompatTextView? = null

    private var subControlBtn: View? = null
    private var audioControlBtn: View? = null
    private var langControlBtn: View? = null
    private var timeFormatControlBtn: View? = null

    private var audioDefBtnValue: TextView? = null
    private var subsDefBtnValue: TextView? = null
    internal var timeFormatDefBtnValue: TextView? = null
    private var appLangDefBtnValue: TextView? = null

    private var titleTV: TextView? = null

    /**
     * Holds the y position of the last tapped row's item view. It is 0f when that row has no
     * laid-out view holder.
     */
    private var selectSubItemOffset = 0f
    private var selectAudioItemOffset = 0f

    /**
     * English fallback titles. onViewCreated replaces all five with string resources before any
     * click can read them.
     */
    private var titleGlobalSettings = "Global Settings"
    private var titleAudioTracksSettings = "Audio"
    private var titleSubsTracksSettings = "Subtitles"
    private var titleTimeFormatSettings = "Time Format"
    private var titleAppLangsSettings = "App language"

    /**
     * Internal, so the four lists share this one recycler. Its visibility is what
     * onBackButtonClick checks to decide between closing a list and leaving the screen.
     */
    internal var appGlobalSettingsRecycler: RecyclerView? = null
    private var timeFormatRecyclerAdapter: MobileSettingsTracksAdapter? = null
    private var audioRecyclerAdapter: MobileSettingsTracksAdapter? = null
    private var subsRecyclerAdapter: MobileSettingsTracksAdapter? = null
    private var appLangRecyclerAdapter: MobileSettingsTracksAdapter? = null

    override fun provideLayoutId(): Int = R.layout.mobile_settings_global_settings_fragment
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    /**
     * Set to true only by a tap in the app-language list. It survives recreation through the saved
     * state.
     */
    private var isChangeLanguage = false

    /**
     * Uses unchecked as casts, so a null activity or an application or component of another type
     * throws here.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.GLOBAL_SETTINGS

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first so the view-model lists and defaults exist before setupTracks and the click
        // handlers read them.
        viewModel.initMainData()
        painter = viewFabric.mobBaseViewPainter

        titleGlobalSettings = getString(R.string.global_settings_header)

        titleAppLangsSettings = getString(R.string.mobile_settings_global_settings_app_langs_content)
        titleAudioTracksSettings = getString(R.string.mobile_settings_global_settings_audio_tracks_content)
        titleSubsTracksSettings = getString(R.string.mobile_settings_global_settings_subs_tracks_content)
        titleTimeFormatSettings = getString(R.string.mobile_settings_global_settings_time_format_content)

        //back press
        setupBackBtnHandler()

        bindViews()
        setupViewsState()
        initButtons()
        setupTracks()
        // On first creation savedInstanceState is null and the flag stays false. After recreation
        // it takes the saved value.
        isChangeLanguage = savedInstanceState?.getBoolean(BUNDLE_KEY_IS_CHANGE_LANGUAGE, isChangeLanguage) ?: isChangeLanguage
        // The flag is cleared before the list is reopened, so a later save does not reopen the
        // list again. Example: tap a language, the state is saved with true, and the recreated
        // fragment shows the language list with the headers hidden.
        if (isChangeLanguage) {
            isChangeLanguage = false
            setupHeaderButtonsVisibility(false)
            openChooseAppLangList()
        }
    }

    /**
     * Casts the root view, so the layout's root must be a HandlerKeyByConstraintLayout. Otherwise
     * this throws.
     */
    private fun setupBackBtnHandler() {
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                // Back is consumed on both down and up by returning true, but acts only on
                // ACTION_UP. One press therefore runs onBackButtonClick exactly once.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    return true
                }
                return false
            }
        }
        )
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    fun onBackButtonClick() {
        // Two-level back. An open list returns to the headers and the main title; with no list
        // open it navigates to SETTINGS.
        if (appGlobalSettingsRecycler?.visibility == View.VISIBLE) {
            setupHeaderButtonsVisibility(true)
            appGlobalSettingsRecycler?.visibility = View.GONE
            titleTV?.text = titleGlobalSettings
        } else {
            router?.moveTo(NavigationItems.SETTINGS, true)
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the hidden headers keep their layout space while
     * a list is shown.
     */
    private fun setupHeaderButtonsVisibility(isVisible: Boolean) {
        if (isVisible) {
            defaultPlayerSwitcherContainer?.visibility = View.VISIBLE
            audioControlBtn?.visibility = View.VISIBLE
            subControlBtn?.visibility = View.VISIBLE
            langControlBtn?.visibility = View.VISIBLE
            timeFormatControlBtn?.visibility = View.VISIBLE
        } else {
            defaultPlayerSwitcherContainer?.visibility = View.INVISIBLE
            audioControlBtn?.visibility = View.INVISIBLE
            subControlBtn?.visibility = View.INVISIBLE
            langControlBtn?.visibility = View.INVISIBLE
            timeFormatControlBtn?.visibility = View.INVISIBLE
        }
    }

    private fun bindViews() {
        // requireView throws if the view is not created. The other lookups use view? and just
        // leave the field null.
        backButton = requireView().findViewById(R.id.mobile_settings_global_settings_fragment_back_button)
        titleTV = requireView().findViewById(R.id.mobile_settings_global_fragment_title)
        subControlBtn = view?.findViewById(R.id.mobile_setting_system_subs_tracks_header_closed)
        audioControlBtn = view?.findViewById(R.id.mobile_setting_system_audio_tracks_header_closed)
        langControlBtn = view?.findViewById(R.id.mobile_setting_system_app_langs_header_closed)
        timeFormatControlBtn = view?.findViewById(R.id.mobile_setting_system_time_format_header_closed)
        defaultPlayerSwitcherContainer = view?.findViewById(R.id.mobile_settings_system_default_player)
        defaultPlayerSwitcher = view?.findViewById(R.id.mobile_settings_global_settings_default_player_switcher)
        defaultPlayerCaption = view?.findViewById(R.id.mobile_settings_global_settings_default_player_caption)

        // Each header handler follows the same steps: hide the headers, set the title, swap in its
        // adapter, and show the recycler. The audio and subtitle handlers also scroll to the
        // current default's index in the view-model list.
        audioControlBtn?.setOnClickListener {
            setupHeaderButtonsVisibility(false)
            titleTV?.text = titleAudioTracksSettings
            appGlobalSettingsRecycler?.adapter = audioRecyclerAdapter
            appGlobalSettingsRecycler?.scrollToPosition(viewModel.audioTracks.indexOf(viewModel.getDefaultAudio()))
            appGlobalSettingsRecycler?.visibility = View.VISIBLE
        }

        subControlBtn?.setOnClickListener {
            setupHeaderButtonsVisibility(false)
            titleTV?.text = titleSubsTracksSettings
            appGlobalSettingsRecycler?.adapter = subsRecyclerAdapter
            appGlobalSettingsRecycler?.scrollToPosition(viewModel.subsTracks.indexOf(viewModel.getDefaultSubs()))
            appGlobalSettingsRecycler?.visibility = View.VISIBLE
        }

        // Unlike audio and subtitles, the time-format list is not scrolled to the current choice.
        timeFormatControlBtn?.setOnClickListener {
            setupHeaderButtonsVisibility(false)
            titleTV?.text = titleTimeFormatSettings
            appGlobalSettingsRecycler?.adapter = timeFormatRecyclerAdapter
            appGlobalSettingsRecycler?.visibility = View.VISIBLE
        }

        // Shares openChooseAppLangList with the restore path in onViewCreated. That path hides the
        // headers itself first.
        langControlBtn?.setOnClickListener {
            setupHeaderButtonsVisibility(false)
            openChooseAppLangList()
        }

        audioDefBtnValue = view?.findViewById(R.id.mobile_setting_system_audio_tracks_header_value)
        subsDefBtnValue = view?.findViewById(R.id.mobile_setting_system_subs_tracks_header_value)
        timeFormatDefBtnValue = view?.findViewById(R.id.mobile_setting_system_time_format_header_value)

        appGlobalSettingsRecycler = view?.findViewById(R.id.mobile_settings_global_recycler)
        // Items are stacked vertically. The divider line uses the !! operator, so a missing
        // divider drawable throws here.
        appGlobalSettingsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        appGlobalSettingsRecycler?.let { recycler ->
            val dividerItemDecoration = DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(recycler.context, R.drawable.mobile_settings_recycler_divider)!!)
            recycler.addItemDecoration(dividerItemDecoration)
        }

        appLangDefBtnValue = view?.findViewById(R.id.mobile_setting_system_app_langs_header_value)
    }

    /**
     * Does not hide the headers. Callers must call setupHeaderButtonsVisibility(false) first.
     */
    private fun openChooseAppLangList() {
        titleTV?.text = titleAppLangsSettings
        appGlobalSettingsRecycler?.adapter = appLangRecyclerAdapter
        appGlobalSettingsRecycler?.scrollToPosition(viewModel.appLangsList.indexOf(viewModel.defaultAppLang))
        appGlobalSettingsRecycler?.visibility = View.VISIBLE

    }

    private fun setupTracks() {

        val defaultAudio = viewModel.getDefaultAudio()
        val defaultSubs = viewModel.getDefaultSubs()
        val timeFormat = viewModel.getTimeFormat()

        // The current language code comes from the app config. It is "" if the provider, the
        // config or the locale is null.
        val appLangDefault = appConfigProvider?.getAppConfig()?.getSelectedLanguageLocale()?.language ?: ""
        val audioList = viewModel.audioTracks
        val subsList = viewModel.subsTracks
        val appLangsList = viewModel.appLangsList
        val timeFormatList = viewModel.getTimeFormatList(requireContext())

        // The stored codes are turned into names in the device language, for example
        // Locale("en").displayLanguage gives "English" on an English device.
        audioDefBtnValue?.text = Locale(defaultAudio).displayLanguage
        appLangDefBtnValue?.text = Locale(appLangDefault).displayLanguage
        // "OFF" is a special value, not a language code. It is shown upper-cased instead of passed
        // to Locale.
        subsDefBtnValue?.text = if (defaultSubs == "OFF") "OFF".toUpperCase(Locale.getDefault()) else Locale(defaultSubs).displayLanguage
        // The stored time format is an index into timeFormatList, so it must be within the list's
        // range or this throws.
        timeFormatDefBtnValue?.text = timeFormatList[timeFormat]

        // The adapter takes the items, a tap listener, a predicate that marks the row shown as
        // selected when bound, and viewFabric.
        audioRecyclerAdapter = MobileSettingsTracksAdapter(audioList, object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
            override fun onClick(view: View, languageCode: String) {
                // The old default is read before it is overwritten, so its row can be redrawn as
                // unselected.
                val oldChoose = viewModel.getDefaultAudio()
                viewModel.setDefaultAudio(languageCode)

                // findViewHolderForLayoutPosition returns null for rows that are not laid out. as?
                // then yields null and the call is skipped; such rows pick up the new state from
                // the predicate when they are bound later.
                selectAudioItemOffset = (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(audioList.indexOf(languageCode)) as? MobileSettingsTracksAdapter.ViewHolder)?.itemView?.y ?: 0f

                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(audioList.indexOf(oldChoose)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(oldChoose, false)
                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(audioList.indexOf(languageCode)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(languageCode, true)
                // Keeps the audio header's value in step with the new choice.
                audioDefBtnValue?.text = Locale(languageCode).displayLanguage
            }
        },
            { langTag -> viewModel.getDefaultAudio() == langTag },
            viewFabric)

        subsRecyclerAdapter = MobileSettingsTracksAdapter(subsList, object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
            override fun onClick(view: View, languageCode: String) {
                val oldChoose = viewModel.getDefaultSubs()
                // Uses the same swap as audio: store the new code, unmark the old row, mark the
                // new row, and update the header text.
                viewModel.setDefaultSub(languageCode)

                selectSubItemOffset = (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(subsList.indexOf(languageCode)) as? MobileSettingsTracksAdapter.ViewHolder)?.itemView?.y ?: 0f
                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(subsList.indexOf(oldChoose)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(oldChoose, false)
                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(subsList.indexOf(oldChoose)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(oldChoose, false)
                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(subsList.indexOf(languageCode)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(languageCode, true)
                // Uses the same "OFF" rule as the initial header text.
                subsDefBtnValue?.text = if (languageCode == "OFF") "OFF".toUpperCase(Locale.getDefault()) else Locale(languageCode).displayLanguage
            }
        },
            { langTag -> viewModel.getDefaultSubs() == langTag },
            viewFabric)

        // The rows are display strings, but the view model stores their index. Example: tapping
        // the second entry stores 1.
        timeFormatRecyclerAdapter = MobileSettingsTracksAdapter(timeFormatList, object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
            override fun onClick(view: View, languageCode: String) {
                // The old string is looked up from the stored index before setTimeFormat replaces
                // it.
                val oldChoose = timeFormatList[viewModel.getTimeFormat()]
                timeFormatDefBtnValue?.text = languageCode

                viewModel.setTimeFormat(timeFormatList.indexOf(languageCode))
                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(timeFormatList.indexOf(oldChoose)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(oldChoose, false)
                (appGlobalSettingsRecycler?.findViewHolderForLayoutPosition(timeFormatList.indexOf(languageCode)) as? MobileSettingsTracksAdapter.ViewHolder)?.bind(languageCode, true)

            }
        },
            { langTag -> langTag.toLowerCase(Locale.getDefault()) == timeFormatList[viewModel.getTimeFormat()].toLowerCase() },
            viewFabric)

        // A language tap does not redraw rows. It sets the flag so the next saved state holds
        // true, then passes the code to the router.
        appLangRecyclerAdapter = MobileSettingsTracksAdapter(appLangsList, object : MobileSettingsTracksAdapter.OnTrackItemClickListener {
            override fun onClick(view: View, languageCode: String) {
                isChangeLanguage = true
                router?.changeLanguage(languageCode)
            }
        },
            { langTag -> appConfigProvider?.getAppConfig()?.getSelectedLanguageLocale()?.language == langTag },
            viewFabric)

    }

    override fun provideOutSideEventManager() {}

    /**
     * The switch shows the view-model value before the listener is attached, so that first
     * assignment does not call changePlayerType.
     */
    private fun setupViewsState() {
        defaultPlayerSwitcherContainer?.visibility = View.VISIBLE
        defaultPlayerSwitcher?.isChecked = viewModel.isDeviceDefaultPlayerUsed()
        defaultPlayerSwitcher?.setOnCheckedChangeListener { _, isChecked -> viewModel.changePlayerType(isChecked) }
        setupSwitherState()
        refreshPlayerCaption()
        // A tap on the container lets the view model decide whether to open the diagnostic view.
        // The caption is then refreshed so the "(DEBUG)" suffix follows the new state.
        defaultPlayerSwitcherContainer?.setOnClickListener {
            QACheckToShowQADebugButton()
            refreshPlayerCaption()
        }


    }

    private fun refreshPlayerCaption() {
        // The caption is the resource string, with "(DEBUG)" appended while diagnostic views are
        // on.
        val debugText = if(viewModel.isShowDiagnosticPlayerDebugViews()) "(DEBUG)" else ""
        defaultPlayerCaption?.text = "${getString(R.string.mobile_settings_global_settings_switch_header_content)}${debugText}"
    }

    private fun QACheckToShowQADebugButton() {
        // A short "Open" toast is shown only when the view model reports true.
        if (viewModel.askOpenQADiagnosticPlayerDebugView()) {
            Toast.makeText(context, "Open", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the language flag is saved. An open audio, subtitle or time-format list is not
        // restored.
        outState.putBoolean(BUNDLE_KEY_IS_CHANGE_LANGUAGE, isChangeLanguage)
    }

    private fun setupSwitherState() {
        // The negated attribute matches the unchecked state and the plain one the checked state.
        // Each color array follows the same order.
        val states = arrayOf(intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked))
        val thumbColors = intArrayOf(
            Color.WHITE,
            Color.WHITE
        )
        // The track is the body text color when off and the secondary color when on. context!!
        // throws if the fragment is detached.
        val trackColors = intArrayOf(
            getColorFromAttr(context!!, R.attr.custom_theme_body_text_color),
            getColorFromAttr(context!!, R.attr.custom_theme_secondary_color)
        )
        // Tints wrapped copies of the switch's thumb and track drawables. The !! operator throws
        // if the switch id was not found.
        var delegate = DrawableCompat.wrap(defaultPlayerSwitcher!!.thumbDrawable)
        DrawableCompat.setTintList(delegate, ColorStateList(states, thumbColors))

        delegate = DrawableCompat.wrap(defaultPlayerSwitcher!!.trackDrawable)
        DrawableCompat.setTintList(delegate, ColorStateList(states, trackColors))
    }

    private fun initButtons() {
        // The icon is colored by painter, which onViewCreated must assign before initButtons runs
        // because it is lateinit.
        val backBtnIcon: Drawable? = requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)
        if (backBtnIcon != null) {
            painter.paintDrawable(backBtnIcon, requireContext())
            backButton.setCompoundDrawablesWithIntrinsicBounds(backBtnIcon, null, null, null)
        }

        backButton.setOnClickListener {
            onBackButtonClick()
        }
    }

    override fun onDestroyView() {
        // Drops the theme observers that use this fragment as owner before the view is torn down.
        // The !! operator throws if themeObservable is null.
        themeObservable!!.themeDataForObserve.removeObservers(this)
        super.onDestroyView()
    }
}
