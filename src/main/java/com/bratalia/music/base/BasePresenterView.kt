/*
 * Declares the one callback through which presenters hand an Error to their view.
 */
package com.bratalia.music.base

import com.bratalia.music.model.Error

interface BasePresenterView {
    fun onError(message: Error)
}
