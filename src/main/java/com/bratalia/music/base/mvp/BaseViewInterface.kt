/*
 * Contract for views that show and hide a progress dialog.
 */
package com.bratalia.music.base.mvp

interface BaseViewInterface {
    fun showProgressDialog()

    fun hideProgressDialog()
}
