/*
 * Binds a BasePresenter to a MyFeedView and adds no members, so all behaviour comes from the base
 * class.
 */
package com.bratalia.music.ui.fragment.feed.my_feed

import com.bratalia.music.base.mvp.BasePresenter

class MyFeedPresenter(view: MyFeedView) :
    BasePresenter<MyFeedView>(view) {

}
