// The stub backend's settings endpoints (see StubServer.kt).
package com.bratalia.music.stub

fun StubServer.settingsRoutes() {
}
