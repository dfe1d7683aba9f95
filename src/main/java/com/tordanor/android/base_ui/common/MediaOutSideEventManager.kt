/*
 * Declares a contract that extends OutSideEventManager with two mutable properties. An implementer
 * must supply both: a CastSession manager listener and a RemoteMediaClient status callback.
 */
package com.tordanor.android.base_ui.common

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient

/**
 * Adds Cast session and remote media callbacks.
 */
interface MediaOutSideEventManager : OutSideEventManager {

    var castSessionManagerListener: SessionManagerListener<CastSession>
    var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback
}
