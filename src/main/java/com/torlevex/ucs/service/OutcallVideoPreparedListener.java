package com.torlevex.ucs.service;

import android.media.MediaPlayer;
import com.torlevex.ucs.core.PrefsStore;

class OutcallVideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final  OutcallService service;
    OutcallVideoPreparedListener (OutcallService instance){
        service = instance;
    }
    @Override
    public void onPrepared (MediaPlayer mplayer) {
        mplayer.setLooping(true);
        // Height is stored in expansionHeight and width in expansionWidth. setVideoSize below
        // takes width first.
        service.expansionHeight = mplayer.getVideoHeight(); // height
        service.expansionWidth = mplayer.getVideoWidth(); // width

        // This is a per-contact key. A stored value that is not an integer makes Integer.valueOf
        // throw here.
        int val = Integer.valueOf(PrefsStore.getString(service.currentContactId+"videoid_type", "0"));
        service.videoView.setVideoSize(
                service.expansionWidth,
                service.expansionHeight,
                val);

        mplayer.setVolume(0, 0);    // Mute video
    }
};
