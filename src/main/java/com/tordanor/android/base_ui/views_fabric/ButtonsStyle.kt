/*
 * Closed set of six singleton button style tags; a `when` over ButtonsStyle can cover every case
 * without an else branch.
 */
package com.tordanor.android.base_ui.views_fabric

sealed class ButtonsStyle {
    object Button : ButtonsStyle()
    object DisabledButton : ButtonsStyle()
    object SearchButton : ButtonsStyle()
    object LargeButton : ButtonsStyle()
    object SmallButton : ButtonsStyle()
    object KeyboardButton: ButtonsStyle()
}
