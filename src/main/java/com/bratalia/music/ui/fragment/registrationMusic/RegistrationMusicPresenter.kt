/*
 * Presenter with no members, only passing its view to BasePresenter.
 */
package com.bratalia.music.ui.fragment.registrationMusic

import com.bratalia.music.base.mvp.BasePresenter

class RegistrationMusicPresenter(view: RegistrationMusicView?) : BasePresenter<RegistrationMusicView?>(view)
