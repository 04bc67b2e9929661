// Stand-in for ExoPlayer (the served versions lack this API): a media player is not rebuilt here.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }
}
