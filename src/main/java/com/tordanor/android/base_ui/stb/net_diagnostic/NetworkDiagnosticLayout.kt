package com.tordanor.android.base_ui.stb.net_diagnostic

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Network details on TV: the server the app talks to and whether it answers. "Check" asks it again;
 * outside the settings screen "Continue" hands control back to the listener.
 */
class NetworkDiagnosticLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    interface NetworkDiagnosticEventListener {
        fun onContinueWorkingBtnPress()
    }

    private val serverView: TextView
    private val statusView: TextView
    private val checkButton: TextView
    private val continueButton: TextView
    private var presenter: NetworkCheckingPresenter? = null
    private var scope: CoroutineScope? = null
    private var eventListener: NetworkDiagnosticEventListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.stb_network_diagnostic_layout, this, true)
        // Focus given to the panel (focusable in the settings screen) goes on to its buttons.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
        serverView = findViewById(R.id.stb_network_diagnostic_server)
        statusView = findViewById(R.id.stb_network_diagnostic_status)
        checkButton = findViewById(R.id.stb_network_diagnostic_check_btn)
        continueButton = findViewById(R.id.stb_network_diagnostic_continue_btn)
        checkButton.setOnClickListener { runCheck() }
        continueButton.setOnClickListener { eventListener?.onContinueWorkingBtnPress() }
    }

    /** "Continue", where it is shown, takes the focus first: on the connection screen only OK reaches the panel. */
    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean =
        continueButton.requestFocus() || super.onRequestFocusInDescendants(direction, previouslyFocusedRect)

    fun setPainter(painter: ViewsFabric.BaseStbViewPainter?) {
        painter?.paintTextColorFocusUnfocusSelectInButtons(checkButton)
        painter?.paintTextColorFocusUnfocusSelectInButtons(continueButton)
    }

    /** Left from the buttons goes to this view (the menu item the layout belongs to). */
    fun setLeftFocus(viewId: Int) {
        checkButton.nextFocusLeftId = viewId
        continueButton.nextFocusLeftId = viewId
    }

    /** In the settings screen there is nothing to continue to, so that button is hidden. */
    fun setSettingsMode(isSettingsMode: Boolean) {
        continueButton.visibility = if (isSettingsMode) View.GONE else View.VISIBLE
    }

    fun setNetworkDiagnosticEventListener(listener: NetworkDiagnosticEventListener?) {
        eventListener = listener
    }

    fun setNetworkCheckingPresenter(presenter: NetworkCheckingPresenter?, scope: CoroutineScope) {
        this.presenter = presenter
        this.scope = scope
        serverView.text = presenter?.getServerHost() ?: ""
        runCheck()
    }

    private fun runCheck() {
        val presenter = presenter ?: return
        statusView.setText(R.string.stb_network_diagnostic_checking)
        scope?.launch {
            val isReachable = presenter.runCheckNetworkConnectionByRequest()
            statusView.setText(if (isReachable) R.string.stb_network_diagnostic_ok else R.string.stb_network_diagnostic_failed)
        }
    }
}
