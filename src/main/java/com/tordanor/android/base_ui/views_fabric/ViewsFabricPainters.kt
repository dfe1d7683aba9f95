/*
 * Builds painters that colour TV and phone views from one app theme. ViewsFabric wraps the given
 * context in the style that getThemeStyle picks and hands that one themed context to every painter
 * that reads colours, so each ThemePainter resolves theme attributes against it on each call
 * rather than caching them. Painters turn attribute colours into ColorStateLists and
 * StateListDrawables in which the first matching state wins and an empty state set comes last as
 * the default. NavigationBarBuilder collects items, a background and a selector; build attaches
 * and chains them in the ConstraintLayout, and changeSelection can move the selector only after
 * build has added it.
 */
package com.tordanor.android.base_ui.views_fabric

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

/**
 * Paints views in the colours of one app theme. It reads them from the style that the theme names
 * (phone or TV), so it works from the application context too. Each painter is read either as a
 * property or through its getter.
 */
class ViewsFabric(context: Context, val appTheme: AppTheme?) {

    /**
     * Declared before the painters because property initialisers run in declaration order, and
     * each painter below reads this wrapper when it is built.
     */
    private val themed: Context = ContextThemeWrapper(context, getThemeStyle(appTheme))

    @get:JvmName("stbBaseViewPainter") val stbBaseViewPainter = BaseStbViewPainter(themed)
    @get:JvmName("mobBaseViewPainter") val mobBaseViewPainter = BaseMobViewPainter(themed)
    @get:JvmName("epgProgrammeViewPainter") val epgProgrammeViewPainter = EpgProgrammeViewPainter(themed)
    @get:JvmName("epgMainLayoutPainter") val epgMainLayoutPainter = EpgMainLayoutPainter(themed)
    @get:JvmName("stbTextViewPainter") val stbTextViewPainter = StbTextViewPainter()
    @get:JvmName("stbSecondaryTextViewPainter") val stbSecondaryTextViewPainter = StbTextViewPainter()
    @get:JvmName("stbBaseCategoryViewPainter") val stbBaseCategoryViewPainter = StbBaseCategoryViewPainter()
    @get:JvmName("baseCardPainter") val baseCardPainter = BaseCardPainter()
    @get:JvmName("playerListCardPainter") val playerListCardPainter = BaseCardPainter()
    @get:JvmName("settingsButtonPainter") val settingsButtonPainter = SettingsButtonPainter()
    @get:JvmName("mobileButtonPainter") val mobileButtonPainter = MobileButtonPainter()
    @get:JvmName("mobSecondaryTextViewPainter") val mobSecondaryTextViewPainter = MobSecondaryTextViewPainter()
    @get:JvmName("textInputEditTextPainter") val textInputEditTextPainter = MobInputEditTextPainter()

    fun getStbBaseViewPainter() = stbBaseViewPainter
    fun getMobBaseViewPainter() = mobBaseViewPainter
    fun getEpgProgrammeViewPainter() = epgProgrammeViewPainter
    fun getEpgMainLayoutPainter() = epgMainLayoutPainter
    fun getStbTextViewPainter() = stbTextViewPainter
    fun getBaseCardPainter() = baseCardPainter
    fun getPlayerListCardPainter() = playerListCardPainter
    fun getSettingsButtonPainter() = settingsButtonPainter
    fun getMobileButtonPainter() = mobileButtonPainter
    fun getMobSecondaryTextViewPainter() = mobSecondaryTextViewPainter

    /**
     * Each call returns a new builder over the given layout, with its own empty item list; the
     * mobile variant below builds the same type in the same way.
     */
    fun getNavigationBarBuilder(parent: ConstraintLayout) = NavigationBarBuilder(parent, themed)
    fun getMobileNavigationBarBuilder(parent: ConstraintLayout) = NavigationBarBuilder(parent, themed)

    /** Colours of the theme, read by attribute. */
    open class ThemePainter(protected val context: Context) {
        protected fun color(@AttrRes attr: Int): Int = getColorFromAttr(context, attr)

