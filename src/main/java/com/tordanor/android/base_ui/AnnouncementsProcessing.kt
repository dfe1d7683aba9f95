/*
 * Shares announcement results and an arrival flag through two LiveData holders. Each holder is
 * returned twice: once typed as read-only for observers and once as mutable for whoever posts
 * values. Both getters return the same instance, so a value posted through one reaches observers
 * of the other.
 */
package com.tordanor.android.base_ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList

class AnnouncementsProcessing {
    private val announcementsLiveData = MutableLiveData<DataResult<AnnouncementList>>()
    private val isAnnouncementsComesLiveData = MutableLiveData<Boolean>()

    fun getAnnouncementsDataForObserve(): LiveData<DataResult<AnnouncementList>> {
        return announcementsLiveData
    }
    fun getAnnouncementsDataForPost(): MutableLiveData<DataResult<AnnouncementList>> {
        return announcementsLiveData
    }

    fun getAnnouncementsDataComesForObserve(): LiveData<Boolean> {
        return isAnnouncementsComesLiveData
    }
    fun getAnnouncementsDataComesForPost(): MutableLiveData<Boolean> {
        return isAnnouncementsComesLiveData
    }

}
