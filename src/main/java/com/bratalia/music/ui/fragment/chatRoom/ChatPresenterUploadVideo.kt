/*
 * Extends ChatPresenter with a suspending video upload that passes the user's name, login token
 * and uuid to the presenter's api.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.model.User

/**
 * Results arrive only through the api's success and error callbacks, not through a return value.
 */
suspend fun ChatPresenter.uploadVideo(user: User, file: FileData, uuid: String) {
    // The fourth API parameter keeps its default value.
    api.uploadVideo(
        user.username,
        user.loginToken,
        user.uuid,
        onSuccess = { response -> },
        onError = { error -> }
    )
}
