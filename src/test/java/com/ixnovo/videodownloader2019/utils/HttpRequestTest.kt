/*
 * Checks httpurlconnection.httpRequest against a local server: GET answers keep their lines, each
 * followed by a newline, a redirect is followed once, POST sends its params, and a missing page or
 * a refused connection gives an empty string.
 */
package com.ixnovo.videodownloader2019.utils

import com.ixnovo.videodownloader2019.LocalServer
import com.ixnovo.videodownloader2019.base
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HttpRequestTest {
    private val server = LocalServer { exchange ->
        when (exchange.requestURI.path) {
            "/page" -> "first\nsecond"
            "/echo" -> "got\n" + exchange.requestBody.reader().readText()
            "/moved" -> "302 " + exchange.base() + "/page"
            else -> null
        }
    }

    @Test
    fun getKeepsTheLinesAndFollowsOneRedirect() {
        server.use {
            // The method name works in lower or upper case, and a newline is added after the last
            // line even though /page does not end with one.
            assertEquals("first\nsecond\n", httpurlconnection.httpRequest(server.url("/page"), "get", ""))
            assertEquals("first\nsecond\n", httpurlconnection.httpRequest(server.url("/moved"), "GET", ""))
            // drop(1) skips the request made by the first call, and substringBefore keeps only the
            // path of each logged request.
            assertEquals(listOf("/moved", "/page"), server.requests.drop(1).map { it.substringBefore(' ') })
        }
    }

    @Test
    fun postSendsTheParams() {
        server.use {
            // For POST the answer lines come back joined with nothing between them, so got, a
            // newline and the body arrive as gota=1&b=2.
            assertEquals("gota=1&b=2", httpurlconnection.httpRequest(server.url("/echo"), "post", "a=1&b=2"))
        }
    }

    @Test
    fun errorsGiveAnEmptyAnswer() {
        server.use {
            assertEquals("", httpurlconnection.httpRequest(server.url("/missing"), "get", ""))
        }
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there.
        val closedPort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertEquals("", httpurlconnection.httpRequest("http://127.0.0.1:$closedPort/", "get", ""))
    }
}
