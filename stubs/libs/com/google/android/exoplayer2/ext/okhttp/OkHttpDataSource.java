/* Stand-in for ExoPlayer's extension-okhttp (not served at 2.19): only the members the app calls. Its
 * Factory hands out ExoPlayer's own DefaultHttpDataSource with the same user agent, transfer listener and
 * request properties; the OkHttpClient given to it is not used. */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;

import okhttp3.Call;

public final class OkHttpDataSource {
    private OkHttpDataSource() { }

    public static final class Factory implements HttpDataSource.Factory {
        private final DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();

        public Factory(Call.Factory callFactory) { }

        public Factory setUserAgent(String userAgent) { factory.setUserAgent(userAgent); return this; }

        public Factory setTransferListener(TransferListener transferListener) { factory.setTransferListener(transferListener); return this; }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            factory.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() { return factory.createDataSource(); }
    }
}
