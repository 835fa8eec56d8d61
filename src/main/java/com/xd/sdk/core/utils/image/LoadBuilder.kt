package com.xd.sdk.core.utils.image

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView

import androidx.annotation.DrawableRes

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.security.MessageDigest

/**
 * One load request: what to load (uri or drawable res id), the size and shape wanted, and the
 * cache keys that follow from them.
 */
internal class LoadBuilder(
    val imageLoader: ImageLoader,
    val uri: Uri? = null,
    @param:DrawableRes val resId: Int = 0
) {
    /** Target size in px; 0 means no limit on that axis. Taken from the view by into. */
    var width = 0
    var height = 0
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    var circle = false
    var roundCornerRadius = 0

    /** Memory key of the decoded and scaled bitmap. */
    val scaleKey: String
        get() = "${uri ?: resId}#${width}x$height#$scaleType"

    /** Memory key of the final bitmap; the same as scaleKey when no shape is applied. */
    val key: String
        get() = scaleKey + (if (circle) "#circle" else "") +
                (if (roundCornerRadius > 0) "#round$roundCornerRadius" else "")

    /** Disk cache key: hex SHA-256 of the uri, as journal keys may not hold spaces or slashes. */
    val diskKey: String
        get() = MessageDigest.getInstance("SHA-256").digest(uri.toString().toByteArray())
            .joinToString("") { "%02x".format(it) }

    fun into(imageView: ImageView) {
        width = imageView.width.takeIf { it > 0 } ?: imageView.layoutParams?.width?.coerceAtLeast(0) ?: 0
        height = imageView.height.takeIf { it > 0 } ?: imageView.layoutParams?.height?.coerceAtLeast(0) ?: 0
        scaleType = imageView.scaleType
        imageLoader.memCache.get(key)?.let {
            imageLoader.cancelRequest(imageView)
            imageView.setImageBitmap(it)
            return
        }
        if (uri == null && resId == 0) {
            // Nothing to load (empty url or null file): only the earlier request of the view stops.
            imageLoader.cancelRequest(imageView)
            return
        }
        // The view is held weakly, so a pending load keeps neither it nor its Activity alive.
        val target = WeakReference(imageView)
        val action = Single.create(ImageLoadTask(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bitmap: Bitmap -> target.get()?.setImageBitmap(bitmap) }, { })
        imageLoader.enqueue(imageView, action)
    }
}
