/*
 * Builds state-aware colors and backgrounds for views from plain colors, theme attributes or
 * drawables. Each builder lists state sets and matching colors or drawables in one order, and both
 * ColorStateList and StateListDrawable use the first entry whose states all match the view.
 * Because of this, the empty state set, which matches anything, always goes last as the fallback.
 * The order of entries also decides ties, such as a view that is both focused and selected.
 */
package com.tordanor.android.base_ui.views_fabric

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.TypedValue

/**
 * Uses the Context lookup on API 23 and above, which resolves theme-dependent colors; older
 * versions go through Resources.
 */
fun Context.getColorById(colorId: Int): Int {
    return run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.getColor(colorId)
        } else {
            this.resources.getColor(colorId)
        }
    }
}

/**
 * Resolves both theme attributes to colors, then builds the same focused/default list as
 * getTextColorStateListFocusedUnfocused.
 */
fun Activity.getTextColorStateListFocusedUnfocusedByThemeAttr(focusColorAttr: Int, defaultColorAttr: Int): ColorStateList {
    val typedValue = TypedValue()
    theme.resolveAttribute(focusColorAttr, typedValue, true)
    val focusColor = typedValue.data

    // The same TypedValue is reused, so the focus color must be copied out before this second
    // lookup overwrites it.
    theme.resolveAttribute(defaultColorAttr, typedValue, true)
    val defaultColor = typedValue.data
    return getTextColorStateListFocusedUnfocused(focusColor, defaultColor)
}

/**
 * Focused views get focusColor; any other state falls through to the empty set and gets
 * defaultColor.
 */
fun getTextColorStateListFocusedUnfocused(focusColor: Int, defaultColor: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf()
    )

    val colors = intArrayOf(
        focusColor,
        defaultColor
    )

    return ColorStateList(states, colors)
}

/**
 * focusColor is used here for the hovered state, not for focus.
 */
fun getTextColorStateListHovered(focusColor: Int, defaultColor: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_hovered),
        intArrayOf()
    )

    val colors = intArrayOf(
        focusColor,
        defaultColor
    )

    return ColorStateList(states, colors)
}

fun getTextColorStateListSelectedUnselected(selectColor: Int, defaultColor: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf()
    )

    val colors = intArrayOf(selectColor, defaultColor)

    return ColorStateList(states, colors)
}

/**
 * Focus is checked before selection, so a view that is both focused and selected gets focusColor;
 * selectedColor only shows when the view is selected without focus.
 */
fun getTextColorStateListFocusedUnfocusedOrSelected(focusColor: Int, defaultColor: Int, selectedColor: Int): ColorStateList {

    val states = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(android.R.attr.state_selected),
        intArrayOf()
    )

    val colors = intArrayOf(
        focusColor,
        selectedColor,
        defaultColor
    )

    return ColorStateList(states, colors)
}

/**
 * A null drawable is skipped. If arrowDown is null, an unselected view matches no entry and shows
 * no background.
 */
fun getBackgroundListSelectedUnselectedDrawable(arrowUp: Drawable?, arrowDown: Drawable?): StateListDrawable {
    val drawable = StateListDrawable()
    arrowUp?.let { drawable.addState(intArrayOf(android.R.attr.state_selected), arrowUp) }
    arrowDown?.let { drawable.addState(intArrayOf(), arrowDown) }
    return drawable
}

/**
 * With selectedColor null only two entries are added. Focus comes before selection, so a focused
 * and selected view shows focusColor.
 */
fun getBackgroundListFocusedUnfocused(focusColor: Int, defaultColor: Int, selectedColor: Int? = null): StateListDrawable {
    val drawable = StateListDrawable()

    val focusedColorDrawable = ColorDrawable(focusColor)
    val unfocusedColorDrawable = ColorDrawable(defaultColor)
    val selectedColorDrawable = if (selectedColor != null) ColorDrawable(selectedColor) else null

    drawable.addState(intArrayOf(android.R.attr.state_focused), focusedColorDrawable)
    selectedColorDrawable?.let { drawable.addState(intArrayOf(android.R.attr.state_selected), selectedColorDrawable) }
    drawable.addState(intArrayOf(), unfocusedColorDrawable)
    return drawable
}

fun getBackgroundListFocusedUnfocusedDrawableInput(focusColor: Drawable, defaultColor: Drawable): StateListDrawable {
    val drawable = StateListDrawable()
    drawable.addState(intArrayOf(android.R.attr.state_focused), focusColor)
    drawable.addState(intArrayOf(), defaultColor)
    return drawable
}

/**
 * Rounded backgrounds where selected or focused enabled views share selectedColor. An optional
 * disabledColor is added, and isCircle picks an oval over a rectangle.
 */
