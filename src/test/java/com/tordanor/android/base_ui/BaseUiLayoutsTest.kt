/*
 * Inflates each listed base_ui layout under two mobile and two ATB themes and fails on the first
 * one that does not build. Each layout's root tag is read to see whether it is a <merge>, which
 * decides whether it is inflated into a parent. A second test builds the TV MediaControlDrawer on
 * its layout and checks the classes and text of views it looks up.
 */
package com.tordanor.android.base_ui

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_ui.common.TextAndImage_ver2
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.qa.QALogView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every layout base_ui inflates builds under a phone and a TV theme, with the views its code looks
 * up in the classes it casts them to.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseUiLayoutsTest {

    /**
     * Any layout added to base_ui has to be added here to be covered.
     */
    private val layouts = listOf(
        R.layout.atb_key_lang_item, R.layout.atb_key_letters_register_item, R.layout.tv_key_backstage_item,
        R.layout.tv_keyboard_key_item, R.layout.stb_media_control_drawer_internal_navigation_btn,
        R.layout.atb_qcs_system_layout, R.layout.custom_search_view_layout, R.layout.finger_print_view,
        R.layout.mob_empty_object_layout, R.layout.mobile_cast_view, R.layout.qa_log_item, R.layout.qa_log_layout,
        R.layout.stb_lean_browse_rows_frame_layout, R.layout.tv_list_row_header_item,
        R.layout.stb_movie_empty_object_item_view, R.layout.stb_notification_item, R.layout.text_and_image_view,
        R.layout.text_and_image_v_2, R.layout.stb_masked_input_layout, R.layout.stb_keyboard_masked_input_layout,
        R.layout.stb_custom_keyboard, R.layout.stb_search_view, R.layout.stb_vod_item_view,
        R.layout.stb_tv_show_list_item_view, R.layout.stb_tv_type_base_card_with_epg_item_view,
        R.layout.stb_tv_type_base_card_without_epg_item_view, R.layout.mobile_tv_card_type_item,
        R.layout.mobile_tv_card_type_no_epg_item, R.layout.stb_custom_dialog, R.layout.mobile_movie_info_dialog,
        R.layout.mobile_tv_show_info_dialog, R.layout.mobile_tv_show_season_info_dialog,
        R.layout.mobile_tv_show_episode_info_dialog, R.layout.mobile_in_app_dialog_layout, R.layout.stb_exit_view,
        R.layout.mobile_programme_info_dialog, R.layout.mobile_tv_lock_view, R.layout.mobile_content_region_blocked_dialog,
        R.layout.stb_content_region_blocked_dialog, R.layout.stb_content_region_blocked_player_dialog,
        R.layout.mobile_content_region_blocked_player_dialog, R.layout.media_default_player_control,
        R.layout.mobile_media_default_player_control, R.layout.stb_network_diagnostic_layout, R.layout.stb_pin_code_dialog
    )

    private fun inflateAll(style: Int) {
        // A fresh theme wrapper per call, so each layout resolves its attributes from that call's
        // style.
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), style)
        val inflater = LayoutInflater.from(context)
        for (layout in layouts) {
            // <merge> layouts go into their owner view, the others stand alone.
            val parent = FrameLayout(context)
            // Reads the compiled layout XML up to its first start tag; a "merge" root must be
            // inflated into a parent.
            val isMerge = context.resources.getLayout(layout).let { parser ->
                while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) Unit
                parser.name == "merge"
            }
            // attachToRoot follows isMerge, because a merge root can only be inflated when
            // attached to a parent, while the other layouts are returned as standalone views.
            val view = inflater.inflate(layout, parent, isMerge)
            // The layout's resource entry name is the failure message, so a failure names the
            // layout.
            assertNotNull(context.resources.getResourceEntryName(layout), view)
        }
    }

    @Test
    fun layoutsInflateInPhoneAndTvThemes() {
        // Two mobile themes, light and dark, and two ATB themes, dark and light.
        inflateAll(R.style.MobileLightDefaultTheme)
        inflateAll(R.style.MobileDarkDefaultTheme)
        inflateAll(R.style.ATBDefaultDarkTheme)
        inflateAll(R.style.ATBLightDefaultTheme)
    }

    @Test
    fun tvPlayerControlsBuildOnTheirLayout() {
        val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.ATBDefaultDarkTheme)
        // Built in LIVE mode inside a bare FrameLayout, with the painter taken from a ViewsFabric
        // for the dark ATB theme.
        val drawer = MediaControlDrawer(FrameLayout(context), null, MediaControlDrawer.MediaControlFeatureMode.LIVE,
            ViewsFabric(context, AppTheme.ATB_DARK_THEME).stbBaseViewPainter)
        val subtitles = drawer.controllerFrame.findViewById<TextAndImage_ver2>(R.id.tv_media_settings_subtitle_btn)
        assertEquals("Subtitles", subtitles.text)
        // The debug list must inflate as a QALogView, the class the drawer looks it up as.
        assertTrue(drawer.gloabalFrame.findViewById<android.view.View>(R.id.mobile_media_debug_list) is QALogView)
    }
}
