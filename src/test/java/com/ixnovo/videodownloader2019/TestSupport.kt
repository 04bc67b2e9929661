package com.ixnovo.videodownloader2019

import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** Runs what the main looper has, frames included. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

private val started = mutableListOf<ActivityController<HomeActivity>>()

/** Starts HomeActivity as the launcher does. */
fun startHome(): HomeActivity {
    // FileProvider keeps each authority's roots, and every test has an external storage of its own.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    started += Robolectric.buildActivity(HomeActivity::class.java).setup()
    idle()
    return started.last().get()
}

/** Destroys the HomeActivity that a test started, whose fragments would go on observing HomeFragment's static LiveData. */
class ClosesHome : ExternalResource() {
    override fun after() {
        started.forEach { it.pause().stop().destroy() }
        started.clear()
    }
}

/** One of HomeFragment's pages. */
inline fun <reified T : Fragment> HomeActivity.page(): T =
    supportFragmentManager.fragments[0].childFragmentManager.fragments.first { it is T } as T

/** Runs the main looper until the condition holds, for work that other threads hand to it. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

/**
 * An HTTP server on 127.0.0.1 that answers with what the handler returns: a body, a redirect
 * ("302 " and the address) or, for null, 404; bodies are sent as ISO-8859-1, so that a String can
 * carry bytes. It records each request as "path user-agent".
 */
class LocalServer(private val handler: (HttpExchange) -> String?) : AutoCloseable {
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.path + " " + exchange.requestHeaders.getFirst("User-Agent"))
            val answer = handler(exchange)
            when {
                answer == null -> exchange.sendResponseHeaders(404, -1)
                answer.startsWith("302 ") -> {
                    exchange.responseHeaders.add("Location", answer.substring(4))
                    exchange.sendResponseHeaders(302, -1)
                }
                else -> {
                    val body = answer.toByteArray(Charsets.ISO_8859_1)
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body)
                }
            }
            exchange.close()
        }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)
}

/** Runs the block on a thread of its own, as a page's script calls the app. */
fun onScriptThread(block: () -> Unit) = Thread(block).run { start(); join() }

/** This server's address, as the request named it. */
fun HttpExchange.base() = "http://" + requestHeaders.getFirst("Host")
