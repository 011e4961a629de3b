/*
 * Once the global ringtone video is prepared, loops it, gives the player and its size to the
 * service, and applies the unprefixed scale-type and ringer-override preferences.
 */
package com.torlevex.ucs.service;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torlevex.ucs.core.PrefsStore;

class VideoPreparedListener implements
		MediaPlayer.OnPreparedListener {
	
	final InCallService service;
	
	VideoPreparedListener(final InCallService service) {
		
		this.service = service;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		service.mediaPlayer = mp;
	    mp.setLooping(true);

	    // Get the dimensions of the video
	    int ah = mp.getVideoHeight();
	    int aw = mp.getVideoWidth();
	    service.ringCount = ah;
	    service.pendingAction = aw;

	    // Parsed from a string, default scale type 0.
	    int scaleType = Integer.valueOf(PrefsStore.getString("videoid_type", "0"));
	    service.videoView.setVideoSize(aw, ah, scaleType);
	    boolean toggle = PrefsStore.getBoolean("ucs_videoid_override_ringer", true);
	    // Override off: the video is muted and the ringer left alone; on, the default: the ringer
	    // goes silent and ringerMuted is set.
	    if (!toggle) {
	    	mp.setVolume(0, 0);
	    } else {
	    	service.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	    	service.ringerMuted = true;
	    }
	}

}
