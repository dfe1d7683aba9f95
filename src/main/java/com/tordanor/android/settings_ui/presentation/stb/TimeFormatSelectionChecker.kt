/*
 * Selection predicate for the time-format list: true when lang equals the entry at the view
 * model's timeFormat index.
 */
package com.tordanor.android.settings_ui.presentation.stb

class TimeFormatSelectionChecker(
    private val timeFormatList: List<String>,
    private val fragment: StbSettingsFragment
): (String) -> Boolean {
    override fun invoke(lang: String): Boolean {
        // An out-of-range timeFormat throws IndexOutOfBoundsException.
        return timeFormatList[fragment.viewModel.timeFormat] == lang
    }
}
