/*
 * Shows the download queue as a list backed by the shared DownloadDialog.downloadid collection.
 * onViewCreated finds the views and observes HomeFragment.handleViewPager, and each emission of 1
 * builds a fresh QueueAdapter over that collection and shows either the list or the empty-state
 * text. updateUI only toggles that visibility, so it must run after onViewCreated has set the
 * views.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.VideoDownloader
import com.ixnovo.videodownloader2019.adapter.QueueAdapter
import com.ixnovo.videodownloader2019.dialog.DownloadDialog
import com.ixnovo.videodownloader2019.views.HomeFragment

class QueueFragment : Fragment() {
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Assigned only when page 1 is shown with a non-empty queue, so it stays uninitialised while
     * the queue is empty.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>


    lateinit var noItem: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_queue, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRecyclerView = view.findViewById(R.id.my_recycler_queue)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setLayoutManager(LinearLayoutManager(activity))
        noItem = view.findViewById(R.id.txt_view_no_items)
        // Rebuild the queue list whenever the pager switches to page 1
        HomeFragment.handleViewPager.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(integer: Int?) {

                // Null values and every other page index are ignored; the observer is tied to
                // viewLifecycleOwner, so it stops once the view is destroyed.
                if (integer!=null&&integer == 1) {
                    // A detached fragment has a null activity, and the return skips the whole
                    // refresh.
                    VideoDownloader.firebaseAnalytics.setCurrentScreen(activity ?: return, QueueFragment::class.java.name, null)

                    if (DownloadDialog.downloadid.size > 0) {
                        mAdapter = QueueAdapter(activity, DownloadDialog.downloadid,this@QueueFragment)
                        mRecyclerView.setAdapter(mAdapter)
                        mAdapter.notifyDataSetChanged()
                        noItem.setVisibility(View.GONE)
                        mRecyclerView.setVisibility(View.VISIBLE)
                    } else {
                        noItem.setVisibility(View.VISIBLE)
                        mRecyclerView.setVisibility(View.GONE)
                    }
                }

            }

        })

    }

    /**
     * Does not rebuild the adapter; calling it before onViewCreated throws, because the lateinit
     * views are not yet set.
     */
    fun updateUI() {
        if (DownloadDialog.downloadid.size > 0) {
            noItem.setVisibility(View.GONE)
            mRecyclerView.setVisibility(View.VISIBLE)
        } else {
            noItem.setVisibility(View.VISIBLE)
            mRecyclerView.setVisibility(View.GONE)
        }
    }
}
