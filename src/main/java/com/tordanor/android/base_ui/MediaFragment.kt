package com.tordanor.android.base_ui

/**
 * Marks the fragment that plays media for the screens (StbMediaFragment).
 */
interface MediaFragment
