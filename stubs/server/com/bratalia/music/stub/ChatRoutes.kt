// The stub backend's chat endpoints (see StubServer.kt): the conversation list, a thread's pages, and the chat
// WebSocket, which delivers each message to its recipient's open socket, stores it in the thread and sends the
// sender a receipt.
package com.bratalia.music.stub

import com.bratalia.music.model.User
import com.bratalia.music.model.message_list.ChatResultsItem
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import com.bratalia.music.model.message_list.User as ChatUser

private const val PAGE = 50
private val openSockets = WeakHashMap<StubServer, MutableMap<String, WebSocket>>()

/** The open chat socket of each connected user, by user id. */
val StubServer.chatSockets: MutableMap<String, WebSocket>
    get() = synchronized(openSockets) { openSockets.getOrPut(this) { ConcurrentHashMap() } }

fun StubServer.chatRoutes() {
    route("api/app_token_chat_list") { call ->
        val me = caller(call)
        val threads = state.messages.filter { it.fromId == me.id || it.toId == me.id }
            .groupBy { if (it.fromId == me.id) it.toId else it.fromId }
        ok(mapOf("results" to threads.map { (id, thread) ->
            val last = thread.maxByOrNull { it.createdOn }!!
            ChatResultsItem(thread.count { it.toId == me.id && !it.read }, last.createdOn, millis(last.createdOn),
                last.text, false, id, chatUser(user(id)), id)
        }.sortedByDescending { it.lastMessageOn }, "continuationToken" to null))
    }
    route("api/app_token_chat_thread") { call ->
        val me = caller(call)
        val partner = call.require("userId")
        val thread = state.messages.filter {
            it.fromId == me.id && it.toId == partner || it.fromId == partner && it.toId == me.id
        }.sortedByDescending { it.createdOn }
        val (items, next) = page(thread, call["continuationToken"], PAGE)
        items.filter { it.toId == me.id }.forEach { it.read = true }
        ok(mapOf("results" to items.map {
            mapOf("createdOnJs" to millis(it.createdOn), "displayTimestamp" to true, "message" to json(it))
        }, "continuationToken" to next))
    }
    route("api/app_token_chat") { call ->
        val me = caller(call)
        MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                chatSockets[me.id!!] = webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) = receive(me, webSocket, JsonParser.parseString(text).asJsonObject)

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                chatSockets.remove(me.id!!, webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                chatSockets.remove(me.id!!, webSocket)
            }
        })
    }
}

/** One frame from [me]: a typing status goes on to its recipient; a message is stored, delivered and receipted. */
private fun StubServer.receive(me: User, socket: WebSocket, frame: JsonObject) {
    val to = frame["userId"]?.takeIf { !it.isJsonNull }?.asString
    val recipient = users.firstOrNull { it.id == to }
    val receiptId = frame["receiptId"]?.asString
    val from = mapOf("id" to me.id, "userId" to me.id, "username" to me.username, "fullName" to me.fullName)
    if (frame.has("setTypingState")) {
        chatSockets[to ?: ""]?.send(gson.toJson(mapOf("receiptId" to receiptId, "fromUser" to from,
            "typingState" to mapOf("isTyping" to frame["isTyping"].asBoolean))))
        return
    }
    if (recipient == null) {
        socket.send(gson.toJson(mapOf("sent" to "false", "receiptId" to receiptId)))
        return
    }
    val type = listOf("audio", "video", "image").firstOrNull { frame.has("${it}FileName") }
    val message = ChatMessage(UUID.randomUUID().toString(), me.id!!, recipient.id!!, frame["text"]?.asString,
        state.now(), type, type?.let { mediaUrl(frame["${it}FileName"].asString) })
    state.messages += message
    chatSockets[recipient.id]?.send(gson.toJson(mapOf("sent" to "true", "fromUser" to from, "message" to json(message))))
    socket.send(gson.toJson(mapOf("sent" to "true", "receiptId" to receiptId)))
}

/** The address an uploaded file is served at: images are named by their url, other files by their stored name. */
private fun StubServer.mediaUrl(fileName: String): String = if (fileName.startsWith("http")) fileName
    else server.url("/" + (state.files.keys.firstOrNull { it.endsWith(fileName) } ?: fileName).trimStart('/')).toString()

private fun millis(time: String) = LocalDateTime.parse(time).toInstant(ZoneOffset.UTC).toEpochMilli()

private fun chatUser(user: User) = ChatUser(null, user.fullName, user.id, user.id, user.username)

/** A message as the app's model.chatThread.Message reads it. */
private fun json(m: ChatMessage) = mapOf("id" to m.id, "userFromId" to m.fromId, "userToId" to m.toId,
    "threadIdSender" to m.fromId, "threadIdRecipient" to m.toId, "text" to m.text, "createdOn" to m.createdOn,
    "isInUnreadQueue" to !m.read, "attachment" to m.attachmentType?.let { mapOf("type" to it, "contentUrl" to m.attachmentUrl) })
