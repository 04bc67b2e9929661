/*
 * Lists the media files of one storage folder in a RecyclerView, newest first, and plays a tapped
 * file in an ExoPlayer held inside a draggable panel. The folder path comes from shared
 * preferences, and the directory picker can change it. Loading is handed to a storage-permission
 * helper, and LiveData from HomeFragment asks for a reload or a file move. jData holds the full
 * listing; search text builds filtered lists from it, and every reload, rename or move rebuilds it
 * from disk and replaces the adapter. The player is rebuilt on each tap and released when the view
 * is destroyed.
 */
package com.ixnovo.videodownloader2019.views.facebook

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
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
import android.widget.Toast

import com.ixnovo.videodownloader2019.R
import com.ixnovo.videodownloader2019.adapter.recylerview_adapter
import com.ixnovo.videodownloader2019.adapter.recylerview_map_adapter
import com.ixnovo.videodownloader2019.dialog.DialogRename
import com.ixnovo.videodownloader2019.utils.Permission
import com.ixnovo.videodownloader2019.utils.SharedPrefsHelper
import com.ixnovo.videodownloader2019.utils.allinone
import com.ixnovo.videodownloader2019.views.HomeFragment
import com.github.pedrovgs.DraggableView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.macao.directorypicker.directoryPicker
import com.macao.directorypicker.directoryPickerConfig

import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.Comparator

/**
 * The adapter gets this fragment as its listener, so taps come back through onItemClick and
 * renames through renameFromDialog.
 */
