/*
 * Handles each socket response on the UI thread, in one of three ways. A typing event from the
 * chat partner shows the typing label and restarts a five-second timer that hides it. A sent
 * receipt without a message marks the matching adapter item as in the unread queue. Any other
 * message that passes the sender check is typed as outgoing or incoming and added. The timer lives
 * in a shared ObjectRef, so each typing event replaces the previous timer.
 */
package com.bratalia.music.ui.fragment.chatRoom

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.bratalia.music.PaperIO
import com.bratalia.music.R
import com.bratalia.music.model.chatThread.SocketResponse
import com.bratalia.music.network.sockets.MessageType
import com.bratalia.music.utils.CountDownTimerLiveData
import kotlin.jvm.internal.Ref
import rx.functions.Action1

class SocketResponseAction<T>(val fragment: ChatFragment, private val timerData: Ref.ObjectRef<CountDownTimerLiveData?>): Action1<SocketResponse> {
    override fun call(socketResponse: SocketResponse) {
        fragment.activity?.runOnUiThread {
            if (socketResponse.typingState != null) {
                // Typing events from anyone other than the fragment's user (id, falling back to
                // userId) are dropped.
                if (socketResponse.fromUser?.userId == (fragment.user?.id ?: fragment.user?.userId)) {
                    fragment.activity?.runOnUiThread {
                        fragment.requireView().findViewById<TextView>(R.id.tv_typing).visibility =
                            if (socketResponse.typingState.isTyping) View.VISIBLE else View.GONE

                        // The old countdown is stopped before it is replaced, so a stale timer
                        // cannot hide the label early.
                        timerData.element?.let {
                            it.stop()
                        }
                        timerData.element = null

                        timerData.element =
                            CountDownTimerLiveData(5000, 1000) {
                                // The safe call on view avoids touching a destroyed view when the
                                // timer fires late.
                                fragment.view?.findViewById<TextView>(R.id.tv_typing)
                                    ?.isVisible = false
                            }

                        timerData.element?.start()
                    }
                }
            } else {
                // A receipt here means sent is the string "true", a receiptId is present and there
                // is no message body.
                if (socketResponse.sent == "true" && !socketResponse.receiptId.isNullOrEmpty() && socketResponse.message == null) {
                    // An unknown receipt id gives -1 and changes nothing.
                    val index = fragment.chatAdapter.list.indexOfFirst { it.id == socketResponse.receiptId }
                    if (index > -1) {
                        fragment.chatAdapter.list[index].inUnreadQueue = true
                        fragment.chatAdapter.notifyItemChanged(index)
                    }
                } else if (socketResponse.message?.userFromId == (fragment.user?.id ?: fragment.user?.userId) || socketResponse.sent == null) {
                    socketResponse.message?.let { response ->
                        if (!fragment.chatAdapter.list.contains(response)) {
                            // Error-typed messages keep their type. Others become Success when
                            // sent by the logged-in account, or Income otherwise.
                            if (response.messageType !is MessageType.Error) {
                                if (response.userFromId == PaperIO.authCred.id) { // myId
                                    response.messageType = MessageType.Success()
                                } else {
                                    response.messageType = MessageType.Income()
                                }
                            }

                            fragment.addMessage(response)
                        }
                    }
                }
            }
        }
    }
}
