// The stub backend's post endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.postRoutes() {
}
