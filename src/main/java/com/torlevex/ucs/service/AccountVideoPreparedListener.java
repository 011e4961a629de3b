/*
 * Once the per-account video is prepared, loops it, hands the player and its size to the service,
 * and applies that account's scale type and ringer choice, reading every preference under a key
 * prefixed with service.cid.
 */
package com.torlevex.ucs.service;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.torlevex.ucs.core.PrefsStore;

class AccountVideoPreparedListener implements
		MediaPlayer.OnPreparedListener {
	
	final InCallService service;
	
	AccountVideoPreparedListener(final InCallService service) {
		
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

	    // The scale type is stored as a string, default "0", and parsed here; a non-numeric value
	    // throws NumberFormatException.
	    int scaleType = Integer.valueOf(PrefsStore.getString(service.cid + "videoid_type", "0"));
	    service.videoView.setVideoSize(aw, ah, scaleType);
	    boolean toggle = PrefsStore.getBoolean(service.cid + "ucs_videoid_override_ringer", true);
	    // With the override off (it defaults to on), the video plays muted and the normal ringer
	    // is heard; with it on, the ringer is silenced and ringerMuted records that the service
	    // changed it.
	    if (!toggle) {
	    	mp.setVolume(0, 0);
	    } else {
	    	service.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	    	service.ringerMuted = true;
	    }
	}

}
