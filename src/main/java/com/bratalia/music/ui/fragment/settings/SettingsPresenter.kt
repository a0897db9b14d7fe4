/*
 * Reads the stored user from PaperIO and passes it to the attached SettingsView.
 */
package com.bratalia.music.ui.fragment.settings

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter

class SettingsPresenter(view: SettingsView) : BasePresenter<SettingsView>(view) {

    fun getUser() {
        view?.onGetUser(PaperIO.getAuthCred())
    }

}
