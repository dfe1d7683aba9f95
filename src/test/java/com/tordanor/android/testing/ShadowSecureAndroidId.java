package com.tordanor.android.testing;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/** Robolectric's device has no ANDROID_ID; a real device always has one: this host gives it a fixed one. */
@Implements(Settings.Secure.class)
public class ShadowSecureAndroidId extends ShadowSettings.ShadowSecure {
    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        String value = ShadowSettings.ShadowSecure.getString(resolver, name);
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? "a1b2c3d4e5f60718" : value;
    }
}
