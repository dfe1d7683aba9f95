/*
 * Keeps a growing list of discovered devices and shows each one as a padded text row. All rows
 * share one click listener. addDevice appends a device and notifies only the new row, while clear
 * removes every row at once. Each bound holder carries its DeviceInfo, which can be read through
 * deviceInfo or getDevice.
 */
package com.tordanor.android.base_ui.media.udpdevices

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * The devices found on the local network that playback can be shared with, one row each.
 */
class MediaUdpDeviceAdapter(private val onClickListener: View.OnClickListener) : RecyclerView.Adapter<MobileUdpDeviceViewHolder>() {

    private val devices = mutableListOf<DeviceInfo>()

    fun clear() {
        devices.clear()
        notifyDataSetChanged()
    }

    fun addDevice(device: DeviceInfo) {
        // Nothing checks for duplicates, so a device added twice appears twice.
        devices.add(device)
        // Notifies only the new last position: the third device inserts at 2, and rows already
        // shown are not rebound.
        notifyItemInserted(devices.size - 1)
    }

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MobileUdpDeviceViewHolder {
        val view = AppCompatTextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
            setPadding(padding, padding, padding, padding)
            setTextColor(getColorFromAttr(context, R.attr.custom_theme_body_text_color))
            setOnClickListener(onClickListener)
        }
        return MobileUdpDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: MobileUdpDeviceViewHolder, position: Int) {
        val device = devices[position]
        // Set on every bind, so a recycled holder points at the device it now shows.
        holder.deviceInfo = device
        (holder.itemView as AppCompatTextView).text = device.deviceName
    }
}

class MobileUdpDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var deviceInfo: DeviceInfo? = null

    /**
     * Returns the same value as deviceInfo.
     */
    fun getDevice(): DeviceInfo? = deviceInfo
}
