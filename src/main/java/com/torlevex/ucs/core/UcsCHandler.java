package com.torlevex.ucs.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.torlevex.ucs.ui.activities.DisplayContactsList;

public class UcsCHandler extends Activity{

	// 20-byte salt (placeholder)
	private static final byte[] salt = new byte[] {
	    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	    0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
    private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyZMjH9DdbFPnUiFZJQEhaSWa4WxVEv9yZFc4MqDj5PupO6MgmJy52lAGA4xtaCKai9WcSNPL9pw4o8fO42e4r62Gu+G+cruHaRW5PPLUrd/h5jMBSUVtJ6BdgsD2bIQ5KluarFou+BiBnf1G3er47NZtIJErYC75TQLn0ypqvlmoo8mJ7Wv0Ls3ySy4NUXQqapje3DURd1g1Q34k+rxXS8/xE1wpEkpMKVQ8d4ejjjSWhw5NNujGyk8hltXZWGEQQ41Bn6LUYvo544eaydC0+BVDPf2b8t6No5cudtVmBdnOVtlsKpXEHl0DlOWj9N7mWx+GTMgG0NES1R2ZDx0k0QIDAQAB";

    private LicenseCheckerCallback policy;
    private com.android.vending.licensing.h licenseChecker;

    // A handler on the UI thread.
    private Handler uiHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();

        // Construct the LicenseChecker with a Policy.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Built with this activity before the checker; it is handed to the checker only later, in
        // startLicenseCheck.
        policy = new ContactsLicenseCallback(this);
        // The checker is constructed in both branches below, but it is used only when the license
        // activity resolves.
        licenseChecker = new com.android.vending.licensing.h(
                this, new ServerManagedPolicy(
                			this, new AESObfuscator(
                							salt, "com.torlevex.ucshdlicense", 
                							deviceId)
                				), 
                BASE64_PUBLIC_KEY, "");

        
        //check if ucshdlicense is installed
        // Create a new Intent object
        Intent intent = new Intent();
        // Set the components of this intent.
        intent.setClassName("com.torlevex.ucshdlicense",
                            "com.torlevex.ucshdlicense.UltimateCallScreenProLicenseActivity");
      //if installed, start verification process
        if (ContactUtils.isIntentHandled(intent, this)) {
            // Reached only when the license package's activity resolves on this device.
            startLicenseCheck();
        } else {
            //send a returned false
        	Intent newIntent = new Intent(getApplicationContext(), DisplayContactsList.class);
            // Set before startActivity, so the flag is already false when the list activity comes
            // up.
            UcsApplication.setLicensed(false);
            startActivity(newIntent);
            // Removes this screen from the back stack, so Back from the list does not return here.
            finish();
        }

    }
    @Override
    public void onResume() {
    	super.onResume();
    }

    /**
     * Starts the license check
     */
    private void startLicenseCheck() {
    	// Passes the callback built in onCreate to the checker; this activity keeps no result of
    	// its own.
    	licenseChecker.a(policy);
    }
}
