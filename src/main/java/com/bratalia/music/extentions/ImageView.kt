/*
 * Coil helper that loads an image path into this ImageView.
 */
package com.bratalia.music.extentions

import android.widget.ImageView
import coil.Coil
import coil.ImageLoader
import coil.api.load
import coil.request.LoadRequestBuilder
import coil.request.RequestDisposable

fun ImageView.loadSprcleImage(
        url: String,
        imageLoader: ImageLoader = Coil.loader(),
        builder: LoadRequestBuilder.() -> Unit = {}
): RequestDisposable {
    // The url argument is a relative path that is appended to the fixed prefix, and the caller's
    // builder runs after the target is set.
    return "https://store.example/images/".let {
        imageLoader.load(context, "$it$url") {
            target(this@loadSprcleImage)
            builder()
        }
    }
}
