/*
 * Static helpers for contact screens: a collating string compare, quiet stream closing,
 * dp-to-pixel conversion, a GSM operator check, and a photo loader that picks a contact's picture
 * from app files or the contacts provider according to flags in PrefsStore. The markAs methods set
 * one of three flags (isHD, isFB, isVideoID) and clear the other two under a key prefix.
 * isFacebookPhoto, isHdPhoto and getStoredPhotoPath read flags and paths keyed by contact id,
 * prefixed "s_" for small photos, and loadContactPhoto combines them with buildPhotoFilePath.
 */
package com.torlevex.ucs.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.torlevex.ucs.service.MySlave;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.List;

public class ContactUtils {
	
	/**
	 * Built by equalsCollated on its first non-trivial comparison and shared by all later calls.
	 */
	private static Collator collator;
	

    // Compares ignoring case and accents; two nulls or the same reference count as equal.
    public static boolean equalsCollated(String string1, String string2) {

        if (string1 == string2) {
            return true;
        }
        
        if (string1 == null || (string2 == null)) {
            return false;
        }
        
        // Uses the default locale at first use. PRIMARY strength ignores case and accents, and
        // canonical decomposition lets composed and decomposed accented letters match, so "Élan"
        // and "elan" compare equal.
        if (collator == null) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }

        if (collator.compare(string1, string2) == 0) {
            return true;
        }

        return false;

    }

    /**
     * Closes a stream if it was opened, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
        }
    }

    public static int dpToPixels(Resources resources, int dp) {
		// applyDimension multiplies by the display density and the cast truncates: 5 dp at density
		// 1.5 gives 7.5, returned as 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, resources.getDisplayMetrics());
    }

    public static boolean hasNetworkOperator(Context context) {
        TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only GSM phones can report no operator; CDMA, SIP and radio-less phones always return
        // true.
        if (tManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
            if (TextUtils.isEmpty(tManager.getNetworkOperator())) {
            	return false;
            }
        }
        return true;
    }

    public static Bitmap loadContactPhoto(long contactId, Context context, BitmapFactory.Options options, Bitmap fallbackBitmap) {
    	// Delegates with isSmall false, so the large-photo flags and paths are read.
    	return loadContactPhoto(contactId, context, options, fallbackBitmap, false);
    }

	public static Bitmap loadContactPhoto(long contactId, Context context, BitmapFactory.Options options, Bitmap bitmap, boolean isSmall) {

		ContentResolver conetentResolver = context.getContentResolver();
		InputStream inputStream = null;
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		// On API 14 and later the three-argument call asks for the high-resolution photo. The
		// stream is closed at the end whichever branch runs.
		if (Build.VERSION.SDK_INT > 13) {
			inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					conetentResolver, uri, true);
		} else {
			inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					conetentResolver, uri);
		}

		// Sources are tried in order: the FB flag selects the file from buildPhotoFilePath,
		// otherwise the HD flag selects the path stored in PrefsStore, otherwise the provider
		// photo. A missing or undecodable file leaves the passed-in bitmap as the result.
		if (isFacebookPhoto(contactId, isSmall)) {
			String photoFilePath = buildPhotoFilePath(context, contactId,
					isSmall);
			File photoFile = new File(photoFilePath);
			if (photoFile.exists()) {
				Bitmap largeBitmap = BitmapFactory.decodeFile(
						photoFile.getAbsolutePath(), options);
				if (largeBitmap != null) {
					bitmap = largeBitmap;
				}
			}
		} else if (isHdPhoto(contactId, isSmall)) {
			Bitmap largeBitmap = BitmapFactory.decodeFile(getStoredPhotoPath(contactId, isSmall), options);
			if (largeBitmap != null) {
				bitmap = largeBitmap;
			}
		} else {
			// The provider photo replaces the fallback only for small photos or when
			// default_photo_pref is off; with that pref at its default true, a large request keeps
			// the fallback.
			if (!PrefsStore.getBoolean("default_photo_pref", true) || isSmall) {
				if (inputStream != null) {
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
			}
		}
		closeQuietly(inputStream);
		return bitmap;
	}

    // Counts each number once towards "slayout"; the counter resets to 0 while "mucs" is set.
    public static void updateLayoutCounter(String number) {
		if (PrefsStore.getBoolean("ccdm", true)) {
            if (!PrefsStore.getBoolean(number + "l", false)) {
                int count = PrefsStore.getInteger("slayout", 0);
                PrefsStore.putBoolean(number+"l",true);
                // Example: slayout is 2 and an unseen number arrives; with mucs false it becomes
                // 3, with mucs true it becomes 0. The number's flag is set first, so it is never
                // counted again. With ccdm false nothing changes.
                PrefsStore.putInteger("slayout", !PrefsStore.getBoolean("mucs", false) ? ++count:0);
            }
        }
    }

    /**
     * The flag readers build keys from the contact id, prefixed "s_" for small photos, so number
     * must be given in that form for isHdPhoto or isFacebookPhoto to see the flag.
     */
    public static void markAsHd(String number) {
        PrefsStore.putBoolean(number+"isHD",true);
        PrefsStore.putBoolean(number+"isFB",false);
        PrefsStore.putBoolean(number+"isVideoID",false);
    }

    public static void markAsFacebook(String number) {
		PrefsStore.putBoolean(number + "isHD", false);
		PrefsStore.putBoolean(number + "isFB", true);
		PrefsStore.putBoolean(number + "isVideoID", false);
	}

	public static void markAsVideo(String number) {
		PrefsStore.putBoolean(number + "isHD", false);
		PrefsStore.putBoolean(number + "isFB", false);
		PrefsStore.putBoolean(number + "isVideoID", true);
	}

	public static boolean isFacebookPhoto(long contactId, boolean isSmall) {
		if (isSmall) {
			return PrefsStore.getBoolean(
					"s_" + String.valueOf(contactId) + "isFB",
					false);
		} else {
			return PrefsStore.getBoolean(
					String.valueOf(contactId) + "isFB", false);
		}
	}

	public static boolean isHdPhoto(long contactId, boolean isSmall) {
		if (isSmall) {
			return PrefsStore.getBoolean(
					"s_" + String.valueOf(contactId) + "isHD",
					false);
		} else {
			return PrefsStore.getBoolean(
					String.valueOf(contactId) + "isHD", false);
		}
	}

	public static String getStoredPhotoPath(long contactId, boolean isSmall) {
		if (isSmall) {
			return PrefsStore.getString("s_" + String.valueOf(contactId) + "pic",
					null);
		} else {
			return PrefsStore.getString(String.valueOf(contactId) + "pic", null);
		}
	}

	/**
	 * For contact 42 the small path is <files dir>/uhc/_CID_42.jpg and the large one <files
	 * dir>/_CID_F_42.jpg.
	 */
	public static String buildPhotoFilePath(Context context, long contactId, boolean isSmall) {
		if (isSmall) {
			return new String(context.getFilesDir().toString() + "/uhc/" + "_CID_" + String.valueOf(contactId) + ".jpg");
		} else {
			return new String(context.getFilesDir().toString() + "/" + "_CID_F_" + String.valueOf(contactId) + ".jpg");
		}
	}

	public static void startSlaveService(Context context) {
		context.startService(new Intent(context, MySlave.class));
	}
	
	public static boolean isLollipop() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
	
	public static boolean isJellyBean() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
	
	/**
	 * MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones an
	 * implicit startActivity can launch; one match is enough for true.
	 */
	public static boolean isIntentHandled(Intent intent, Context context) {
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (activities.size() > 0) {
			result = true;
		}
		return result;
	}

}
