@file:JvmName("ThemeAttrUtils")

package com.tordanor.android.base_ui.utils

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/** The colour the current theme gives the attribute. */
fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

@JvmName("getColorFromAttrOf")
fun Context.getColorFromAttr(@AttrRes attr: Int): Int = getColorFromAttr(this, attr)

/** The colour resource the current theme names for the attribute, 0 when it names none. */
fun getColorIdFromAttr(context: Context, @AttrRes attr: Int): Int = getResIdFromAttribute(context, attr)

@JvmName("getColorIdFromAttrOf")
fun Context.getColorIdFromAttr(@AttrRes attr: Int): Int = getColorIdFromAttr(this, attr)

/** The resource (drawable…) the current theme names for the attribute, 0 when it names none. */
fun getResIdFromAttribute(context: Context, @AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attr, typedValue, true)
    return typedValue.resourceId
}

@JvmName("getResIdFromAttributeOf")
fun Context.getResIdFromAttribute(@AttrRes attr: Int): Int = getResIdFromAttribute(this, attr)
