/*
 * Presenter for the search view, adding nothing beyond BasePresenter.
 */
package com.bratalia.music.ui.fragment.search_user

import com.bratalia.music.base.mvp.BasePresenter

class SearchUserPresenter(view: SearchUserView): BasePresenter<SearchUserView>(view) {

}
