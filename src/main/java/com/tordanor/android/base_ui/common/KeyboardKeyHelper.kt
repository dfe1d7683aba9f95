/*
 * Builds the on-screen keyboard's key views in code and wires D-pad focus between them. Letter
 * keys come from makeBasicKeyboardKeys: each is a square TextViewWithTriangle with a rounded
 * background whose colour follows the key's state, linked to its neighbours and wrapped from the
 * limit position back to the first key. The special-key makers read the container's current first
 * and last child, so they must run after the letters. Each one inserts itself between the old last
 * key and the first key, becoming the new end of the ring. Language rows are built separately, and
 * their view ids are recorded against language codes.
 */
package com.tordanor.android.base_ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.get
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.stb.TextViewWithTriangle
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import java.util.Locale

/**
 * Creates one key per entry in letters, attaches the three listeners and adds the key to
 * container. Duplicate letters give separate keys. When container is null, the keys are created
 * but are neither added nor linked for focus. Routing treats the letter index as the child index,
 * so it expects container to be empty when the call starts.
 */
fun makeBasicKeyboardKeys(
        letters: List<String>,
        container: ViewGroup?,
        specialListener: View.OnKeyListener?,
        positionToLimit: Int,
        context: Context,
        clickListener: View.OnClickListener?,
        viewPainter: ViewsFabric.BaseStbViewPainter?,
        longClickListener: View.OnLongClickListener? = null,
        layoutId: Int,
        toUpperCase: Boolean,
        lettersWithAdditionalOptions: Set<String> = setOf()
) {
    for ((index, value) in letters.withIndex()) {
        // Keys listed in lettersWithAdditionalOptions get the triangle marker.
        val view = setUpTextView(value, container, context, viewPainter, layoutId, toUpperCase, lettersWithAdditionalOptions.contains(value))
        view.setOnKeyListener(specialListener)
        view.setOnLongClickListener(longClickListener)
        view.setOnClickListener(clickListener)
        // The key is added before routing so that childCount already counts it; with a single
        // letter the count is 1 and the key is routed to itself.
        container?.addView(view)

        container?.let {
            setUpFocusRoute(view, container, index, positionToLimit)
        }
    }
}

/**
 * Links view with the child just before it. When position equals alphabetSize, it also closes the
 * ring to child 0. Example: with 33 letters and alphabetSize 32, key 32 goes right to key 0 and
 * key 0 goes left to key 32. If alphabetSize matches no index, the row does not wrap.
 */
private fun setUpFocusRoute(
        view: View,
        container: ViewGroup,
        position: Int,
        alphabetSize: Int
) {
    if (container.childCount > 1) {
        if (position > 0) {
            val previousButton: View = container.getChildAt(position - 1)
            previousButton.nextFocusRightId = view.id
            view.nextFocusLeftId = previousButton.id
        }

        // the last key wraps focus around to the first one
        if (position == alphabetSize) {
            val firstElement: View = container[0]
            view.nextFocusRightId = firstElement.id
            firstElement.nextFocusLeftId = view.id
        }
    } else {
        // A lone key points left and right at itself, so horizontal presses keep focus on it.
        view.nextFocusLeftId = view.id
        view.nextFocusRightId = view.id
    }
}

/**
 * Returns a square key of stb_65px_dp per side with centred text, cased as isUpperCase asks. Its
 * background is a rounded GradientDrawable coloured by getColorStateListForKey, and an optional
 * painter then sets the text colours. isAdditionalAvailable is passed to TextViewWithTriangle as
 * its first constructor argument.
 */
