/*
 * Passes each SuccessResponse straight through to the onSuccess callback it was built with.
 */
package com.bratalia.music.network

import com.bratalia.music.model.SuccessResponse

internal class ReportPostSuccessHandler(private val onSuccess: (SuccessResponse) -> Unit) :
    (SuccessResponse) -> Unit {
    override fun invoke(it: SuccessResponse) = onSuccess(it)
}
