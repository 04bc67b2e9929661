/*
 * Robolectric tests of the home screen. They cover the binding and page switching, the data binder
 * mapper's check of layout tags, and the browser page's buttons and progress bar. Each test gets a
 * freshly started HomeActivity from startHome. The ClosesHome rule destroys it afterwards, so its
 * fragments stop observing HomeFragment's static LiveData.
 */
package com.ixnovo.videodownloader2019

import android.databinding.DataBindingUtil
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnovo.videodownloader2019.databinding.ActivityHomeBindingImpl
import com.ixnovo.videodownloader2019.databinding.AppBarHomeBindingImpl
import com.ixnovo.videodownloader2019.databinding.ContentHomeBindingImpl
import com.ixnovo.videodownloader2019.views.HomeFragment
import com.ixnovo.videodownloader2019.views.facebook.FacebookFragment
import com.ixnovo.videodownloader2019.views.facebook.MyFileFragment
import com.ixnovo.videodownloader2019.views.facebook.QueueFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @get:Rule
    val closesHome = ClosesHome()
    /**
     * JUnit builds a new test instance for each test method, so each test starts its own activity.
     */
    private val activity = startHome()

    @Test
    fun startBindsTheLayoutsAndReportsEachPage() {
        val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // getBinding finds the binding through the tag that IncludingBinding's setRootTag puts on
        // the root.
        val binding = DataBindingUtil.getBinding<ActivityHomeBindingImpl>(root)!!
        assertTrue(binding.appBarHome is AppBarHomeBindingImpl)
        assertTrue(binding.appBarHome.contentHome is ContentHomeBindingImpl)
        // The toolbar serves as the support action bar, and the test expects it to carry the app
        // name as its title.
        assertEquals(binding.appBarHome.toolbar.title, activity.getString(R.string.app_name))
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(0, HomeFragment.handleViewPager.value)
        for (page in 1..2) {
            pager.currentItem = page
            // postValue delivers on the main looper, so the new value is seen only after idling.
            idle()
            assertEquals(page, HomeFragment.handleViewPager.value)
        }
        pager.currentItem = 0
        idle()
        pager.currentItem = 2
        // Showing page 2 a second time makes the file page report its screen twice. The WebView
        // from page 0 must still be the same instance, because the pager keeps every page alive.
        idle()
        assertTrue(webView === activity.findViewById<WebView>(R.id.webView))
        // Screen reports are read back from the log under the analytics tag, as messages made of
        // screen and the fragment's class name.
        val screens = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }
        for (screen in listOf(FacebookFragment::class, QueueFragment::class, MyFileFragment::class)) {
            assertTrue(screens.contains("screen " + screen.java.name))
        }
        assertEquals(2, screens.count { it == "screen " + MyFileFragment::class.java.name })
    }

    @Test
    fun mapperRefusesAViewWhoseTagIsNotItsLayouts() {
        // The tag names content_home while the layout asked for is activity_home, so the mapper
        // must refuse the view.
        val view = View(activity).apply { tag = "layout/content_home_0" }
        assertThrows(IllegalArgumentException::class.java) {
            DataBinderMapperImpl().getDataBinder(null, view, R.layout.activity_home)
        }
    }

    @Test
    fun browserButtonsMoveThroughTheHistoryAndHideTheBar() {
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(webView)
        // The browser page starts at the mobile Facebook address.
        assertEquals("https://m.facebook.com/", shadow.lastLoadedUrl)
        shadow.pushEntryToHistory("https://m.facebook.com/")
        shadow.pushEntryToHistory("https://m.facebook.com/watch")
        activity.findViewById<View>(R.id.browserback).performClick()
        assertEquals("https://m.facebook.com/", webView.url)
        activity.findViewById<View>(R.id.browsernext).performClick()
        assertEquals("https://m.facebook.com/watch", webView.url)
        activity.findViewById<View>(R.id.browserhome).performClick()
        assertEquals("https://m.facebook.com/", shadow.lastLoadedUrl)
        val progress = activity.findViewById<ProgressBar>(R.id.mprogress)
        // The callbacks are invoked directly through the shadow: a finished page hides the
        // progress bar, and a progress of 40 shows it again with that value.
        shadow.webViewClient.onPageFinished(webView, "https://m.facebook.com/")
        assertEquals(View.GONE, progress.visibility)
        shadow.webChromeClient.onProgressChanged(webView, 40)
        assertEquals(40, progress.progress)
        assertEquals(View.VISIBLE, progress.visibility)
        activity.findViewById<View>(R.id.barexit).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bar).visibility)
    }
}