@SuppressLint("ClickableViewAccessibility")
private fun setUpTextView(value: String, parent: ViewGroup?, context: Context, stbViewPainter: ViewsFabric.BaseStbViewPainter?, layoutId: Int,
                          isUpperCase: Boolean, isAdditionalAvailable: Boolean): AppCompatTextView {
    val inflater = LayoutInflater.from(context)
    val view: AppCompatTextView = TextViewWithTriangle(isAdditionalAvailable, context)

    // Focus routes refer to ids, so each key needs its own generated id to be a target.
    view.id = View.generateViewId()

    val size: Int = context.resources.getDimensionPixelSize(R.dimen.stb_65px_dp)
    val params = ViewGroup.LayoutParams(size, size)
    view.gravity = Gravity.CENTER
    view.textAlignment = View.TEXT_ALIGNMENT_CENTER
    view.layoutParams = params
    // Casing uses the JVM default locale, so the result can differ by device locale.
    view.text = if (isUpperCase) value.toUpperCase() else value.toLowerCase()
    // The setTextAppearance(int) overload needs API 23; older devices use the Context overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.setTextAppearance(R.style.TextKeyboardGuideline30_323D47)
    else view.setTextAppearance(context, R.style.TextKeyboardGuideline30_323D47)
    val shape = GradientDrawable()
    shape.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.stb_20px_dp).toFloat()
    shape.color = getColorStateListForKey(context)
    view.background = shape

    stbViewPainter?.paintTextColorFocusUnfocusSelectedMainInButtonsInButtons(view)

    view.includeFontPadding = false

    view.isFocusable = true
    view.isFocusableInTouchMode = true

    return view
}

/**
 * ColorStateList uses the first row whose states match. For example, a key that is both focused
 * and selected matches row one and gets the accent colour. A key that is selected but not focused
 * gets the select colour. The empty set matches anything, so it must stay last as the transparent
 * fallback.
 */
private fun getColorStateListForKey(context: Context): ColorStateList {
    val states = arrayOf(intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_selected, -android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_activated, -android.R.attr.state_focused),
            intArrayOf()
    )

    val colors = intArrayOf(
            getColorFromAttr(context, R.attr.custom_theme_accent_color),
            getColorFromAttr(context, R.attr.tv_theme_select_color),
            getColorFromAttr(context, R.attr.tv_theme_select_color),
            Color.TRANSPARENT
    )
    return ColorStateList(states, colors)
}

/**
 * Appends the register-change image button with a right margin of stb_50px_dp, stretched to the
 * row height, and splices it into the focus ring. No id is assigned here, so its id comes from the
 * inflated layout. The null checks let it work on an empty container, where it simply gets no
 * links.
 */
@SuppressLint("ClickableViewAccessibility")
fun makeChangeRegisterKey(itemContainer: ViewGroup,
                          viewContext: Context,
                          onClickListener: View.OnClickListener?,
                          onKeyListener: View.OnKeyListener?
): View {
    val layoutResID = R.layout.atb_key_letters_register_item
    val inflater = LayoutInflater.from(viewContext)
    val viewBackStage = inflater.inflate(layoutResID, itemContainer, false) as AppCompatImageButton
    val flexboxParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.MATCH_PARENT)
    flexboxParams.alignSelf = AlignItems.STRETCH
    val margin: Int = viewContext.resources.getDimensionPixelSize(R.dimen.stb_50px_dp)
    flexboxParams.setMargins(0, 0, margin, 0)
    viewBackStage.layoutParams = flexboxParams
    viewBackStage.isFocusable = true
    viewBackStage.isFocusableInTouchMode = true
    // Read before addView, so this is the old end key; once the button is added it becomes the
    // last child that the next special key links after.
    val lastChild = itemContainer.getChildAt(itemContainer.childCount - 1)
    if (lastChild != null) {
        viewBackStage.nextFocusLeftId = lastChild.id
        lastChild.nextFocusRightId = viewBackStage.id
    }
    val firstChild = itemContainer.getChildAt(0)
    if (firstChild != null) {
        viewBackStage.nextFocusRightId = firstChild.id
        firstChild.nextFocusLeftId = viewBackStage.id
    }
    viewBackStage.adjustViewBounds = true
    viewBackStage.setOnClickListener(onClickListener)
    viewBackStage.setOnKeyListener(onKeyListener)
    itemContainer.addView(viewBackStage)
    return viewBackStage

}

/**
 * Appends the backspace button and splices it into the focus ring. It uses a fixed resource id
 * rather than a generated one, so calling this twice in one hierarchy gives two views with the
 * same id.
 */
