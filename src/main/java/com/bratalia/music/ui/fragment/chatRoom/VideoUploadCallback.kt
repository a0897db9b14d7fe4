/*
 * Completion callback for a chat video upload, matching the callback type of
 * ChatPresenter.uploadFile. Given the stored file name, it points the list item with this uuid at
 * the uploaded URL and sends the video attachment.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.bratalia.music.enums.AttachmentType
import com.bratalia.music.model.UploadVideoResponse
import com.bratalia.music.model.chatThread.AttachmentItem

internal class VideoUploadCallback(
    private val fragment: ChatFragment,
    private val uuid: String,
    private val videoResponse: UploadVideoResponse
) : (String) -> Unit {

    // Points the pending message at the uploaded URL and sends the attachment
    override fun invoke(fileName: String) {
        // Null once the fragment is detached; the result is then dropped and nothing is sent.
        val activity = fragment.activity
        if (activity != null) {
            // The adapter list and sending run on the main thread.
            activity.runOnUiThread {
                // Nothing changes when no item has this uuid or the item has no attachment. If
                // info is null, contentUrl is set to null.
                fragment.chatAdapter.list.firstOrNull { it.id == uuid }?.attachment?.contentUrl =
                    videoResponse.info?.url
                fragment.sendAttachmentMessage(
                    uuid,
                    fileName,
                    AttachmentItem(
                        videoResponse.info?.url,
                        null,
                        null,
                        AttachmentType.VIDEO
                    )
                )
            }
        }
    }
}
