// Stand-in for ExoPlayer (the served versions lack this API): a media player is not rebuilt here.
// It keeps the Uri of the source it was prepared with and whether it was released; nothing is decoded.
package com.google.android.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

public class SimpleExoPlayer {
    private Uri mediaUri;
    private boolean released;

    public void prepare(ExtractorMediaSource mediaSource) {
        mediaUri = mediaSource.getUri();
    }

    public void release() {
        released = true;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public boolean isReleased() {
        return released;
    }
}
