/*
 * Single-method hook that BasePresenter implements by detaching its view.
 */
package com.bratalia.music.base.mvp

interface PresenterDetachInterface {
    fun presenterDetach()
}
