/*
 * Sets up the default video once its MediaPlayer is prepared. It loops the video, stores its size
 * on the service, sizes the video view by the global videoid_type preference and mutes the sound.
 */
package com.torlevex.ucs.service;

import android.media.MediaPlayer;
import com.torlevex.ucs.core.PrefsStore;

class OutcallDefaultVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final  OutcallService service;
    OutcallDefaultVideoPreparedListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onPrepared (MediaPlayer mplayer) {
        mplayer.setLooping(true);
        // Height goes to expansionHeight, width to expansionWidth.
        service.expansionHeight = mplayer.getVideoHeight(); // height
        service.expansionWidth = mplayer.getVideoWidth(); // width

        // A stored value that is not a whole number makes Integer.valueOf throw
        // NumberFormatException.
        int val = Integer.valueOf(PrefsStore.getString("videoid_type", "0"));
        service.videoView.setVideoSize(
                service.expansionWidth,
                service.expansionHeight,
                val);

        mplayer.setVolume(0, 0);    // Mute video
    }
};
