package com.tordanor.android.base_ui.stb

import android.app.Dialog
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

/**
 * Asks for the PIN of a locked channel on TV. Digits from the remote fill the code; the fourth one
 * checks it (checkPinCode(pin, channelId)): a right code closes the dialog and calls onSuccess, a
 * wrong one says so and starts again. Up and down switch to the neighbouring channels, back cancels
 * (when cancelable), and the F-keys are handed to onNavigation.
 */
class PinCodeDialog(
    context: Context,
    private val cancelable: Boolean,
    painter: ViewsFabric.BaseStbViewPainter?,
    private val onCancel: () -> Unit,
    private val onSuccess: () -> Unit,
    private val onChannelUp: () -> Unit,
    private val onChannelDown: () -> Unit,
    private val checkPinCode: (String, Int) -> Boolean,
    private val onNavigation: (Int) -> Unit
) : Dialog(context) {

    private val channelView: TextView
    private val pinView: TextView
    private val wrongPinView: TextView
    private val channelUpView: TextView
    private val channelDownView: TextView
    private var channelId = 0
    private var pin = ""

    init {
        setContentView(R.layout.stb_pin_code_dialog)
        setCancelable(cancelable)
        channelView = findViewById(R.id.stb_pin_code_dialog_channel)
        pinView = findViewById(R.id.stb_pin_code_dialog_pin)
        wrongPinView = findViewById(R.id.stb_pin_code_dialog_wrong_pin)
        channelUpView = findViewById(R.id.stb_pin_code_dialog_channel_up)
        channelDownView = findViewById(R.id.stb_pin_code_dialog_channel_down)
        painter?.paintTextColorFocusUnfocusAccentInButtons(pinView)
    }

    private fun open(id: Int, name: String?, up: BaseChannel?, down: BaseChannel?) {
        channelId = id
        channelView.text = name ?: ""
        channelUpView.text = up?.name ?: ""
        channelDownView.text = down?.name ?: ""
        channelUpView.visibility = if (up == null) View.GONE else View.VISIBLE
        channelDownView.visibility = if (down == null) View.GONE else View.VISIBLE
        wrongPinView.visibility = View.INVISIBLE
        setPin("")
        if (!isShowing) show()
    }

    private fun setPin(value: String) {
        pin = value
        pinView.text = "•".repeat(pin.length) + "–".repeat(PIN_LENGTH - pin.length)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                setPin(pin + (keyCode - KeyEvent.KEYCODE_0))
                if (pin.length == PIN_LENGTH) {
                    if (checkPinCode(pin, channelId)) {
                        dismiss()
                        onSuccess()
                    } else {
                        wrongPinView.visibility = View.VISIBLE
                        setPin("")
                    }
                }
            }
            KeyEvent.KEYCODE_DEL -> if (pin.isNotEmpty()) setPin(pin.dropLast(1))
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> onChannelUp()
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> onChannelDown()
            KeyEvent.KEYCODE_BACK -> if (cancelable) {
                dismiss()
                onCancel()
            }
            in KeyEvent.KEYCODE_F1..KeyEvent.KEYCODE_F12 -> onNavigation(keyCode)
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    companion object {
        const val PIN_LENGTH = 4

        /** Opens (or refills) the dialog for a live channel, naming the channels up and down from it. */
        @JvmStatic
        fun showDialog(dialog: PinCodeDialog, channel: BaseChannel, channelUp: BaseChannel?, channelDown: BaseChannel?) =
            dialog.open(channel.id, channel.name, channelUp, channelDown)

        /** Opens the dialog for a catch-up channel; there are no neighbours to switch to. */
        @JvmStatic
        fun showDialogCatchUp(dialog: PinCodeDialog, channel: CatchupChannel) = dialog.open(channel.id, channel.name, null, null)
    }
}
