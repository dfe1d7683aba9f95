/*
 * Keeps a live rewind session alive and tracks the gap between the device clock and the server
 * clock. After a rewind URL loads, the last path segment of the real-time URL becomes the session
 * id and the rest becomes a base URL. A single background thread then passes both to the
 * ContinueUrlSender every 20 seconds. Selecting a real-time channel or reporting a failed send
 * cancels that task.
 */
package com.tordanor.android.tv_core;

import android.text.TextUtils;

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class RewindEngine {
    public static final int REWIND_STEP_MLS = 30 * 1000;
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> sendContinueScheduledFuture;

    private ContinueUrlSender continueUrlSender;

    private String currentLiveRewindId;
    private String baseUrl;

    private long realTimeCorrectionOffset;
    private BaseChannel currentMediaObject;

    /**
     * Reads baseUrl and the id when it runs, so it always sends the latest values; with no sender
     * set it does nothing.
     */
    private Runnable scheduledRunnable = new Runnable() {
        @Override
        public void run() {
            if (continueUrlSender != null) {
                continueUrlSender.sendContinueUrl(baseUrl, currentLiveRewindId);
            }
        }
    };

    BaseChannel getCurrentMediaObject() {
        return currentMediaObject;
    }

    public void onUrlRewindLoadFinished(String rewindUrl, String realTimeUrl, long serverCurrentTime) {
        stopContinueSending();
        // Server time is in seconds and the offset in milliseconds: a device clock of 10,000 ms
        // and a server time of 4 s give an offset of 6,000, and a server time of 0 gives 0.
        realTimeCorrectionOffset = serverCurrentTime != 0
                ? System.currentTimeMillis() - serverCurrentTime * 1000
                : 0;
        // A null URL, or one without a slash (fewer than two parts), ends here with sending
        // already stopped; for "a/b/c" the id becomes "c" and the base URL becomes "a/b/".
        if (realTimeUrl == null) return;
        String[] split = TextUtils.split(realTimeUrl, "/");
        if (split.length < 2) return;
        currentLiveRewindId = split[split.length - 1];
        baseUrl = getBaseUrl("/", split);
        startContinueSending();
    }

    public void selectChannelRealTime(BaseChannel currentMediaObject) {
        this.currentMediaObject = currentMediaObject;
        stopContinueSending();
        currentLiveRewindId = null;
        realTimeCorrectionOffset = 0;
    }

    private String getBaseUrl(String regex, String[] split) {
        String result;
        if (split.length == 2) result = split[0];
        else
            result = TextUtils.join(regex, Arrays.copyOf(split, split.length - 1));
        result = result + "/";
        return result;
    }

    private void startContinueSending() {
        sendContinueScheduledFuture = scheduledExecutorService.scheduleAtFixedRate(scheduledRunnable, 0L, 20L, TimeUnit.SECONDS);
    }

    private void stopContinueSending() {
        if (sendContinueScheduledFuture != null) sendContinueScheduledFuture.cancel(true);
    }

    private void realizeRewindScheduler() {
        stopContinueSending();
        scheduledExecutorService.shutdown();
    }

    public void setContinueUrlSender(ContinueUrlSender continueUrlSender) {
        this.continueUrlSender = continueUrlSender;
    }

    public void unsuccessfulContinueUrlSending() {
        stopContinueSending();
    }

    public long getRealTimeCorrectionOffset() {
        return realTimeCorrectionOffset;
    }

    interface ContinueUrlSender {
        void sendContinueUrl(String baseUrl, String liveRewindId);
    }
}
