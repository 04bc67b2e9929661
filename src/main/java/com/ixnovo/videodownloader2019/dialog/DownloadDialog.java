/*
 * Shows a dialog that lists the image, video and playlist links passed in as arguments, lets the
 * user save, preview or play each one, and copies an accompanying text. Image and video saves go
 * through downloader, which builds a file path under mBaseFolderPath and hands the URL to
 * downloaderFile.notificationDownloader, keeping the returned id in the shared static list.
 * Playlist rows instead run the inner async task, which fetches the playlist, downloads each
 * listed entry in turn, appends it to one .mp4 file and reports percent progress to that row's
 * bar. Every save, preview and play tap first goes through a Permission for external-storage
 * write, and the Permission kept in mPermission is what onRequestPermissionsResult resumes. Row
 * visibility carries the state: a row is shown per argument entry and hidden once its download is
 * queued or stopped.
 */
package com.ixnovo.videodownloader2019.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovo.videodownloader2019.R;
import com.ixnovo.videodownloader2019.utils.Permission;
import com.ixnovo.videodownloader2019.utils.SharedPrefsHelper;
import com.ixnovo.videodownloader2019.utils.allinone;
import com.ixnovo.videodownloader2019.utils.downloaderFile;
import com.ixnovo.videodownloader2019.utils.webtools;
import com.ixnovo.videodownloader2019.views.VideoPlayActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Every row is addressed by its own numbered set of fields (suffix 1 to 4 for images, 1 to 3 for
 * videos and playlists), so these fields and the layout fix how many rows of each kind can appear,
 * whatever the length of the argument lists.
 */
public class DownloadDialog extends DialogFragment {
    /**
     * Static, so it is shared by every instance of this dialog and lives on after it closes; each
     * call from downloader into downloaderFile.notificationDownloader appends the id that call
     * returns.
     */
    public static ArrayList<Long> downloadid = new ArrayList<>();
    SharedPrefsHelper sharedPrefsHelper;
    LinearLayout btnleanerm3u81, btnleanerm3u82, btnleanerm3u83;
    LinearLayout linearm3u81, linearm3u82, linearm3u83;
    LinearLayout progressleanerm3u81, progressleanerm3u82, progressleanerm3u83;
    LinearLayout finalleanerm3u81, finalleanerm3u82, finalleanerm3u83;
    ProgressBar progressbar1, progressbar2, progressbar3;
    TextView txtprogress1, txtprogress2, txtprogress3;
    Button m3u8stop1, m3u8stop2, m3u8stop3;
    Button openm3u81, openm3u82, openm3u83;
    Button sharem3u81, sharem3u82, sharem3u83;
    Button deletem3u81, deletem3u82, deletem3u83;
    /**
     * Each one is set when its playlist row's download starts and is read afterwards by the same
     * row's stop, open, share and delete buttons; it stays null until that row's start button has
     * passed the permission step.
     */
    String pathm3u81 = null, pathm3u82 = null, pathm3u83 = null;
    /**
     * Counts the image and video rows still to be saved; downloader lowers it by one per queued
     * download and dismisses the dialog when it reaches zero, but only when there are no playlist
     * rows.
     */
    int item;
    String texttocopy;
    /**
     * Replaced on every guarded tap, so it holds the request of the most recently tapped button,
     * and that is the one onRequestPermissionsResult resumes.
     */
    Permission mPermission;
    /**
     * Request code given to every Permission and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored by this dialog.
     */
    final int REQUEST_WRITE_STORAGE = 123;
    private EditText editimage1, editimage2, editimage3, editimage4;
    private LinearLayout linearimage1, linearimage2, linearimage3, linearimage4;
    private EditText editvideo1, editvideo2, editvideo3;
    private LinearLayout linearvideo1, linearvideo2, linearvideo3;
    private TextView textview;
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> videos = new ArrayList<>();
    private ArrayList<String> m3u8 = new ArrayList<>();
    ImageButton image1, image2, image3, image4;
    ImageButton video1, video2, video3;
    Button watch1, watch2, watch3;
    Button m3u81, m3u82, m3u83;
    Button view1, view2, view3, view4;
    Button copytext;
    Button cancel;
    ImageView vimage1, vimage2, vimage3, vimage4;
    /**
     * Kept so that the row's stop button and the cancel button can call cancel(true) on a running
     * playlist task; stop sets the field back to null, so a second tap on stop does nothing.
     */
    AsyncTask asyncm3u81 = null, asyncm3u82 = null, asyncm3u83 = null;
    /**
     * Set in onCreateView when the playlist argument list is non-empty; while it is true,
     * downloader never dismisses the dialog, so playlist rows stay reachable after the last image
     * or video is queued.
     */
    boolean isM3u8There = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here, and the DialogFragment places it in the Dialog built by
        // onCreateDialog.
        View view = inflater.inflate(R.layout.newdownloaddialog, container, false);
        // Gives access to the notification and save-folder preferences read by downloader and
        // mBaseFolderPath.
        sharedPrefsHelper = new SharedPrefsHelper(getContext());

