// Stand-in for the internet beyond this machine, which no machine here reaches. The proxy setting (http.proxyHost,
// 127.0.0.1 in the test JVM's settings, and http.proxyPort, which StubServer.start sets to the stub backend's port)
// sends HTTP for outside hosts to the stub backend, which hands it here. The one such request the app needs is
// MainActivity's internet check (ReactiveNetwork asks for a "generate_204" page, which those hosts answer with an
// empty 204); any other outside host is unreachable.
package com.bratalia.music.stub

import okhttp3.mockwebserver.MockResponse

/** The answer to a request for [url], an absolute URL on a host off this machine. */
fun internet(url: String): MockResponse =
    if (url.endsWith("/generate_204")) MockResponse().setResponseCode(204)
    else MockResponse().setResponseCode(502).setBody("Unreachable: $url")
