/*
 * Builds a pager of three child pages (browser, queue and files) and reports the selected page
 * through the static handleViewPager. The static moveFileObserver carries a move's target File
 * from HomeActivity's picker result to its observers. Both LiveData objects outlive any single
 * fragment.
 */
package com.ixnovo.videodownloader2019.views

import android.arch.lifecycle.MutableLiveData
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.views.facebook.FacebookFragment
import com.ixnovo.videodownloader2019.views.facebook.MyFileFragment
import com.ixnovo.videodownloader2019.views.facebook.QueueFragment
import java.io.File

/**
 * The three pages: browser, download queue and downloaded files.
 */
class HomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titles = intArrayOf(R.string.page_browser, R.string.page_queue, R.string.page_files)
        val pager = view.findViewById<ViewPager>(R.id.viewpager)
        // The adapter uses childFragmentManager, so the pages are nested fragments, which is why
        // HomeActivity passes permission results down recursively.
        pager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getCount() = titles.size

            // Called only for a position that has no fragment in the manager yet; any position
            // from 2 on gives the file list.
            override fun getItem(position: Int): Fragment = when (position) {
                0 -> FacebookFragment()
                1 -> QueueFragment()
                else -> MyFileFragment()
            }

            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
        }
        // With three pages, a limit of two keeps every page alive, so the browser's WebView is not
        // rebuilt when the file page is shown.
        pager.offscreenPageLimit = 2
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                handleViewPager.postValue(position)
            }
        })
        // onPageSelected does not fire for the first page shown, so page 0 is reported here.
        handleViewPager.postValue(0)
    }

    companion object {
        /** The page shown. */
        val handleViewPager = MutableLiveData<Int>()

        /** Where the file chosen in the file list is to be moved. */
        val moveFileObserver = MutableLiveData<File>()
    }
}
