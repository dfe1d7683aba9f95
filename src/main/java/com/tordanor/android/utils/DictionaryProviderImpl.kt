package com.tordanor.android.utils

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.DictionaryProvider
import java.util.Locale

/**
 * Looks a dictionary key up among the string resources: "Featured TV Channels" reads
 * R.string.featured_tv_channels. Null when there is no such string.
 */
class DictionaryProviderImpl(private val applicationTordanor: ApplicationTordanor) : DictionaryProvider {

    override fun getStringFromRes(key: String): String? {
        val resources = applicationTordanor.resources
        val id = resources.getIdentifier(key.lowercase(Locale.ROOT).replace(' ', '_'), "string", applicationTordanor.packageName)
        return if (id == 0) null else resources.getString(id)
    }
}
