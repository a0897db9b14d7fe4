// The stub backend's search endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.searchRoutes() {
}