        // The radius is in pixels, not dp, so 20f stays 20 px on every screen density.
        protected fun rounded(color: Int, radius: Float = 20f) = GradientDrawable().apply {
            cornerRadius = radius
            setColor(color)
        }

        // ColorStateList takes the first state set that matches, so the order of the pairs is
        // their priority, and the empty set appended last matches every view and serves as the
        // default. Example: states(FOCUSED to a, SELECTED to b, default = c) gives a to a focused
        // view even when it is also selected, b to a selected view without focus, and c otherwise.
        protected fun states(vararg pairs: Pair<Int, Int>, default: Int) =
            ColorStateList(pairs.map { intArrayOf(it.first) }.toTypedArray() + intArrayOf(), pairs.map { it.second }.toIntArray() + default)

        // StateListDrawable also picks the first matching entry, so the empty-state fallback must
        // be added after the state entry; in the other order every state would show the default.
        protected fun background(state: Int, color: Int, default: Int) = StateListDrawable().apply {
            addState(intArrayOf(state), rounded(color))
            addState(intArrayOf(), rounded(default))
        }
    }

    /** TV: main text on the card colour; focus, hover and selection in the accent. */
    class BaseStbViewPainter(context: Context) : ThemePainter(context) {
        /**
         * Each colour is a getter, so every read resolves the attribute again through the themed
         * context.
         */
        private val main get() = color(R.attr.tv_theme_main_text_color)
        private val secondary get() = color(R.attr.tv_theme_secondary_text_color)
        private val inButtons get() = color(R.attr.tv_theme_in_buttons_text_color)
        private val inactive get() = color(R.attr.tv_theme_text_in_buttons_inactive_color)
        private val accent get() = color(R.attr.custom_theme_accent_color)
        private val select get() = color(R.attr.tv_theme_select_color)
        private val card get() = color(R.attr.tv_theme_card_body_main_color)

        /**
         * A null view is ignored. In every caller, the state passed here is also the first pair of
         * the text list and maps to inButtons, so that text lands on the accent background, while
         * the other text colours sit on the card colour.
         */
        private fun button(view: TextView?, state: Int, text: ColorStateList) {
            view ?: return
            view.setTextColor(text)
            view.background = background(state, accent, card)
        }

        fun paintTextColorFocusUnfocusAccentInButtons(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, default = main))

