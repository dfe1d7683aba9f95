/*
 * Supplies Retrofit with Gson converters whose parsing depends on V2 or V3 annotations on the
 * service method. The first V2 or V3 annotation found decides the response converter: V2 picks an
 * adapter from a fixed table keyed by its type string and hands it to GsonResponseV2Converter,
 * while V3, or no such annotation, uses an adapter for the declared return type with
 * GsonResponseV3Converter. Request bodies are always written with an adapter for the parameter
 * type.
 */
package com.tordanor.android.data_net.converter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.data_net.V2
import com.tordanor.android.data_net.V3
import com.tordanor.android.data_net.base.entity.BaseIdResponse
import com.tordanor.android.data_net.base.entity.ContentResponse
import com.tordanor.android.data_net.epg.EpgProgrammeResponse
import com.tordanor.android.data_net.movie.entity.MovieContentItemResponse
import com.tordanor.android.data_net.tv.entity.TvCategoryResponse
import com.tordanor.android.data_net.tv.entity.TvChannelsResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse
import com.tordanor.android.data_net.tv.entity.UpdateTimeResponse
import com.tordanor.android.data_net.vods.OnDemandCategoryResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import java.lang.reflect.Type
import java.util.ArrayList

/**
 * Only reachable through create, which rejects a null Gson.
 */
class CustomGsonConverterFactory private constructor(private val gson: Gson) : retrofit2.Converter.Factory() {

    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): retrofit2.Converter<*, String>? {
        return super.stringConverter(type, annotations, retrofit)
    }

    override fun responseBodyConverter(
        type: Type?,
        annotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): retrofit2.Converter<ResponseBody, *>? {
        var typeAdapter: TypeAdapter<out Any>? = null

        if (annotations != null) {
            for (annotation in annotations) {
                // Annotations are checked in order and the loop returns at the first V2 or V3
                // match, so any later ones are ignored.
                if (annotation is V2) {
                    val v2ConverterType = annotation.type
                    // For V2 the adapter type comes from this table, not from the declared return
                    // type, except for Response_Body.
                    typeAdapter = when (v2ConverterType) {
                        "TV" -> {
                            gson.getAdapter(TypeToken.getParameterized(ArrayList::class.java, TvChannelsResponse::class.java))
                        }
                        "TV_CATEGORY" -> {
                            gson.getAdapter(TypeToken.getParameterized(ArrayList::class.java, TvCategoryResponse::class.java))
                        }
                        "EPG" -> {
                            val programmeType = TypeToken.getParameterized(ArrayList::class.java, EpgProgrammeResponse::class.java).type
                            // EPG is read as a map from string keys to lists of programmes.
                            gson.getAdapter(TypeToken.getParameterized(MutableMap::class.java, String::class.java, programmeType))
                        }
                        "TV_UPDATE_TIME" -> {
                            gson.getAdapter(TypeToken.getParameterized(ArrayList::class.java, UpdateTimeResponse::class.java))
                        }
                        "VOD_PAGE" -> {
                            gson.getAdapter(TypeToken.getParameterized(ContentResponse::class.java, MovieContentItemResponse::class.java))
                        }
                        "VOD_CATEGORY" -> {
                            gson.getAdapter(TypeToken.getParameterized(ArrayList::class.java, OnDemandCategoryResponse::class.java))
                        }
                        "VOD_ID" -> {
                            gson.getAdapter(TypeToken.getParameterized(ArrayList::class.java, BaseIdResponse::class.java))
                        }
                        "Response_Body" -> {
                            // Falls back to the adapter for the declared return type.
                            gson.getAdapter(TypeToken.get(type))
                        }
                        "ANNOUNCEMENTS" -> {
                            gson.getAdapter(TypeToken.getParameterized(AnnouncementList::class.java))
                        }
                        "TV_URL_REWIND_RESPONSE" -> {
                            gson.getAdapter(TypeToken.getParameterized(TvRewindResponse::class.java))
                        }
                        else -> {
                            null
                        }
                    }
                    // Requires one of the listed type strings; any other value leaves the adapter
                    // null and the non-null assertion throws.
                    return GsonResponseV2Converter(gson, typeAdapter!!)
                } else if (annotation is V3) {
                    typeAdapter = gson.getAdapter(TypeToken.get(type))
                    return GsonResponseV3Converter(gson, typeAdapter!!)
                }
            }
        }

        // Reached when annotations are null or include neither V2 nor V3, so such methods are
        // parsed like V3 ones.
        typeAdapter = gson.getAdapter(TypeToken.get(type))
        return GsonResponseV3Converter(gson, typeAdapter!!)
    }

    override fun requestBodyConverter(
        type: Type?,
        parameterAnnotations: Array<Annotation>?,
        methodAnnotations: Array<Annotation>?,
        retrofit: Retrofit?
    ): retrofit2.Converter<*, RequestBody>? {
        // Annotations play no part here; the parameter type must be non-null.
        val adapter = gson.getAdapter(TypeToken.get(type!!))
        return CustomGsonRequestConverter(gson, adapter)
    }

    companion object {

        /**
         * Create an instance using a default [Gson] instance for conversion.
         */
        fun create(): CustomGsonConverterFactory {
            // Each call builds a new default Gson.
            return create(Gson())
        }

        /**
         * A null Gson is rejected here, when the factory is built, rather than at the first
         * conversion.
         */
        fun create(gson: Gson?): CustomGsonConverterFactory {
            if (gson == null) throw NullPointerException("gson == null")
            return CustomGsonConverterFactory(gson)
        }
    }

}
