/*
 * Holds one chat WebSocket and sends chat payloads over it as Gson JSON. start opens the socket
 * only when PaperIO.authCred is non-null, putting username, token and uuid in the query string.
 * Incoming frames are parsed into SocketResponse and pushed to socketSubject, and a failure makes
 * the listener call start again. stop and every send method read the lateinit ws, so they throw if
 * start has not yet assigned it.
 */
package com.bratalia.music.network.sockets

import com.google.gson.Gson
import com.bratalia.music.PaperIO
import com.bratalia.music.model.chat.SendAudioMessage
import com.bratalia.music.model.chat.SendImageMessage
import com.bratalia.music.model.chat.SendMessage
import com.bratalia.music.model.chat.SendVideoMessage
import com.bratalia.music.model.chat.TypingStatus
import com.bratalia.music.model.chatThread.SocketResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import rx.subjects.PublishSubject

class SocketApi {
    private val client = OkHttpClient()
    lateinit var ws : WebSocket
    var socketSubject: PublishSubject<SocketResponse> = PublishSubject.create()

    private val TYPING_STATUS = "typing"

    fun start (){
        val authCred = PaperIO.authCred
        authCred?.let {
            val request = Request.Builder().url(
                    "${System.getProperty("music.chat.url", "wss://music-chat.example/api/app_token_chat")}?username=${it.username}&token=${it.loginToken}&uuid=${it.uuid}").build()
            // Each call replaces ws, including reconnects from the listener; the previous socket
            // object is not closed here.
            ws = client.newWebSocket(request, listener)
        }
    }

     fun stop(){
          ws.close(1000, "Бо")
    }

    fun sendMessage (destinationId : String? , content : String , uuid : String) : Boolean {
        val message = SendMessage(receiptId = uuid , text = content , userId = destinationId)
        // Returns the result of ws.send, which is false when OkHttp will not queue the frame, for
        // example once the socket is closing or closed.
        return ws.send(Gson().toJson(message))
    }

    fun sendAttachmentAudio (userID : String? ,  fileName : String , uuid: String) : Boolean{
        val message = SendAudioMessage(receiptId = uuid , audioFileName = fileName , userId = userID  , audioFileType = "audio/mp3")
        return ws.send(Gson().toJson(message))
    }

    fun sendAttachmentVideo (userID : String? ,  fileName : String , uuid: String) : Boolean{
        val message = SendVideoMessage(receiptId = uuid , videoFileName = fileName , userId = userID  , videoFileType = "video/mp4")
        return ws.send(Gson().toJson(message))
    }

    fun sendAttachmentPhoto (userID : String? ,  fileName : String , uuid: String) : Boolean{
        val message = SendImageMessage(receiptId = uuid , imageFileName = fileName , userId = userID  , imageFileType = "image/jpeg")
        return ws.send(Gson().toJson(message))
    }

    fun sendTypingStatus (destinationId : String? ,  isTyping : Boolean ) : Boolean{
        // The third TypingStatus argument is fixed at true; only isTyping changes between calls.
        val message = TypingStatus(TYPING_STATUS , destinationId , true , isTyping)
        return ws.send(Gson().toJson(message))
    }


    /**
     * Though declared after the methods, this is initialized when the object is built, so it is
     * ready before any call to start. The second lambda reconnects by calling start, which reads
     * authCred again.
     */
    var listener =  EchoWebSocketListener( {
        val baseSocketMessage = Gson().fromJson(it, SocketResponse::class.java)
        socketSubject.onNext(baseSocketMessage)
     },{
        start()
     })
}
