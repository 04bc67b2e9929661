/*
 * Lists the video, audio, image and PDF files found directly in a base folder, newest first, in a
 * RecyclerView, and lets the user filter them by title, choose another folder and move a file. The
 * base folder path is read from shared preferences; when none is saved, a folder named after the
 * app on external storage is used and saved. Loading waits for the storage permission, whose
 * result comes back through onRequestPermissionsResult to the last Permission object built.
 * HomeFragment's LiveData triggers reloads and delivers move destinations, while the source path
 * of a move is read from the companion filepath.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.VideoDownloader
import com.ixnovo.videodownloader2019.adapter.recylerview_adapter
import com.ixnovo.videodownloader2019.adapter.recylerview_map_adapter
import com.ixnovo.videodownloader2019.dialog.DialogRename
import com.ixnovo.videodownloader2019.utils.Permission
import com.ixnovo.videodownloader2019.utils.SharedPrefsHelper
import com.ixnovo.videodownloader2019.utils.allinone
import com.ixnovo.videodownloader2019.views.HomeFragment
import com.macao.directorypicker.directoryPicker
import com.macao.directorypicker.directoryPickerConfig
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Comparator

class MyFileFragment : Fragment(), DialogRename.OnCompleteListener, SearchView.OnQueryTextListener {

    lateinit var dir: Button
    var folderName: String = ""

    /**
     * Replaced on each use: the one built at view creation loads the list once granted, and the
     * one built on a folder-button click opens the picker; onRequestPermissionsResult calls back
     * whichever was built last.
     */
    lateinit var mPermission: Permission
    private var mRecyclerView: RecyclerView? = null
    /**
     * Holds every matching file of the current folder; loadMedia clears and refills it, and the
     * search filter reads from it.
     */
    var jData = ArrayList<recylerview_map_adapter>()
    internal val CODE_REQUEST_PERMISSION_STORAGE = 123
    /**
     * Identifies the directory picker's result in onActivityResult.
     */
    internal val REQUEST_DIRECTORY = 8729


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is bound to this view's lifecycle, so move requests stop arriving once
        // the view is destroyed. Each move is taken once: a view made again gets no old move.
        HomeFragment.moveFileObserver.observe(viewLifecycleOwner, Observer { file ->
            if (file != null) {
                HomeFragment.moveFileObserver.value = null
                handleMoveFile(file)
            }
        })

        HomeFragment.handleViewPager.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Only a value of 2 refreshes the folder label and the list; null and other values
                // are ignored.
                if (it == 2) {

                    dir.text = mBaseFolderPath()
                    loadMedia()
                    // If activity is null, return@Observer leaves after loading, so only the
                    // analytics call is skipped.
                    VideoDownloader.firebaseAnalytics.setCurrentScreen(activity ?: return@Observer, MyFileFragment::class.java.name, null)
                }
            }

        })

        // Assigned here, before the permission check below, whose granted action writes this
        // button's text.
        dir = view.findViewById(R.id.btndir)
        dir.setOnClickListener {
            mPermission = Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Runnable {
                dirPicker()
            }, CODE_REQUEST_PERMISSION_STORAGE)
            mPermission.check(activity)
        }

        folderName = resources.getString(R.string.foldername)
        mRecyclerView = view.findViewById(R.id.my_recycler_view)
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        view.findViewById<SearchView>(R.id.search).setOnQueryTextListener(this)
        // The granted action sets the label on the UI thread but calls loadMedia on whatever
        // thread runs the Runnable.
        mPermission = Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Runnable {
            activity!!.runOnUiThread {
                dir.text = mBaseFolderPath()
            }
            loadMedia()
        }, CODE_REQUEST_PERMISSION_STORAGE)
        mPermission.check(activity)
    }

    override fun onItemClick(path: String?) {

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // The toolbar home button finishes the whole activity, not only this fragment.
            android.R.id.home -> {
                activity!!.finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    fun loadMedia() {
        // Clearing first keeps repeated loads from adding the same files twice.
        jData.clear()

        loadFiles(
            jData,
            mRecyclerView
        )
    }


    private fun loadFiles(jData: ArrayList<recylerview_map_adapter>, mRecyclerView: RecyclerView?) {
        val file = File(mBaseFolderPath())
        // listFiles returns null when the path is not a readable directory; then nothing is added
        // and the adapter is neither replaced nor notified.
        val listFile = file.listFiles()
        if (listFile != null) {
            for (f in listFile) {
                // Only plain files at the top level count; subfolders are skipped, not searched.
                if (!f.isDirectory && (allinone.isVideo(f.absolutePath) || allinone.isAudio(f.absolutePath) || allinone.isImage(f.absolutePath) || allinone.isPDF(
                        f.absolutePath
                    ))
                ) {
                    jData.add(recylerview_map_adapter(f.absolutePath, f.name, f.lastModified()))
                }
            }

            // newest first
            Collections.sort(
                jData,
                Comparator<recylerview_map_adapter> { m1, m2 ->
                    if (m2.lastModifed < m1.lastModifed) -1 else if (m2.lastModifed == m1.lastModifed) 0 else 1
                })

            // A new adapter is built on each load; for example, files modified at 300, 100 and 200
            // appear as 300, 200, 100.
            val adapter = recylerview_adapter(
                activity, jData, this

            )

            mRecyclerView!!.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * This is a case-insensitive substring match over the full jData list, not the shown subset.
     * An empty query matches every entry.
     * Files deleted from a filtered list are dropped from jData first.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        jData.removeAll { !File(it.filePath).exists() }
        val list = ArrayList<recylerview_map_adapter>()
        for (item in jData) {
            val title = item.title.toLowerCase()
            // Both sides are lowercased, so the query "Clip" matches the title "myclip.mp4".
            if (title.contains(newText.toLowerCase())) {
                list.add(item)
            }
        }
        val adapter = recylerview_adapter(
            activity, list, this
        )
        mRecyclerView!!.adapter = adapter
        adapter.notifyDataSetChanged()
        // Returning false leaves SearchView's default handling in place.
        return false
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE) {
            // An empty grantResults array, as when the request is cancelled, is treated as denied;
            // only the first result is checked.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The callback runs on the main looper half a second later, when activity may
                // already be null if the fragment has been detached.
                Handler().postDelayed({
                    mPermission.grantedPermission(activity)
                }, 500)
            } else {
                //here we will open custom messge dialog for permission not granted

                Handler().postDelayed({
                    mPermission.notgrantedPermission(activity)
                }, 500)
            }
        }
    }

    internal fun dirPicker() {
        val intent = Intent(activity, directoryPicker::class.java)
        intent.putExtra(
            directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME.toString(),
            "" // The name of the directory to create
        )

        intent.putExtra(
            directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE.toString(),
            true
        )

        // Request code passed to the picker, matching the one used in startActivityForResult
        intent.putExtra(
            directoryPickerConfig.ACTIVITY_CODE_REQUEST.toString(),
            REQUEST_DIRECTORY
        )

        // Started from the fragment, so the picker's result arrives in this fragment's
        // onActivityResult.
        startActivityForResult(intent, REQUEST_DIRECTORY)
    }


    override fun renameFromDialog() {
        loadMedia()
    }

    companion object {
        /**
         * Source path for the next move, shared by all instances; handleMoveFile reads it, and
         * nothing in this class assigns it.
         */
        var filepath: String = ""
        var ACTIVITY_CODE_REQUEST_PATH = 234

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {

        } else if (requestCode == REQUEST_DIRECTORY) {

            // resultCode is not checked: any result that carries data saves the returned path,
            // shows it and reloads; a result with null data changes nothing.
            if (data != null) {
                SharedPrefsHelper(this.activity!!).save(
                    resources.getString(R.string.pref_dir),
                    data.getStringExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS.toString())
                )
                dir.text = data.getStringExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS.toString())
                loadMedia()
            }
        }
    }

    /**
     * A saved value other than the "DEFAULT" sentinel is used as is. Otherwise the path is
     * external storage plus the app name, for example "<external>/<app name>", and it is saved so
     * later calls take the first branch. In both cases a missing folder is made with mkdir, which
     * creates only the last path level.
     */
    internal fun mBaseFolderPath(): String {
        var mBaseFolder = ""
        val sharedPrefsHelper = SharedPrefsHelper(activity!!)
        if (sharedPrefsHelper.get(
                resources.getString(R.string.pref_dir),
                "DEFAULT"
            ) != "DEFAULT"
        ) {
            mBaseFolder =
                sharedPrefsHelper.get(
                    resources.getString(R.string.pref_dir),
                    "DEFAULT"
                )
            if (!File(mBaseFolder).exists()) {
                File(mBaseFolder).mkdir()
            }
        } else {
            mBaseFolder = Environment.getExternalStorageDirectory()
                .toString() + File.separator + resources.getString(R.string.app_name)
            if (!File(mBaseFolder).exists()) {
                File(mBaseFolder).mkdir()
            }
            sharedPrefsHelper.save(resources.getString(R.string.pref_dir), mBaseFolder)
        }
        return mBaseFolder
    }

    fun handleMoveFile(destination: File?) {

        // The move runs only with a non-empty filepath and a destination; otherwise the error
        // toast is shown.
        if (filepath.length != 0 && destination != null) {
            val source = File(filepath)

            try {
                allinone.moveFile(source, destination, true)
                // The list is reloaded before the gallery updates; if moveFile throws IOException,
                // none of the following steps run and the error toast is shown, while other
                // exception types are not caught here.
                loadMedia()
                Toast.makeText(activity, "Moved Successful.", Toast.LENGTH_SHORT).show()
                allinone.removeFromGallery(source, activity)
                allinone.addTogallery(destination, activity)
            } catch (e: IOException) {
                Toast.makeText(context, "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show()
        }
    }
}
