/*
 * Robolectric tests for the download queue page of the home activity. Each test empties the shared
 * DownloadDialog.downloadid list and queues downloads through
 * downloaderFile.notificationDownloader. It then sets each request's status and byte counts on
 * Robolectric's DownloadManager shadow and switches the ViewPager to the queue page. Finally it
 * polls with waitFor until the RecyclerView rows show that progress. The tests check each row's
 * texts and progress bar. They also check that removing a row, or a download finishing or failing,
 * drops its id from downloadid and its row from the list, and that the empty view appears when
 * none remain.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ixnovo.videodownloader2019.ClosesHome
import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.dialog.DownloadDialog
import com.ixnovo.videodownloader2019.idle
import com.ixnovo.videodownloader2019.startHome
import com.ixnovo.videodownloader2019.utils.downloaderFile
import com.ixnovo.videodownloader2019.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QueueFragmentTest {
    @get:Rule
    val closesHome = ClosesHome()
    /**
     * JUnit builds a new instance for each test, so every test starts its own home activity.
     */
    private val activity = startHome()
    private val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private val list = activity.findViewById<RecyclerView>(R.id.my_recycler_queue)
    private val noItems = activity.findViewById<View>(R.id.txt_view_no_items)

    /** Queues a download as DownloadDialog does, with the progress that DownloadManager reports. */
    private fun queue(name: String, total: Long, soFar: Long): Long {
        val id = downloaderFile.notificationDownloader(activity, "http://127.0.0.1/$name",
            File(Environment.getExternalStorageDirectory(), name).path, true)
        status(id, DownloadManager.STATUS_RUNNING)
        // The queue reads status and sizes from the shadow request that backs DownloadManager's
        // query, so the test sets them here.
        shadowOf(shadowOf(manager).getRequest(id)).apply { totalSize = total; bytesSoFar = soFar }
        DownloadDialog.downloadid.add(id)
        return id
    }

    private fun status(id: Long, status: Int) {
        shadowOf(shadowOf(manager).getRequest(id)).status = status
    }

    private fun showQueue() {
        // Page index 1 is the one holding R.id.my_recycler_queue.
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idle()
    }

    /**
     * The !! throws while the row is not laid out yet, so row checks that follow a change go
     * inside waitFor.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun rowsShowEachDownloadsProgressAndRemoveCancelsIt() {
        // downloadid is static and outlives a test, so it is emptied first.
        DownloadDialog.downloadid.clear()
        // 6 shl 20 is 6,291,456 bytes and 3 shl 19 is 1,572,864 bytes, a quarter, so "25%". For
        // the second download, 1000 of 2000 bytes gives "50%".
        val first = queue("a-very-long-file-name-for-the-queue.mp4", 6L shl 20, 3L shl 19)
        val second = queue("b.jpg", 2000, 1000)
        showQueue()
        waitFor { text(0, R.id.percentage) == "25%" && text(1, R.id.percentage) == "50%" }
        // The long name is cut to its first 19 characters, while "b.jpg" fits whole.
        assertEquals("a-very-long-file-na", text(0, R.id.title))
        assertEquals(Uri.fromFile(File(Environment.getExternalStorageDirectory(), "a-very-long-file-name-for-the-queue.mp4")).toString(), text(0, R.id.path))
        // Sizes are in units of 2^20 bytes with one decimal: 1,572,864 bytes is "1.5 MB".
        assertEquals("1.5 MB / 6.0 MB", text(0, R.id.megabyte))
        assertEquals(25, row(0).findViewById<ProgressBar>(R.id.progress).progress)
        assertEquals("b.jpg", text(1, R.id.title))
        row(0).findViewById<View>(R.id.remover).performClick()
        idle()
        // Removing the row also removes the download from DownloadManager and its id from
        // downloadid.
        assertEquals(0, manager.query(DownloadManager.Query().setFilterById(first)).count)
        assertEquals(listOf(second), DownloadDialog.downloadid)
        waitFor { list.adapter!!.itemCount == 1 && text(0, R.id.title) == "b.jpg" }
        row(0).findViewById<View>(R.id.remover).performClick()
        idle()
        assertEquals(View.VISIBLE, noItems.visibility)
    }

    @Test
    fun aFinishedDownloadLeavesTheListAndTheOthersStay() {
        DownloadDialog.downloadid.clear()
        // This download is at 100% but still RUNNING, so it stays listed until its status is set
        // to SUCCESSFUL below.
        val first = queue("done.mp4", 1000, 1000)
        val second = queue("going.mp4", 1000, 100)
        showQueue()
        // 100 of 1000 bytes gives "10%".
        waitFor { text(1, R.id.percentage) == "10%" }
        status(first, DownloadManager.STATUS_SUCCESSFUL)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(second), DownloadDialog.downloadid)
        waitFor { text(0, R.id.title) == "going.mp4" }
        // A failed download leaves the list too, and the empty view then shows.
        status(second, DownloadManager.STATUS_FAILED)
        waitFor { noItems.visibility == View.VISIBLE }
        assertEquals(emptyList<Long>(), DownloadDialog.downloadid)
    }
}
