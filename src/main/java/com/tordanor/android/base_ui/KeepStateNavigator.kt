/*
 * Switches between fragment destinations without destroying them. The current primary fragment is
 * detached, and the target is attached again if the manager already holds it under its tag, so
 * earlier screens keep their instances and state. Each switch is one synchronous transaction that
 * also makes the target the primary navigation fragment, which the getters read back.
 */
package com.tordanor.android.base_ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment

@Navigator.Name("keep_state_fragment")
class KeepStateNavigator(private val context: Context, private val manager: FragmentManager, private val containerId: Int, private val isDeviceTvBox: Boolean) :
        FragmentNavigator(context, manager, containerId) {


    fun getStbCurrentFragment(): StbBaseMvvmFragment<*>? {
        val primaryNavigationFragment = manager.primaryNavigationFragment
        return primaryNavigationFragment as? StbBaseMvvmFragment<*>
    }

    /**
     * Returns the navigation item of the primary fragment when it is one of the two base fragment
     * types, otherwise null.
     */
    fun getCurrentFragmentNavItem(): NavigationItems? {
        val primaryNavigationFragment = manager.primaryNavigationFragment
        return if (primaryNavigationFragment is StbBaseMvvmFragment<*>) {
            primaryNavigationFragment.getFragmentNavigationItemIdentification()
        } else if (primaryNavigationFragment is MobileBaseMvvmFragment<*>) {
            primaryNavigationFragment.getFragmentNavigationItemIdentification()
        } else {
            null
        }
    }

    override fun navigate(destination: Destination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?): NavDestination? =
        navigateAction(destination, args, navOptions, navigatorExtras)

    private fun navigateAction(destination: Destination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?): NavDestination? {
        // Tagging by destination id keeps at most one fragment per destination in the manager.
        val tag = destination.id.toString()

        val ft = manager.beginTransaction()

        var initialNavigate = false
        val current = manager.primaryNavigationFragment
        if (current != null) {
            // Detaching tears down the view but keeps the fragment in the manager, so
            // findFragmentByTag finds it on the next visit.
            ft.detach(current)
        } else {
            initialNavigate = true
        }

        var fragment: Fragment? = manager.findFragmentByTag(tag)
        if (fragment == null) {
            val className = destination.className
            fragment = manager.fragmentFactory.instantiate(context.classLoader, className)
            ft.add(containerId, fragment, tag)
        } else {
            ft.attach(fragment)
        }

        if (args != null) {
            // New args replace the arguments of a reused fragment, while null args keep its
            // previous ones.
            fragment.arguments = args
        }

        ft.setPrimaryNavigationFragment(fragment)

        ft.setReorderingAllowed(true)
        ft.commitNow()
        // Only the first navigation reports a destination. Later switches return null, which the
        // Navigation library reads as no change to the back stack.
        return if (initialNavigate) {
            destination
        } else {
            null
        }
    }
}
