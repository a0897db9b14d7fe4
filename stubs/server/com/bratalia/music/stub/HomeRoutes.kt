// The stub backend's home endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.homeRoutes() {
}
