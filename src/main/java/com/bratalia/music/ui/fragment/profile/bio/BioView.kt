/*
 * Callback contract for the bio screen: delivers a loaded User, plus the inherited error and
 * detach callbacks.
 */
package com.bratalia.music.ui.fragment.profile.bio

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.User

interface BioView : PresenterDetachInterface, BasePresenterView {
    fun onGetUser(user: User)
}
