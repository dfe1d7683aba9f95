package com.tordanor.android.testing;

import android.content.Context;
import android.drm.DrmManagerClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no DRM framework service: the host's DrmManagerClient reports no engines. */
@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected String[] getAvailableDrmEngines() {
        return new String[0];
    }

    @Implementation
    protected void close() {
    }
}