        editimage1 = view.findViewById(R.id.editimage1);
        editimage2 = view.findViewById(R.id.editimage2);
        editimage3 = view.findViewById(R.id.editimage3);
        editimage4 = view.findViewById(R.id.editimage4);

        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        image4 = view.findViewById(R.id.image4);

        vimage1 = view.findViewById(R.id.vimage1);
        vimage2 = view.findViewById(R.id.vimage2);
        vimage3 = view.findViewById(R.id.vimage3);
        vimage4 = view.findViewById(R.id.vimage4);

        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        view3 = view.findViewById(R.id.view3);
        view4 = view.findViewById(R.id.view4);

        linearimage1 = view.findViewById(R.id.linearimage1);
        linearimage2 = view.findViewById(R.id.linearimage2);
        linearimage3 = view.findViewById(R.id.linearimage3);
        linearimage4 = view.findViewById(R.id.linearimage4);

        editvideo1 = view.findViewById(R.id.editvideo1);
        editvideo2 = view.findViewById(R.id.editvideo2);
        editvideo3 = view.findViewById(R.id.editvideo3);

        video1 = view.findViewById(R.id.video1);
        video2 = view.findViewById(R.id.video2);
        video3 = view.findViewById(R.id.video3);

        watch1 = view.findViewById(R.id.watch1);
        watch2 = view.findViewById(R.id.watch2);
        watch3 = view.findViewById(R.id.watch3);

        linearvideo1 = view.findViewById(R.id.linearvideo1);
        linearvideo2 = view.findViewById(R.id.linearvideo2);
        linearvideo3 = view.findViewById(R.id.linearvideo3);

        m3u81 = view.findViewById(R.id.m3u81);
        m3u82 = view.findViewById(R.id.m3u82);
        m3u83 = view.findViewById(R.id.m3u83);

        linearm3u81 = view.findViewById(R.id.linearm3u81);
        linearm3u82 = view.findViewById(R.id.linearm3u82);
        linearm3u83 = view.findViewById(R.id.linearm3u83);

        btnleanerm3u81 = view.findViewById(R.id.btnleanerm3u81);
        btnleanerm3u82 = view.findViewById(R.id.btnleanerm3u82);
        btnleanerm3u83 = view.findViewById(R.id.btnleanerm3u83);

        progressleanerm3u81 = view.findViewById(R.id.progressleanerm3u81);
        progressleanerm3u82 = view.findViewById(R.id.progressleanerm3u82);
        progressleanerm3u83 = view.findViewById(R.id.progressleanerm3u83);

        finalleanerm3u81 = view.findViewById(R.id.finalleanerm3u81);
        finalleanerm3u82 = view.findViewById(R.id.finalleanerm3u82);
        finalleanerm3u83 = view.findViewById(R.id.finalleanerm3u83);

