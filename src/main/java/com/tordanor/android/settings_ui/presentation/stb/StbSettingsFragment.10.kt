package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import com.tordanor.android.base_ui.common.AtbScrollBarComponent
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.settings_ui.R
import java.util.Locale

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private var atbTimeFormatBtn: View? = null
    private var atbAudioBtn: View? = null
    private var atbSubsBtn: View? = null
    private var atbAppLangBtn: View? = null

    private var atbAudioBtnName: TextView? = null
    private var atbSubsBtnName: TextView? = null
    private var atbAppLangBtnName: TextView? = null

    private var atbAudioBtnValue: TextView? = null
    private var atbSubsBtnValue: TextView? = null
    private var atbTimeFormatBtnValue: TextView? = null
    private var atbAppLangBtnValue: TextView? = null
    private var atbTimeFormatBtnName: TextView? = null

    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbSubsContent: ViewGroup? = null
    private var atbAppLangContent: ViewGroup? = null

    private var atbTimeFormatVerticalGrid: StbVerticalGridFragment? = null
    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    private lateinit var topElementKeyListener: View.OnKeyListener
    /**
     * Shared by all four lists. It turns true only on the key release of a focused first row, so
     * the next DPAD_UP press there is handed to topElementKeyListener rather than staying in the
     * list.
     */
    private var wasTopBtnActionUp: Boolean = false

    private var appLangPresenter: AtbSettingsTracksPresenter? = null
    private var checkDefaultTrackIcon: Drawable? = null
    private lateinit var stbSettingsClock: StbClockTextView

    private fun setUpTracksLayouts() {
        val audioList = viewModel.audioList
        val subsList = viewModel.subsList
        // Throws if the fragment is not attached to a context.
        val timeFormatList = viewModel.getTimeFormatList(context!!)
        // Holds language codes only, so the checked row is matched by code, not by full locale.
        val appLangList = appConfigProvider?.appConfig?.appLangsList?.map { it.language }

        val defaultSubsTrack = viewModel.defaultSubsTrack
        val defaultAudioLang = viewModel.defaultAudioLang
        // Falls back to "en" when there is no config or no selected locale.
        val defaultAppLang = appConfigProvider?.appConfig?.selectedLanguageLocale?.language ?: "en"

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

        // The safe cast leaves the field null if the fragment is missing or of another type, and
        // every later use is null-safe.
        atbSubsVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_subs_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackSubsScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_subs_tracks_scroll)
        // The scroll bar follows the grid's view only when both the bar and the grid exist.
        trackSubsScrollBar?.let {
            atbSubsVerticalGrid?.let { grid -> it.setOwner(grid.verticalGridView) }
        }

        atbTimeFormatVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_time_format_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackTimeFormatScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_time_format_tracks_scroll)
        trackTimeFormatScrollBar?.let {
            atbTimeFormatVerticalGrid?.let { grid -> it.setOwner(grid.verticalGridView) }
        }

        atbAudioBtnValue?.text = Locale(defaultAudioLang).displayLanguage.capitalize()
        // The "OFF" entry is shown as is, upper-cased, and is not passed to Locale. Any other
        // value is shown as a language name, e.g. "de" gives "German" under an English default
        // locale.
        atbSubsBtnValue?.text = if (defaultSubsTrack == "OFF") "OFF".toUpperCase(Locale.getDefault()) else Locale(defaultSubsTrack).displayLanguage.capitalize()
        // viewModel.timeFormat is an index into timeFormatList, so it must be in range or this
        // lookup throws.
        atbTimeFormatBtnValue?.text = timeFormatList[viewModel.timeFormat]

        // The trailing lambda tells the presenter which row to draw with checkDefaultTrackIcon.
        // Here that is the row equal to defaultSubsTrack.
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
                        // Set after the forwarding check, so the press that first lands focus on
                        // the first row arms the flag but does not leave the list.
                        wasTopBtnActionUp = lang == subsList.getOrNull(0) && event.action == KeyEvent.ACTION_UP && v.hasFocus()
                        // Returning false lets the grid's own key handling run as well.
                        return false
                    }

                    override fun onClick(v: View, lang: String?) {
                        val langNotNull = lang ?: return
                        val subsList = viewModel.subsList
                        // Both indexes are read before defaultSubsTrack changes, so the old
                        // checked row and the new one are both redrawn.
                        val index = subsList.indexOf(viewModel.defaultSubsTrack)
                        val indexNew = subsList.indexOf(langNotNull)
                        viewModel.defaultSubsTrack = langNotNull

                        // Redraws only the two rows whose checked state changed, not the whole
                        // list.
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

                    override fun onClick(v: View, lang: String?) {
                        val langNotNull = lang ?: return
                        // The old index is taken before viewModel.timeFormat is overwritten, so
                        // both affected rows can be redrawn.
                        val index = viewModel.timeFormat
                        val indexNew = timeFormatList.indexOf(langNotNull)
                        viewModel.timeFormat = timeFormatList.indexOf(langNotNull)

                        atbTimeFormatVerticalGrid?.adapter?.notifyItemRangeChanged(index, 1)
                        atbTimeFormatVerticalGrid?.adapter?.notifyItemRangeChanged(indexNew, 1)

                        atbTimeFormatBtnValue?.text = timeFormatList[viewModel.timeFormat]

                        // The clock is redrawn right away so it picks up the newly chosen format.
                        stbSettingsClock.refreshTime()

                    }

                }

            ) { lang -> timeFormatList.indexOf(lang) == viewModel.timeFormat }
        )

        (atbTimeFormatVerticalGrid?.adapter as? ArrayObjectAdapter)?.addAll(0, timeFormatList)

        atbAudioTracksVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_audio_tracks_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackAudioScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_audio_tracks_scroll)
        trackAudioScrollBar?.let {
            atbAudioTracksVerticalGrid?.let { grid -> it.setOwner(grid.verticalGridView) }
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
                        // audioList can be null, so the first-row test is false when there are no
                        // audio tracks.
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

        // Shows the name of the language in the current default locale, e.g. "fr" gives "French"
        // under English.
        atbAppLangBtnValue?.text = Locale(defaultAppLang).displayLanguage.capitalize()
        atbAppLangVerticalGrid = childFragmentManager.findFragmentById(R.id.stb_settings_app_lang_grid_fragment) as? AtbSettingsTrackVerticalGridFragment
        val trackAppLangScrollBar = view?.findViewById<AtbScrollBarComponent>(R.id.atb_settings_app_lang_scroll)
        trackAppLangScrollBar?.let {
            atbAppLangVerticalGrid?.let { grid -> it.setOwner(grid.verticalGridView) }
        }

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

                override fun onClick(v: View, lang: String?) {
                    val langNotNull = lang ?: return
                    // Rows are repainted by hand rather than through notifyItemRangeChanged. The
                    // old row is found by the position of selectedLanguageLocale in appLangsList.
                    val index = appConfigProvider?.appConfig?.appLangsList?.indexOf(appConfigProvider?.appConfig?.selectedLanguageLocale)
                    // A row that is not laid out has no view holder, so only visible rows are
                    // repainted. A negative index means no current match and skips the old row.
                    val oldSelectedTextView = if (index != null && index >= 0) atbAppLangVerticalGrid?.verticalGridView?.findViewHolderForLayoutPosition(index)?.itemView as? TextView else null
                    val newSelectedTextView = v as? TextView
                    oldSelectedTextView?.let { textView -> AtbSettingsTracksPresenter.markAsSelect(textView, false, checkDefaultTrackIcon) }
                    newSelectedTextView?.let { textView -> AtbSettingsTracksPresenter.markAsSelect(textView, true, checkDefaultTrackIcon) }
                    // The language change is handed to the router. The label below is still
                    // updated from the chosen code.
                    router?.changeLanguage(langNotNull)

                    atbAppLangBtnValue?.text = Locale(langNotNull).displayLanguage.capitalize()
                }

            }
        ) { lang -> appConfigProvider?.appConfig?.selectedLanguageLocale?.language == lang }
        // The presenter is kept in a field as well as in the adapter.
        atbAppLangVerticalGrid?.adapter = ArrayObjectAdapter(appLangPresenter)

        (atbAppLangVerticalGrid?.adapter as? ArrayObjectAdapter)?.addAll(0, appLangList)
    }


}
