package com.tordanor.android.ui_mobile.base_controls

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the phone activity (the phone twin of StbBaseActivity). The phone keeps the system bars,
 * so it adds nothing to AppCompatActivity.
 */
abstract class MobileBaseActivity : AppCompatActivity()
