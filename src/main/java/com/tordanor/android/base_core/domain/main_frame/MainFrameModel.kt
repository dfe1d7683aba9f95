/*
 * Carries an immutable snapshot of the frame state that MainFrameDomainModel builds on every event
 * and the view renders.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems

/**
 * oldNavigationBarItem differs from newNavigationBarItem only in models returned by
 * moveToNavigationItem.
 */
class MainFrameModel(var newAppTheme: AppTheme,
                     val navigationItems: List<NavigationBarItems>,
                     val oldNavigationBarItem: NavigationBarItems,
                     val newNavigationBarItem: NavigationBarItems,
                     val isNavigationBarVisible: Boolean,
                     val mainFrameAction: MainFrameDomainModel.MainFrameChange,
                     val navigationItem: NavigationItems,
                     val isReloginProgressVisible: Boolean = false)
