// Stand-in for ExoPlayer (the served versions lack this API): a media player is not rebuilt here.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
