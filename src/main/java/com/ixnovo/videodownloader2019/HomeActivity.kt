/*
 * Hosts the home screen. It inflates activity_home through data binding, uses the included app
 * bar's toolbar as the action bar and puts HomeFragment in the container. Permission results are
 * passed down through the whole tree of fragments, nested pages included. A folder chosen in the
 * directory picker becomes the target of a file move, which is posted to
 * HomeFragment.moveFileObserver.
 */
package com.ixnovo.videodownloader2019

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import com.ixnovo.videodownloader2019.databinding.ActivityHomeBindingImpl
import com.ixnovo.videodownloader2019.views.HomeFragment
import com.ixnovo.videodownloader2019.views.facebook.MyFileFragment
import com.macao.directorypicker.directoryPickerConfig
import java.io.File

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityHomeBindingImpl = DataBindingUtil.setContentView(this, R.layout.activity_home)
        setSupportActionBar(binding.appBarHome.toolbar)
        if (savedInstanceState == null) {
            // Only on a first start: after recreation the fragment manager restores HomeFragment
            // itself, and replacing it again would build a second copy.
            supportFragmentManager.beginTransaction().replace(R.id.container, HomeFragment()).commit()
        }
    }

    // Permission asks through this activity, so the answer is handed on to every fragment shown.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handOnPermissionsResult(supportFragmentManager, requestCode, permissions, grantResults)
    }

    private fun handOnPermissionsResult(manager: FragmentManager, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for (fragment in manager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Recursing into each child manager reaches HomeFragment's pages, which live in its
            // childFragmentManager rather than in the activity's.
            handOnPermissionsResult(fragment.childFragmentManager, requestCode, permissions, grantResults)
        }
    }

    // The file list's move starts the directory picker from this activity.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MyFileFragment.ACTIVITY_CODE_REQUEST_PATH && data != null) {
            val folder = data.getStringExtra(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS.toString())
            // The moved file keeps its name in the chosen folder: a folder /sdcard/Movies and a
            // file at /sdcard/Download/a.mp4 give /sdcard/Movies/a.mp4, delivered to observers
            // later on the main thread.
            HomeFragment.moveFileObserver.postValue(File(folder, File(MyFileFragment.filepath).name))
        }
    }
}
