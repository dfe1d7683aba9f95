package com.tordanor.android.settings_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.settings_ui.R

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private var stbPlayerBtn: AppCompatButton? = null
    private var stbThemesLayout: ConstraintLayout? = null
    private lateinit var stbEditProfileView: ConstraintLayout
    private lateinit var stbScrollView: ScrollView
    private var stbNetworkLayout: NetworkDiagnosticLayout? = null

    private var stbPlayerContent: ViewGroup? = null

    private var stbDefaultPlayerBtn: AppCompatButton? = null
    private var stbCustomPlayerBtn: AppCompatButton? = null

    private var atbSubsContent: ViewGroup? = null
    private var atbTimeFormatContent: ViewGroup? = null
    private var atbAudioContent: ViewGroup? = null
    private var atbAppLangContent: ViewGroup? = null

    private var atbAudioTracksVerticalGrid: StbVerticalGridFragment? = null
    private var atbSubsVerticalGrid: StbVerticalGridFragment? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    private var checkDefaultPlayerIcon: Drawable? = null

    private fun setupPlayersBtn() {
        val debugTitle = if (viewModel.isShowDiagnosticPlayerDebugViews()) "(DEBUG)" else ""

        if (viewModel.isDefaultPlayer()) {
            // When diagnostic debug views are enabled, "(DEBUG)" is appended with no separator, so
            // the label reads "<player text>(DEBUG)".
            stbPlayerBtn?.text = resources.getString(R.string.stb_settings_player_default_text) + debugTitle
            // Only the button for the active player carries the check icon, and the other one is
            // cleared, so exactly one of the two shows it.
            stbDefaultPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDefaultPlayerIcon, null)
            stbCustomPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            stbPlayerBtn?.text = resources.getString(R.string.stb_settings_player_custom_text) + debugTitle
            stbCustomPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDefaultPlayerIcon, null)
            stbDefaultPlayerBtn?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

    private fun showPlayersLayout() {
        stbScrollView.visibility = View.GONE
        stbThemesLayout?.visibility = View.GONE
        stbNetworkLayout?.visibility = View.GONE

        atbSubsContent?.visibility = View.GONE
        atbTimeFormatContent?.visibility = View.GONE
        atbAudioContent?.visibility = View.GONE
        atbAppLangContent?.visibility = View.GONE

        // Focusability is set before the panel becomes visible.
        stbPlayerContent?.let { it.isFocusable = true }
        stbPlayerContent?.visibility = View.VISIBLE
    }

    private fun showAudioTracksLayout() {
        hideAllRightContent()

        atbAudioContent?.visibility = View.VISIBLE
        // indexOf gives -1 when the default audio language is not in the list, and that value goes
        // to scrollToPosition unchanged.
        val selectedPosition = viewModel.getAudioList().indexOf(viewModel.defaultAudioLang)
        atbAudioTracksVerticalGrid?.verticalGridView?.scrollToPosition(selectedPosition)
    }

    private fun showAppLangsLayout() {
        hideAllRightContent()

        atbAppLangContent?.visibility = View.VISIBLE
        // indexOf gives -1 when the default app language is not in the list, and that value goes
        // to scrollToPosition unchanged.
        val selectedPosition = viewModel.getAppLangsList().indexOf(viewModel.defaultAppLang)
        atbAppLangVerticalGrid?.verticalGridView?.scrollToPosition(selectedPosition)
    }

    private fun showSubsLayout() {
        hideAllRightContent()

        atbSubsContent?.visibility = View.VISIBLE
        // indexOf gives -1 when the default subtitle track is not in the list, and that value goes
        // to scrollToPosition unchanged.
        val selectedPosition = viewModel.getSubsList().indexOf(viewModel.defaultSubsTrack)
        atbSubsVerticalGrid?.verticalGridView?.scrollToPosition(selectedPosition)
    }

    private fun showTimeFormatLayout() {
        hideAllRightContent()

        atbTimeFormatContent?.visibility = View.VISIBLE
    }

    private fun showNetworkLayout() {
        // Focusability is set before the panel becomes visible.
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
     * Hides every right-hand panel so that the caller can make exactly one of them visible
     * afterwards.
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

    /**
     * Only the network panel is hidden here before the scroll view returns, so any other panel
     * that is still visible stays visible.
     */
    private fun hideNetworkLayout() {
        stbNetworkLayout?.visibility = View.GONE

        stbScrollView.visibility = View.VISIBLE
    }

    /**
     * Returns true when back was consumed by closing the visible edit-profile view, and false
     * otherwise.
     */
    private fun onBackPressed(): Boolean {
        if (stbEditProfileView.visibility == View.VISIBLE) {
            hideEditProfileLayout()
            return true
        }
        return false
    }

    private fun initEditNameLayout() {}
}
