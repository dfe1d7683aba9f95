/*
 * Collects media playback statistics as timed watching segments, then sends them in batches and
 * keeps unsent ones across sessions. Player callbacks, an hourly timer and send results each
 * become a SessionEvent pushed into one subject. A single observer handles those events one at a
 * time and holds all the state: the last valid URL, the open segment, the queue of finished
 * segments and the batches awaiting a response. startStatSending must run first, because events
 * emitted before the observer subscribes are lost. stopStatSending stops the timer and observer
 * and saves what is left through the handler.
 */
package com.tordanor.android.base_ui.media;

import android.util.Log;

import com.tordanor.android.base_core.domain.media.MediaStatisticsType;
import com.tordanor.android.base_core.domain.media.Stat;
import com.tordanor.android.base_core.domain.media.StatisticGather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.functions.Action0;
import rx.internal.schedulers.ExecutorScheduler;
import rx.subjects.PublishSubject;

public class StatGatherImpl implements StatisticGather {

    private static final String LOG_STAT = "Statistic";

    /**
     * Storage and transport this class delegates to; sendStatistic receives a batch with the
     * request id that is later passed back as the key to responseCallback.
     */
    public interface StatisticHandler {

        void sendStatistic(Collection<Stat> stats, String xRequestId);

        void saveStatistic(List<Stat> statItems);

        void clearOldSessionDataStorage();

        Collection<Stat> getOldSessionData();
    }

    /**
     * Period of the timer in hours; the first tick also comes one hour after start.
     */
    private static final int SEND_STATISTICS_TIME_STEP = 1;
    /**
     * Number of '=' characters that prefix every request id.
     */
    private static final int X_HEADER_MIN_LENGHT = 20;
    /**
     * The queue must grow past this size to trigger an immediate back-pressure send.
     */
    private static final int STATS_ITEMS_SIZE_FOR_SEND = 100;
    /**
     * Cap on both the live queue and the saved snapshot; the oldest items are dropped beyond it.
     */
    private static final int STATS_ITEMS_MAX_COUNT = 500;

    private final StatisticHandler statisticHandler;
    private ConcurrentLinkedQueue<Stat> statQueue = new ConcurrentLinkedQueue<>();
    // batches already sent and awaiting a response, keyed by their request id
    private ConcurrentHashMap<String, Collection<Stat>> responsedPendingLists = new ConcurrentHashMap<>();

    /**
     * Template from the last GET_NEW_URL event; null when that URL was invalid or none has
     * arrived, and then start events open no segment.
     */
    private Stat latestReceivedStat;
    /**
     * Segment being timed right now; null while nothing is playing.
     */
    private Stat currentStatItem;

    /**
     * A single thread runs the hourly tick, so ticks never overlap.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private Subscription subscription;
    private Subscription schedulerSubscription;

    /**
     * Every state change goes through this subject so that one observer, not the calling threads,
     * touches the state fields.
     */
    private PublishSubject<SessionEvent> subject = PublishSubject.create();
    /**
     * The same event instance is reused for every timer tick.
     */
    private SessionEvent schedulersSendStatisticEvent = new SessionEvent(SessionEventType.SEND_STATISTIC);

    public StatGatherImpl(StatisticHandler statisticHandler) {
        this.statisticHandler = statisticHandler;
    }

