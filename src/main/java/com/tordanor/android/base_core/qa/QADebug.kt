package com.tordanor.android.base_core.qa

/** Receives player diagnostics for the on-screen QA log. */
interface QADebugMediaEventListener {
    fun onDebugMediaEvent(msg: String, color: Int? = null)
}

/** Short on-screen messages for QA builds. */
interface SPToast
