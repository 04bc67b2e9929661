/*
 * Each rule is pinned down with fixed inputs, including the empty, no-match and edge cases that
 * callers meet.
 */
package com.ixnovo.videodownloader2019.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parsing and naming rules that catching and downloading media rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun regexHelpersGiveGroupOne() {
        // Group one is returned; with no match the single form gives an empty string and the array
        // form an empty list.
        assertEquals("http://a/1.mp4", allinone.getRegexBack("x \"http://a/1.mp4\" y", "\"(http[^\"]+)\""))
        assertEquals("", allinone.getRegexBack("no link", "(http[^\"]+)"))
        assertEquals(listOf("1", "22"), allinone.getRegexBackArray("v=1;v=22;", "v=(\\d+)"))
        assertEquals(emptyList<String>(), allinone.getRegexBackArray("none", "v=(\\d+)"))
    }

    @Test
    fun converterUndoesReferencesAndEscapedSlashes() {
        assertEquals("http://a/b.mp4?x=1&y=\"2\"<>'A",
            allinone.xmlCharacterConverter("http:\\/\\/a\\/b.mp4?x=1&amp;y=&quot;2&quot;&lt;&gt;&#39;&#x41;"))
        // Decoding runs one pass only, so &amp;lt; becomes &lt; and not <.
        assertEquals("&lt;", allinone.xmlCharacterConverter("&amp;lt;"))
    }

    @Test
    fun realVideoGoesByThePathsExtension() {
        // The extension is taken from the path in any case, so the query is ignored;
        // watch?v=clip.mp4 has no extension in its path, and /mp4 has no dot.
        assertTrue(allinone.isRealVideo("https://cdn.example/v/clip.MP4?token=a.jpg"))
        assertTrue(allinone.isRealVideo("http://h/a.webm"))
        assertFalse(allinone.isRealVideo("http://h/list.m3u8"))
        assertFalse(allinone.isRealVideo("http://h/watch?v=clip.mp4"))
        assertFalse(allinone.isRealVideo("http://h/mp4"))
    }

    @Test
    fun playlistEntriesAreItsNonTagLinesInOrder() {
        // CRLF endings, blank and whitespace-only lines and # tag lines are dropped; relative
        // entries are kept as given.
        assertEquals(listOf("a.ts", "http://h/b.ts"),
            webtools.getUrlFromM3U8("#EXTM3U\r\n#EXTINF:4,\r\na.ts\r\n\r\n  \n#EXTINF:4,\nhttp://h/b.ts\n#EXT-X-ENDLIST\n"))
        assertEquals(emptyList<String>(), webtools.getUrlFromM3U8("#EXTM3U\n"))
    }

    @Test
    fun extensionAndNamesOfDownloads() {
        // The query is ignored, and a dot in the host alone, as in h.com, is not an extension.
        assertEquals(".jpg", webtools.getExtensionFromUrl("https://h/p/photo.jpg?size=a.png"))
        assertEquals("", webtools.getExtensionFromUrl("https://h.com"))
        assertEquals("", webtools.getExtensionFromUrl("https://h/p/photo"))
        assertNotEquals(allinone.getRandomName(), allinone.getRandomName())
        // The first argument is a percentage of the total: 50 of 1 MiB is 512.0 KB, and 25 of 6
        // MiB is 1.5 MB.
        assertEquals("512.0 KB / 1.0 MB", allinone.getBytesDownloaded(50, 1 shl 20))
        assertEquals("1.5 MB / 6.0 MB", allinone.getBytesDownloaded(25, 6 shl 20))
    }

    @Test
    fun fileTypesGoByTheExtensionInAnyCase() {
        assertTrue(allinone.isVideo("/s/a.MKV"))
        assertTrue(allinone.isAudio("/s/a.mp3"))
        assertTrue(allinone.isImage("/s/a.Gif"))
        assertTrue(allinone.isPDF("/s/a.PDF"))
        // /s/mp3 has no dot, so it is not audio.
        assertFalse(allinone.isVideo("/s/a.txt") || allinone.isAudio("/s/mp3") || allinone.isImage("/s/a.pdf"))
    }
}
