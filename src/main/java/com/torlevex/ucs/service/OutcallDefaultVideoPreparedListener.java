package com.torlevex.ucs.service;

import android.media.MediaPlayer;
import com.torlevex.ucs.core.PrefsStore;

/**
 * Same steps as the per-contact listener, but the video type comes from the global videoid_type
 * key.
 */
class OutcallDefaultVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final  OutcallService service;
    OutcallDefaultVideoPreparedListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onPrepared (MediaPlayer mplayer) {
        mplayer.setLooping(true);
        // Height goes to lastButtonType, width to lastHudPosition.
        service.lastButtonType = mplayer.getVideoHeight(); // height
        service.lastHudPosition = mplayer.getVideoWidth(); // width

        // A stored value that is not an integer makes Integer.valueOf throw.
        int val = Integer.valueOf(PrefsStore.getString("videoid_type", "0"));
        service.videoView.setVideoSize(
                service.lastHudPosition,
                service.lastButtonType,
                val);

        mplayer.setVolume(0, 0);    // Mute video
    }
};
