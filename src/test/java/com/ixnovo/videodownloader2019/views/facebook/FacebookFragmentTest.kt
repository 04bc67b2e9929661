/*
 * Checks how the Facebook page fragment turns what its WebView and page scripts report into a
 * DownloadDialog: followed or finished links, played videos, playlists and clicked media. Each
 * case calls the WebViewClient directly or runs a script callback through onScriptThread, then
 * reads the arguments bundle of the dialog found by its fragment tag. The dialog is dismissed once
 * read, so each later case finds only the one it opened. A LocalServer serves the pages and
 * playlists, and its request log shows which addresses and user agents the fragment fetched.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import com.ixnovo.videodownloader2019.ClosesHome
import com.ixnovo.videodownloader2019.LocalServer
import com.ixnovo.videodownloader2019.base
import com.ixnovo.videodownloader2019.dialog.DownloadDialog
import com.ixnovo.videodownloader2019.idle
import com.ixnovo.videodownloader2019.models.Downloadinfo
import com.ixnovo.videodownloader2019.onScriptThread
import com.ixnovo.videodownloader2019.page
import com.ixnovo.videodownloader2019.startHome
import com.ixnovo.videodownloader2019.utils.webtools
import com.ixnovo.videodownloader2019.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FacebookFragmentTest {
    @get:Rule
    val closesHome = ClosesHome()
    private val fragment = startHome().page<FacebookFragment>()

    /**
     * A main-frame GET with a gesture, enough to call shouldOverrideUrlLoading directly.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The arguments of the DownloadDialog that the fragment opens, closed once read. */
    private fun dialogArguments(): Bundle {
        // The dialog may open after a background fetch, so the test waits for it.
        waitFor { fragment.fragmentManager!!.findFragmentByTag("fragment_info") != null }
        val dialog = fragment.fragmentManager!!.findFragmentByTag("fragment_info") as DownloadDialog
        dialog.dismiss()
        idle()
        return dialog.arguments!!
    }

    private fun dialogList(key: String): List<String> = dialogArguments().getStringArrayList(key)!!

    /**
     * A missing toast gives null, and == true turns that into false.
     */
    private fun waitForToast(start: String) = waitFor { ShadowToast.getTextOfLatestToast()?.startsWith(start) == true }

    @Test
    fun aVideoLinkOpensTheDialogAndYoutubeIsRefused() {
        val web = shadowOf(fragment.webView)
        // An MP4 link in upper case with a query counts as a video, and the load is overridden.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(fragment.webView, request("http://127.0.0.1/clip.MP4?t=1")))
        assertEquals(listOf("http://127.0.0.1/clip.MP4?t=1"), dialogList("videolist"))
        // A finished page whose address is a .webm opens the dialog as well.
        web.webViewClient.onPageFinished(fragment.webView, "http://127.0.0.1/other.webm")
        assertEquals(listOf("http://127.0.0.1/other.webm"), dialogList("videolist"))
        // A YouTube link is also overridden, but only a notice is loaded into the WebView.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(fragment.webView, request("https://www.youtube.com/v/clip.mp4")))
        assertTrue(web.lastLoadData.data.contains("We Don't Support Download From Youtube"))
    }

    @Test
    fun thePlayedVideoOrTheMp4LinksOfItsPageOpenTheDialog() {
        // Only /page, and only with a user agent without Mobile, has a video, whose src is escaped
        // and holds &amp;, so the test also checks that it is decoded.
        LocalServer { exchange ->
            if (exchange.requestURI.path == "/page" && !exchange.requestHeaders.getFirst("User-Agent").contains("Mobile"))
                "<video src=\"http:\\/\\/127.0.0.1\\/a.mp4?x=1&amp;y=2\"></video>" else "<p>no video</p>"
        }.use { server ->
            onScriptThread { fragment.onVSI(server.url("/direct.mp4"), "Direct", server.url("/")) }
            assertEquals(listOf(server.url("/direct.mp4")), dialogList("videolist"))
            fragment.webView.loadUrl(server.url("/empty"))
            // /empty has no video under either user agent, so the fragment shows the no-result
            // toast.
            onScriptThread { fragment.onVSSI(server.url("/stream"), "Empty", server.url("/empty")) }
            waitForToast("We didn't found your videos")
            fragment.webView.loadUrl(server.url("/page"))
            // Only the page that the browser shows is fetched, whatever address a script names.
            fragment.sourceVideo(arrayListOf(Downloadinfo(server.url("/stream"), "Other", server.url("/other"))))
            onScriptThread { fragment.onVSSI(server.url("/stream"), "Page", server.url("/page")) }
            // The src comes back with its slashes unescaped and &amp; decoded.
            assertEquals(listOf("http://127.0.0.1/a.mp4?x=1&y=2"), dialogList("videolist"))
            val agents = listOf(webtools.getUserAgent("mobile"), webtools.getUserAgent("Desktop"))
            // Each page is fetched twice, first with the mobile agent and then the desktop one,
            // and neither /stream nor /other is ever requested.
            assertEquals(agents.map { "/empty $it" } + agents.map { "/page $it" }, server.requests)
        }
    }

    @Test
    fun aPlaylistBecomesTheDialogsStreamRowsAndEachDialogShowsOnlyItsOwnCatch() {
        LocalServer { exchange ->
            when (exchange.requestURI.path) {
                "/master.m3u8" -> "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\n${exchange.base()}/low.m3u8\n" +
                    "#EXT-X-STREAM-INF:BANDWIDTH=2\n${exchange.base()}/high.m3u8\n"
                "/media.m3u8" -> "#EXTM3U\n#EXTINF:4,\n${exchange.base()}/s1.ts\n#EXTINF:4,\n${exchange.base()}/s2.ts\n"
                else -> "<p>no video</p>"
            }
        }.use { server ->
            fragment.webView.loadUrl(server.url("/page"))
            // A master playlist gives its variant lists as the stream rows; they are compared as a
            // set.
            onScriptThread { fragment.onVSSI(server.url("/master.m3u8"), "Master", server.url("/page")) }
            assertEquals(setOf(server.url("/low.m3u8"), server.url("/high.m3u8")), dialogList("m3u8list").toSet())
            fragment.webView.loadUrl(server.url("/page2"))
            // A playlist of segments is kept as its own URL.
            onScriptThread { fragment.onVSSI(server.url("/media.m3u8"), "Media", server.url("/page2")) }
            assertEquals(listOf(server.url("/media.m3u8")), dialogList("m3u8list"))
            // A clicked photo opens a dialog whose stream list is empty, so an earlier catch is
            // not carried over.
            onScriptThread { fragment.getData(server.url("/photo.jpg")) }
            assertEquals(listOf<String>(), dialogList("m3u8list"))
            onScriptThread { fragment.onVSI(server.url("/direct.mp4"), "Title", server.url("/")) }
            // The video dialog carries no images, and its desc is the title passed to onVSI.
            val video = dialogArguments()
            assertEquals(listOf<String>(), video.getStringArrayList("imagelist"))
            assertEquals("Title", video.getString("desc"))
            onScriptThread { fragment.getData(server.url("/photo2.jpg")) }
            // A clicked image gives an empty desc, not the last video's title.
            assertEquals("", dialogArguments().getString("desc"))
        }
    }

    @Test
    fun clickedMediaOpensTheDialogAndAnythingElseShowsNoResult() {
        // A photo goes into imagelist, an mp4 into videolist, and anything else, here undefined,
        // gives the no-result toast.
        onScriptThread { fragment.getData("http://127.0.0.1/photo.jpg") }
        assertEquals(listOf("http://127.0.0.1/photo.jpg"), dialogList("imagelist"))
        onScriptThread { fragment.getData("http://127.0.0.1/clip.mp4") }
        assertEquals(listOf("http://127.0.0.1/clip.mp4"), dialogList("videolist"))
        onScriptThread { fragment.getData("undefined") }
        waitForToast("There is No result")
    }
}
