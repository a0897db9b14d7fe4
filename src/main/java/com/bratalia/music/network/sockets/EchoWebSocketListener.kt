/*
 * Passes OkHttp WebSocket events to two callbacks. Text frames, and binary frames as hex, go to
 * message, and failures other than an unknown host call onClosed. Every event is also logged under
 * the "socket" tag.
 */
package com.bratalia.music.network.sockets

import android.util.Log
import java.net.UnknownHostException
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class EchoWebSocketListener (val message: (String) -> Unit,
                             val onClosed: () -> Unit) : WebSocketListener() {

    companion object {
        /**
         * Close code sent back when the peer starts the close handshake.
         */
        private const val NORMAL_CLOSURE_STATUS = 1000
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        output("onOpen : ${response.body()}")
        super.onOpen(webSocket, response)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        output("Receiving : $text")
        message(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        output("Receiving bytes : ${bytes.hex()}")
        // Binary frames are passed on as lowercase hex text, so message only ever receives
        // strings; bytes 0x0A 0xFF arrive as "0aff".
        message(bytes.hex())
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Answers the peer's close; onClosed is not called here, so a normal close does not
        // trigger a reconnect.
        webSocket.close(NORMAL_CLOSURE_STATUS, null)
        output("Closing : $code / $reason")

    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        output("Error : ${t.message}")
        // An unknown host is not retried; any other failure triggers the reconnect callback
        if (t !is UnknownHostException){
            onClosed()
        }
    }


    private fun output(str : String){
        Log.d("socket" , str)
    }
}
