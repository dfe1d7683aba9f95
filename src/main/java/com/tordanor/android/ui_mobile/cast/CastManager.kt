/*
 * Tracks the current Cast session and relays Cast SDK events to an optional
 * MediaOutSideEventManager. initCast must run first: it builds the state listener and gets the
 * shared CastContext. onResume and onPause register or remove listeners only when that state
 * listener exists, and only while systemProvider reports Chromecast on. The session callbacks keep
 * castSession current, and remoteSession exposes it. onSessionStarted also attaches
 * castStatusCallback to that session's remote media client, so playback events reach the same
 * relay target.
 */
package com.tordanor.android.ui_mobile.cast

import android.content.Context

import com.google.android.gms.cast.MediaError
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.cast.getCurrentCastSession
import com.tordanor.android.base_ui.common.MediaOutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor

class CastManager constructor(
    var context: Context,
    var systemProvider: SystemProvider
) {

    /**
     * Every callback reaches this through safe calls. Leaving it null stops only the relaying;
     * session tracking and logging still run.
     */
    private var outSideEventManager: MediaOutSideEventManager? = null

    private var castContext: CastContext? = null
    /**
     * Set by the onResume lookup or by a started or resumed session. It is cleared only when the
     * session that ends is this same instance.
     */
    private var castSession: CastSession? = null
    /**
     * Non-null only after initCast ran with Chromecast on. onResume and onPause treat it as the
     * sign that setup happened.
     */
    private var castStateListener: CastStateListener? = null

    val remoteSession: CastSession?
        get() = castSession

    fun setOutSideEventManager(outSideEventManager: MediaOutSideEventManager?) {
        this.outSideEventManager = outSideEventManager
    }

    /**
     * If getSharedInstance throws, castContext stays null but castStateListener is already set.
     * onResume and onPause then pass their null check, but their castContext calls do nothing.
     */
    fun initCast() {
        if (systemProvider.isChromeCastOn()) {
            castStateListener = CastStateListener { newState -> onCastStateChanged(newState) }
            castContext = try {
                CastContext.getSharedInstance(context)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Only logs. A state outside the four listed gets just the generic line.
     */
    private fun onCastStateChanged(newState: Int) {
        SPlog.d(TAG_CAST_STATE_LISTENER, "state changed")
        when (newState) {
            CastState.CONNECTED -> SPlog.d(TAG_CAST_STATE_LISTENER, "CONNECTED")
            CastState.CONNECTING -> SPlog.d(TAG_CAST_STATE_LISTENER, "CONNECTING")
            CastState.NOT_CONNECTED -> SPlog.d(TAG_CAST_STATE_LISTENER, "NOT_CONNECTED")
            CastState.NO_DEVICES_AVAILABLE -> SPlog.d(TAG_CAST_STATE_LISTENER, "NO_DEVICES_AVAILABLE")
        }
    }

    /**
     * Adds both listeners, then reads the current session. A session that started while paused is
     * therefore still picked up, even though this listener was not registered when it began.
     */
    fun onResume() {
        if (systemProvider.isChromeCastOn()) {
            val stateListener = castStateListener
            if (stateListener != null) {
                castContext?.addCastStateListener(stateListener)
                castContext?.sessionManager?.addSessionManagerListener(
                    sessionListener,
                    CastSession::class.java
                )
                // The provider comes from casting applicationContext to AppTordanor. If the
                // application is not an AppTordanor, this throws ClassCastException.
                castSession = getCurrentCastSession(context, (context.applicationContext as AppTordanor).appSystemProvider)
            }
        }
    }

    /**
     * Removes what onResume added. castSession keeps its value while paused.
     */
    fun onPause() {
        if (systemProvider.isChromeCastOn()) {
            val stateListener = castStateListener
            if (stateListener != null) {
                castContext?.removeCastStateListener(stateListener)
                castContext?.sessionManager
                    ?.removeSessionManagerListener(sessionListener, CastSession::class.java)
            }
        }
    }

    /**
     * Session
     */
    private val sessionListener: SessionManagerListener<CastSession> =
        object : SessionManagerListener<CastSession> {
            // Uses an identity check (===), so a different session ending does not clear the
            // tracked one.
            override fun onSessionEnded(session: CastSession, error: Int) {
                if (session === castSession) {
                    castSession = null
                }

                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionEnded(${session},$error) \n$castSession")

                outSideEventManager?.castSessionManagerListener?.onSessionEnded(session, error)
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                castSession = session

                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionResumed(${session},${wasSuspended})")

                outSideEventManager?.castSessionManagerListener?.onSessionResumed(session, wasSuspended)
            }

            // Stores the session first so remoteSession is already current when the relay target
            // hears of the start.
            override fun onSessionStarted(session: CastSession, sessionId: String) {
                castSession = session

                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionStarted(${session},${sessionId})")

                outSideEventManager?.castSessionManagerListener?.onSessionStarted(session, sessionId)

                // The status callback is registered here, after the relay target has been
                // notified.
                castSession?.remoteMediaClient?.registerCallback(castStatusCallback)
            }

            override fun onSessionStarting(session: CastSession) {
                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionStarting(${session})")
                outSideEventManager?.castSessionManagerListener?.onSessionStarting(session)
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionStartFailed(${session}, ${error})")
                outSideEventManager?.castSessionManagerListener?.onSessionStartFailed(session, error)
            }

            override fun onSessionEnding(session: CastSession) {
                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionEnding(${session})")
                outSideEventManager?.castSessionManagerListener?.onSessionEnding(session)
            }

            // Called when a session resume is in progress.
            override fun onSessionResuming(session: CastSession, sessionId: String) {
                SPlog.d(TAG_CAST_SESSION_LISTENER,"onSessionResuming(${session},${sessionId})")
                outSideEventManager?.castSessionManagerListener?.onSessionResuming(session, sessionId)
            }

            // Resume failures and suspensions are relayed without logging and leave castSession
            // unchanged.
            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                outSideEventManager?.castSessionManagerListener?.onSessionResumeFailed(session, error)
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                outSideEventManager?.castSessionManagerListener?.onSessionSuspended(session, reason)
            }
        }

    /**
     * Relays remote media client events to castRemoteMediaClientStatusCallback. Each override
     * except onStatusUpdated calls super first.
     */
    private val castStatusCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            SPlog.d(TAG_CAST_STATUS_CALLBACK, "onStatusUpdated()")
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onStatusUpdated()
        }

        override fun onMediaError(error: MediaError) {
            super.onMediaError(error)
            SPlog.d(TAG_CAST_STATUS_CALLBACK, "onMediaError($error)")
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onMediaError(error)
        }

        override fun onAdBreakStatusUpdated() {
            super.onAdBreakStatusUpdated()
            SPlog.d(TAG_CAST_STATUS_CALLBACK, "onAdBreakStatusUpdated()")
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onAdBreakStatusUpdated()
        }

        // Queue and preload updates are relayed without logging.
        override fun onQueueStatusUpdated() {
            super.onQueueStatusUpdated()
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onQueueStatusUpdated()
        }

        override fun onPreloadStatusUpdated() {
            super.onPreloadStatusUpdated()
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onPreloadStatusUpdated()
        }

        override fun onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest()
            SPlog.d(TAG_CAST_STATUS_CALLBACK, "onSendingRemoteMediaRequest()")
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onSendingRemoteMediaRequest()
        }

        override fun onMetadataUpdated() {
            super.onMetadataUpdated()
            SPlog.d(TAG_CAST_STATUS_CALLBACK, "onMetadataUpdated()")
            outSideEventManager?.castRemoteMediaClientStatusCallback?.onMetadataUpdated()
        }
    }

    /**
     * One log tag for each listener type, so their output can be filtered apart.
     */
    companion object {
        const val TAG_CAST_STATE_LISTENER = "SetplCastStateListener"
        const val TAG_CAST_SESSION_LISTENER = "SetplCastSessionListen"
        const val TAG_CAST_STATUS_CALLBACK = "SetplCastStatusCallback"
    }
}
