/*
 * Turns a content uri into a real file in the app's cache, for code that needs a file path and not
 * a stream.
 */
package com.bratalia.music.utils

import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {

    /**
     * Copies the content behind the uri into the cache directory and returns that file.
     */
    fun from(context: Context?, uri: Uri): File {
        // The file takes the uri's last segment after any '/', or "upload" when the uri has none,
        // and a later copy with the same name overwrites it.
        val file = File(context!!.cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "upload")
        context.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }
}
