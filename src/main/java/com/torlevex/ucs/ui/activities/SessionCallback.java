package com.torlevex.ucs.ui.activities;

import android.os.Bundle;

import com.torlevex.ucs.core.PrefsStore;

class SessionCallback implements com.a.a.e {
	
	final Cropper cropper;

	SessionCallback(Cropper cropper) {
		this.cropper = cropper;
	}
			
			/**
			 * The other overrides are empty; only a(Bundle) reacts.
			 */
			@Override
			public void a()
			{
			}

			@Override
			public void a(Bundle bundle)
			{
				// Both values are saved to PrefsStore before the picture download starts.
				PrefsStore.putString("access_token", cropper.facebookHelper.getFacebook().b());
				PrefsStore.putLong("access_expires", cropper.facebookHelper.getFacebook().c());
				System.out.println("UCS: resyncing");
				cropper.downloadFbPicture();
			}

		@Override
		public void a(com.a.a.b b) {
		}

		@Override
		public void a(com.a.a.f f) {
		}
		
}