    private Observer<SessionEvent> queueObserver = new Observer<SessionEvent>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(SessionEvent sessionEvent) {
            for (Collection statCollection : responsedPendingLists.values()) {
                Log.i("Stat", " statCollections " + statCollection.size());
            }
            Log.i("Stat", "type " + (sessionEvent.sessionEventType == null ? "EVENT TYPE ABSENT!!!!" : sessionEvent.sessionEventType.name()) + "\ntime=" + System.currentTimeMillis());
            Log.i("Stat", "before handling currentStatItem = " + currentStatItem + "\n" +
                    "latestReceivedStat=" + latestReceivedStat);

            // A send closes the open segment at now and reopens it at the same now, so no watching
            // time is lost between batches, and then sends the whole queue.
            if (SessionEventType.SEND_STATISTIC.equals(sessionEvent.sessionEventType)
                    || SessionEventType.SEND_STATISTIC_BACK_PRESSURE.equals(sessionEvent.sessionEventType)) {
                if (currentStatItem != null) {
                    long now = System.currentTimeMillis();
                    currentStatItem.setStop(now);
                    // When the event is SEND_STATISTIC_BACK_PRESSURE, addItemToStatQueue is
                    // stopped from emitting yet another back-pressure event.
                    addItemToStatQueue(sessionEvent.sessionEventType, currentStatItem);
                    startNewCurrentStatItem(now);
                }
                sendStat();
            } else if (SessionEventType.CURRENT_MEDIA_STOP.equals(sessionEvent.sessionEventType)) {///stop
                // A stop with no open segment is ignored, so pause followed by ended queues only
                // one item.
                if (currentStatItem != null) {
                    currentStatItem.setWatching(false);
                    currentStatItem.setStop(System.currentTimeMillis());
                    Stat stoppedStatItem = currentStatItem;
                    // The field is cleared before queueing so that the next start event can open a
                    // fresh segment.
                    currentStatItem = null;
                    addItemToStatQueue(sessionEvent.sessionEventType, stoppedStatItem);
                    Log.i("Stat", "before handling currentStatItem = " + currentStatItem + "\n" +
                            "latestReceivedStat=" + latestReceivedStat);
                }
            } else if (SessionEventType.GET_NEW_URL.equals(sessionEvent.sessionEventType)) {
                boolean isGetNewUrlEventSessionEvent = sessionEvent instanceof GetNewURlEventSessionEvent;
                Log.i("Stat", "sessionEvent.sessionEventData instanceof GetNewURlEventSessionEvent = " + isGetNewUrlEventSessionEvent);
                if (isGetNewUrlEventSessionEvent) {
                    latestReceivedStat = ((GetNewURlEventSessionEvent) sessionEvent).sessionEventData;
                } else {
                    latestReceivedStat = null;
                }
            } else if (SessionEventType.CURRENT_MEDIA_START.equals(sessionEvent.sessionEventType)) {///start
                Log.i("Stat", "currentStatItem = " + currentStatItem + "\n" +
                        "latestReceivedStat=" + latestReceivedStat);
                // A start while a segment is already open is ignored, so onMediaPlayUrl followed
                // by onMediaStart opens a single segment.
                if (currentStatItem == null && latestReceivedStat != null) {
                    long now = System.currentTimeMillis();
                    startNewCurrentStatItem(now);
                    Log.i(LOG_STAT, " started stat " + currentStatItem.getStart() + " media " + currentStatItem.getMediaId() + " statisticsType " + currentStatItem.getMediaType());
                }
            } else {
                if (SessionEventType.ADD_PENDING_STATISTIC_ITEMS.equals(sessionEvent.sessionEventType)) {
                    if (sessionEvent instanceof AddAgainStatisticSessionEvent) {
                        String key = ((AddAgainStatisticSessionEvent) sessionEvent).keyFromPendingList;

                        if (key != null) {
                            // Removing the key takes the batch out of the pending map, so a batch
                            // is re-queued at most once per failure and not at all if success
                            // already removed it.
                            Collection<Stat> items = responsedPendingLists.remove(key);

                            if (items != null && !items.isEmpty()) {
                                addItemToStatQueue(sessionEvent.sessionEventType, items.toArray(new Stat[0]));
                            }
                        }
                    }
                } else if (SessionEventType.ADD_STATISTICS_ITEMS.equals(sessionEvent.sessionEventType)) {
                    if (sessionEvent instanceof AddSnapshotStatisticSessionEvent) {
                        Collection<Stat> items = ((AddSnapshotStatisticSessionEvent) sessionEvent).statCollection;

                        if (items != null && !items.isEmpty()) {
                            addItemToStatQueue(sessionEvent.sessionEventType, items.toArray(new Stat[0]));
                        }
                    }
                }
            }
            Log.i("Stat", "after handling = " + currentStatItem + "\n" +
                    "latestReceivedStat=" + latestReceivedStat);
        }
    };

    @Override
    public void startStatSending() {
        // The observer subscribes before the restored snapshot is emitted, because PublishSubject
        // does not replay earlier items. serialize delivers onNext calls from player, timer and
        // network threads one at a time. A re-entrant emission from inside the observer is queued
        // until the current call returns.
        subscription = subject
                .serialize()
                .subscribe(queueObserver);
        startSchedulerEventGeneration();
        Collection<Stat> statCollection = restoreOldSessionData();
        if (statCollection != null) {
            // Storage is cleared right after reading so the same items are not restored again on
            // the next start.
            clearOldSessionDataStorage();
            subject.onNext(new AddSnapshotStatisticSessionEvent(statCollection));
        }
    }

    @Override
    public void stopStatSending() {
        cancelSchedulerEventGeneration();
        saveSessionsSnapshot();
    }

    private Collection<Stat> restoreOldSessionData() {
        return statisticHandler.getOldSessionData();
    }

    private void clearOldSessionDataStorage() {
        statisticHandler.clearOldSessionDataStorage();
    }

    /**
     * Combines queued items, then pending batches, then stored old data, and keeps only the last
     * 500. For example, with 450 queued and 100 pending, the first 50 queued items are dropped.
     */
    private void saveSessionsSnapshot() {
        List<Stat> savedStatItems = new ArrayList<>(statQueue);
        for (Collection<Stat> pendingStats : responsedPendingLists.values()) {
            savedStatItems.addAll(pendingStats);
        }
        Collection<Stat> oldSessionData = statisticHandler.getOldSessionData();
        if (oldSessionData != null) {
            savedStatItems.addAll(oldSessionData);
        }
        if (savedStatItems.size() > STATS_ITEMS_MAX_COUNT) {
            savedStatItems = savedStatItems.subList(savedStatItems.size() - STATS_ITEMS_MAX_COUNT, savedStatItems.size());
        }

        statisticHandler.saveStatistic(savedStatItems);
    }

    private void startSchedulerEventGeneration() {
        if (schedulerSubscription == null) {
            // schedulePeriodically fires first after one hour and then every hour on the single
            // executor thread.
            schedulerSubscription = new ExecutorScheduler(scheduledExecutorService).createWorker().schedulePeriodically(new Action0() {
                @Override
                public void call() {
                    onSchedulerEvent();
                }
            }, SEND_STATISTICS_TIME_STEP, SEND_STATISTICS_TIME_STEP, TimeUnit.HOURS);
        }
    }

    private void cancelSchedulerEventGeneration() {
        if (schedulerSubscription != null && !schedulerSubscription.isUnsubscribed()) {
            schedulerSubscription.unsubscribe();
            schedulerSubscription = null;
        }
        if (subscription != null) {
            // The observer is detached and the field is kept; events emitted after this reach no
            // handler.
            subscription.unsubscribe();
        }
    }

    /**
     * Items are appended in order; the cap and the send trigger are checked after each addition.
     */
    private void addItemToStatQueue(SessionEventType eventType, Stat... items) {
        statQueue.addAll(Arrays.asList(items));
        // Trimming removes from the head, so the oldest go first: 498 queued plus 5 added leaves
        // 500 after 3 removals.
        while (statQueue.size() > STATS_ITEMS_MAX_COUNT) {
            statQueue.remove();
        }
        // A size of 101 or more emits a send event, which the serialized observer handles after
        // the current event.
        if ((statQueue.size() > STATS_ITEMS_SIZE_FOR_SEND)
                && (eventType != SessionEventType.SEND_STATISTIC_BACK_PRESSURE)) {
            subject.onNext(new SessionEvent(SessionEventType.SEND_STATISTIC_BACK_PRESSURE));
        }
    }

    @Override
    public Long getCurrentMediaId() {
        if (latestReceivedStat != null) {
            return latestReceivedStat.getMediaId();
        } else {
            return null;
        }
    }

    @Override
    public void onGetUrl(long mediaId, MediaStatisticsType statisticsType) {
        Log.i("Stat", "onGetUrl \n" +
                "time=" + System.currentTimeMillis());
        Stat statisticItem = new Stat();
        // An id of 0 or less, or a missing type, sends null, which clears the URL template so
        // later start events are ignored.
        if (mediaId > 0
                && statisticsType != null) {
            statisticItem.setMediaId(mediaId);
            statisticItem.setMediaType(statisticsType);
        } else {
            statisticItem = null;
        }
        subject.onNext(new GetNewURlEventSessionEvent(statisticItem));
    }

    @Override
    public void onMediaPlayUrl() {
        Log.d("Stat", "onMediaPlayUrl()" + "\ntime=" + System.currentTimeMillis());
        generateStartEvent();
    }

    @Override
    public void onMediaStart() {
        Log.d("Stat", "onMediaStart()" + "\ntime=" + System.currentTimeMillis());
        generateStartEvent();
    }

    @Override
    public void onMediaStop() {
        Log.d("Stat", "onMediaStop()" + "\ntime=" + System.currentTimeMillis());
        generateStopEvent();
    }

    @Override
    public void onMediaPause() {
        Log.i("Stat", "onMediaPause()" + "\ntime=" + System.currentTimeMillis());
        generateStopEvent();
    }

    @Override
    public void onEnded() {
        Log.i("Stat", "onEnded()" + "\ntime=" + System.currentTimeMillis());
        generateStopEvent();
    }

    private void onSchedulerEvent() {
        Log.i("Stat", "onSchedulerEvent()" + "\ntime=" + System.currentTimeMillis());
        subject.onNext(schedulersSendStatisticEvent);
    }

    private void onUnsuccessfulReport(String key) {
        subject.onNext(new AddAgainStatisticSessionEvent(key));
    }

    private void generateStopEvent() {
        subject.onNext(new SessionEvent(SessionEventType.CURRENT_MEDIA_STOP));
    }

    private void generateStartEvent() {
        subject.onNext(new SessionEvent(SessionEventType.CURRENT_MEDIA_START));
    }

    /**
     * Copies media id, platform type and media type from the template and stamps the start time;
     * without a template it returns and leaves currentStatItem untouched.
     */
    private void startNewCurrentStatItem(long time) {
        if (latestReceivedStat == null) {
            return;
        }
        currentStatItem = new Stat();
        currentStatItem.setWatching(true);
        currentStatItem.setMediaId(latestReceivedStat.getMediaId());
        currentStatItem.setUrlPlatformType(latestReceivedStat.getUrlPlatformType());
        currentStatItem.setMediaType(latestReceivedStat.getMediaType());
        currentStatItem.setStart(time);
    }

    private void sendStat() {
        if (!statQueue.isEmpty()) {
            // The queue is copied and then cleared, so items added afterwards go into the next
            // batch.
            ArrayList<Stat> sendingStatItems = new ArrayList<>(statQueue);
            statQueue.clear();
            String xRequestId = getXRequestId(System.currentTimeMillis());
            // The batch is registered under its id before the handler is called, so a callback
            // that arrives during sendStatistic already finds it.
            responsedPendingLists.put(xRequestId, sendingStatItems);
            statisticHandler.sendStatistic(sendingStatItems, xRequestId);
        }
    }

    /**
     * Result hook for sends: success drops the pending batch, failure posts an event that moves
     * the batch back into the queue. A null key is ignored in both cases.
     */
    public final StatSendingCallback responseCallback = new StatSendingCallback() {
        @Override
        public void success(String key) {
            if (key != null) {
                responsedPendingLists.remove(key);
            }
        }

        @Override
        public void failure(String key) {
            if (key != null) {
                onUnsuccessfulReport(key);
            }
        }
    };

    public interface StatSendingCallback {
        void success(String key);

        void failure(String key);
    }

    private String getXRequestId(long time) {
        return getXRequestIdHeader(time);
    }

    // request id: a fixed prefix of '=' characters followed by the timestamp
    private static String getXRequestIdHeader(long time) {
        String rez = String.valueOf(time);
        char[] header = new char[X_HEADER_MIN_LENGHT];
        Arrays.fill(header, '=');
        return new String(header).concat(rez);
    }

    private enum SessionEventType {
        CURRENT_MEDIA_STOP,
        CURRENT_MEDIA_START,
        GET_NEW_URL,
        SEND_STATISTIC,
        ADD_PENDING_STATISTIC_ITEMS,
        ADD_STATISTICS_ITEMS,
        CLEAR_SESSION,
        SEND_STATISTIC_BACK_PRESSURE
    }

    private static class SessionEvent {
        private SessionEventType sessionEventType;

        SessionEvent(SessionEventType sessionEventType) {
            this.sessionEventType = sessionEventType;
        }
    }

    private static class GetNewURlEventSessionEvent extends SessionEvent {
        private Stat sessionEventData;

        GetNewURlEventSessionEvent(Stat sessionEventData) {
            super(SessionEventType.GET_NEW_URL);
            this.sessionEventData = sessionEventData;
        }
    }

    private static class AddAgainStatisticSessionEvent extends SessionEvent {
        private String keyFromPendingList;

        AddAgainStatisticSessionEvent(String keyFromPendingList) {
            super(SessionEventType.ADD_PENDING_STATISTIC_ITEMS);
            this.keyFromPendingList = keyFromPendingList;
        }
    }

    private static class AddSnapshotStatisticSessionEvent extends SessionEvent {
        private Collection<Stat> statCollection;

        AddSnapshotStatisticSessionEvent(Collection<Stat> statCollection) {
            super(SessionEventType.ADD_STATISTICS_ITEMS);
            this.statCollection = statCollection;
        }
    }
}
