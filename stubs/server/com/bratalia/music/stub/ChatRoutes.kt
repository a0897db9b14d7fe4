// The stub backend's chat endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.chatRoutes() {
}