fun getBackgroundListDefaultSelectedFocusedShapeRectangle(
    defaultColor: Int, selectedColor: Int, disabledColor: Int? = null, isCircle: Boolean = false
): StateListDrawable {
    val drawable = StateListDrawable()

    val selectedColorDrawable = GradientDrawable()
    selectedColorDrawable.shape = getShape(isCircle)
    // Eight values give an x and y radius for each of the four corners, all 20 pixels here.
    selectedColorDrawable.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    selectedColorDrawable.setColor(selectedColor)

    // Both selected entries need state_enabled, so a disabled view never shows selectedColor.
    drawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_selected), selectedColorDrawable)
    drawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), selectedColorDrawable)

    val defaultColorDrawable = GradientDrawable()
    defaultColorDrawable.shape = getShape(isCircle)
    defaultColorDrawable.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    defaultColorDrawable.setColor(defaultColor)


    // With disabledColor, the disabled entry needs the view to be not enabled, not focused and not
    // selected, and defaultColor then needs state_enabled. Without it, the empty set shows
    // defaultColor for every remaining state, disabled views included.
    if (disabledColor != null) {
        val disabledDrawable = GradientDrawable()
        disabledDrawable.shape = getShape(isCircle)
        disabledDrawable.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
        disabledDrawable.setColor(disabledColor)

        drawable.addState(intArrayOf(-android.R.attr.state_enabled, -android.R.attr.state_focused, -android.R.attr.state_selected), disabledDrawable)
        drawable.addState(intArrayOf(android.R.attr.state_enabled), defaultColorDrawable)
    } else {
        drawable.addState(intArrayOf(), defaultColorDrawable)
    }

    return drawable
}

/**
 * Both entries use the RING shape; selected views get selectedColor and all others defaultColor.
 */
fun getBackgroundListDefaultWithSelectedShapeRounded(
    defaultColor: Int, selectedColor: Int
): StateListDrawable {
    val drawable = StateListDrawable()

    val selectedColorDrawable = GradientDrawable()
    selectedColorDrawable.shape = GradientDrawable.RING
    selectedColorDrawable.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    selectedColorDrawable.setColor(selectedColor)
    drawable.addState(intArrayOf(android.R.attr.state_selected), selectedColorDrawable)

    val defaultColorDrawable = GradientDrawable()
    defaultColorDrawable.shape = GradientDrawable.RING
    defaultColorDrawable.cornerRadii = floatArrayOf(20F, 20F, 20F, 20F, 20F, 20F, 20F, 20F)
    defaultColorDrawable.setColor(defaultColor)
    drawable.addState(intArrayOf(), defaultColorDrawable)

    return drawable
}

/**
 * Same states, order and color mapping as getTextColorStateListFocusedUnfocusedOrSelected.
 */
fun getTextColorStateListFocusedUnfocusedOrSelectedForLeanback(focusColor: Int, defaultColor: Int, selectedColor: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_focused),
        intArrayOf(android.R.attr.state_selected),
        intArrayOf()
    )

    val colors = intArrayOf(
        focusColor,
        selectedColor,
        defaultColor
    )

    return ColorStateList(states, colors)
}

/**
 * The colors are matched by position: selected views get focusColor and hovered views get
 * selectedColor. Selection is checked first, so a selected and hovered view gets focusColor.
 */
fun getTextColorStateListFocusedUnfocusedOrHoveredForLeanback(focusColor: Int, defaultColor: Int, selectedColor: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_selected),
        intArrayOf(android.R.attr.state_hovered),
        intArrayOf()
    )

    val colors = intArrayOf(
        focusColor,
        selectedColor,
        defaultColor
    )

    return ColorStateList(states, colors)
}

/**
 * The first entry needs the view to be both focused and selected; focus alone falls through to the
 * hovered entry or to defaultColor.
 */
fun getBackgroundListFocusedUnfocusedSelectedForLeanBack(focusColor: Int, defaultColor: Int, selectedColor: Int? = null): StateListDrawable {
    val drawable = StateListDrawable()

    val focusedColorDrawable = ColorDrawable(focusColor)
    val unfocusedColorDrawable = ColorDrawable(defaultColor)
    val selectedColorDrawable = if (selectedColor != null) ColorDrawable(selectedColor) else null

    drawable.addState(intArrayOf(android.R.attr.state_focused, android.R.attr.state_selected), focusedColorDrawable)
    // selectedColor is used for the hovered state, and only when it is not null.
    selectedColorDrawable?.let { drawable.addState(intArrayOf(android.R.attr.state_hovered), selectedColorDrawable) }
    drawable.addState(intArrayOf(), unfocusedColorDrawable)
    return drawable
}

/**
 * Selected views show selectDrawable; all other states show defaultDrawable.
 */
fun getBackgroundListSelectedUnselected(selectDrawable: Drawable, defaultDrawable: Drawable): StateListDrawable {
    val drawable = StateListDrawable()
    drawable.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
    drawable.addState(intArrayOf(), defaultDrawable)
    return drawable
}

/**
 * true gives an oval and false a rectangle.
 */
private fun getShape(isCircle: Boolean): Int {
    return if (isCircle) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
}
