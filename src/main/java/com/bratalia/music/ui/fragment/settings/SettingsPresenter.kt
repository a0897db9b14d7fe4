package com.bratalia.music.ui.fragment.settings

import com.bratalia.music.PaperIO
import com.bratalia.music.base.mvp.BasePresenter

class SettingsPresenter(viewUser: SettingsView) : BasePresenter<SettingsView>(viewUser) {

    /**
     * Reads the stored user; nothing is delivered while no view is attached.
     */
    fun getUser() {
        view?.onGetUser(PaperIO.getAuthCred())
    }

}
