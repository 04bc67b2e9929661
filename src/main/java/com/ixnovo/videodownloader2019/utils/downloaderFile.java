package com.ixnovo.videodownloader2019.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Downloads through the system DownloadManager.
 */
public class downloaderFile {

    /** Enqueues url into the file at path, titled with the file's name; returns the download's id. */
    public static long notificationDownloader(Activity activity, String url, String path, boolean notify) {
        File file = new File(path);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(file.getName());
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(notify
                ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_HIDDEN);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