class TestFragment : Fragment(),
    DialogRename.OnCompleteListener,
    SearchView.OnQueryTextListener {

    /**
     * Set in onViewCreated and hidden shortly after; it stays hidden until initializePlayer shows
     * it.
     */
    private var draggableView: DraggableView? = null

    lateinit var mPermission:Permission
    private var mRecyclerView: RecyclerView? = null
    lateinit var simpleExoPlayerView: SimpleExoPlayerView
    var folderName = ""

    /**
     * The full, unfiltered listing; loadFiles fills it, and onQueryTextChange reads and prunes it.
     */
    var jData = ArrayList<recylerview_map_adapter>()
    /**
     * Request codes that tie the permission result and the picker result back to their handlers in
     * this fragment.
     */
    internal val CODE_REQUEST_PERMISSION_STORAGE = 123
    internal val REQUEST_DIRECTORY = 8729

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        draggableView = view.findViewById(R.id.draggable_view)
        simpleExoPlayerView = view.findViewById(R.id.exoplayer)
        initializeDraggableView()

        // Observers are bound to this view's lifecycle, so they stop delivering once it is
        // destroyed. Each move is taken once: a view made again gets no old move.
        HomeFragment.moveFileObserver.observe(viewLifecycleOwner, Observer<File> {
            if (it != null) {
                HomeFragment.moveFileObserver.value = null
                handleMoveFile(it)
            }
        })


        HomeFragment.handleViewPager.observe(viewLifecycleOwner, Observer<Int> {
            // Only the value 2 triggers a reload; null and other values are ignored.
            if(it != null && it == 2)
            {
                loadMedia()
            }
        })

        folderName = resources.getString(R.string.foldername)
        mRecyclerView = view.findViewById(R.id.my_recycler_view)
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.layoutManager = LinearLayoutManager(activity)
        view.findViewById<SearchView>(R.id.search).setOnQueryTextListener(this)
        // Storage permission is requested with CODE_REQUEST_PERMISSION_STORAGE, the same code
        // onRequestPermissionsResult matches, and loadMedia is the runnable handed to the helper.
        mPermission = Permission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Runnable { loadMedia() },CODE_REQUEST_PERMISSION_STORAGE)
        mPermission.check(activity)


    }




    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                activity!!.finish()
                return true
            }



        }
        return super.onOptionsItemSelected(item)
    }



    /**
     * Clearing first means a reload also drops any search filter, because loadFiles sets a fresh
     * adapter over the whole list.
     */
    fun loadMedia() {
        jData.clear()
        loadFiles(jData, mRecyclerView)
    }

    /**
     * The hide runs after a 10 ms delay on a Handler created on the main thread, not at once.
     */
    private fun initializeDraggableView() {
        Handler().postDelayed(
            {
                draggableView!!.visibility = View.GONE
                draggableView!!.closeToRight()
            }, 10L
        )

    }

     /**
      * Every call releases the view's player, builds a new one and binds it to the view, then
      * shows and maximizes the draggable view.
      */
     private fun initializePlayer(videoUrl: String) {

        val bandwidthMeter = DefaultBandwidthMeter()
        val adaptiveTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelectionFactory = DefaultTrackSelector(adaptiveTrackSelectionFactory)
        simpleExoPlayerView.player?.release()
        val player = ExoPlayerFactory.newSimpleInstance(activity, trackSelectionFactory)
        //bind the player to a view
        simpleExoPlayerView.setPlayer(player)
        // The user agent string is built from the activity and the given name and sent with each
        // media request.
        val dataSourceFactory =
            DefaultDataSourceFactory(activity, Util.getUserAgent(activity, "CloudinaryExoplayer"))
// Produces Extractor instances for parsing the media data.
        val extractorsFactory = DefaultExtractorsFactory()
// This is the MediaSource representing the media to be played.
        val videoSource = ExtractorMediaSource(
            Uri.parse(videoUrl),
            dataSourceFactory, extractorsFactory, null, null
        )
// Prepare the player with the source.
        player.prepare(videoSource)

         // Safe calls mean a missing panel still leaves the player prepared, just not shown.
         draggableView?.visibility = View.VISIBLE
         draggableView?.maximize()

    }


    /**
     * If listFiles returns null, because the folder is missing or unreadable, jData stays as the
     * caller left it and the adapter is neither replaced nor notified.
     */
    private fun loadFiles(jData:ArrayList<recylerview_map_adapter>,mRecyclerView: RecyclerView?) {

        val dir = File(mBaseFolderPath())
        val lstfiles = dir.listFiles()

        if (lstfiles != null) {
            for (file in lstfiles) {
                // A file is listed when it is no directory and passes the video, audio, image or
                // PDF test.
                if (!file.isDirectory && (allinone.isVideo(file.absolutePath) || allinone.isAudio(file.absolutePath) || allinone.isImage(file.absolutePath) || allinone.isPDF(file.absolutePath)))
                    jData.add(recylerview_map_adapter(file.absolutePath, file.name, file.lastModified()))
            }

            // Newest files first
            Collections.sort(jData, Comparator<recylerview_map_adapter> { m1, m2 -> java.lang.Long.compare(m2.lastModifed!!, m1.lastModifed!!) })

            // A new adapter over jData itself replaces whatever filtered adapter was showing.
            val adapter = recylerview_adapter(activity, jData, this)
            mRecyclerView!!.adapter = adapter
            adapter.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // simpleExoPlayerView is assigned in onViewCreated, so this runs after it is set; the next
        // view builds a new player on its first tap.
        simpleExoPlayerView.player?.release()
    }

    /**
     * A null path from the adapter is ignored, so the current player keeps playing.
     */
    override fun onItemClick(path: String?) {
        if (path != null) initializePlayer(path)
    }

    /**
     * A rename changes names on disk, so the list is rebuilt rather than patched.
     */
    override fun renameFromDialog() {
        loadMedia()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {
        } else if (requestCode == REQUEST_DIRECTORY) {
            if (data != null) {
                // The chosen path is saved under pref_dir, the key mBaseFolderPath reads, so the
                // loadMedia that follows lists the new folder.
                SharedPrefsHelper(activity!!).save(
                    resources.getString(
                        R.string.pref_dir
                    ), data.getStringExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS.toString())
                )
                loadMedia()
            }
        }
    }

    fun handleMoveFile(destination:File?)
    {
        // The source path comes from the shared companion field filepath; when it is empty or no
        // destination was sent, only the failure toast is shown.
        if (filepath.length != 0 && destination != null) {
            val f = File(filepath)


            try {
                // When moveFile throws IOException, the list, the gallery and the success toast
                // are all skipped.
                allinone.moveFile(f, destination, true)
                loadMedia()
                Toast.makeText(activity, "Moved Successful.", Toast.LENGTH_SHORT).show()

                // The gallery drops the old path and indexes the new one, so it reflects the move.
                allinone.removeFromGallery(f,activity)
                allinone.addTogallery(destination,activity)
            } catch (eI: IOException) {
                Toast.makeText(context, "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show()
        }
    }

   /**
    * Returning false leaves submit handling to the SearchView; filtering is done as the text
    * changes.
    */
   override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * Case-insensitive substring filter over jData. An empty query matches every item. Files
     * deleted from a filtered list are dropped from jData first.
     */
    override fun onQueryTextChange(newText: String): Boolean {

        // Files deleted since the last load are pruned here, so they drop out of both the filtered
        // and the full list.
        jData.removeAll { !File(it.filePath).exists() }
        val newList = ArrayList<recylerview_map_adapter>()




        for (i in jData.indices) {
            // Lowercasing both sides makes "Clip" match a title such as "myclip.mp4".
            if (jData[i].title.toLowerCase().contains(newText.toLowerCase()))
                newList.add(jData[i])
        }
        // The filtered list holds the same item objects as jData, and only the adapter changes;
        // jData keeps every item.
        val adapter = recylerview_adapter(activity, newList, this)
        mRecyclerView!!.adapter = adapter
        adapter.notifyDataSetChanged()


        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CODE_REQUEST_PERMISSION_STORAGE -> {
                // An empty grantResults, as when the request is cancelled, takes the not-granted
                // branch; both outcomes reach the helper after 500 ms.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Handler().postDelayed(Runnable { mPermission.grantedPermission(activity) }, 500)
                } else {
                    Handler().postDelayed(Runnable { mPermission.notgrantedPermission(activity) }, 500)
                }
            }
        }
    }

    /**
     * The picker's answer comes back to onActivityResult under REQUEST_DIRECTORY, which is sent
     * both as an extra and as the request code.
     */
    internal fun dirPicker() {
        val intent = Intent(activity, directoryPicker::class.java)
        intent.putExtra(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME.toString(), "")
        intent.putExtra(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE.toString(), true)
        intent.putExtra(directoryPickerConfig.ACTIVITY_CODE_REQUEST.toString(), REQUEST_DIRECTORY)
        startActivityForResult(intent, REQUEST_DIRECTORY)

    }

    /**
     * "DEFAULT" marks an unset preference. When unset, the path becomes the external storage
     * directory plus the app_name string, it is created if absent and saved, so later calls take
     * the first branch.
     */
    internal fun mBaseFolderPath(): String {
            val sharedPrefsHelper = SharedPrefsHelper(activity!!)
            var full_path = ""
            if (sharedPrefsHelper.get(resources.getString(R.string.pref_dir), "DEFAULT") != "DEFAULT") {
                full_path =
                    sharedPrefsHelper.get(resources.getString(R.string.pref_dir), "DEFAULT")
                if (!File(full_path).exists()) {
                    File(full_path).mkdir()
                }
            } else {
                full_path = Environment.getExternalStorageDirectory().toString() + File.separator + resources.getString(R.string.app_name)
                if (!File(full_path).exists()) {
                    File(full_path).mkdir()
                }
                sharedPrefsHelper.save(resources.getString(R.string.pref_dir), full_path)
            }
            return full_path
        }

    /**
     * filepath is static, so it is shared by every instance and read by handleMoveFile;
     * ACTIVITY_CODE_REQUEST_PATH is compared in onActivityResult.
     */
    companion object {
        var filepath = ""
        var ACTIVITY_CODE_REQUEST_PATH = 234
    }

}
