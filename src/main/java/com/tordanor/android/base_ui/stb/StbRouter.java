/*
 * Declares what STB screens call on their host to navigate, show or hide shell UI, report their
 * own start and stop, and read pending UDP and push directions. Its only default method, the
 * three-argument onStartScreen, forwards to the four-argument form with
 * checkLatestRefreshSessionTime set to true, so a caller needs the longer form only to pass false.
 * The pairs (onStartScreen/onStopScreen, addScreenDataRefresher/removeScreenDataRefresher, each
 * getter with its clear call) are separate methods that the interface itself does not link.
 */
package com.tordanor.android.base_ui.stb;

import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import com.tordanor.android.base_core.domain.NavigationItems;
import com.tordanor.android.base_core.domain.push.PushDirection;
import com.tordanor.android.base_core.domain.udp.UdpDirection;
import com.tordanor.android.base_ui.common.OutSideEventManager;

/**
 * Calls the STB screens use to navigate and to reach shell-level UI such as the navigation bar,
 * exit dialog and Wi-Fi settings. Java, so callers may read the getters in either form
 * (router.isColdStart() or router.isColdStart).
 */
public interface StbRouter {

    void showWifiSettings();
    void refreshLogo(ImageView view);

    void showExitDialog();
    void setOutSideEventListener(OutSideEventManager outSideEventManager);

    boolean isColdStart();
    boolean isActivityRestored();

    NavigationItems getCurrentNavItem();
    NavigationItems getPreviousNavItem();
    void setNavigationItemDirectly(NavigationItems fragmentNavigationItemIdentification);

    void moveTo(NavigationItems navigationItem, boolean isCheckErrorOrLoginIsCurrentState);
    void reAttaching(NavigationItems navigationItem);

    void addScreenDataRefresher(ScreenDataRefresher screenDataRefresher);
    /**
     * Takes no argument, so a caller cannot name which refresher to drop.
     */
    void removeScreenDataRefresher();

    boolean isNavBarFocused();

    void enableNavigation(boolean enable);
    UdpDirection getUDPDirection();

    void clearUdpDirection();
    PushDirection getPushDirection();
    void clearPushDirection();

    void hideNavigationBar();
    void showNavigationBar();
    boolean isMaintenanceInProgress();

    void onStartScreen(Fragment screen, NavigationItems navigationItem, boolean isNeedRefreshSession, boolean checkLatestRefreshSessionTime);
    /**
     * A caller that passes no fourth argument gets true, meaning the latest-refresh-time check is
     * on.
     */
    default void onStartScreen(Fragment screen, NavigationItems navigationItem, boolean isNeedRefreshSession) {
        onStartScreen(screen, navigationItem, isNeedRefreshSession, true);
    }
    void onStopScreen(Fragment screen, NavigationItems navigationItem);

    void changeLanguage(String language);
    void logoutAndClearAll();
    void clearProfileUniqueData();
}
