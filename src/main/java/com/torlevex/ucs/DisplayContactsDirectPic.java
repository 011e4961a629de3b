/*
 * Lists the phone's contacts after a picture arrives through a send intent, keeping its URI in
 * sharedPicUri, with a filter box and a letter index beside the list for fast scrolling. onCreate
 * loads the default avatar and the contact list from the ContactManager singleton, then wires the
 * adapter, filter watcher, gesture detector and click listener, each of which is given this
 * activity. onWindowFocusChanged builds the section table and the index keys. scrollToSection
 * later reads that table together with viewHeight and keyStep to move the list. loadContactPhoto
 * and decodeSampledBitmap choose and decode each contact's avatar from preferences, cached files
 * or the contacts provider.
 */
package com.torlevex.ucs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Selection;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.NameFormatter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DisplayContactsDirectPic extends Activity {

	/**
	 * Target size passed to decodeSampledBitmap when loadContactPhoto reads a cached _CID_F_
	 * image.
	 */
	static int sampleSize = 200;
	/**
	 * When false, onWindowFocusChanged builds no side index at all.
	 */
	static boolean sectionIndexEnabled = true;
	static float scrollRatio;
	static float scrollOffsetX;

	DirectPicContactAdapter adapter;
	ArrayList contacts;

	EditText filterEdit;

	private ListView listView;

	private ContactManager contactLoader;

	public Bitmap defaultPhoto;
	Context context;

	LinearLayout sideIndex;
	/**
	 * Side index height in pixels, read only while this is still zero, so the first laid-out
	 * height is kept for later focus changes.
	 */
	private int viewHeight;
	private int sectionCount;
	private GestureDetector gestureDetector;
	/**
	 * Stays null until the first focus change builds it, so scrollToSection must not run before
	 * that.
	 */
	private ArrayList sections = null;
	/**
	 * Sections per index key, set from an integer division in onWindowFocusChanged, so it always
	 * holds a whole number.
	 */
	private double keyStep = 1;

	/**
	 * Shared options with inSampleSize 8, used for the default avatar and isHD pictures, so both
	 * decode at one eighth of their width and height.
	 */
	BitmapFactory.Options decodeOptions;

	int savedPosition;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Set only from an ACTION_SEND intent's EXTRA_STREAM in onCreate.
	 */
	Uri sharedPicUri = null;
	String path = null;
	
	/** Builds the section list according to first char of a contact's name. */
	private ArrayList buildSections(ArrayList contactArray) {

		// Each entry is {upper-case first letter, index of the first contact in that run, that
		// index minus one}. Only adjacent names are grouped, ignoring case, so the list must be
		// sorted to get one entry per letter. Null and empty names are skipped. prevChar starts as a space,
		// so leading names that begin with a space open no section.
		ArrayList sections = new ArrayList();
		String prevChar = " ";
		String thisChar = "";
		String name = "";

		for (int i = 0; i < contactArray.size(); ++i) {

			name = ((ContactRecord) contactArray.get(i)).name;
			if (name == null || name.length() == 0)
				continue;
			thisChar = name.substring(0, 1);
			if (thisChar.equalsIgnoreCase(prevChar)) {
				continue;
			}
			sections.add(new Object[] { thisChar.toUpperCase(), Integer.valueOf(i),
					Integer.valueOf(i - 1)
			});
			prevChar = thisChar;
		}

		return sections;
	}

	public Bitmap loadContactPhoto(android.content.ContentResolver cr,
			long contactID) {

		// Picks one source in a fixed order: the cached _CID_F_ file when the contact's isFB flag
		// is set, then the path stored under its pic key when isHD is set, then defaultPhoto when
		// default_photo_pref is on (its default), and only then the provider's own photo. Each
		// file decode that yields null falls back to defaultPhoto.
		Bitmap theBitmap = null;

		Uri physicalContactUri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactID);

		InputStream photoDataStream = null;

		// The three-argument overload, which asks for the high-resolution photo, exists only from
		// API 14, so older systems use the two-argument form.
		if (android.os.Build.VERSION.SDK_INT > 13) {
			photoDataStream = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, physicalContactUri, true); // High res pic
		} else
			photoDataStream = ContactsContract.Contacts
					.openContactPhotoInputStream(cr, physicalContactUri);

			// Per-contact flags are preference keys made of the contact ID plus a suffix, for
			// example 42isFB, and the cached file for that contact is _CID_F_42.jpg.
			if (prefs.getBoolean(String.valueOf(contactID) + "isFB", false)) {
				File tFile = new File(new String(getApplicationContext()
						.getFilesDir().toString()
						+ "/_CID_F_"
						+ String.valueOf(contactID) + ".jpg"));
				if (tFile.exists()) {
					theBitmap = decodeSampledBitmap(new String(
							getApplicationContext().getFilesDir().toString()
									+ "/_CID_F_" + String.valueOf(contactID)
									+ ".jpg"), sampleSize);
					if (theBitmap == null) {
						theBitmap = defaultPhoto;
					}
				} else {
					theBitmap = defaultPhoto;
				}
			} else {
				if (prefs.getBoolean(String.valueOf(contactID) + "isHD",
						false)) {
					theBitmap = BitmapFactory.decodeFile(prefs
							.getString(String.valueOf(contactID) + "pic", null),
							decodeOptions);
					if (theBitmap == null) {
						theBitmap = defaultPhoto;
					}
				} else {
					if (prefs.getBoolean("default_photo_pref", true)) {
						theBitmap = defaultPhoto;
					} else {
						if (photoDataStream != null) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							theBitmap = BitmapFactory.decodeStream(photoDataStream);
						} else {
							theBitmap = defaultPhoto;
						}
					}
				}
			}
		// The provider stream is opened before the source is chosen, so it is closed here
		// whichever branch ran; it may be null.
		ContactUtils.closeQuietly(photoDataStream);
		return theBitmap;
	}

	protected Bitmap decodeSampledBitmap(String pathName, int reqSize) {
		Bitmap bitmap = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A non-positive reqSize skips decoding and returns null, which loadContactPhoto turns
		// into defaultPhoto.
		if (reqSize > 0) {

			// This pass reads only the stored dimensions into outWidth and outHeight; no bitmap is
			// returned.
			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 4;
			BitmapFactory.decodeFile(pathName, opts);

			int scale = 4;
			int imgDim = Math.min(opts.outWidth, opts.outHeight);
			// Doubles the sample size from 4 while half the shorter side still reaches reqSize.
			// For a 1000 by 800 image and reqSize 200, imgDim goes 800, 400, 200 while scale goes
			// 4, 8, 16; at 200 the test 200 > 100 ends the loop, so the decode uses 16.
			while (true) {
				if (reqSize > (imgDim / 2))
					break;
				imgDim = imgDim / 2;
				scale = scale * 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;

			bitmap = BitmapFactory.decodeFile(pathName, opts);
		}
		return bitmap;
	}

	/** Changes the list position according to the given position on y */
	public void scrollToSection() {

		if (sections.isEmpty())
			return;

		// scrollRatio holds a y position inside the side index; each key is keyStep sections tall
		// and its row selects the section it shows. With viewHeight 500, 25 sections and keyStep 1
		// each band is 20 px, so y 130 selects section index 6. This needs sections built by
		// onWindowFocusChanged and a nonzero sectionCount.
		double sectionHeight = viewHeight * keyStep / (double) sectionCount;
		// The band index is truncated before it is multiplied by keyStep, so only sections that
		// have a key are reachable; with keyStep 2 a touch lands on sections 0, 2, 4 and so on.
		int sectionToViewAt = (int) (((int) (scrollRatio / sectionHeight)) * keyStep);
		// A touch at or below the bottom edge gives an index past the table, so it is clamped to
		// the last section.
		if (sectionToViewAt >= sections.size()) {
			sectionToViewAt = sections.size() - 1;
		}

		Object data[] = (Object[]) sections.get(sectionToViewAt);

		// data[1] is the list position of the section's first contact.
		listView.setSelection(Integer.parseInt(data[1].toString()));

	}

	protected void onUpgradeDialogClick(DialogInterface dialog, int choice) {

		if (choice == DialogInterface.BUTTON_POSITIVE) {

			// Opens the store page for the license package and closes this list; any other choice
			// does nothing here.
			Intent localIntent = new Intent(Intent.ACTION_VIEW)
					.setData(Uri
							.parse("market://details?id=com.torlevex.ucshdlicense"));
			this.startActivity(localIntent);
			this.finish();

		}
	}

	void showLiteLimitDialog() {

		// Uses the context field, so it may only be called after onCreate has set it.
		AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
				context);

		dialogBuilder.setTitle(R.string.warning_lite_limit_reached_title);
		dialogBuilder.setMessage(R.string.warning_lite_limit_reached_summary);
		dialogBuilder.setNegativeButton(
				R.string.warning_licensed_only_dismiss,
				new DirectDismissListener(this));
		dialogBuilder.setPositiveButton(
				R.string.warning_licensed_only_upgrade,
				new DirectUpgradeListener(this));
		AlertDialog requestUpgradeDialog = dialogBuilder.create();

		requestUpgradeDialog.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Preferences are read before super.onCreate so that setTheme takes effect before the
		// layout is inflated.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		if (prefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact_layout);
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = 8;

		context = this;

		// A custom default avatar saved as _CID_DEFAULT.jpg in the app's files directory replaces
		// the bundled drawable.
		if (new File(new String(getApplicationContext().getFilesDir()
				.toString()
				+ "/_CID_" + "DEFAULT" + ".jpg")).exists()) {
			defaultPhoto = BitmapFactory.decodeFile(new String(
					getApplicationContext().getFilesDir().toString()
							+ "/_CID_" + "DEFAULT" + ".jpg"), decodeOptions);
		} else {
			defaultPhoto = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_caller_pic, decodeOptions);
		}

		Intent directIntent = this.getIntent();
		Bundle extras = directIntent.getExtras();
		String action = directIntent.getAction();

		// Only an ACTION_SEND intent with EXTRA_STREAM yields a picture. Any other start shows a
		// toast and calls finish(), which does not return, so the setup below still runs.
		if (Intent.ACTION_SEND.equals(action)) {
			if (extras.containsKey(Intent.EXTRA_STREAM)) {

				sharedPicUri = ((Uri) extras.getParcelable(Intent.EXTRA_STREAM));
			}
		}
		if (sharedPicUri == null) {
			Toast.makeText(this, "Could not load picture...",
					Toast.LENGTH_SHORT).show();
			this.finish();
		}

		contactLoader = ContactManager.getInstance();
		contactLoader.loadPhoneContacts(this);
		contacts = contactLoader.getPhoneContacts();

		// When invert_caller_names is on, the shared list goes through NameFormatter.sortByName
		// before the adapter and the sections are built from it.
		if(prefs.getBoolean("invert_caller_names", false)){NameFormatter.getInstance().sortByName(contacts);}
		
		adapter = new DirectPicContactAdapter(this, this, R.layout.list_item, contacts);

		listView = (ListView) findViewById(R.id.list_view);
		listView.setTextFilterEnabled(true);
		listView.setAdapter(adapter);
		sideIndex = (LinearLayout) findViewById(R.id.sideindex);

		// Touches on the activity itself reach this detector through onTouchEvent.
		gestureDetector = new GestureDetector(this, new DirectGestureListener(
				this));

		filterEdit = (EditText) findViewById(R.id.myFilter);
		filterEdit.addTextChangedListener(new DirectFilterWatcher(this));

		listView.setOnItemClickListener(new DirectItemClickListener(this));

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the views and drops the visible avatar bitmaps so their memory can be reclaimed
		// while paused; onRestart shows them again with a fresh adapter.
		listView.setVisibility(View.INVISIBLE);
		sideIndex.setVisibility(View.INVISIBLE);
		ImageView hackView;
		for (int i = 0; i < listView.getChildCount(); i++) {
			hackView = (ImageView) listView.getChildAt(i).findViewById(
					R.id.avatar);
			hackView.setImageBitmap(null);
		}

		System.gc();
	}

	@Override
	public void onRestart() {

		// A new adapter over the same contact list rebuilds every row, replacing the avatars
		// cleared in onPause.
		adapter = new DirectPicContactAdapter(this, this, R.layout.list_item, contacts);

		sideIndex.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setSelection(savedPosition);

		// Setting the text to null and back fires the filter watcher again, so the new adapter
		// gets the current filter; the cursor then goes to the end.
		String tmpStr = filterEdit.getText().toString();
		filterEdit.setText(null);
		filterEdit.setText(tmpStr);

		Selection.setSelection(filterEdit.getText(), filterEdit.length());

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate sets all three views before the first onResume, so onRestart runs on every
		// resume, the first one included.
		if ((listView != null)) {

			if ((sideIndex != null)) {

				if (filterEdit != null) {
					this.onRestart();
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureDetector.onTouchEvent(me);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (sectionIndexEnabled) {

			if ((contacts != null)) {

				if (viewHeight == 0)
					viewHeight = sideIndex.getHeight();
				// Old keys are removed first because this runs on every focus gain or loss.
				sideIndex.removeAllViews();
				TextView tmpTxtView = new TextView(this);
				sections = buildSections(contacts);
				sectionCount = sections.size(); // Get the real figure
				if (sectionCount != 0) {

					// One key needs about 10 px, so a viewHeight of 200 allows 20 keys. Here 26
					// sections halve to 13, keyStep becomes 26 / 13 = 2, and keys are made for
					// sections 1, 3, and so on up to 25.
					int sectionScaleFactor = (int) Math.floor(viewHeight / 10);
					// Halve the number of index keys until they fit into the side index
					int keyCount = sectionCount;
					while (keyCount > sectionScaleFactor) {
						keyCount = keyCount / 2;
					}
					// A side index under 10 px gives a limit of 0, the halving reaches 0 and no
					// keys are built; super.onWindowFocusChanged is called only when keys are
					// built.
					if (keyCount != 0) {
						keyStep = sectionCount / keyCount;
						String sectionName = "";
						// sectionIndex is one-based, hence the minus one when reading the table.
						for (double sectionIndex = 1; sectionIndex <= sectionCount; sectionIndex += (keyStep)) {

							sectionName = ((Object[]) sections.get(((int) sectionIndex) - 1))[0]
									.toString();
							tmpTxtView = new TextView(this);
							tmpTxtView.setText(sectionName);
							tmpTxtView.setGravity(Gravity.CENTER);
							// Text size is worked out per section, in sp, minus 4; each key is as
							// tall as the keyStep sections it stands for, as touches map them.
							int textSize = Math.round(viewHeight
									/ getResources().getDisplayMetrics().scaledDensity / sectionCount);
							tmpTxtView.setHeight(Math
									.round((float) viewHeight * (float) keyStep
											/ (float) sectionCount));
							// With viewHeight 500, scaledDensity 1 and 25 sections, the size per
							// section is 20, so keys use 16 sp.
							tmpTxtView.setTextSize(textSize - 4);
							sideIndex.addView(tmpTxtView);
						}

						// The touch listener is attached only once keys exist.
						sideIndex
								.setOnTouchListener(new DirectSideIndexTouchListener(
										this));

						super.onWindowFocusChanged(hasFocus);

					}
				}
			}
		}

	}
}
