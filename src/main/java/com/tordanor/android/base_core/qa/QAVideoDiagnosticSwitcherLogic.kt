/*
 * Decides from rapid repeated calls when video diagnostics should open, keeping the timestamp and
 * counter in this object for the whole process.
 */
package com.tordanor.android.base_core.qa

object QAVideoDiagnosticSwitcherLogic {

    val TIME_PRESS_INTERVAL = 60000
    val MAX_PRESS_COUNT = 5

    var lastTime = 0L
    var counter = 0

    fun openVideoDiagnosticAsked(): Boolean {
        val currentTime = System.currentTimeMillis()
        val openVideoDiagnostic: Boolean
        // A gap under 60000 ms raises the counter and a longer gap resets it to 0, so the sixth
        // call in a chain of short gaps returns true and resets the counter.
        if (currentTime - lastTime < TIME_PRESS_INTERVAL) {
            counter++
        } else {
            counter = 0
        }
        SPlog.d("OpenDiag", " counter $counter ${currentTime - lastTime}")
        lastTime = currentTime
        openVideoDiagnostic = counter >= MAX_PRESS_COUNT
        if (openVideoDiagnostic) {
            counter = 0
        }
        return openVideoDiagnostic
    }
}
