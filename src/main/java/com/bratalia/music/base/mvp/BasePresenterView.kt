/*
 * Declares the error callback that presenter views implement, taking a model Error.
 */
package com.bratalia.music.base.mvp

import com.bratalia.music.model.Error

interface BasePresenterView {
    fun onError(message: Error)
}
