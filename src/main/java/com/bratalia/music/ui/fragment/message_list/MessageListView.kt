/*
 * The callback contract the presenter uses for a fetched list; the error and detach hooks come
 * from inherited interfaces.
 */
package com.bratalia.music.ui.fragment.message_list

import com.bratalia.music.base.mvp.BasePresenterView
import com.bratalia.music.base.mvp.PresenterDetachInterface
import com.bratalia.music.model.message_list.MessageListResponse

interface MessageListView : PresenterDetachInterface, BasePresenterView {
    fun onGetMessageList(response: MessageListResponse)
}