@SuppressLint("ClickableViewAccessibility")
fun makeKeyboardBackspaceKey(numsLayout: ViewGroup, context: Context, onClickListenerMinus: View.OnClickListener?, onMinusKeyListener: View.OnKeyListener) {
    val layoutResID = R.layout.tv_key_backstage_item
    val inflater = LayoutInflater.from(context)
    val viewBackStage = inflater.inflate(layoutResID, numsLayout, false) as AppCompatImageButton
    viewBackStage.id = R.id.stb_keyboard_backspace_view
    val flexboxParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
    val margin: Int = context.resources.getDimensionPixelSize(R.dimen.stb_50px_dp)
    flexboxParams.setMargins(0, 0, margin, 0)
    viewBackStage.layoutParams = flexboxParams
    viewBackStage.isFocusable = true
    viewBackStage.isFocusableInTouchMode = true

    // getChildAt returns null on an empty layout, so the !! here throws unless at least one key
    // was added first.
    var lastChild: View = numsLayout.getChildAt(numsLayout.childCount - 1)!!
    viewBackStage.nextFocusLeftId = lastChild.id

    val firstChild: View = numsLayout.getChildAt(0)!!
    viewBackStage.nextFocusRightId = firstChild.id
    lastChild.nextFocusRightId = viewBackStage.id
    firstChild.nextFocusLeftId = viewBackStage.id

    viewBackStage.adjustViewBounds = true
    viewBackStage.setOnClickListener(onClickListenerMinus)
    viewBackStage.setOnKeyListener(onMinusKeyListener)
    numsLayout.addView(viewBackStage)
}

/**
 * Appends a square text key showing symbol, with no triangle and no long-click listener. It joins
 * the ring the same way as backspace: for keys A, B, C, the new key goes left to C and right to A,
 * C goes right to it and A goes left to it.
 */
@SuppressLint("ClickableViewAccessibility")
fun makeKeyboardSpecialSymbolsKey(numsLayout: ViewGroup, context: Context, clickListener: View.OnClickListener?,
                                  onKeyListener: View.OnKeyListener,
                                  viewPainter: ViewsFabric.BaseStbViewPainter?,
                                  layoutId: Int,
                                  symbol: String
) {
    // Passing true runs symbol through uppercasing, which changes only letter characters.
    val viewBackStage = setUpTextView(symbol, numsLayout, context, viewPainter, layoutId, true, false)

    viewBackStage.setOnKeyListener(onKeyListener)
    viewBackStage.setOnLongClickListener(null)
    viewBackStage.setOnClickListener(clickListener)

    val lastChild: View = numsLayout.getChildAt(numsLayout.childCount - 1)!!
    viewBackStage.nextFocusLeftId = lastChild.id

    val firstChild: View = numsLayout.getChildAt(0)!!
    viewBackStage.nextFocusRightId = firstChild.id
    lastChild.nextFocusRightId = viewBackStage.id
    firstChild.nextFocusLeftId = viewBackStage.id

    numsLayout.addView(viewBackStage)
}

/**
 * Appends a square key labelled with the stb_keyboard_space string and splices it between the
 * current last and first children. Like the other special keys, it requires a non-empty layout.
 */
@SuppressLint("ClickableViewAccessibility")
fun makeKeyboardSpacebarKey(numsLayout: ViewGroup, context: Context, spaceClickListener: View.OnClickListener?,
                            spaceKeyListener: View.OnKeyListener,
                            viewPainter: ViewsFabric.BaseStbViewPainter?,
                            layoutId: Int
) {
    val viewBackStage = setUpTextView(context.getString(R.string.stb_keyboard_space),
            numsLayout, context, viewPainter, layoutId, true, false)

    viewBackStage.setOnKeyListener(spaceKeyListener)
    viewBackStage.setOnLongClickListener(null)
    viewBackStage.setOnClickListener(spaceClickListener)

    var lastChild: View = numsLayout.getChildAt(numsLayout.childCount - 1)!!
    viewBackStage.nextFocusLeftId = lastChild.id

    val firstChild = numsLayout.getChildAt(0)!!
    viewBackStage.nextFocusRightId = firstChild.id
    lastChild.nextFocusRightId = viewBackStage.id
    firstChild.nextFocusLeftId = viewBackStage.id

    numsLayout.addView(viewBackStage)
}

/**
 * Styles an existing view as the language switch. It shows currentLanguage uppercased with the
 * language icon on the left. No focus links are set here.
 */