        openm3u81 = view.findViewById(R.id.openm3u81);
        openm3u82 = view.findViewById(R.id.openm3u82);
        openm3u83 = view.findViewById(R.id.openm3u83);

        sharem3u81 = view.findViewById(R.id.sharem3u81);
        sharem3u82 = view.findViewById(R.id.sharem3u82);
        sharem3u83 = view.findViewById(R.id.sharem3u83);

        deletem3u81 = view.findViewById(R.id.deletem3u81);
        deletem3u82 = view.findViewById(R.id.deletem3u82);
        deletem3u83 = view.findViewById(R.id.deletem3u83);

        progressbar1 = view.findViewById(R.id.progressbar1);
        progressbar2 = view.findViewById(R.id.progressbar2);
        progressbar3 = view.findViewById(R.id.progressbar3);

        txtprogress1 = view.findViewById(R.id.txtprogress1);
        txtprogress2 = view.findViewById(R.id.txtprogress2);
        txtprogress3 = view.findViewById(R.id.txtprogress3);

        m3u8stop1 = view.findViewById(R.id.m3u8stop1);
        m3u8stop2 = view.findViewById(R.id.m3u8stop2);
        m3u8stop3 = view.findViewById(R.id.m3u8stop3);

        textview = view.findViewById(R.id.copytext);
        copytext = view.findViewById(R.id.btncopytext);

        cancel = view.findViewById(R.id.cancel);
        // All four argument keys must be present: a missing list makes the size check or addAll
        // below throw, and a missing desc makes the isEmpty check throw.
        images = getArguments().getStringArrayList("imagelist");
        videos = getArguments().getStringArrayList("videolist");
        m3u8 = getArguments().getStringArrayList("m3u8list");
        texttocopy = getArguments().getString("desc");
        // Checked before duplicates are removed; the result is the same, because a non-empty list
        // stays non-empty after that step.
        if (m3u8.size() > 0)
            isM3u8There = true;
        // Removes duplicate URLs by passing each list through a HashSet. Afterwards the list is in
        // the set's iteration order, not the caller's order, so index 0 need not be the first URL
        // passed in. For example, a list holding one URL twice and another URL once comes out with
        // two entries.
        Set<String> stringSet = new HashSet<>();
        stringSet.addAll(images);
        images.clear();
        images.addAll(stringSet);

        Set<String> stringSet1 = new HashSet<>();
        stringSet1.addAll(videos);
        videos.clear();
        videos.addAll(stringSet1);

        Set<String> stringSet2 = new HashSet<>();
        stringSet2.addAll(m3u8);
        m3u8.clear();
        m3u8.addAll(stringSet2);

        // Computed after duplicates are removed, so repeats don't count; for example, 2 images
        // plus 1 video gives 3, and the dialog closes once the third download is queued.
        item = images.size() + videos.size();

