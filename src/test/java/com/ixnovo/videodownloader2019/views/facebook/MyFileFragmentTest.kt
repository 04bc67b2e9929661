/*
 * Checks the file list on page 2 of the home ViewPager: listing, search, folder choice, the row
 * menu, rename, move, and the player in the container fragments. Five files are written to the
 * download folder a minute apart before the activity starts, and permission is granted before
 * startHome. row and titles read laid-out rows by adapter position, menu opens a row's popup and
 * picks an item by index, and pick drives the directory picker that the activity started and sends
 * its result back. The menu indices the tests use are 0 play, 1 rename, 2 move, 3 share and 4
 * delete.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.format.Formatter
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.github.pedrovgs.DraggableView
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.ixnovo.videodownloader2019.ClosesHome
import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.dialog.DialogRename
import com.ixnovo.videodownloader2019.idle
import com.ixnovo.videodownloader2019.page
import com.ixnovo.videodownloader2019.startHome
import com.ixnovo.videodownloader2019.views.RandomFragment
import com.macao.directorypicker.directoryPicker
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MyFileFragmentTest {
    @get:Rule
    val closesHome = ClosesHome()
    private val folder = File(Environment.getExternalStorageDirectory(), "Video Downloader").apply { mkdirs() }
    private val other = File(Environment.getExternalStorageDirectory(), "Other").apply { mkdirs() }
    /**
     * The index sets the age: old.mp4 gets 1_600_000_000_000 ms and each later file 60,000 ms
     * more, so notes.txt is newest and the newest-first list runs in reverse of this one.
     */
    private val files = listOf("old.mp4", "song.MP3", "pic.png", "doc.pdf", "notes.txt").mapIndexed { age, name ->
        File(folder, name).apply { writeText(name); setLastModified(1_600_000_000_000L + age * 60_000L) }
    }
    private val activity = run {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        startHome().also {
            it.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
            idle()
        }
    }
    private val list get() = activity.findViewById<RecyclerView>(R.id.my_recycler_view)

    /**
     * Only laid-out positions have view holders; the !! fails the test for any other.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun titles() = (0 until list.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.title).text.toString() }

    /** Opens the menu of the row titled title, from its button or by a long press, and picks item. */
    private fun menu(title: String, item: Int, longPress: Boolean = false) {
        val card = row(titles().indexOf(title))
        if (longPress) card.performLongClick() else card.findViewById<View>(R.id.menu).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // The popup's content is either the ListView itself or a group that holds it as its first
        // child.
        val items = popup.contentView as? ListView ?: (popup.contentView as ViewGroup).getChildAt(0) as ListView
        items.performItemClick(null, item, 0)
        idle()
    }

    /** Runs the directory picker that the activity started, opens folder in it and chooses it. */
    private fun pick(folder: File) {
        val request = shadowOf(activity).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(directoryPicker::class.java, request.intent).setup().get()
        // The picker's content puts the Choose button at child 0 and the folder list at child 1.
        val root = picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val folders = root.getChildAt(1) as ListView
        // Clicks the first entry named like the folder; first throws if there is none.
        shadowOf(folders).performItemClick((0 until folders.count).first { folders.getItemAtPosition(it) == folder.name })
        root.getChildAt(0).performClick()
        // The picker's result code and intent are delivered to the activity as the answer to its
        // request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idle()
    }

    @Test
    fun filesAreListedNewestFirstSearchedAndTakenFromTheChosenFolder() {
        // notes.txt is not listed, and titles are shown without their extensions.
        assertEquals(listOf("doc", "pic", "song", "old"), titles())
        val pic = files[2]
        assertEquals(Formatter.formatShortFileSize(activity, pic.length()), row(1).findViewById<TextView>(R.id.size).text)
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(pic.lastModified() / 1000 * 1000)),
            row(1).findViewById<TextView>(R.id.lastmodifed).text)
        val search = activity.findViewById<SearchView>(R.id.search)
        // The search ignores case, so O matches doc, song and old but not pic.
        search.setQuery("O", false)
        idle()
        assertEquals(listOf("doc", "song", "old"), titles())
        search.setQuery("", false)
        idle()
        assertEquals(4, titles().size)

        File(other, "elsewhere.webm").writeText("video")
        // After picking, the button shows the chosen path and the list holds only that folder's
        // media.
        activity.findViewById<Button>(R.id.btndir).performClick()
        pick(other)
        assertEquals(other.absolutePath, activity.findViewById<Button>(R.id.btndir).text)
        assertEquals(listOf("elsewhere"), titles())
    }

    @Test
    fun withoutThePermissionTheFolderButtonAsksAndAGrantOpensThePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.findViewById<Button>(R.id.btndir).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // A granted answer, after the main looper runs 500 ms ahead, must open the directory
        // picker.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(directoryPicker::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun theMenuPlaysSharesAndDeletes() {
        val card = row(titles().indexOf("old"))
        // The press is held for a second before it is released, so it counts as a long press: it
        // shows the popup and starts nothing.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        card.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        menu("old", 0)
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("video/mp4", play.type)
        assertTrue(play.data.toString().endsWith("/old.mp4"))
        // A long press opens the same menu; share is a chooser whose wrapped intent carries the
        // file's Uri.
        menu("song", 3, longPress = true)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertTrue(share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("/song.MP3"))
        val search = activity.findViewById<SearchView>(R.id.search)
        // Only pic matches i, so the delete runs on a filtered list, and clearing the search must
        // show pic gone from the full list too.
        search.setQuery("i", false)
        idle()
        menu("pic", 4)
        assertFalse(files[2].exists())
        search.setQuery("", false)
        idle()
        assertEquals(listOf("doc", "song", "old"), titles())
        // A plain click on a row opens the file; row 0 is doc.pdf.
        row(0).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.data.toString().endsWith("/doc.pdf"))
    }

    @Test
    fun aRowMadeFromAnotherShowsOnlyItsOwnBadge() {
        // Thirty more files make the list longer than the screen, so scrolling reuses row views;
        // even numbers are mp4 and odd ones mp3. The page is left and shown again after the files
        // exist.
        for (i in 0 until 30) File(folder, "clip$i." + (if (i % 2 == 0) "mp4" else "mp3")).writeText("$i")
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        idle()
        activity.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        list.scrollBy(0, 1500)
        idle()
        // The player badge must show only on video rows, old and the even clips, so a reused row
        // must not keep the badge of the row it was made from.
        for (i in 0 until list.childCount) {
            val title = list.getChildAt(i).findViewById<TextView>(R.id.title).text.toString()
            val video = title == "old" || title.startsWith("clip") && title.substring(4).toInt() % 2 == 0
            assertEquals(title, video, list.getChildAt(i).findViewById<View>(R.id.iconplayer).visibility == View.VISIBLE)
        }
    }

    @Test
    fun renameKeepsTheExtensionAndRefusesAnEmptyName() {
        menu("song", 1, longPress = true)
        val dialog = activity.supportFragmentManager.findFragmentByTag("fragment_alert") as DialogRename
        val name = dialog.view!!.findViewById<EditText>(R.id.rename_text)
        // The edit field starts with the name without its extension.
        assertEquals("song", name.text.toString())
        // A blank name is refused with a toast, and the file and the dialog both stay.
        name.setText(" ")
        dialog.view!!.findViewById<View>(R.id.rename_ok).performClick()
        assertEquals("Please type a name.", ShadowToast.getTextOfLatestToast())
        assertTrue(files[1].exists() && dialog.isAdded)
        name.setText("tune")
        dialog.view!!.findViewById<View>(R.id.rename_ok).performClick()
        idle()
        // The new name keeps the extension in its original case, .MP3.
        assertTrue(File(folder, "tune.MP3").exists() && !files[1].exists())
        // The renamed row stays in the same place in the newest-first order.
        assertEquals(listOf("doc", "pic", "tune", "old"), titles())
    }

    @Test
    fun moveTakesTheFileToTheChosenFolder() {
        // Move asks for the target folder through the picker.
        menu("doc", 2)
        pick(other)
        assertTrue(File(other, "doc.pdf").exists() && !files[3].exists())
        assertEquals(listOf("pic", "song", "old"), titles())
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast())
        // The old path is rescanned, so that the media store drops its entry, and the new one added.
        assertEquals(setOf(files[3].absolutePath, File(other, "doc.pdf").absolutePath), ShadowMediaScannerConnection.getSavedPaths().toSet())

        // A view made again does not take the move once more.
        val fragment = activity.page<MyFileFragment>()
        fragment.fragmentManager!!.beginTransaction().detach(fragment).commitNow()
        fragment.fragmentManager!!.beginTransaction().attach(fragment).commitNow()
        idle()
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun testAndRandomFragmentsOpenInTheContainer() {
        val test = TestFragment()
        // TestFragment placed in the container must show the same file list.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, test).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertEquals(listOf("doc", "pic", "song", "old"), titles())
        val draggable = activity.findViewById<DraggableView>(R.id.draggable_view)
        assertEquals(View.GONE, draggable.visibility)
        // Clicking an item plays that path in the draggable player and shows it.
        test.onItemClick(files[0].path)
        val first = activity.findViewById<SimpleExoPlayerView>(R.id.exoplayer).player
        assertEquals(files[0].path, first.mediaUri.toString())
        assertEquals(View.VISIBLE, draggable.visibility)
        // A second item releases the first player and plays in a new one.
        test.onItemClick(files[1].path)
        val second = activity.findViewById<SimpleExoPlayerView>(R.id.exoplayer).player
        assertTrue(first.isReleased && !second.isReleased)
        val search = activity.findViewById<SearchView>(R.id.search)
        search.setQuery("pi", false)
        idle()
        // Deleting from TestFragment's list removes pic from the full list as well.
        menu("pic", 4)
        search.setQuery("", false)
        idle()
        assertEquals(listOf("doc", "song", "old"), titles())

        // Replacing with RandomFragment must release the player and hide the draggable view; its
        // grid gets a layout manager.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, RandomFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(activity.findViewById<RecyclerView>(R.id.gv_tv_shows).layoutManager != null)
        assertTrue(second.isReleased)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.draggable_view).visibility)
    }
}
