/*
 * Presenter with no logic of its own, binding RegistrationAccountView to BasePresenter.
 */
package com.bratalia.music.ui.fragment.registrationAccount

import com.bratalia.music.base.mvp.BasePresenter

class RegistrationAccountPresenter(view: RegistrationAccountView?) : BasePresenter<RegistrationAccountView?>(view)
