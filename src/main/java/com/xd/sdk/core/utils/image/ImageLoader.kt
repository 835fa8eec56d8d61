/*
 * Keeps one loader per process holding the HTTP client, memory cache and disk cache that load
 * tasks share, plus a map from each display target to its pending request. enqueue disposes a
 * target's previous request before recording a new one. The load overloads build a LoadBuilder
 * from a URL string, file, drawable resource id or Uri, and an empty URL or null file gives a
 * builder without a Uri.
 */
package com.xd.sdk.core.utils.image

import android.content.Context
import android.net.Uri

import androidx.annotation.DrawableRes

import io.reactivex.disposables.Disposable

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.io.File
import java.util.WeakHashMap

internal class ImageLoader private constructor(context: Context) {

    companion object {
        private var _instance: ImageLoader? = null
        fun get(context: Context): ImageLoader {
            return _instance ?: synchronized(ImageLoader::class) {
                // Stores the application context, so an Activity passed in is not kept alive by
                // the singleton.
                _instance ?: ImageLoader(context.applicationContext).also { _instance = it }
            }
        }
    }

    val client: OkHttpClient
    internal val memCache: MemCache
    internal val diskCache: DiskCache
    /**
     * Weak keys let an entry disappear once its target is no longer strongly reachable.
     */
    private val target2Action: MutableMap<Any, Disposable>

    init {
        client = OkHttpClient.Builder().run {
            addInterceptor(
                HttpLoggingInterceptor().run {
                    // The interceptor is installed but logs nothing at NONE.
                    level = HttpLoggingInterceptor.Level.NONE
                    this
                })
            build()
        }
        memCache = MemCache(context)
        diskCache = DiskCache(context)
        target2Action = WeakHashMap()
    }

    internal fun cancelRequest(target: Any) {
        target2Action.remove(target)?.run { dispose() }
    }

    internal fun enqueue(target: Any, action: Disposable) {
        // Re-enqueuing the same Disposable does nothing; a different one disposes the old action
        // first.
        if (target2Action[target] != action) {
            cancelRequest(target)
            target2Action[target] = action
        }
    }

    /** url */
    fun load(url: String) =
        if (url.isEmpty()) LoadBuilder(this) else LoadBuilder(
            this, Uri.parse(url)
        )

    /** file */
    fun load(model: File?) =
        if (model == null) LoadBuilder(this) else LoadBuilder(
            this, Uri.fromFile(model)
        )

    /** res id */
    fun load(@DrawableRes model: Int) = LoadBuilder(
        this, resId = model
    )

    /** model */
    fun load(model: Uri?) = LoadBuilder(this, model)
}
