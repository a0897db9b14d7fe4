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

    /**
     * Does nothing when no credentials are stored, which leaves ws unset; each successful call
     * replaces ws with a new socket.
     */
    fun start (){
        val authCred = PaperIO.authCred
        authCred?.let {
            val request = Request.Builder().url(
                    "wss://music-chat.example/api/app_token_chat?username=${it.username}&token=${it.loginToken}&uuid=${it.uuid}").build()
            ws = client.newWebSocket(request, listener)
        }
    }

     fun stop(){
          ws.close(1000, "Бо")
    }

    /**
     * OkHttp returns false when it refuses the frame, for example after close or when its outgoing
     * buffer is full.
     */
    fun sendMessage (userID : String? , m : String , uuid : String) : Boolean {
        val message = SendMessage(uuid = uuid , text = m , destID = userID)
        return ws.send(Gson().toJson(message))
    }

    fun sendAttachmentAudio (userID : String? ,  fileName : String , uuid: String) : Boolean{
        val message = SendAudioMessage(uuid = uuid , attachmentID = fileName , destID = userID  , mimetype = "audio/mp3")
        return ws.send(Gson().toJson(message))
    }

    fun sendAttachmentVideo (userID : String? ,  fileName : String , uuid: String) : Boolean{
        val message = SendVideoMessage(uuid = uuid , attachmentID = fileName , destID = userID  , mimetype = "video/mp4")
        return ws.send(Gson().toJson(message))
    }

    fun sendAttachmentPhoto (userID : String? ,  fileName : String , uuid: String) : Boolean{
        val message = SendImageMessage(uuid = uuid , attachmentID = fileName , destID = userID  , mimetype = "image/jpeg")
        return ws.send(Gson().toJson(message))
    }

    fun sendTypingStatus (userID : String? ,  isTyping : Boolean ) : Boolean{
        // Arguments are positional; the third is always true here.
        val message = TypingStatus(TYPING_STATUS , userID , true , isTyping)
        return ws.send(Gson().toJson(message))
    }


    /**
     * Every incoming text is parsed as a SocketResponse and pushed to socketSubject; the second
     * callback reconnects through start on any failure other than an unknown host.
     */
    var listener =  EchoWebSocketListener( {
        val baseSocketMessage = Gson().fromJson(it, SocketResponse::class.java)
        socketSubject.onNext(baseSocketMessage)
     },{
        start()
     })
}
