/*
 * Shows a read-only device information screen in the mobile settings flow, filling labelled rows
 * from the settings view model and from the platform build constants. onViewCreated runs a fixed
 * sequence: the view model loads its data, key handling is installed on the root layout, the views
 * are looked up, the device name and icon are set, the back button is wired, and then the live
 * data observer and the one-time serial and MAC reads fill the rows. The on-screen back button and
 * the hardware back key both lead to the same navigation call to the settings screen.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsDeviceInformationFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {
    /**
     * The provider is keyed to this fragment, so the view model instance lives as long as this
     * fragment and is built by the injected factory, which must be set before this runs.
     */
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    /**
     * Tells the navigation layer that this screen is the DEVICE_INFO item.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.DEVICE_INFO

    /**
     * Nullable and written only through safe calls, so if either view is missing, the icon or name
     * is left unset instead of throwing.
     */
    private var deviceIcon: AppCompatImageView? = null
    private var deviceName: AppCompatTextView? = null

    /**
     * Assigned in bindViews; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var backButton: AppCompatTextView

    /**
     * Header and value views come in pairs; only the value views get text, and only the Nora
     * version pair changes visibility.
     */
    private lateinit var mobileSettingsDeviceInformationSerialHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationSerialContentView: TextView
    private lateinit var mobileSettingsDeviceInformationMacHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationMacContentView: TextView
    private lateinit var mobileSettingsDeviceInformationidHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationIdContentView: TextView
    private lateinit var mobileSettingsDeviceInformationModelHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationModelContentView: TextView
    private lateinit var mobileSettingsDeviceInformationSoftwareHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var mobileSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var mobileSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationIspContentView: TextView
    private lateinit var mobileSettingsDeviceInformationTimezoneHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationTimezoneContentView: TextView
    private lateinit var mobileSettingsDeviceInformationNoraVersionHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationNoraVersionContentView: TextView

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_device_info_fragment
    }

    /**
     * Walks from the application to the settings subcomponent through unchecked casts; a null
     * activity or a component of another type makes this throw instead of injecting.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent() as MobileSettingsFragmentSubComponent)
            .inject(this)
    }

    override fun provideOutSideEventManager() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading starts before any view work so the data request is under way by the time the
        // observer is attached at the end.
        viewModel.initMainData()

        painter = viewFabric.mobBaseViewPainter
        // Needs only the root view, so it can run before bindViews.
        setupBackBtnHandler()
        // Must precede the next three calls, which all read the lateinit views it assigns.
        bindViews()
        setupViewData()
        initButtons()
        observerLiveData()
    }

    private fun bindViews() {
        // Inside onViewCreated, requireView returns the view just created, so these lookups cannot
        // hit a missing view.
        backButton = requireView().findViewById(R.id.mobile_settings_device_info_fragment_back_button)
        mobileSettingsDeviceInformationSerialHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_serial_header_content_view)
        mobileSettingsDeviceInformationSerialContentView = requireView().findViewById(R.id.mobile_settings_device_information_serial_content_view)
        mobileSettingsDeviceInformationMacHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_mac_header_content_view)
        mobileSettingsDeviceInformationMacContentView = requireView().findViewById(R.id.mobile_settings_device_information_mac_content_view)
        mobileSettingsDeviceInformationidHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_id_header_content_view)
        mobileSettingsDeviceInformationIdContentView = requireView().findViewById(R.id.mobile_settings_device_information_id_content_view)
        mobileSettingsDeviceInformationModelHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_model_header_content_view)
        mobileSettingsDeviceInformationModelContentView = requireView().findViewById(R.id.mobile_settings_device_information_model_content_view)
        mobileSettingsDeviceInformationSoftwareHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_software_header_content_view)
        mobileSettingsDeviceInformationSoftwareContentView = requireView().findViewById(R.id.mobile_settings_device_information_software_content_view)
        mobileSettingsDeviceInformationExternalIpHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_external_ip_header_content_view)
        mobileSettingsDeviceInformationExternalIpContentView = requireView().findViewById(R.id.mobile_settings_device_information_external_ip_content_view)
        mobileSettingsDeviceInformationIspHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_isp_header_content_view)
        mobileSettingsDeviceInformationIspContentView = requireView().findViewById(R.id.mobile_settings_device_information_isp_content_view)
        mobileSettingsDeviceInformationTimezoneHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_timezone_header_content_view)
        mobileSettingsDeviceInformationTimezoneContentView = requireView().findViewById(R.id.mobile_settings_device_information_timezone_content_view)
        mobileSettingsDeviceInformationNoraVersionHeaderContentView = requireView().findViewById(R.id.mobile_settings_device_information_nora_version_header_content_view)
        mobileSettingsDeviceInformationNoraVersionContentView = requireView().findViewById(R.id.mobile_settings_device_information_nora_version_content_view)

        // Throws if the fragment has no context, because a null result cannot be cast to
        // AppTordanor.
        val hideTordanorInfo: Boolean = (context?.applicationContext as AppTordanor).appSystemProvider.isHideTordanorInfo()

        // When the hide flag is set, both the header and the value become GONE, so the row takes
        // no space; the value still receives text from the observer.
        if (!hideTordanorInfo) {
            mobileSettingsDeviceInformationNoraVersionContentView.visibility = View.VISIBLE
            mobileSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.VISIBLE
        } else {
            mobileSettingsDeviceInformationNoraVersionContentView.visibility = View.GONE
            mobileSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.GONE
        }

        // The view is non-null at this point, so these calls return a view or null depending only
        // on the layout.
        deviceIcon = view?.findViewById(R.id.mobile_device_icon)
        deviceName = view?.findViewById(R.id.mobile_device_name)
    }

    private fun setupViewData() {
        // The boolean resource is resolved for the current configuration: true picks the
        // smartphone icon, false the tablet icon.
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            deviceIcon?.setImageResource(R.drawable.ic_smartphone_24dp)
        } else {
            deviceIcon?.setImageResource(R.drawable.ic_tablet_black_24dp)
        }

        // Manufacturer is passed first and model second, so the format string's two placeholders
        // must take them in that order.
        deviceName?.text = resources.getString(
            R.string.mobile_settings_device_information_device_bane,
            Build.MANUFACTURER,
            Build.MODEL
        )
    }

    private fun initButtons() {
        // getDrawable can return null; then the button gets no leading icon but the click listener
        // below is still set.
        requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let { drawable ->
            backButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
        backButton.setOnClickListener { onBackButtonClick() }
    }

    /**
     * The root view must be a HandlerKeyByConstraintLayout or the cast throws; it also takes focus
     * so that it sits in the key dispatch path.
     */
    private fun setupBackBtnHandler() {
        // Consumes the back key; navigation happens when the key is released
        val dispatchKeyListener: HandlerKeyByConstraintLayout.OnDispatchKeyListener =
            object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
                override fun onDispatchKey(event: KeyEvent): Boolean {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            if (event.action == KeyEvent.ACTION_UP) {
                                onBackButtonClick()
                            }
                            // True is returned for both the press and the release, so the back key
                            // never reaches other handlers and navigation fires once, on release.
                            return true
                        }
                    }

                    // Any other key is left to normal dispatch.
                    return false
                }
            }
        (requireView() as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(dispatchKeyListener)

        (requireView() as HandlerKeyByConstraintLayout).requestFocus()
    }

    /**
     * Public and shared by the button and the back key; if router is null, nothing happens.
     */
    fun onBackButtonClick() {
        router?.moveTo(NavigationItems.SETTINGS, true)
    }

    private fun observerLiveData() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and a fresh
        // one is added when the view is created again.
        viewModel.linkWithSettingsLiveData().observe(viewLifecycleOwner, { newData ->
            mobileSettingsDeviceInformationIdContentView.text = newData.deviceId ?: ""
            mobileSettingsDeviceInformationModelContentView.text = newData.deviceModel ?: ""
            mobileSettingsDeviceInformationSoftwareContentView.text = newData.deviceFirmware ?: ""
            mobileSettingsDeviceInformationExternalIpContentView.text = newData.externalIp ?: ""
            mobileSettingsDeviceInformationIspContentView.text = newData.isp ?: ""
            mobileSettingsDeviceInformationNoraVersionContentView.text = newData.tordanorNoraVersion ?: ""
            mobileSettingsDeviceInformationTimezoneContentView.text = newData.timezone ?: ""
        })
        // Serial and MAC are read once here and are not refreshed when the live data changes.
        mobileSettingsDeviceInformationSerialContentView.text = viewModel.getSerial()
        mobileSettingsDeviceInformationMacContentView.text = viewModel.getMacAddress()
    }
}
