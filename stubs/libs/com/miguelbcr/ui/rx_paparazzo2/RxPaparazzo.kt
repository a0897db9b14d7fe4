// Stand-in for RxPaparazzo (com.miguelbcr.ui.rx_paparazzo2), which no registry serves: starts Android's gallery,
// document or camera intent from a headless fragment of the activity, copies what was picked into the app's cache
// and emits it as FileData. Nothing is emitted when the user cancels.
package com.miguelbcr.ui.rx_paparazzo2

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.miguelbcr.ui.rx_paparazzo2.entities.Response
import io.reactivex.Observable
import java.io.File

object RxPaparazzo {
    @JvmStatic
    fun single(activity: Activity) = SingleSelectionBuilder(activity)

    @JvmStatic
    fun multiple(activity: Activity) = MultipleSelectionBuilder(activity)

    class SingleSelectionBuilder(private val activity: Activity) {
        fun usingGallery(): Observable<Response<Activity, FileData>> =
            pick(activity, Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).map { Response(activity, it.first()) }

        fun usingCamera(): Observable<Response<Activity, FileData>> =
            pick(activity, Intent(MediaStore.ACTION_IMAGE_CAPTURE)).map { Response(activity, it.first()) }
    }

    class MultipleSelectionBuilder(private val activity: Activity) {
        private var mimeTypes = arrayOf("*/*")
        private var action = Intent.ACTION_GET_CONTENT

        fun setMultipleMimeType(vararg types: String) = apply { mimeTypes = arrayOf(*types) }

        fun useDocumentPicker() = apply { action = Intent.ACTION_OPEN_DOCUMENT }

        fun usingFiles(): Observable<Response<Activity, List<FileData>>> = pick(activity,
            Intent(action).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        ).map { Response<Activity, List<FileData>>(activity, it) }
    }

    /**
     * Starts the intent directly. RxPaparazzo instead asks for the storage or camera permissions
     * itself, so here the app must hold them beforehand.
     */
    private fun pick(activity: Activity, intent: Intent): Observable<List<FileData>> = Observable.create { emitter ->
        Handler(Looper.getMainLooper()).post {
            (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                .add(PickerFragment().also {
                    it.intent = intent
                    it.onResult = { files -> if (files.isNotEmpty()) emitter.onNext(files); emitter.onComplete() }
                }, "rx_paparazzo").commitAllowingStateLoss()
        }
    }

    class PickerFragment() : Fragment() {
        internal var intent: Intent? = null
        internal var onResult: (List<FileData>) -> Unit = {}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            intent?.let { startActivityForResult(it, 3) }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (resultCode != Activity.RESULT_OK || data == null) return onResult(emptyList())
            val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data.data)
            val bitmap = data.extras?.get("data") as? Bitmap
            onResult(if (uris.isEmpty() && bitmap != null) listOf(save(bitmap)) else uris.map { copy(it) })
        }

        private fun save(bitmap: Bitmap): FileData {
            val file = File(requireContext().cacheDir, "photo_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            return FileData(file, file.name, "image/jpeg")
        }

        private fun copy(uri: Uri): FileData {
            val resolver = requireContext().contentResolver
            val name = resolver.query(uri, null, null, null, null)?.use { c ->
                c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 && c.moveToFirst() }?.let { c.getString(it) }
            } ?: uri.lastPathSegment ?: "file"
            val file = File(requireContext().cacheDir, name.substringAfterLast('/'))
            resolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            return FileData(file, file.name, resolver.getType(uri) ?: "application/octet-stream")
        }
    }
}
