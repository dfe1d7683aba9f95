/*
 * A phone screen reaches this contract by casting its context, and the base screen fragment gets
 * null when the host does not implement it. That fragment calls onStartScreen from its own onStart
 * and onStopScreen from its onStop, passing its navigation item. Once its view exists it hands
 * itself to setScreenDataRefresher, and it passes null again before that view is destroyed.
 */
package com.tordanor.android.base_ui.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.cast.framework.CastSession;
import com.tordanor.android.base_core.domain.NavigationItems;
import com.tordanor.android.base_core.domain.push.PushDirection;
import com.tordanor.android.base_ui.common.OutSideEventManager;

import kotlinx.coroutines.CoroutineScope;

/**
 * What the phone screens ask of the activity that hosts them (MobileSingleActivity): navigation,
 * the bottom bar, the logo, chat, cast and the session. Java, so callers may read the getters in
 * either form (router.getPreviousNavItem() or router.previousNavItem).
 */
public interface MobileRouter {
    void moveTo(NavigationItems navigationItem, boolean isCheckErrorOrLoginIsCurrentState);

    void moveTo(NavigationItems navigationItem, boolean isCheckErrorOrLoginIsCurrentState, Bundle args);

    void reAttaching(NavigationItems navigationItem);

    void enableNavigation(boolean enable);

    void showNavigationMenu();

    void hideNavigationMenu();

    NavigationItems getPreviousNavItem();

    NavigationItems getCurrentNavItem();

    boolean isColdStart();

    boolean isMaintenanceInProgress();

    void showExitDialog();

    void logoutAndClearAll();

    void clearProfileUniqueData();

    void changeLanguage(String lang);

    /**
     * isNeedRefreshSession is whatever the screen's isNeedRefreshSessionWhenScreenOnStarting
     * returns, which is true unless a subclass overrides it.
     */
    void onStartScreen(Fragment screen, NavigationItems navigationItem, boolean isNeedRefreshSession);

    void onStopScreen(Fragment screen, NavigationItems navigationItem);

    /**
     * The base fragment calls this with null from onDestroyView, so an implementation must accept
     * null.
     */
    void setScreenDataRefresher(ScreenDataRefresher screenDataRefresher);

    void setOutSideEventListener(OutSideEventManager outSideEventManager);

    PushDirection getPushDirection();

    void clearPushDirection();

    int[] getLogoLocation(boolean isStablePosition);

    void showAppLogo();

    void hideAppLogo();

    Integer getBottomBarHeight();

    MobileChatProvider getChatView(Context context, View.OnClickListener onClickListener, CoroutineScope scope);

    CastSession getRemoteSession();
}