fun setUpLangKeyboardKey(keyView: TextAndImage_ver2,
                         viewContext: Context,
                         onClickListener: View.OnClickListener?,
                         currentLanguage: String,
                         stbViewPainter: ViewsFabric.BaseStbViewPainter?
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) keyView.mTextView?.setTextAppearance(R.style.TextKeyboardGuideline30_323D47)
    else keyView.mTextView?.setTextAppearance(viewContext, R.style.TextKeyboardGuideline30_323D47)
    keyView.setMarginBeetweenTextAndLeftImage(viewContext.resources.getDimensionPixelOffset(R.dimen.stb_16px_dp))

    stbViewPainter?.paintTextColorHoveredDefaultActivatedAccentInButtons(keyView.mTextView)

    keyView.isNeedOverrideSelectedLogic = true
    keyView.text = currentLanguage.toUpperCase()
    keyView.leftImage = viewContext.getDrawable(R.drawable.stb_ic_lang_selector)

    keyView.setOnClickListener(onClickListener)
}

/**
 * Adds one row per locale, labelled as displayName plus the uppercased code, for example
 * "English(EN)" for Locale("en") under an English default locale. Each row's generated id is
 * stored in langViewRouteMap against its language code. The check icon appears where
 * currentLanguage exactly equals Locale.language, and the comparison is case-sensitive.
 */
@SuppressLint("ClickableViewAccessibility")
fun makeLangContainerViews(dataItems: List<Locale>,
                           itemContainer: ViewGroup?,
                           keyUpListener: View.OnKeyListener?,
                           alphabetSize: Int,
                           viewContext: Context,
                           onClickListener: View.OnClickListener?,
                           stbViewPainter: ViewsFabric.BaseStbViewPainter?,
                           onLongClickListener: View.OnLongClickListener?,
                           itemLayoutId: Int,
                           langViewRouteMap: MutableMap<Int, String>,
                           currentLanguage: String) {
    for ((index, value: Locale) in dataItems.withIndex()) {
        val textAndImageView = setUpLangTextView(value.displayName + "(" + value.language.toUpperCase() + ")",
                itemContainer, viewContext, stbViewPainter, itemLayoutId, index == 0, alphabetSize == index)
        if (currentLanguage == value.language) textAndImageView.rightImage = viewContext.getDrawable(R.drawable.stb_ic_check_keyboard_selector)
        langViewRouteMap[textAndImageView.id] = value.language

        textAndImageView.setOnKeyListener(keyUpListener)
        textAndImageView.setOnLongClickListener(onLongClickListener)
        textAndImageView.setOnClickListener(onClickListener)
        // Left and right point back to the row itself, so focus moves only vertically through the
        // list.
        textAndImageView.nextFocusLeftId = textAndImageView.id
        textAndImageView.nextFocusRightId = textAndImageView.id

        // When alphabetSize equals the last index, pressing down on the last row keeps focus there
        // instead of leaving the list.
        if (index == alphabetSize) textAndImageView.nextFocusDownId = textAndImageView.id

        itemContainer?.addView(textAndImageView)
    }
}

/**
 * Inflates layoutId, whose root must be a TextAndImage_ver2 or the cast throws. Side margins are
 * stb_10px_dp on every row. Only the first row also gets a top margin and only the end row a
 * bottom margin. A single row counts as first, so it gets no bottom margin.
 */
@SuppressLint("ClickableViewAccessibility")
private fun setUpLangTextView(
        value: String, parent: ViewGroup?, context: Context, stbViewPainter: ViewsFabric.BaseStbViewPainter?, layoutId: Int,
        isFirstView: Boolean, isEndView: Boolean): TextAndImage_ver2 {
    val inflater = LayoutInflater.from(context)
    val view: TextAndImage_ver2 = inflater.inflate(layoutId, parent, false) as TextAndImage_ver2
    view.id = View.generateViewId()
    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) view.mTextView?.setTextAppearance(R.style.TextKeyboardGuideline30_323D47)
    else view.mTextView?.setTextAppearance(context, R.style.TextKeyboardGuideline30_323D47)

    if (isFirstView) {
        params.setMargins(context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp), 0)
    } else if (isEndView) {
        params.setMargins(context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                0,
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp),
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp)
        )
    } else {
        params.setMargins(context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp), 0,
                context.resources.getDimensionPixelOffset(R.dimen.stb_10px_dp), 0)
    }

    stbViewPainter?.paintTextColorHoveredDefaultActivatedAccentInButtons(view.mTextView)

    view.setAlign(Gravity.START, Gravity.END, true)
    view.layoutParams = params
    view.setMarginBeetweenTextAndLeftImage()
    view.text = value
    view.mTextView?.includeFontPadding = false
    view.isFocusable = true
    view.isFocusableInTouchMode = true
    return view
}
