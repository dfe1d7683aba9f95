/*
 * Inflates the cast control layout and keeps a reference to its custom seek bar once the view
 * exists. A session listener holds a handler for each Cast session lifecycle event. Only the start
 * handler does anything: it registers an empty media client callback on the stored client. The
 * other fields start as null, and the seek bar stays null until onViewCreated runs.
 */
package com.tordanor.android.base_ui.cast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController
import com.tordanor.android.base_ui.R

class CastFragmentUI : Fragment() {

    private var castContext: CastContext? = null
    private var castSession: CastSession? = null
    private var client: RemoteMediaClient? = null
    private var uiMediaController: UIMediaController? = null
    private var seekBar: SeekBar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fragment framework adds the returned view to the container itself, so the view is
        // inflated without attaching it to the root.
        val view = inflater.inflate(R.layout.mobile_cast_view, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Looked up here rather than in onCreateView so the view hierarchy already exists;
        // findViewById yields null if the layout lacks this id.
        seekBar = view.findViewById(R.id.custom_cast_media_seek_bar)
    }

    /**
     * Every session lifecycle callback except onSessionStarted has an empty body.
     */
    private val sessionManagerListener = object : SessionManagerListener<CastSession> {

        override fun onSessionStarting(session: CastSession) {
        }

        override fun onSessionStarted(session: CastSession, sessionId: String) {
            // The safe call registers nothing while client is null, and the callback object
            // overrides no methods.
            client?.registerCallback(object : RemoteMediaClient.Callback() {
            })
        }

        override fun onSessionStartFailed(session: CastSession, error: Int) {
        }

        override fun onSessionEnding(session: CastSession) {
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
        }

        override fun onSessionResuming(session: CastSession, sessionId: String) {
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        }

        override fun onSessionResumeFailed(session: CastSession, error: Int) {
        }

        override fun onSessionSuspended(session: CastSession, reason: Int) {
        }
    }
}
