/*
 * Declares the callbacks DashboardPresenter calls with search results: a plain list for the
 * general search, and a user response paired with the caller's needClear flag.
 */
package com.bratalia.music.ui.fragment.dashboard

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.search.SearchResponse
import com.bratalia.music.model.search.search_user.UserSearchResponse

interface DashboardView : PresenterDetachInterface, BasePresenterView {
    fun onGetList(listResponse: List<SearchResponse>)
    fun onGetUserList(needClear: Boolean, listResponse: UserSearchResponse)
}
