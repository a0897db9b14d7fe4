// The stub backend's media endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.mediaRoutes() {
}
