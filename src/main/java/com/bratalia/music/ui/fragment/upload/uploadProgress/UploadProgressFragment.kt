/*
 * Runs a chain of presenter callbacks for one upload. For a video, uploadVideo leads to
 * uploadGenerateSuccess, which sends the file at "path" to the returned url with its SAS token,
 * and the completion of that upload posts the "info" request. For a photo, uploadPhoto leads to
 * onPhotoUpload, which sends the returned images to the album as an ADD request. Both chains end
 * in done.
 */
package com.bratalia.music.ui.fragment.upload.uploadProgress

import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isInvisible
import com.bratalia.music.R
import com.bratalia.music.base.BaseFragment
import com.bratalia.music.model.Error
import com.bratalia.music.model.PhotoUploadResponse
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.requests.CreateAlbumRequest
import com.bratalia.music.model.uploadpost.UploadRequest
import com.google.gson.Gson
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import java.io.File

/**
 * Uploads a video ("path" + "info") or a photo into an album ("file" + "name" + "id"), then closes
 * the upload activity.
 */
class UploadProgressFragment : BaseFragment(), UploadProgressView {

    private val presenter = UploadProgressPresenter(this)

    override fun layout() = R.layout.fragment_upload_progress

    override fun presenterDetach() {
        presenterDetachInterface = presenter
    }

    override fun initialization(view: View, isFirstInit: Boolean) {
        // Starts the upload only on the first init, so building the view again does not send it a
        // second time.
        if (!isFirstInit) return
        // A missing "file" argument is a null JSON string, for which Gson returns null, so the
        // video path is chosen.
        val file = Gson().fromJson(arguments?.getString("file"), FileData::class.java)
        if (file != null) presenter.uploadPhoto(file) else presenter.uploadVideo()
    }

    override fun uploadGenerateSuccess(response: UploadVideoResponse) {
        presenter.uploadFile(response.info?.url ?: "", response.info?.sasToken ?: "", File(arguments?.getString("path") ?: "")) {
            // This lambda runs after uploadFile completes, so the post is created only once the
            // file is on the server.
            presenter.postVideo(Gson().fromJson(arguments?.getString("info"), UploadRequest::class.java))
        }
    }

    override fun postSuccess(message: String) = done(message)

    override fun onPhotoUpload(response: PhotoUploadResponse) {
        presenter.createAlbum(
            CreateAlbumRequest(
                albumId = arguments?.getString("id"),
                albumName = arguments?.getString("name"),
                processType = "ADD",
                images = response.images
            )
        )
    }

    override fun onUpdateAlbum(message: String) = done(message)

    private fun done(message: String) {
        showSuccess(message)
        // Finishing the activity ends the upload screen once the success message has been shown.
        activity?.run { runOnUiThread { finish() } }
    }

    override fun onError(message: Error) {
        showError(message)
        // isInvisible hides the bar but keeps its space in the layout, so nothing else on the
        // screen moves.
        activity?.runOnUiThread { view?.findViewById<ProgressBar>(R.id.progress)?.isInvisible = true }
    }
}
