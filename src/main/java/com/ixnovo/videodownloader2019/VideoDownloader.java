package com.ixnovo.videodownloader2019;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: it holds the analytics instance that every screen reports to.
 */
public class VideoDownloader extends Application {
    public static FirebaseAnalytics firebaseAnalytics;

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
