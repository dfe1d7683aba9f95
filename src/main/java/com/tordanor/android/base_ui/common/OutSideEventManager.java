/*
 * Callbacks the host activity forwards to the current screen. Every method has a default that does
 * nothing or returns null or false, so an implementer overrides only the events it needs.
 */
package com.tordanor.android.base_ui.common;

import android.content.Intent;
import android.view.KeyEvent;

import com.tordanor.android.base_core.domain.NavigationItems;

/**
 * Events the host activity hands on to the screen shown. Screens override only the ones they handle.
 */
public interface OutSideEventManager {

    /**
     * Null by default, meaning the screen reports no navigation item of its own.
     */
    default NavigationItems getCurrentNavItemFromFragment() { return null; }

    /**
     * The default false means this screen did not handle the back press.
     */
    default boolean onBackPressed() { return false; }

    default void onKeyEvent(KeyEvent event, int keyCode) { }

    default void onMaintenanceFinished() { }

    default void onRestored() { }

    default void onOutsideLogoChanged() { }

    default void onResetLastSelectionLogic() { }

    default void onNavigationMenuIsHided() { }

    default void onNavigationMenuShow() { }

    default void onStopLogicForExternalMoving(NavigationItems nextItem) { }

    default void onInFeatureStopLogic() { }

    default NavigationItems getPreviousNavItemFromFeatureStack() { return null; }

    default void onActivityResult(int requestCode, int resultCode, Intent data) { }

    default void changeInsets(int bottomInset, int visibleHeight, boolean isKeyboardShown) { }
}
