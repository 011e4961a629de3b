/*
 * Facebook dialog listener for the Cropper: on a completed login it saves the access token and its
 * expiry in PrefsStore, then downloads the Facebook picture on a new thread; cancel and both error
 * callbacks do nothing.
 */
package com.torlevex.ucs.ui.activities;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

class SessionCallback implements com.facebook.android.Facebook.DialogListener {
	
	final Cropper cropper;

	SessionCallback(Cropper cropper) {
		this.cropper = cropper;
	}
			
			/**
			 * The other overrides are empty; only onComplete reacts.
			 */
			@Override
			public void onCancel()
			{
			}

			@Override
			public void onComplete(Bundle bundle)
			{
				// Token and expiry are read from the Cropper's Facebook helper and stored before
				// the download starts.
				PrefsStore.putString("access_token", cropper.facebookHelper.getFacebook().getAccessToken());
				PrefsStore.putLong("access_expires", cropper.facebookHelper.getFacebook().getAccessExpires());
				System.out.println("UCS: resyncing");
				// The picture is fetched on its own thread, off the screen's.
				new Thread(new Runnable() {
					@Override
					public void run() {
						cropper.downloadFbPicture();
					}
				}).start();
			}

		@Override
		public void onFacebookError(com.facebook.android.FacebookError error) {
		}

		@Override
		public void onError(com.facebook.android.DialogError error) {
		}
		
}
