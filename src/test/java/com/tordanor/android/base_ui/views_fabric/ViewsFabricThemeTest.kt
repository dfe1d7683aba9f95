/*
 * Checks that ViewsFabric maps each AppTheme to a style resource and that its painters colour text
 * from that style. It uses the bare application context, so any theme colours must come from the
 * style that ViewsFabric picks itself. The expected colours are resolved from the same context
 * through ContextCompat.
 */
package com.tordanor.android.base_ui.views_fabric

import android.app.Application
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Each app theme paints with the colours of its own phone or TV style, even from the application
 * context, which has no theme of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewsFabricThemeTest {

    /**
     * Per the Config, this is a plain Application.
     */
    private val context: Application = ApplicationProvider.getApplicationContext()

    /**
     * Resolves a colour resource to the int that currentTextColor reports.
     */
    private fun color(id: Int) = ContextCompat.getColor(context, id)

    @Test
    fun everyThemeNamesItsStyle() {
        // Keys cover each phone and TV theme, plus null.
        val expected = mapOf(
            AppTheme.MOBILE_LIGHT_DEFAULT_THEME to R.style.MobileLightDefaultTheme,
            AppTheme.MOBILE_DARK_DEFAULT_THEME to R.style.MobileDarkDefaultTheme,
            AppTheme.MOBILE_GRAY_MINT_THEME to R.style.MobileGrayMintTheme,
            AppTheme.MOBILE_RED_SPARK_THEME to R.style.MobileRedSparkTheme,
            AppTheme.ATB_LIGHT_DEFAULT_THEME to R.style.ATBLightDefaultTheme,
            AppTheme.ATB_DARK_THEME to R.style.ATBDefaultDarkTheme,
            AppTheme.ATB_SUNSET_SAPPHIRE_THEME to R.style.ATBSunsetSapphireTheme,
            AppTheme.ATB_MIDNIGHT_MOUNTAIN_THEME to R.style.ATBMidnightMountainTheme,
            AppTheme.ATB_MIDDAY_MOUNTAIN_THEME to R.style.ATBMiddayMountainTheme,
            AppTheme.ATB_FOREST_DARK to R.style.ATBForestDark,
            AppTheme.ATB_FOREST_LIGHT to R.style.ATBForestLight,
            AppTheme.ATB_TWILIGHT_SERPENTINE to R.style.ATBTwilightSerpentineTheme,
            // No style of its own and not a dark theme: the light TV style.
            AppTheme.DARK_BLUE_GREEN to R.style.ATBLightDefaultTheme,
            null to R.style.ATBLightDefaultTheme
        )
        // The message is the theme's name, so a failing entry shows which theme gave the wrong
        // style.
        expected.forEach { (theme, style) -> assertEquals("$theme", style, ViewsFabric.getThemeStyle(theme)) }
    }

    @Test
    fun paintersUseTheColoursOfTheTheme() {
        // Dark and light TV painters colour the same kind of view; their text colours must differ
        // as their themes do.
        val dark = TextView(context).also { ViewsFabric(context, AppTheme.ATB_DARK_THEME).stbBaseViewPainter.paintTextColorFocusUnfocusAccentInButtons(it) }
        // Here the painter is reached through its getter.
        val light = TextView(context).also { ViewsFabric(context, AppTheme.ATB_LIGHT_DEFAULT_THEME).getStbBaseViewPainter().paintTextColorFocusUnfocusAccentInButtons(it) }
        assertEquals(color(R.color.base_ui_dark_text), dark.currentTextColor)
        assertEquals(color(R.color.base_ui_light_text), light.currentTextColor)

        val red = AppCompatTextView(context).also {
            // The view is selected before painting, so its current colour is the selected state's
            // colour, red for this theme.
            it.isSelected = true
            ViewsFabric(context, AppTheme.MOBILE_RED_SPARK_THEME).mobBaseViewPainter.paintTextItemPrimaryWithSelected(it)
        }
        assertEquals(color(R.color.base_ui_accent_red), red.currentTextColor)
    }
}
