package com.tordanor.android.base_core;

import com.tordanor.android.base_core.domain.NavigationItems;

/**
 * Which features this session offers; implemented by the two activities. Java, so that callers
 * may read isEpgEnable() or isEpgEnable.
 */
public interface FeatureEnableChecker {
    boolean isHomeEnable();
    boolean isTvEnable();
    boolean isMoviesEnable();
    boolean isTvshowEnable();
    boolean isCatchupEnable();
    boolean isLibraryEnable();
    boolean isEpgEnable();
    boolean isChatEnable();
    boolean isFeaturedEnabled();

    /** An empty pin checks an earlier unlock of this feature hash; else the pin must match. */
    boolean isLockedChannelEnableWithThisPin(String value, int packageType);
    void setDefaultLockedValue();
    NavigationItems getFirstNavigationItem();
}
