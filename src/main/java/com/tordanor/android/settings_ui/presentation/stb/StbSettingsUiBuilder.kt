/*
 * Builds the label and value TextViews of a settings screen as extension functions on
 * StbSettingsFragment, one function per view. Header builders give a view a fixed id, wrap-content
 * FlexboxLayout parameters and a label read from the fragment's string resources. Content builders
 * give the matching id and parameters but set no text, leaving the value for the caller to fill.
 * Every header has a content counterpart except the device and account section titles. No function
 * attaches its view to a parent, so the caller decides order and placement.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.settings_ui.R

/**
 * Section title for the device block. It returns a plain View because the caller only places it
 * and never edits its text. The label is resolved only while the fragment has a context.
 */
fun StbSettingsFragment.buildDeviceInformationHeaderView(): View = TextView(context).apply {
    // The id lets the caller find this view later with findViewById, and it differs from the id of
    // every other view built in this file.
    id = R.id.stb_settings_device_information_header_view
    // These layout parameters fit a FlexboxLayout parent, and both dimensions wrap the view, so it
    // takes only the size of its label.
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    // Inside apply, a bare context would mean the TextView's own context, so the labelled receiver
    // selects the fragment's nullable context instead. When the fragment has no context, the safe
    // call yields null and the text is set to null rather than a label.
    text = this@buildDeviceInformationHeaderView.context?.getString(R.string.stb_settings_device_information_header_content)
}

/**
 * Its id pairs with the one set by buildDeviceInformationDeviceIDContentView. The same pattern of
 * header id, flexbox parameters and string label repeats for each field header below.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceIDHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_device_id_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationDeviceIDHeaderView.context?.getString(R.string.stb_settings_device_information_id_header_content)
}

fun StbSettingsFragment.buildDeviceInformationDeviceModelHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_device_model_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationDeviceModelHeaderView.context?.getString(R.string.stb_settings_device_information_model_header_content)
}

fun StbSettingsFragment.buildDeviceInformationDeviceSoftwareHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_device_software_version_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationDeviceSoftwareHeaderView.context?.getString(R.string.stb_settings_device_information_software_header_content)
}

fun StbSettingsFragment.buildDeviceInformationTimezoneHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_timezone_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationTimezoneHeaderView.context?.getString(R.string.stb_settings_device_information_timezone_header_content)
}

fun StbSettingsFragment.buildDeviceInformationSerialHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_serial_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationSerialHeaderView.context?.getString(R.string.stb_settings_device_information_serial_header_content)
}

/**
 * The resource ids for this field are spelled mac_adress, for both header and content, so any
 * lookup must use that exact spelling.
 */
fun StbSettingsFragment.buildDeviceInformationMacHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_mac_adress_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationMacHeaderView.context?.getString(R.string.stb_settings_device_information_mac_header_content)
}

fun StbSettingsFragment.buildDeviceInformationExternalIpHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_external_ip_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildDeviceInformationExternalIpHeaderView.context?.getString(R.string.stb_settings_device_information_external_ip_header_content)
}

fun StbSettingsFragment.buildDeviceInformationIspHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_isp_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    // The parentheses around this expression change nothing: the value is the same nullable string
    // the other headers receive.
    text = (this@buildDeviceInformationIspHeaderView.context?.getString(R.string.stb_settings_device_information_isp_header_content))
}

fun StbSettingsFragment.buildDeviceInformationNoraVersionHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_nora_version_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = (this@buildDeviceInformationNoraVersionHeaderView.context?.getString(R.string.stb_settings_device_information_nora_version_header_content))
}

/**
 * Section title for the account block. Like the device title, it has no matching content view.
 */
fun StbSettingsFragment.buildAccountInformationHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_account_information_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildAccountInformationHeaderView.context?.getString(R.string.stb_settings_account_information_header_content)
}

/**
 * The four account field builders begin with a lowercase buildaccount prefix, so call sites must
 * use that exact casing.
 */
fun StbSettingsFragment.buildaccountInformationPackageHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_package_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildaccountInformationPackageHeaderView.context?.getString(R.string.stb_settings_account_information_package_header_content)
}

fun StbSettingsFragment.buildaccountInformationIdHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_account_id_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildaccountInformationIdHeaderView.context?.getString(R.string.stb_settings_account_information_id_header_content)
}

fun StbSettingsFragment.buildaccountInformationDevicesHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_devices_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildaccountInformationDevicesHeaderView.context?.getString(R.string.stb_settings_account_information_devices_header_content)
}

fun StbSettingsFragment.buildaccountInformationExpirationTimeHeaderView(): View = TextView(context).apply {
    id = R.id.stb_settings_expiration_time_header_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    text = this@buildaccountInformationExpirationTimeHeaderView.context?.getString(R.string.stb_settings_account_information_expiration_time_header_content)
}


/**
 * Content views return TextView rather than View so the caller can set the value text without a
 * cast. They start with no text and no string resource.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceIDContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_device_id_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationDeviceModelContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_device_model_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationDeviceSoftwareContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_device_software_version_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationTimezoneContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_timezone_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationSerialContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_serial_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationMacContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_mac_adress_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationExternalIpContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_external_ip_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildDeviceInformationIspContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_isp_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

/**
 * This id is spelled nora_versioncontent_view, with no underscore before content, unlike the other
 * content ids.
 */
fun StbSettingsFragment.buildDeviceInformationNoraVersionContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_nora_versioncontent_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildaccountInformationPackageContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_package_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildaccountInformationIdContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_account_id_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

fun StbSettingsFragment.buildaccountInformationDevicesContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_devices_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}

/**
 * Like every builder here, this creates a fresh TextView on each call, so calling it twice gives
 * two views that share the same id.
 */
fun StbSettingsFragment.buildaccountInformationExpirationTimeContentView(): TextView = TextView(context).apply {
    id = R.id.stb_settings_expiration_time_content_view
    layoutParams = FlexboxLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
}
