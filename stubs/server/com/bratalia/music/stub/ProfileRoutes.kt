// The stub backend's profile endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.profileRoutes() {
}
