/*
 * Shows one row per download manager id and keeps each row's title, local path, size text,
 * percentage and progress bar current. Binding a row starts a background thread that repeatedly
 * queries the download manager and posts the values to the UI thread. When the download ends, that
 * thread removes the id from the shared list and tells the fragment to refresh. The remove button
 * cancels the download, drops the id by position and notifies both the list and the fragment, so
 * the same list is changed in place from two paths.
 */
package com.ixnovo.videodownloader2019.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnovo.videodownloader2019.R;
import com.ixnovo.videodownloader2019.utils.allinone;
import com.ixnovo.videodownloader2019.views.facebook.QueueFragment;

import java.util.ArrayList;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {

    /**
     * Ids of the queued downloads; the list passed in is kept rather than copied, so removals here
     * are seen by its owner.
     */
    private ArrayList<Long> mData;
    private QueueFragment queueFragment;
    Activity activity;
    /**
     * Titles longer than this are cut, so a 25-character title shows only its first 19 characters.
     */
    private int rmCharacter=19;

    public QueueAdapter(Activity activity, ArrayList<Long> mData, QueueFragment queueFragment) {
        this.mData = mData;
        this.queueFragment = queueFragment;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_queue_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each bind starts a new polling thread for the id at this position, and any exception
        // while starting it is ignored.
        try {
            downloadOnProgress(holder.title, holder.path, holder.progress, holder.megabyte, holder.percentage, mData.get(position), activity);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The result is null whenever MimeTypeMap knows no type for the extension taken from the URL.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    // Polls the download manager and updates the row until the download succeeds or fails.
    void downloadOnProgress(final TextView title, final TextView path, final ProgressBar progress, final TextView megabyte, final TextView percentage, final Long downloadid, final Activity activity) {

        // Queries every half second, stopping only on success, failure or any exception.
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    Cursor cursor = null;
                    try {
                        // If the cursor has no row for this id, the column reads throw and the
                        // catch ends the loop.
                        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadid);

                        cursor = manager.query(query);
                        cursor.moveToFirst();
                        final long bytesSoFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String c_path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String c_title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));

                        // Success and failure are handled alike: the download's id leaves mData,
                        // which is DownloadDialog.downloadid itself, on the UI thread.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            cursor.close();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // downloadid is a Long, so remove(Object) runs and deletes the
                                    // matching value rather than an index.
                                    mData.remove(downloadid);
                                    notifyDataSetChanged();
                                    queueFragment.updateUI();
                                }
                            });
                            break;
                        }

                        // The percentage comes from the byte counts: for example, 5,000,000 of
                        // 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25. A total of 0
                        // throws ArithmeticException and stops polling.
                        final int dl_progress = (int) (bytesSoFar * 100 / bytes_total);

                        // The values are held in final locals, so the posted runnable shows this
                        // poll's snapshot, and the views are touched only on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                title.setText(c_title.length() > rmCharacter ? c_title.substring(0, rmCharacter) : c_title);
                                path.setText(c_path);
                                megabyte.setText(allinone.getBytesDownloaded(dl_progress, bytes_total));
                                percentage.setText(String.valueOf(dl_progress) + "%");
                                progress.setProgress(dl_progress);
                            }
                        });
                        cursor.close();
                        Thread.sleep(500);
                    } catch (Exception e) {
                        // Any failure, including an interrupt during the sleep, closes the cursor
                        // and ends this row's polling.
                        e.getMessage();
                        if (cursor != null) {
                            cursor.close();
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView path;
        TextView megabyte;
        TextView percentage;
        private ProgressBar progress;
        LinearLayout remover;

        public ViewHolder(View view) {

            super(view);
            title = view.findViewById(R.id.title);
            path = view.findViewById(R.id.path);
            megabyte = view.findViewById(R.id.megabyte);
            percentage = view.findViewById(R.id.percentage);
            progress = view.findViewById(R.id.progress);
            remover = view.findViewById(R.id.remover);
            remover.setOnClickListener(this);

            // Progress uses a 0 to 100 scale, matching the whole-number percentage that the
            // polling thread posts.
            progress.setProgress(0);
            progress.setMax(100);

        }

        @Override
        public void onClick(View v) {

            if (R.id.remover == v.getId()) {
               // Any error here is swallowed and leaves the row as it was; for example, a position
               // of -1 for a row that is already gone makes mData.get throw.
               try {
                   // Read once: after notifyItemRemoved the row has no adapter position.
                   int position = getAdapterPosition();
                   DownloadManager manager =  (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                   // The download is cancelled in the download manager first, while the id at this
                   // position is still the one shown.
                   manager.remove(mData.get(position));
                   mData.remove(position);
                   notifyItemRemoved(position);
                   // Rows after the removed one shift up, so they are rebound to refresh their
                   // positions, and each rebind starts another polling thread.
                   notifyItemRangeChanged(position, mData.size());
                   queueFragment.updateUI();
               }catch (Exception e){
               }
            }
        }
    }
}
