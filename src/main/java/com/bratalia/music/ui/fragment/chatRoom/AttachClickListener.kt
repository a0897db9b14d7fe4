/*
 * Handles the chat attach button: opens a multi-file picker and sends each picked file according
 * to its type. Videos and images first get a local placeholder message through receiveNewMessage,
 * then upload through the presenter under the same local id. Audio goes to sendAudio. Video and
 * audio files of 51 MB or more are refused one at a time with an error, and the rest of the
 * selection continues.
 */
package com.bratalia.music.ui.fragment.chatRoom

import android.view.View
import com.bratalia.music.R
import com.bratalia.music.enums.AttachmentType
import com.bratalia.music.model.Error
import com.bratalia.music.model.chatThread.AttachmentItem
import com.bratalia.music.network.sockets.MessageType
import com.bratalia.music.utils.getMultiplePhoto
import java.util.UUID

class AttachClickListener(val fragment: ChatFragment): View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.requireActivity().getMultiplePhoto {
            it.forEach {
                // The same localId goes to the placeholder and to its upload, tying the two
                // together.
                val localId = UUID.randomUUID().toString()

                // Any mime type that contains neither "video" nor "audio" is handled as an image.
                if (it.mimeType.contains("video")) {
                    // File.length returns 0 for a missing file, so such a file passes the size
                    // check.
                    val bytes = it.file.length()
                    val kilobyte = bytes / 1024
                    // Integer division truncates, so a 50.9 MB file passes; only files of 51 MB
                    // (53,477,376 bytes) or more are rejected.
                    val megabyte = kilobyte / 1024
                    if (megabyte > 50.0) {
                        // The picked file's name fills the format argument of the file_larger
                        // string.
                        fragment.showError(Error(String.format(fragment.getString(R.string.file_larger), it.filename), 3))
                        // Skips only this file; the rest of the selection is still processed.
                        return@forEach
                    }

                    fragment.receiveNewMessage(
                        localId,
                        MessageType.Success(),
                        "fileName",
                        AttachmentItem("image", null, null, AttachmentType.VIDEO),
                        it.file
                    )

                    // ChatPresenter passes localId on to uploadVideoGenerateSuccess together with
                    // the generated upload slot.
                    fragment.presenter.uploadVideo(it, localId)
                } else if (it.mimeType.contains("audio")) {
                    val bytes = it.file.length()
                    val kilobyte = bytes / 1024
                    val megabyte = kilobyte / 1024
                    // Same integer megabyte check as for video.
                    if (megabyte > 50.0) {
                        fragment.showError(Error(String.format(fragment.getString(R.string.file_larger), it.filename), 3))
                        return@forEach
                    }

                    // Audio gets no placeholder and goes straight to sendAudio.
                    fragment.sendAudio(it.file)
                } else {
                    fragment.receiveNewMessage(
                        localId,
                        MessageType.Success(),
                        "fileName",
                        AttachmentItem("image", null, null, AttachmentType.IMAGE),
                        it.file
                    )

                    // The presenter calls this callback from its coroutine, so UI work is posted
                    // to the main thread. A detached fragment has no activity, and the result is
                    // then dropped.
                    fragment.presenter.uploadPhoto(
                        it
                    ) { photo ->
                        fragment.activity?.runOnUiThread {
                            // Sends one message per returned image, all with the same localId; a
                            // null list sends nothing.
                            photo.images?.forEach { img ->
                                fragment.sendAttachmentMessage(
                                    localId,
                                    img,
                                    AttachmentItem(img, null, null, AttachmentType.IMAGE)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
