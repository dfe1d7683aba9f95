package com.tordanor.android.base_ui.stb

import android.view.View
import android.view.ViewGroup
import kotlin.math.abs

/**
 * The key of nextFocusRootParent that lines up with currentFocusView when moving up or down from
 * another block of keys. Both blocks are centred in the keyboard (parentKeyBoardWidth) but may be
 * of different widths (secondViewWidth is the width of the block holding the focus). Up takes the
 * bottom row of the target block, down its top row. Null when the block has no visible key.
 */
fun getNextFocusInAnotherParentCaseWhenCanBeDifferentWidth(
    parentKeyBoardWidth: Int,
    currentFocusView: View,
    nextFocusRootParent: ViewGroup,
    nextFocusNavigationType: Int,
    secondViewWidth: Int
): View? {
    val keys = (0 until nextFocusRootParent.childCount).map { nextFocusRootParent.getChildAt(it) }
        .filter { it.visibility == View.VISIBLE && it.isFocusable }
    if (keys.isEmpty()) return null
    val rowTop = if (nextFocusNavigationType == View.FOCUS_UP) keys.maxOf { it.top } else keys.minOf { it.top }
    val focusCenter = (parentKeyBoardWidth - secondViewWidth) / 2 + currentFocusView.left + currentFocusView.width / 2
    val targetOffset = (parentKeyBoardWidth - nextFocusRootParent.width) / 2
    return keys.filter { it.top == rowTop }.minByOrNull { abs(targetOffset + it.left + it.width / 2 - focusCenter) }
}