        // Only indexes 0 to 3 have a row, so later entries get no row and no button.
        for (int i = 0; i < images.size(); i++) {
            if (i == 0) {
                linearimage1.setVisibility(View.VISIBLE);
                try {
                    // Case-insensitive substring test, so a URL ending in .GIF, or one with .gif
                    // anywhere in it, also gets the gif icon; the catch keeps a failed icon load
                    // from stopping the rest of the row setup.
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        Drawable gif = ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif);
                        vimage1.setImageDrawable(gif);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // Prefills the editable file name with a random name followed by the row index;
                // downloader uses this text unless the user clears the field.
                editimage1.setText(allinone.getRandomName() + i);
            } else if (i == 1) {
                linearimage2.setVisibility(View.VISIBLE);
                try {
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        Drawable gif = ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif);
                        vimage2.setImageDrawable(gif);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                editimage2.setText(allinone.getRandomName() + i);
            }
            if (i == 2) {
                linearimage3.setVisibility(View.VISIBLE);
                try {
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        Drawable gif = ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif);
                        vimage3.setImageDrawable(gif);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                editimage3.setText(allinone.getRandomName() + i);
            }
            if (i == 3) {
                linearimage4.setVisibility(View.VISIBLE);
                try {
                    if (images.get(i).toLowerCase().contains(".gif")) {
                        Drawable gif = ContextCompat.getDrawable(getActivity(), R.drawable.icon_gif);
                        vimage4.setImageDrawable(gif);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                editimage4.setText(allinone.getRandomName() + i);
            }
        }

        // Up to three video rows, named the same way as the image rows but without the gif check.
        for (int i = 0; i < videos.size(); i++) {
            if (i == 0) {
                linearvideo1.setVisibility(View.VISIBLE);
                editvideo1.setText(allinone.getRandomName() + i);
            } else if (i == 1) {
                linearvideo2.setVisibility(View.VISIBLE);
                editvideo2.setText(allinone.getRandomName() + i);
            } else if (i == 2) {
                linearvideo3.setVisibility(View.VISIBLE);
                editvideo3.setText(allinone.getRandomName() + i);
            }
        }

        // Playlist rows get no name field, because their output file name is picked only when the
        // download starts.
        for (int i = 0; i < m3u8.size(); i++) {
            if (i == 0) {
                linearm3u81.setVisibility(View.VISIBLE);

            } else if (i == 1) {
                linearm3u82.setVisibility(View.VISIBLE);

            } else if (i == 2) {
                linearm3u83.setVisibility(View.VISIBLE);

            }
        }

        // The copy row stays hidden for empty text and shows only when desc has content.
        if (!texttocopy.isEmpty()) {
            textview.setVisibility(View.VISIBLE);
            copytext.setVisibility(View.VISIBLE);
            textview.setText(texttocopy);
        }

        // The save work sits in a Runnable that is handed to a Permission along with the request
        // code; downloader is called only when that Runnable runs.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        // The index matches the row, so row 1 uses images.get(0) with its own name
                        // field and layout, and downloader hides that layout once the download is
                        // queued.
                        downloader(images.get(0), editimage1, linearimage1);
                    }
                };
                // Built with the single storage-write permission, the Runnable and
                // REQUEST_WRITE_STORAGE, and stored in mPermission before check, so
                // onRequestPermissionsResult can reach it if a request reply arrives.
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(1), editimage2, linearimage2);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });


        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(2), editimage3, linearimage3);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        downloader(images.get(3), editimage4, linearimage4);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // The preview buttons go through the same storage-write step before opening
        // ImageViewActivity with the URL under the src key; if the launch throws, the exception is
        // caught and nothing opens.
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent(getActivity(), ImageViewActivity.class);
                            i.putExtra("src", images.get(0));
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent(getActivity(), ImageViewActivity.class);
                            i.putExtra("src", images.get(1));
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent(getActivity(), ImageViewActivity.class);
                            i.putExtra("src", images.get(2));
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        view4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent i = new Intent(getActivity(), ImageViewActivity.class);
                            i.putExtra("src", images.get(3));
                            getActivity().startActivity(i);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // Video save buttons follow the image pattern, using the video list together with the
        // video name fields and rows.
        video1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(0), editvideo1, linearvideo1);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        video2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(1), editvideo2, linearvideo2);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        video3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        downloader(videos.get(2), editvideo3, linearvideo3);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // Opens VideoPlayActivity with the URL under video_url so it plays without being saved; it
        // is gated by the same permission step as the save buttons.
        watch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getActivity(), VideoPlayActivity.class);
                        i.putExtra("video_url", videos.get(0));
                        getActivity().startActivity(i);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        watch2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getActivity(), VideoPlayActivity.class);
                        i.putExtra("video_url", videos.get(1));
                        getActivity().startActivity(i);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        watch3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(getActivity(), VideoPlayActivity.class);
                        i.putExtra("video_url", videos.get(2));
                        getActivity().startActivity(i);
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // Starting a playlist download switches the row from its button panel to its progress
        // panel, picks a fresh random .mp4 path under the base folder and runs the async task with
        // the playlist URL and the method get.
        m3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u81.setVisibility(View.GONE);
                        progressleanerm3u81.setVisibility(View.VISIBLE);
                        // No file is created here: the task's first append creates it, and
                        // mBaseFolderPath creates the folder when it is missing.
                        pathm3u81 = mBaseFolderPath() + File.separator + allinone.getRandomName() + ".mp4";
                        // A maximum of 100 matches the whole-number percentages that the task
                        // publishes.
                        progressbar1.setMax(100);
                        progressbar1.setProgress(0);
                        // execute returns the task itself, which is stored so that stop and cancel
                        // can reach it later.
                        asyncm3u81 = new async(progressleanerm3u81, finalleanerm3u81, pathm3u81, progressbar1, txtprogress1).execute(m3u8.get(0), "get", "");
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        m3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u82.setVisibility(View.GONE);
                        progressleanerm3u82.setVisibility(View.VISIBLE);
                        pathm3u82 = mBaseFolderPath() + File.separator + allinone.getRandomName() + ".mp4";
                        progressbar2.setMax(100);
                        progressbar2.setProgress(0);
                        asyncm3u82 = new async(progressleanerm3u82, finalleanerm3u82, pathm3u82, progressbar2, txtprogress2).execute(m3u8.get(1), "get", "");
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        m3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Runnable mPermissionCode = new Runnable() {
                    @Override
                    public void run() {
                        btnleanerm3u83.setVisibility(View.GONE);
                        progressleanerm3u83.setVisibility(View.VISIBLE);
                        pathm3u83 = mBaseFolderPath() + File.separator + allinone.getRandomName() + ".mp4";
                        progressbar3.setMax(100);
                        progressbar3.setProgress(0);
                        asyncm3u83 = new async(progressleanerm3u83, finalleanerm3u83, pathm3u83, progressbar3, txtprogress3).execute(m3u8.get(2), "get", "");
                    }
                };
                mPermission = new Permission(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionCode,
                        REQUEST_WRITE_STORAGE);
                mPermission.check(getActivity());
            }
        });

        // Stop cancels the task with interruption, forgets it, hides the whole playlist row and
        // deletes whatever has been appended so far; when no task is held, the tap does nothing.
        m3u8stop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (asyncm3u81 != null) {
                    asyncm3u81.cancel(true);
                    asyncm3u81 = null;
                    linearm3u81.setVisibility(View.GONE);
                    File deletefile = new File(pathm3u81);
                    if (deletefile.exists()) {
                        deletefile.delete();
                    }
                }
            }
        });

        m3u8stop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (asyncm3u82 != null) {
                    asyncm3u82.cancel(true);
                    asyncm3u82 = null;
                    linearm3u82.setVisibility(View.GONE);
                    File deletefile = new File(pathm3u82);
                    if (deletefile.exists()) {
                        deletefile.delete();
                    }
                }
            }
        });

        m3u8stop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (asyncm3u83 != null) {
                    asyncm3u83.cancel(true);
                    asyncm3u83 = null;
                    linearm3u83.setVisibility(View.GONE);
                    File deletefile = new File(pathm3u83);
                    if (deletefile.exists()) {
                        deletefile.delete();
                    }
                }
            }
        });

        // Open and share sit on the final panel, which onPostExecute shows only after a successful
        // run, so the row's path has been set by the time they can be tapped.
        openm3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mPlayer(pathm3u81, getActivity());
            }
        });

        openm3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mPlayer(pathm3u82, getActivity());
            }
        });

        openm3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mPlayer(pathm3u83, getActivity());
            }
        });

        sharem3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mediaShare(pathm3u81, getActivity());
            }
        });

        sharem3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mediaShare(pathm3u82, getActivity());
            }
        });

        sharem3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.mediaShare(pathm3u83, getActivity());
            }
        });

        // When the file exists, deleting it hides the row whether or not delete succeeds, but the
        // toast shows only on success and while the dialog is visible; when the file is already
        // gone, nothing changes.
        deletem3u81.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File deletefile = new File(pathm3u81);
                if (deletefile.exists()) {
                    boolean delete = deletefile.delete();
                    linearm3u81.setVisibility(View.GONE);
                    if (isVisible() && delete) {
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deletem3u82.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File deletefile = new File(pathm3u82);
                if (deletefile.exists()) {
                    boolean delete = deletefile.delete();
                    linearm3u82.setVisibility(View.GONE);
                    if (isVisible() && delete) {
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        deletem3u83.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File deletefile = new File(pathm3u83);
                if (deletefile.exists()) {
                    boolean delete = deletefile.delete();
                    linearm3u83.setVisibility(View.GONE);
                    if (isVisible() && delete) {
                        Toast.makeText(getContext(), "File has been deleted!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Copies the text currently shown in the text view, which onCreateView set from the desc
        // argument.
        copytext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allinone.CopyText(getActivity(), textview.getText().toString());
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Text Copied!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Cancels every playlist task still held before closing, so their segment loops stop at
        // their next isCancelled check.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (asyncm3u81 != null)
                    asyncm3u81.cancel(true);
                if (asyncm3u82 != null)
                    asyncm3u82.cancel(true);
                if (asyncm3u83 != null)
                    asyncm3u83.cancel(true);
                getDialog().dismiss();
            }
        });

        return view;
    }

    /**
     * Queues one image or video download. The path is the base folder, a separator, then the name
     * field text (or a random name when the field is empty) joined directly to the extension
     * string that webtools derives from the URL. The returned id goes into downloadid, the row is
     * hidden and the remaining count is lowered.
     */
    void downloader(String url, EditText name, LinearLayout layout) {
        // Hide the soft keyboard if a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        try {
            String path = null;
            if (!name.getText().toString().isEmpty()) {
                path = mBaseFolderPath() + File.separator + name.getText().toString() + webtools.getExtensionFromUrl(url);
            } else {
                path = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(url);
            }

            // Whether the download shows a notification comes from preferences, and defaults to
            // true when the setting was never saved.
            boolean notifyme = sharedPrefsHelper.get(getResources().getString(R.string.pref_notificationdownloader), true);
            downloadid.add(downloaderFile.notificationDownloader(getActivity(), url, path, notifyme));

            // The toast is skipped when the fragment isn't visible, because this can run from a
            // permission reply posted 500 ms later, possibly after the dialog has closed.
            if (isVisible()) {
                Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
            }
            // Hiding the row removes its save button, so the same URL can't be queued twice from
            // this dialog.
            layout.setVisibility(View.GONE);
            // When playlist rows exist the count is never lowered, so the dialog stays open until
            // it is closed by hand.
            if (!isM3u8There) {
                item = item - 1;
                if (item == 0) {
                    getDialog().dismiss();
                }
            }
        } catch (Exception e) {
            // After any failure above, this makes one more attempt with a random name in place of
            // the typed one, so a problem caused by the typed name is bypassed; if that attempt
            // also throws, only a failure toast is shown and the row stays visible.
            try {
                String path = mBaseFolderPath() + File.separator + allinone.getRandomName() + webtools.getExtensionFromUrl(url);
                boolean notifyme = sharedPrefsHelper.get(getResources().getString(R.string.pref_notificationdownloader), true);
                downloadid.add(downloaderFile.notificationDownloader(getActivity(), url, path, notifyme));

                if (isVisible()) {
                    Toast.makeText(getActivity(), "Download started ...", Toast.LENGTH_LONG).show();
                }
                layout.setVisibility(View.GONE);
                if (!isM3u8There) {
                    item = item - 1;
                    if (item == 0) {
                        getDialog().dismiss();
                    }
                }
            } catch (Exception ee) {
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Failed. Please try again or try Other link.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns the save folder and creates it when missing. A stored pref_dir other than the
     * DEFAULT sentinel is used as it is; otherwise the folder is the app name under external
     * storage, and that path is saved to pref_dir so later calls take the first branch.
     */
    String mBaseFolderPath() {
        String mBaseFolderPath;
        if (!sharedPrefsHelper.get(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            mBaseFolderPath = sharedPrefsHelper.get(getResources().getString(R.string.pref_dir), "DEFAULT");
            if (!new File(mBaseFolderPath).exists()) {
                // mkdir creates only the last path element, and the path is returned whether or
                // not creation succeeded.
                new File(mBaseFolderPath).mkdir();
            }
        } else {
            mBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name);
            if (!new File(mBaseFolderPath).exists()) {
                new File(mBaseFolderPath).mkdir();
            }
            sharedPrefsHelper.save(getResources().getString(R.string.pref_dir), mBaseFolderPath);
        }
        return mBaseFolderPath;
    }

    /**
     * Downloads one playlist into one file on a background thread. It is given the row's progress
     * panel, final panel, output path, bar and percent label; doInBackground returns done or an
     * empty string, and onPostExecute turns that into the row's final state or a failure toast.
     */
    private class async extends AsyncTask<String, String, String> {
        LinearLayout linearTwo, linearThree;
        String pathtosave;
        ProgressBar progress;
        TextView textProgress;

        async(LinearLayout linearTwo, LinearLayout linearThree, String pathtosave, ProgressBar progress, TextView textProgress) {
            this.linearTwo = linearTwo;
            this.linearThree = linearThree;
            this.pathtosave = pathtosave;
            this.progress = progress;
            this.textProgress = textProgress;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Success swaps the progress panel for the final panel and passes the file to
            // allinone.addTogallery; any other result leaves the progress panel showing.
            if (s.equals("done")) {
                linearTwo.setVisibility(View.GONE);
                linearThree.setVisibility(View.VISIBLE);
                allinone.addTogallery(new File(pathtosave), getActivity());
                if (isVisible()) {
                    Toast.makeText(getActivity(), "Downloaded Successful.", Toast.LENGTH_LONG).show();
                }
            } else {
                if (isVisible()) {
                    Toast.makeText(getActivity(), "failed download.", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] comes from the publishProgress call in doInBackground, which formats a
            // whole-number percent with String.valueOf, so Integer.valueOf can parse it.
            progress.setProgress(Integer.valueOf(values[0]));
            textProgress.setText("Downloading ... " + values[0] + "%");
        }

        @Override
        protected String doInBackground(String... strings) {
            // Thread policy applies per thread, so this permits every StrictMode check only on the
            // AsyncTask worker thread that runs it.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            String result = "";
            StringBuilder content = new StringBuilder();
            try {
                // strings[0] is the playlist URL and strings[1] the HTTP method, upper-cased so
                // that get becomes GET.
                URL url = new URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(strings[1].toUpperCase());
                // Connect and read limits of 15 seconds each; a timeout throws and ends the task
                // with the empty result.
                conn.setReadTimeout(1000 * 15);
                conn.setConnectTimeout(1000 * 15);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                conn.setUseCaches(false);
                // getResponseCode sends the request. Only 301, 302 and 303 lead to a second
                // request; any other non-200 code falls through to reading the body, where
                // getInputStream throws for error codes and the task returns the empty result.
                int statusCode = conn.getResponseCode();
                boolean redirect = false;

                // normally, 3xx is redirect
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                            || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                // Only one hop is followed, always with GET; a missing or relative Location makes
                // new URL throw, which ends the task with the empty result.
                if (redirect) {
                    String newUrl = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(1000 * 15);
                    conn.setConnectTimeout(1000 * 15);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
                    conn.setUseCaches(false);
                }

                try {
                    String line;
                    // The playlist is read as text in the platform default charset, one line at a
                    // time, and rejoined with a newline after each line so its line structure
                    // reaches getUrlFromM3U8.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = reader.readLine()) != null) {
                        content.append(line).append("\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    return result;
                } finally {
                    // disconnect runs on both the success path and the failure path.
                    conn.disconnect();
                }
            } catch (IOException e) {
                return result;
            }
            // Each entry of the list returned for the playlist text is fetched in order and
            // appended to the output file; an empty list returns the empty result and writes no
            // file.
            ArrayList<String> m3u8 = webtools.getUrlFromM3U8(content.toString());
            if (m3u8.size() > 0) {
                try {
                    // x is the entry index; the loop ends after the last entry or at the first
                    // isCancelled check after a cancel.
                    int x = 0;
                    while (x < m3u8.size() && !isCancelled()) {
                        try {
                            // Progress is published before the entry is fetched, so it counts the
                            // entry in flight. With 3 entries: x=0 gives (1/3.0)*100 = 33, x=1
                            // gives 66 and x=2 gives 100, because the int cast truncates the
                            // fraction.
                            publishProgress(String.valueOf((int) (((x + 1) / (double) m3u8.size()) * 100)));
                            // A plain prefix test, so entries starting with http or https are used
                            // as given; for other entries the base comes from strings[0], which is
                            // the URL before any redirect.
                            if (!m3u8.get(x).startsWith("http")) {
                                try {
                                    // relative segment paths are resolved against this playlist's host
                                    m3u8.set(x, (webtools.buildurl(new URL(strings[0]).getProtocol(), new URL(strings[0]).getHost())) + m3u8.get(x));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                            }
                            URL segmentUrl = new URL(m3u8.get(x));
                            // Segment requests use openStream with none of the timeouts or
                            // User-Agent set on the playlist connection.
                            // Each segment is fully buffered in memory before it is written, so
                            // peak memory grows with the size of the largest segment.
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            byte[] data = new byte[1024];
                            int len1;
                            // Cancellation is checked between 1024-byte reads, and once more before
                            // the segment is appended, so that a stopped download leaves no file.
                            try (InputStream input = new BufferedInputStream(segmentUrl.openStream())) {
                                while ((len1 = input.read(data)) != -1 && !isCancelled()) {
                                    output.write(data, 0, len1);
                                }
                            }
                            output.close();
                            byte[] datafinal = output.toByteArray();
                            if (isCancelled()) {
                                break;
                            }
                            // The file is opened in append mode for each entry, so the entries are
                            // joined in playlist order; Uri.parse(...).getPath() turns the plain
                            // path string back into a file path.
                            try (FileOutputStream out = new FileOutputStream(new File(Uri.parse(pathtosave).getPath()), true)) {
                                out.write(datafinal);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A segment that can't be had fails the whole download.
                            return result;
                        }
                        x++;
                    }
                } catch (Exception e) {
                    // Exceptions other than IOException inside the loop end it here, and the
                    // method still returns done.
                    e.getStackTrace();
                }
                // "done" is returned unless a segment could not be had. After cancel(true),
                // AsyncTask calls onCancelled instead of onPostExecute, so a cancelled run never
                // shows the success toast.
                return "done";
            } else
                return result;
        }
    }

    /**
     * Only the first grant result is checked, which fits the single permission each Permission
     * asks for. The reply for the latest mPermission is posted 500 ms later through a Handler
     * bound to the looper of the thread that receives this call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPermission.grantedPermission(getActivity());
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPermission.notgrantedPermission(getActivity());
                    }
                }, 500);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // requested here on the newly built dialog; any failure is swallowed.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception mex) {
            mex.getMessage();
        }
        // A tap outside the dialog does not dismiss it, so downloads shown in its rows can't be
        // dropped by a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and then resizing is
        // skipped; otherwise the window spans the full width, with its height wrapping the
        // content.
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception mex) {
                mex.getMessage();
            }
        }
    }
}
