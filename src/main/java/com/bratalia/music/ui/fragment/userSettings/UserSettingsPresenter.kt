/*
 * Uploads a profile photo for the settings screen and sends the result back to its view.
 */
package com.bratalia.music.ui.fragment.userSettings

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.bratalia.music.base.mvp.BasePresenter
import kotlinx.coroutines.launch

class UserSettingsPresenter(view: UserSettingsView) :
        BasePresenter<UserSettingsView>(view) {

    fun upload(file: FileData) {
        // Runs in the presenter's scope; view is nullable, so results after detach are dropped.
        scope.launch {
            api.uploadProfilePhoto(file,
                    {view?.onLoadSuccess(it)},
                    {view?.onError(it)})
        }
    }

}
