package com.tordanor.android.settings_ui.presentation.stb

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R

/**
 * Settings screen for the set-top-box UI. It shows the header, device information, account,
 * profile and action sections, and steers D-pad focus in the left panel.
 */
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbLeftScroll: NestedScrollView
    private lateinit var stbScrollView: ScrollView
    private lateinit var stbSettingsHeaderView: View
    private lateinit var appLogoView: ImageView
    private lateinit var stbSettingsAppNameView: TextView
    private lateinit var stbSettingsDeviceInformationHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var stbSettingsAppVersionView: TextView

    private lateinit var stbSettingsCreateProfileButtonContentView: AppCompatButton

    private lateinit var stbSettingsActionsHeaderContentView: TextView
    private lateinit var stbSettingsLogoutButtonContentView: AppCompatButton

    private lateinit var stbSettingsClock: StbClockTextView

    private lateinit var baseStbViewPainter: ViewsFabric.BaseStbViewPainter

    private fun bindEditProfileButton(button: ImageButton) {
        // mutate() gives this button its own drawable state, so selector changes here do not leak
        // into other users of the same resource.
        button.setImageDrawable(context!!.getDrawable(R.drawable.stb_ic_edit_profile_selector)?.mutate())
    }

    /**
     * Returning false in every branch leaves the key unconsumed, so normal focus movement still
     * runs after the left panel is scrolled back to the top.
     */
    private val onKeyListenerForMakeLeftScrollTop = View.OnKeyListener { _, keyCode, _ ->
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_PROG_PREVIOUS -> {
                // Position (0, 0) is the top of the left panel, reached by an animated scroll
                // because smooth scrolling is enabled on it.
                stbLeftScroll.smoothScrollTo(0, 0)
                false
            }
            else -> false
        }
    }

    private fun bindViews() {

        // This requires the fragment view to exist, so bindViews may only run between view
        // creation and view destruction. Otherwise the !! throws.
        stbScrollView = view!!.findViewById(R.id.stb_scroll_view)

        stbLeftScroll = view!!.findViewById(R.id.stb_left_scroll)
        stbLeftScroll.isSmoothScrollingEnabled = true
        // The left panel scrolls on its own and does not pass nested scroll events to its parents.
        stbLeftScroll.isNestedScrollingEnabled = false

        // Every item inside the groups of the left panel gets the key listener
        for (child in stbLeftScroll.children) {
            // Only direct children that are ViewGroups are walked, and only their immediate
            // children get the listener. Deeper descendants and views added after binding never
            // receive it.
            val profileViewChild: ViewGroup = child as? ViewGroup ?: continue

            for (profileIndex in 0 until profileViewChild.childCount) {
                val profileChild: View = profileViewChild.getChildAt(profileIndex)
                profileChild.setOnKeyListener(onKeyListenerForMakeLeftScrollTop)
            }
        }

        // These calls only look up views and set visibility. They depend on the layout being
        // inflated, not on each other's results.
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
        if (!(context?.applicationContext as AppTordanor).appSystemProvider.isHideTordanorInfo) {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.VISIBLE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.VISIBLE
        } else {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.GONE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.GONE
        }
    }

    /**
     * baseStbViewPainter is lateinit, so it must be assigned before this runs. Otherwise access
     * throws UninitializedPropertyAccessException.
     */
    private fun paintTextColorForAccentInButtons(button: TextView) {
        baseStbViewPainter.paintTextColorFocusUnfocusAccentInButtons(button)
    }

    private fun setupAddProfileButton(addProfileButton: AppCompatButton) {
        // The icon goes in the start slot, with its intrinsic size as bounds.
        addProfileButton.setCompoundDrawablesWithIntrinsicBounds(
            context!!.getDrawable(R.drawable.stb_ic_add_selector)?.mutate(), null, null, null
        )
        addProfileButton.setOnClickListener { showAddProfileLayoutVisible() }
        paintTextColorForAccentInButtons(stbSettingsCreateProfileButtonContentView)
    }

}