        fun paintTextColorFocusUnfocusSelectedMainInButtonsInButtons(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, SELECTED to inButtons, default = main))

        /**
         * Example: a hovered view gets inButtons text on the accent; an activated view that is not
         * hovered gets accent text on the card colour; a view that is both takes the hovered pair
         * because it comes first.
         */
        fun paintTextColorHoveredDefaultActivatedAccentInButtons(view: TextView?) =
            button(view, HOVERED, states(HOVERED to inButtons, ACTIVATED to accent, default = main))

        fun paintTextColorFocusedActivatedUnfocusInButtons(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, ACTIVATED to accent, default = main))

        /**
         * Selected text without focus takes tv_theme_select_color rather than the accent.
         */
        fun paintTextColorFocusUnfocusSelectInButtons(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, SELECTED to select, default = main))

        fun paintTextColorFocusInButtonsUnfocusSecondary(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, default = secondary))

        fun paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, SELECTED to accent, default = secondary))

        /**
         * Same colours and background as
         * paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText, except that the default
         * text is main rather than secondary.
         */
        fun paintTextColorNavMenu(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, SELECTED to accent, default = main))

        /**
         * Gives the same result as paintTextColorFocusUnfocusAccentInButtons.
         */
        fun paintButtonTvShowCard(view: TextView?) =
            button(view, FOCUSED, states(FOCUSED to inButtons, default = main))

        /**
         * Sets only the text colours and leaves the background as it is; selected text without
         * hover is main, and a view that is neither hovered nor selected shows inactive.
         */
        fun paintTextColorHoveredSelectedDefaultInButtonsInactive(view: TextView?) {
            view?.setTextColor(states(HOVERED to inButtons, SELECTED to main, default = inactive))
        }

        fun paintTextColorHoveredUnfocusMainInButtons(view: TextView?) {
            view?.setTextColor(states(HOVERED to inButtons, default = main))
        }

        fun paintTextColorHoveredUnfocusSecondaryInButtons(view: TextView?) {
            view?.setTextColor(states(HOVERED to inButtons, default = secondary))
        }

        fun paintTextColorHoveredUnFocusSelectedInButtonsSecondaryMainText(view: TextView?) {
            view?.setTextColor(states(HOVERED to inButtons, SELECTED to main, default = secondary))
        }

        /** TV show and featured cards: the title in the main colour, the other lines in the secondary one. */
        fun tvShowCardPainterMainText(view: TextView?) {
            // Keys on selection rather than focus, and leaves the background alone.
            view?.setTextColor(states(SELECTED to inButtons, default = main))
        }

        fun tvShowCardPainterSecondaryText(view: TextView?) {
            view?.setTextColor(states(SELECTED to inButtons, default = secondary))
        }

        /**
         * Both delegates share the secondary-text colours, so release dates and episode lines
         * change together with them.
         */
        fun tvShowCardPainterReleaseDateText(view: TextView?) = tvShowCardPainterSecondaryText(view)

        fun tvShowEpisodeCardPainterSecondaryText(view: TextView?) = tvShowCardPainterSecondaryText(view)

        /**
         * Focus and selection both give the accent; no background is set.
         */
        fun paintTextColor(view: TextView?) {
            view?.setTextColor(states(FOCUSED to accent, SELECTED to accent, default = main))
        }

        /**
         * Takes a non-null view; the default colours are resolved when the method is called, so
         * each call reads the theme attributes afresh.
         */
        fun paintTextColorSelectedUnselected(view: TextView, selectedColor: Int = accent, unselectedColor: Int = main) {
            view.setTextColor(getTextColorStateListSelectedUnselected(selectedColor, unselectedColor))
        }

        /** A profile's round button in the colour of its place (0..4), ringed in the accent when focused. */
        fun paintCircleColoredButton(view: View?, index: Int, context: Context) {
            view ?: return
            // The index wraps round the five colours: index 7 gives 7 % 5 = 2, the third profile
            // colour.
            val attr = PROFILE_COLORS[index % PROFILE_COLORS.size]
            // The background is set on any View; the text colour on the next line applies only to
            // TextViews, in inButtons for every state.
            view.background = getBackgroundListDefaultSelectedFocusedShapeRectangle(color(attr), accent, isCircle = true)
            (view as? TextView)?.setTextColor(inButtons)
        }
    }

    /** Phone: body text on the card colour, the accent for what is chosen. */
    class BaseMobViewPainter(context: Context) : ThemePainter(context) {
        private val body get() = color(R.attr.custom_theme_body_text_color)
        private val accent get() = color(R.attr.custom_theme_accent_color)
        private val card get() = color(R.attr.custom_theme_card_body_color)
        /**
         * Text drawn on an accent fill uses the screen background colour.
         */
        private val onAccent get() = color(R.attr.custom_theme_background_color)

        /**
         * Tints the drawable, as wrapped by DrawableCompat, with the body text colour in every
         * state.
         */
        fun paintDrawableWithPrimaryColors(drawable: Drawable) = DrawableCompat.setTint(DrawableCompat.wrap(drawable), body)

        /**
         * Gives the same result as paintDrawableWithPrimaryColors.
         */
        fun paintDrawable(drawable: Drawable, context: Context) = paintDrawableWithPrimaryColors(drawable)

        /** The end arrow points up while the view is selected, down otherwise. */
        fun paintDrawableWithSelectedUnSelectedState(view: TextView, arrowUp: Drawable, arrowDown: Drawable) =
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getBackgroundListSelectedUnselectedDrawable(arrowUp, arrowDown), null)

        fun paintTextItemPrimary(view: TextView?) {
            view?.setTextColor(body)
        }

        fun paintTextItemPrimaryWithSelected(view: AppCompatTextView?) {
            view?.setTextColor(getTextColorStateListSelectedUnselected(accent, body))
        }

        /**
         * Enabled: onAccent text on the accent fill; disabled: accent text on the card fill.
         */
        fun paintEnableElseCardBodyTextAccent(view: TextView) {
            view.setTextColor(states(ENABLED to onAccent, default = accent))
            view.background = background(ENABLED, accent, card)
        }

        /**
         * The same pattern keyed on hover: a hovered view shows onAccent on the accent, and any
         * other state shows accent on the card colour.
         */
        fun paintHoveredElseCardBodyTextAccent(view: TextView) {
            view.setTextColor(states(HOVERED to onAccent, default = accent))
            view.background = background(HOVERED, accent, card)
        }

        fun paintFullyRoundedBgView(view: View) {
            // The radius is far larger than the view; GradientDrawable limits it to half the
            // shorter side, so the ends come out as full semicircles.
            view.background = rounded(card, 1000f)
        }

        /**
         * A flat card colour with square corners, unlike the rounded backgrounds used elsewhere
         * here.
         */
        fun paintTopShapeViewForLibrary(view: View?) {
            view?.setBackgroundColor(card)
        }

        fun paintParentViewBottomRoundedCorner(view: View?) {
            view?.background = GradientDrawable().apply {
                // The pairs run top-left, top-right, bottom-right, bottom-left, each as x then y,
                // so the top corners stay square and the bottom ones get a 20 px radius.
                cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 20f, 20f, 20f, 20f)
                setColor(card)
            }
        }

        /**
         * A 20 px rounded card-coloured background behind the image; the image itself is
         * untouched.
         */
        fun paintImageView(view: ImageView?) {
            view?.background = rounded(card)
        }

        fun mobLibPaintFiltersContainerShape(view: View?) {
            view?.background = rounded(card)
        }
    }

    /** EPG programme cells: the colours a programme view draws itself with. */
    class EpgProgrammeViewPainter(context: Context) : ThemePainter(context) {
        /**
         * A view that draws programme cells itself implements this, so the painter can hand it its
         * colours as plain ints.
         */
        interface EpgProgrammesViewPaint {
            var itemBgColor: Int
            var itemStrokeColor: Int
            var itemTextColorSecondary: Int
            var itemTextDisableColor: Int
            var itemTextColor: Int
            var itemSelectedTextColor: Int
            var itemSelectedBgColor: Int
            var itemBgMinSizeColor: Int
        }

        /**
         * A null view is skipped; otherwise all eight colours are overwritten, so a view painted
         * earlier by another ViewsFabric fully takes on this theme.
         */
        fun paintEpgLisProgrammeView(view: EpgProgrammesViewPaint?, context: Context) {
            view ?: return
            view.itemBgColor = color(R.attr.tv_theme_card_body_main_color)
            view.itemStrokeColor = color(R.attr.custom_theme_background_color)
            view.itemTextColorSecondary = color(R.attr.tv_theme_secondary_text_color)
            view.itemTextDisableColor = color(R.attr.tv_theme_disable_text_color)
            view.itemTextColor = color(R.attr.tv_theme_main_text_color)
            view.itemSelectedTextColor = color(R.attr.tv_theme_in_buttons_text_color)
            view.itemSelectedBgColor = color(R.attr.custom_theme_accent_color)
            view.itemBgMinSizeColor = color(R.attr.tv_theme_card_body_secondary_color)
        }

        /**
         * A flat main card colour with no states.
         */
        fun paintExtraProgrammeView(view: View?) {
            view?.setBackgroundColor(color(R.attr.tv_theme_card_body_main_color))
        }
    }

    /** The EPG screen's frame: its background and header texts. */
    class EpgMainLayoutPainter(context: Context) : ThemePainter(context) {
        fun parentPainter(view: View?) {
            view?.setBackgroundColor(color(R.attr.custom_theme_background_color))
        }

        fun paintTextItem(view: TextView?) {
            view?.setTextColor(color(R.attr.tv_theme_main_text_color))
        }
    }

    /**
     * These painter classes have no members and take no context.
     */
    class StbTextViewPainter
    class StbBaseCategoryViewPainter
    class BaseCardPainter
    class SettingsButtonPainter
    class MobileButtonPainter
    class MobSecondaryTextViewPainter
    class MobInputEditTextPainter

    /**
     * Lays out a navigation bar in its ConstraintLayout: the items side by side over the background
     * view, with the selector line under the selected item.
     */
    class NavigationBarBuilder(private val parent: ConstraintLayout, context: Context) : ThemePainter(context) {
        /**
         * Kept in the order they were added, which build turns into start-to-end order.
         */
        private val items = mutableListOf<View>()
        private var bgView: View? = null
        private var selector: View? = null

        fun addItem(view: View) {
            items.add(view)
        }

        /**
         * Only the last background passed is kept; the same holds for the selector.
         */
        fun addBgView(view: View) {
            bgView = view
        }

        fun addSelector(view: View) {
            selector = view
        }

        /** A phone item: its icon and text follow the selection in the accent. */
        fun addNavigationItemWithImgAndDesc(item: NavigationBarItemWithImgAndDesc) {
            // One state list serves for both text and icon tint, so they switch together when
            // changeSelection sets isSelected.
            val colors = getTextColorStateListSelectedUnselected(
                color(R.attr.custom_theme_accent_color), color(R.attr.custom_theme_body_text_color))
            item.textView.setTextColor(colors)
            item.setTintColorStateList(colors)
            // Only the text view joins items, so build lays it out and changeSelection selects it;
            // the id passed to changeSelection has to be this text view's.
            items.add(item.textView)
        }

        fun build(selectedChild: View?): View {
            var previous: View? = null
            for (item in items) {
                // The constraints below and ConstraintSet both refer to views by id, so a view
                // without one gets a fresh unique id.
                if (item.id == View.NO_ID) item.id = View.generateViewId()
                // Added before its params are read, because a view that was never attached has
                // none, and addView gives it ConstraintLayout's default params, which the cast
                // below needs; a view that already has a parent is left where it is.
                if (item.parent == null) parent.addView(item)
                val params = item.layoutParams as ConstraintLayout.LayoutParams
                // Constraining top and bottom to the parent centres each item vertically.
                params.topToTop = ConstraintSet.PARENT_ID
                params.bottomToBottom = ConstraintSet.PARENT_ID
                // Example: items A, B, C give A at the parent's start, B starting at A's end, and
                // C starting at B's end.
                if (previous == null) params.startToStart = ConstraintSet.PARENT_ID else params.startToEnd = previous.id
                // Assigning the params back requests a layout pass, so the new constraints take
                // effect.
                item.layoutParams = params
                previous = item
            }
            // After the items, which the box finds as children 0..n-1, and drawn beneath them.
            bgView?.let {
                if (it.id == View.NO_ID) it.id = View.generateViewId()
                // translationZ is set only on a background added here; one that is already
                // attached keeps its own.
                if (it.parent == null) parent.addView(it.apply { translationZ = -1f })
            }
            selector?.let {
                if (it.id == View.NO_ID) it.id = View.generateViewId()
                if (it.parent == null) parent.addView(it)
                // Hidden while nothing is selected; changeSelection makes it visible again.
                it.visibility = if (selectedChild == null) View.INVISIBLE else View.VISIBLE
            }
            // Runs after the selector is attached, because changeSelection moves it only once it
            // is a child of parent.
            selectedChild?.let { changeSelection(it.id) }
            // Returns the layout itself, not a new view.
            return parent
        }

        /**
         * Adds and lays out nothing; it only returns the layout.
         */
        fun buildMobile(): View = parent

        /** Puts the selector under the item with this id and marks that item selected. */
        fun changeSelection(viewId: Int) {
            // Every item is updated, so only items with this id end up selected and the rest are
            // cleared; the colour lists keyed on state_selected follow.
            items.forEach { it.isSelected = it.id == viewId }
            val selector = selector ?: return
            // Until build has attached the selector there is nothing to move, but the selection
            // above is already marked.
            if (selector.parent !== parent) return
            ConstraintSet().apply {
                // clone copies the constraints of every child and requires every child of the
                // parent to have an id, which is one reason build gives an id to each view it
                // adds.
                clone(parent)
                // Start and end tied to the item's start and end line the selector up with the
                // item horizontally; top tied to its bottom puts it just below.
                connect(selector.id, ConstraintSet.START, viewId, ConstraintSet.START)
                connect(selector.id, ConstraintSet.END, viewId, ConstraintSet.END)
                connect(selector.id, ConstraintSet.TOP, viewId, ConstraintSet.BOTTOM)
                // applyTo also applies the cloned visibility, so the INVISIBLE that build set when
                // nothing was selected is overridden here.
                setVisibility(selector.id, View.VISIBLE)
                applyTo(parent)
            }
        }
    }

    companion object {
        /**
         * Platform state attributes, used as the single-state sets of the lists and drawables
         * above.
         */
        private const val FOCUSED = android.R.attr.state_focused
        private const val SELECTED = android.R.attr.state_selected
        private const val HOVERED = android.R.attr.state_hovered
        private const val ACTIVATED = android.R.attr.state_activated
        private const val ENABLED = android.R.attr.state_enabled
        /**
         * Five entries, one per profile place; paintCircleColoredButton wraps larger indices round
         * them.
         */
        private val PROFILE_COLORS = intArrayOf(
            R.attr.custom_theme_first_profile_bg_color, R.attr.custom_theme_second_profile_bg_color,
            R.attr.custom_theme_third_profile_bg_color, R.attr.custom_theme_fourth_profile_bg_color,
            R.attr.custom_theme_fifth_profile_bg_color)

        /** The style (phone or TV) an app theme stands for; a theme without one of its own falls back by lightness. */
        @JvmStatic
        fun getThemeStyle(appTheme: AppTheme?): Int = when (appTheme) {
            // Twelve themes have styles of their own; any other value, null included, falls to the
            // else branch, which picks ATBDefaultDarkTheme when isDarkTheme says the theme is dark
            // and ATBLightDefaultTheme otherwise.
            AppTheme.MOBILE_LIGHT_DEFAULT_THEME -> R.style.MobileLightDefaultTheme
            AppTheme.MOBILE_DARK_DEFAULT_THEME -> R.style.MobileDarkDefaultTheme
            AppTheme.MOBILE_GRAY_MINT_THEME -> R.style.MobileGrayMintTheme
            AppTheme.MOBILE_RED_SPARK_THEME -> R.style.MobileRedSparkTheme
            AppTheme.ATB_LIGHT_DEFAULT_THEME -> R.style.ATBLightDefaultTheme
            AppTheme.ATB_DARK_THEME -> R.style.ATBDefaultDarkTheme
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME -> R.style.ATBSunsetSapphireTheme
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME -> R.style.ATBMidnightMountainTheme
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME -> R.style.ATBMiddayMountainTheme
            AppTheme.ATB_FOREST_DARK -> R.style.ATBForestDark
            AppTheme.ATB_FOREST_LIGHT -> R.style.ATBForestLight
            AppTheme.ATB_TWILIGHT_SERPENTINE -> R.style.ATBTwilightSerpentineTheme
            else -> if (isDarkTheme(appTheme)) R.style.ATBDefaultDarkTheme else R.style.ATBLightDefaultTheme
        }
    }
}
