/*
 * Shared int-keyed drawable cache. sizeOf is not overridden, so each entry counts as one toward
 * the 1024*1024*12 limit. put never replaces a value already cached under a key.
 */
package com.tordanor.android.base_ui.picture_cache

import android.graphics.drawable.Drawable

import androidx.collection.LruCache

object PictureCacheManager {
    var mCache = LruCache<Int, Drawable>(1024 * 1024 * 12)

    fun put(key: Int, value: Drawable) {
        if (mCache.get(key) == null) {
            mCache.put(key, value)
        }
    }

    fun get(key: Int): Drawable? {
        return mCache.get(key)
    }
}
