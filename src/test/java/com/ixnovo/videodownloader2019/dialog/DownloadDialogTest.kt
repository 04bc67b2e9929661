/*
 * Drives the download dialog that the Facebook page fragment opens and checks what each row does:
 * image and video rows queue DownloadManager requests, playlist rows save a stream from a local
 * server into one file, and the other buttons start viewers, players, shares, the clipboard or a
 * permission prompt. Each test fills the fragment's three link lists through open, which calls
 * mDialogAdvance and then finds the dialog by its fragment tag. Every click is followed by idle()
 * before anything is asserted. Queued requests are read back through the shadowed DownloadManager,
 * and DownloadDialog.downloadid, read from the class, is a list whose last entry the tests treat
 * as the request just queued.
 */
package com.ixnovo.videodownloader2019.dialog

import android.Manifest
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.ixnovo.videodownloader2019.ClosesHome
import com.ixnovo.videodownloader2019.LocalServer
import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.base
import com.ixnovo.videodownloader2019.idle
import com.ixnovo.videodownloader2019.models.Downloadinfo
import com.ixnovo.videodownloader2019.page
import com.ixnovo.videodownloader2019.startHome
import com.ixnovo.videodownloader2019.views.VideoPlayActivity
import com.ixnovo.videodownloader2019.views.facebook.FacebookFragment
import com.ixnovo.videodownloader2019.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadDialogTest {
    @get:Rule
    val closesHome = ClosesHome()
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE
    /**
     * The permission is granted before startHome because this field initializer builds the
     * activity before any test body runs; the permission test takes it away again afterwards.
     */
    private val activity = run {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage)
        startHome()
    }
    private val fragment = activity.page<FacebookFragment>()
    /**
     * Expected parent of every saved download, for queued requests and stream files alike.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "Video Downloader")
    /**
     * The shadow lets a test read back each enqueued request by the id it was given.
     */
    private val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /**
     * Fresh ArrayLists replace the fragment's lists, so each call shows only the links passed in;
     * the !! fails the test at once if no dialog was added under the tag fragment_info.
     */
    private fun open(images: List<String> = listOf(), videos: List<String> = listOf(), m3u8: List<String> = listOf()): DownloadDialog {
        fragment.imagelist = ArrayList(images)
        fragment.videolist = ArrayList(videos)
        fragment.m3u8list = ArrayList(m3u8)
        fragment.mDialogAdvance()
        idle()
        return shown()!!
    }

    /**
     * Null once the dialog has been dismissed, which is how the tests check that it closed.
     */
    private fun shown() = fragment.fragmentManager!!.findFragmentByTag("fragment_info") as DownloadDialog?

    private fun DownloadDialog.click(id: Int) {
        view!!.findViewById<View>(id).performClick()
        idle()
    }

    private fun DownloadDialog.visible(id: Int) = view!!.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Turns the destination Uri set on a queued request into a File, so it can be compared with
     * paths under folder.
     */
    private fun destinationOf(id: Long) = File(shadowOf(downloads.getRequest(id)).destination.path!!)

    @Test
    fun downloadsTakeTheTypedOrARandomNameAndTheLastOneClosesTheDialog() {
        val dialog = open(images = listOf("http://127.0.0.1/photo.jpg"), videos = listOf("http://127.0.0.1/clip.mp4?s=1"))
        // A typed name replaces the link's file name but keeps its extension: holiday plus .jpg
        // from photo.jpg gives holiday.jpg, used for both the file and the notification title.
        dialog.view!!.findViewById<EditText>(R.id.editimage1).setText("holiday")
        dialog.click(R.id.image1)
        val imageId = DownloadDialog.downloadid.last()
        assertEquals(File(folder, "holiday.jpg"), destinationOf(imageId))
        assertEquals("holiday.jpg", shadowOf(downloads.getRequest(imageId)).title)
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(downloads.getRequest(imageId)).notificationVisibility)
        // The downloaded row hides, yet the dialog stays open because the video row is still
        // showing.
        assertFalse(dialog.visible(R.id.linearimage1))
        assertTrue(dialog.isAdded)
        // An empty name falls back to a random one, so only the folder and the .mp4 extension can
        // be checked; the extension comes from the path, not from the ?s=1 query.
        dialog.view!!.findViewById<EditText>(R.id.editvideo1).setText("")
        dialog.click(R.id.video1)
        val video = destinationOf(DownloadDialog.downloadid.last())
        assertEquals(folder, video.parentFile)
        assertTrue(video.name.endsWith(".mp4") && video.name.length > ".mp4".length)
        // Downloading the last visible row dismisses the dialog.
        assertEquals(null, shown())
    }

    @Test
    fun withAStreamRowTheDialogStaysOpen() {
        // The stream row still counts as a remaining row, so downloading the only video row hides
        // it without closing the dialog.
        val dialog = open(videos = listOf("http://127.0.0.1/clip.mp4"), m3u8 = listOf("http://127.0.0.1/list.m3u8"))
        dialog.click(R.id.video1)
        assertFalse(dialog.visible(R.id.linearvideo1))
        assertTrue(dialog.isAdded)
    }

    @Test
    fun viewAndWatchOpenTheImageAndEachVideo() {
        // ISO-8859-1 maps each byte to exactly one char, so the image bytes can be held in the
        // String that the server handler returns.
        val png = String(activity.resources.openRawResource(R.drawable.music).readBytes(), Charsets.ISO_8859_1)
        LocalServer { png }.use { server ->
            val videos = listOf("http://127.0.0.1/a.mp4", "http://127.0.0.1/b.mp4", "http://127.0.0.1/c.mp4")
            val dialog = open(images = listOf(server.url("/photo.png")), videos = videos)
            dialog.click(R.id.view1)
            val image = shadowOf(activity).nextStartedActivity
            assertEquals(server.url("/photo.png"), image.getStringExtra("src"))
            // The viewer is built from the captured intent, so it loads the src extra from the
            // local server; the test then waits until the ImageView has a drawable.
            val viewer = Robolectric.buildActivity(ImageViewActivity::class.java, image).setup().get()
            waitFor { viewer.findViewById<ImageView>(R.id.image).drawable != null }

            // Each watch button must start VideoPlayActivity; the URLs are compared as sets, so
            // the check holds whatever order the rows use.
            val watched = listOf(R.id.watch1, R.id.watch2, R.id.watch3).map {
                dialog.click(it)
                shadowOf(activity).nextStartedActivity.also { intent ->
                    assertEquals(VideoPlayActivity::class.java.name, intent.component!!.className)
                }.getStringExtra("video_url")
            }
            assertEquals(videos.toSet(), watched.toSet())

            // Building the player with videos[1] checks that the activity reads the video_url
            // extra; pause must release the player, and resume must give a player with the same
            // media URI.
            val player = Robolectric.buildActivity(VideoPlayActivity::class.java,
                Intent().putExtra("video_url", videos[1])).setup()
            val view = player.get().findViewById<SimpleExoPlayerView>(R.id.exoplayer)
            assertEquals(videos[1], view.player.mediaUri.toString())
            player.pause()
            assertTrue(view.player.isReleased)
            player.resume()
            assertFalse(view.player.isReleased)
            assertEquals(videos[1], view.player.mediaUri.toString())
        }
    }

    @Test
    fun aStreamIsSavedAsOneFileThatCanBeOpenedSharedAndDeleted() {
        // The playlist names two segments on the same server, and every other path answers with
        // SEGMENT plus its path, so the saved text shows that both segments were fetched and
        // joined in playlist order.
        LocalServer { exchange ->
            if (exchange.requestURI.path == "/two.m3u8") "#EXTM3U\n#EXTINF:4,\n${exchange.base()}/s1.ts\n#EXTINF:4,\n${exchange.base()}/s2.ts\n"
            else "SEGMENT" + exchange.requestURI.path
        }.use { server ->
            val dialog = open(m3u8 = listOf(server.url("/two.m3u8")))
            dialog.click(R.id.m3u81)
            // The stream downloads off the main thread, so the test waits for the finished layout
            // of the row.
            waitFor { dialog.visible(R.id.finalleanerm3u81) }
            val saved = File(dialog.pathm3u81)
            assertEquals(folder, saved.parentFile)
            assertEquals("SEGMENT/s1.tsSEGMENT/s2.ts", saved.readText())
            assertEquals(100, dialog.view!!.findViewById<ProgressBar>(R.id.progressbar1).progress)
            // The saved path must have been passed to the media scanner.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.absolutePath))
            dialog.click(R.id.openm3u81)
            val open = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertEquals("video/mp4", open.type)
            // The file is opened through a content Uri under the app's provider authority, ending
            // in the saved file's name.
            assertTrue(open.data.toString().startsWith("content://com.ixnovo.videodownloader2019.provider/") && open.data.toString().endsWith(saved.name))
            dialog.click(R.id.sharem3u81)
            // Share goes through a chooser; the wrapped intent must carry the same Uri as the open
            // intent.
            val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(open.data, share.getParcelableExtra(Intent.EXTRA_STREAM))
            dialog.click(R.id.deletem3u81)
            assertFalse(saved.exists() || dialog.visible(R.id.linearm3u81))
        }
    }

    @Test
    fun stoppingAStreamDeletesItsFileAndAnEmptyPlaylistOrAMissingSegmentFails() {
        // The latch holds /held.ts open, so the task is still downloading when stop is clicked; it
        // is released after stop, and the 10-second limit on await stops a stuck server thread
        // from hanging the test.
        val held = CountDownLatch(1)
        LocalServer { exchange ->
            when (exchange.requestURI.path) {
                "/slow.m3u8" -> "#EXTM3U\n${exchange.base()}/s1.ts\n${exchange.base()}/held.ts\n"
                "/held.ts" -> "HELD".also { held.await(10, TimeUnit.SECONDS) }
                "/empty.m3u8" -> "#EXTM3U\n#EXT-X-ENDLIST\n"
                "/broken.m3u8" -> "#EXTM3U\n${exchange.base()}/s1.ts\n${exchange.base()}/gone.ts\n"
                "/gone.ts" -> null
                else -> "SEGMENT"
            }
        }.use { server ->
            val dialog = open(m3u8 = listOf(server.url("/slow.m3u8")))
            dialog.click(R.id.m3u81)
            // The task is captured before stop so the test can still wait for it to finish.
            val task = dialog.asyncm3u81
            // server.requests records each request path, so this waits until the held segment has
            // been asked for.
            waitFor { server.requests.any { it.startsWith("/held.ts") } }
            dialog.click(R.id.m3u8stop1)
            held.countDown()
            waitFor { task.status == AsyncTask.Status.FINISHED }
            // Stopping deletes the partial file and removes the stream row.
            assertFalse(File(dialog.pathm3u81).exists() || dialog.visible(R.id.linearm3u81))

            dialog.click(R.id.cancel)
            // /gone.ts answers null, so the second segment is missing; the download must fail with
            // a toast, and its path must not be passed to the media scanner.
            val broken = open(m3u8 = listOf(server.url("/broken.m3u8")))
            broken.click(R.id.m3u81)
            waitFor { ShadowToast.getTextOfLatestToast() == "failed download." }
            assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(File(broken.pathm3u81).absolutePath))
            broken.click(R.id.cancel)
            // The reset keeps the earlier failure toast from satisfying the wait for the empty
            // playlist's toast.
            ShadowToast.reset()
            // The empty playlist holds only tags and no segments, and it must fail the same way.
            open(m3u8 = listOf(server.url("/empty.m3u8"))).click(R.id.m3u81)
            waitFor { ShadowToast.getTextOfLatestToast() == "failed download." }
        }
    }

    @Test
    fun copyPutsTheDescriptionOnTheClipboardAndCancelCloses() {
        // The second Downloadinfo argument is the text that the copy button must place on the
        // clipboard.
        fragment.sourceVideo(arrayListOf(Downloadinfo("http://127.0.0.1/clip.mp4", "A clip worth keeping", "")))
        idle()
        val dialog = shown()!!
        dialog.click(R.id.btncopytext)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("A clip worth keeping", clipboard.primaryClip!!.getItemAt(0).text)
        dialog.click(R.id.cancel)
        assertEquals(null, shown())
    }

    @Test
    fun withoutThePermissionAClickAsksAndTheAnswerDecides() {
        // Taken away after the field initializer granted it, so the first click has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage)
        val dialog = open(videos = listOf("http://127.0.0.1/clip.mp4", "http://127.0.0.1/other.mp4"))
        // Baseline size; asking for the permission must queue nothing.
        val queued = DownloadDialog.downloadid.size
        dialog.click(R.id.video1)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(storage), asked.requestedPermissions.toList())
        assertEquals(queued, DownloadDialog.downloadid.size)
        // The test hands the answer to the activity itself, then runs the main looper 500 ms
        // ahead; a denial shows the toast and queues nothing.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("This needs the storage permission. Please allow it to go on.", ShadowToast.getTextOfLatestToast())
        assertEquals(queued, DownloadDialog.downloadid.size)
        // The same request answered with a grant queues exactly the clicked video and hides its
        // row.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(queued + 1, DownloadDialog.downloadid.size)
        assertFalse(dialog.visible(R.id.linearvideo1))
    }
}
