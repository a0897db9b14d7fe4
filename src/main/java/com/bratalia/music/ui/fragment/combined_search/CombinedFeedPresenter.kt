package com.bratalia.music.ui.fragment.combined_search

import com.bratalia.music.base.mvp.BasePresenter

/**
 * Presenter for a CombinedFeedView that adds nothing beyond what BasePresenter supplies.
 */
class CombinedFeedPresenter(view: CombinedFeedView) : BasePresenter<CombinedFeedView>(view) {

}
