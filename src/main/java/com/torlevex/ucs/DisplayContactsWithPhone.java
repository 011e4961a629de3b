/*
 * Lists the phone's contacts with a filter box and a letter index for fast scrolling, and chooses
 * each contact's avatar; the mode extra decides videoMode. onCreate loads the default avatar and
 * the contact list from the ContactManager singleton, then wires the adapter, filter watcher,
 * gesture detector and click listener, each of which is given this activity. onRestart, which
 * onResume also calls, reloads and re-sorts the contacts. onWindowFocusChanged builds the section
 * table and index keys, which scrollToSection reads with viewHeight and keyStep to move the list.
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

import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.ui.NameFormatter;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DisplayContactsWithPhone extends Activity {

	/**
	 * Target size passed to decodeSampledBitmap when loadContactPhoto reads a cached _CID_F_
	 * image.
	 */
	static int sampleSize = 200;
	static boolean sectionIndexEnabled = true;
	static float scrollRatio;
	static float scrollOffsetX;

	PhoneContactAdapter adapter;
	ArrayList contacts;

	EditText filterEdit;

	private ListView listView;

	private ContactManager contactLoader;

	public Bitmap defaultPhoto;
	Context context;

	LinearLayout sideIndex;
	private int viewHeight;
	private int sectionCount;
	private GestureDetector gestureDetector;
	private ArrayList sections = null;
	/**
	 * Sections per index key, set from an integer division in onWindowFocusChanged, so it always
	 * holds a whole number.
	 */
	private double keyStep = 1;

	BitmapFactory.Options decodeOptions;

	int savedPosition;

	SharedPreferences prefs;
	
	/**
	 * True only when the starting intent's mode extra is "3".
	 */
	Boolean videoMode = false;

	/** Builds the section list according to first char of a contact's name. */
	private ArrayList buildSections(ArrayList contactArray) {
		// Same entry layout as the other list, but every name must be non-null (empty names are
		// skipped), and the letter keeps its original case.
		ArrayList sections;
		sections = new ArrayList();
		String prevChar = " ";
		String thisChar = "";

		for (int i = 0; i < contactArray.size(); ++i) {
			if (((ContactRecord) contactArray.get(i)).name.length() == 0)
				continue;
			thisChar = ((ContactRecord) contactArray.get(i)).name.substring(0, 1);
			if (thisChar.equalsIgnoreCase(prevChar)) {
				continue;
			}
			// The third element is the index just before the section's first contact;
			// scrollToSection reads only the second.
			sections.add(new Object[] { thisChar,
					Integer.valueOf(i),
					Integer.valueOf(i - 1)
			});
			prevChar = thisChar;
		}
		return sections;
	}

	public Bitmap loadContactPhoto(android.content.ContentResolver cr, long contactID) {

		Bitmap theBitmap = null;
		// The isVideoID flag wins over every other source and skips the provider lookup, decoding
		// the videocam drawable on each call without decodeOptions. Otherwise the order is the
		// cached _CID_F_ file for isFB, the stored pic path for isHD, defaultPhoto while
		// default_photo_pref is on, and last the provider photo.
		if (prefs.getBoolean(String.valueOf(contactID) + "isVideoID", false)) {
				theBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.videocam);
		} else {
			Uri physicalContactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
			InputStream photoDataStream = null;
			// The three-argument overload, which asks for the high-resolution photo, exists only
			// from API 14.
			if (android.os.Build.VERSION.SDK_INT > 13) {
				photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, physicalContactUri, true); // High res pic
			} else
				photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, physicalContactUri);
			// Keys are the contact ID plus a suffix, for example 42isFB, and the cached file for
			// that contact is _CID_F_42.jpg.
			if (prefs.getBoolean(String.valueOf(contactID) + "isFB", false)) {
				File tFile = new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_F_"
						+ String.valueOf(contactID) + ".jpg"));
				if (tFile.exists()) {
					theBitmap = decodeSampledBitmap(new String(getApplicationContext().getFilesDir().toString()
							+ "/_CID_F_" + String.valueOf(contactID) + ".jpg"), sampleSize);
					if (theBitmap == null) {
						theBitmap = defaultPhoto;
					}
				} else {
					theBitmap = defaultPhoto;
				}
			} else {
				if (prefs.getBoolean(String.valueOf(contactID) + "isHD", false)) {
					theBitmap = BitmapFactory.decodeFile(prefs.getString(String.valueOf(contactID) + "pic", null),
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
			// Closed inside the else branch, which is the only path that opens a stream; it may be
			// null.
			ContactUtils.closeQuietly(photoDataStream);
		}
		return theBitmap;
	}

	protected Bitmap decodeSampledBitmap(String pathName, int reqSize) {
		Bitmap bitmap = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A non-positive reqSize skips decoding and returns null, which the caller turns into
		// defaultPhoto.
		if (reqSize > 0) {

			opts.inJustDecodeBounds = true;
			opts.inSampleSize = 4;
			BitmapFactory.decodeFile(pathName, opts);

			int scale = 4;
			int imgDim = Math.min(opts.outWidth, opts.outHeight);
			// Doubles the sample size from 4 while half the shorter side still reaches reqSize.
			// For 600 by 400 and reqSize 200, the check at 400 fails (200 > 200 is false), giving
			// 200 and scale 8; then 200 > 100 stops the loop at 8.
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

		// sections stays null until onWindowFocusChanged builds it, so calls must follow a focus
		// change; an empty table means no move.
		if (sections.isEmpty())
			return;

		// Each key is keyStep sections tall and its row selects the section it shows. Example:
		// viewHeight 200 with 26 sections and keyStep 2 gives keys about 15.4 px tall, so y 45
		// selects row 2, index 4. A y at or past the bottom is clamped to the last section.
		double sectionHeight = viewHeight * keyStep / (double) sectionCount;
		int sectionToViewAt = (int) (((int) (scrollRatio / sectionHeight)) * keyStep);
		if (sectionToViewAt >= sections.size()) {
			sectionToViewAt = sections.size() - 1;
		}

		// data[1] is the list position of the section's first contact.
		Object data[] = (Object[]) sections.get(sectionToViewAt);

		listView.setSelection(Integer.parseInt(data[1].toString()));
	}

	protected void onUpgradeDialogClick(DialogInterface dialog, int choice) {

		if (choice == DialogInterface.BUTTON_POSITIVE) {

			// Opens the store page for the license package and closes this list; any other choice
			// does nothing here.
			Intent localIntent = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse("market://details?id=com.torlevex.ucshdlicense"));
			this.startActivity(localIntent);
			this.finish();

		}
	}

	void showLiteLimitDialog() {

		// Uses the context field, so it may only be called after onCreate.
		AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);

		dialogBuilder.setTitle(R.string.warning_lite_limit_reached_title);
		dialogBuilder.setMessage(R.string.warning_lite_limit_reached_summary);
		dialogBuilder.setNegativeButton(R.string.warning_licensed_only_dismiss,
				new PhoneDismissListener(this));
		dialogBuilder.setPositiveButton(R.string.warning_licensed_only_upgrade,
				new PhoneUpgradeListener(this));
		AlertDialog requestUpgradeDialog = dialogBuilder.create();
		requestUpgradeDialog.show();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Preferences are read before super.onCreate so that setTheme takes effect before the
		// layout is inflated.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (prefs.getBoolean("whitetheme", false)) {
			setTheme(R.style.AppThemeWhite);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_layout);

		Intent sharedIntent = this.getIntent();

		Bundle extras = sharedIntent.getExtras();
		// The starting intent must carry extras with a mode string; any value other than "3"
		// clears videoMode.
		String sharingMode = extras.getString("mode");

		if(sharingMode.equals("3")){videoMode = true;}
		else{videoMode = false;}

		context = this;
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = 8;

		// A custom default avatar saved as _CID_DEFAULT.jpg in the app's files directory replaces
		// the bundled drawable.
		if (new File(new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + "DEFAULT"
				+ ".jpg")).exists()) {
			defaultPhoto = BitmapFactory.decodeFile(
					new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + "DEFAULT" + ".jpg"),
					decodeOptions);
		} else {
			defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic, decodeOptions);
		}

		contactLoader = ContactManager.getInstance();
		contactLoader.loadPhoneContacts(this);
		contacts = contactLoader.getPhoneContacts();

		// When invert_caller_names is on, the list goes through NameFormatter.sortByName before
		// the adapter and sections use it.
		if(prefs.getBoolean("invert_caller_names", false)){NameFormatter.getInstance().sortByName(contacts);}
		
		adapter = new PhoneContactAdapter(this, this, R.layout.list_item, contacts);

		listView = (ListView) findViewById(R.id.list_view);
		listView.setTextFilterEnabled(true);
		listView.setAdapter(adapter);
		sideIndex = (LinearLayout) findViewById(R.id.sideindex);
		// Read before layout, this is normally 0; onWindowFocusChanged reads it again while it is
		// still 0.
		viewHeight = sideIndex.getHeight();

		gestureDetector = new GestureDetector(this, new PhoneGestureListener(this));

		filterEdit = (EditText) findViewById(R.id.myFilter);
		filterEdit.addTextChangedListener(new PhoneFilterWatcher(this));

		listView.setOnItemClickListener(new PhoneItemClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the views and drops visible avatar bitmaps so their memory can be reclaimed while
		// paused; onRestart restores them.
		listView.setVisibility(View.INVISIBLE);
		this.sideIndex.setVisibility(View.INVISIBLE);
		ImageView hackView;
		for (int i = 0; i < listView.getChildCount(); i++) {
			hackView = (ImageView) listView.getChildAt(i).findViewById(R.id.avatar);
			hackView.setImageBitmap(null);
		}

		System.gc();
	}

	@Override
	public void onRestart() {

		// Contacts are reloaded from ContactManager and re-sorted, so changes made while paused
		// appear in the new adapter's rows.
		contactLoader.loadPhoneContacts(this);
		contacts = contactLoader.getPhoneContacts();

		if(prefs.getBoolean("invert_caller_names", false)){NameFormatter.getInstance().sortByName(contacts);}
				
		adapter = new PhoneContactAdapter(this, this, R.layout.list_item, contacts);

		sideIndex.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		listView.setSelection(savedPosition);

		// Setting the text to null and back fires the filter watcher again for the new adapter;
		// the cursor then goes to the end.
		String tmpStr = this.filterEdit.getText().toString();
		this.filterEdit.setText(null);
		this.filterEdit.setText(tmpStr);

		Selection.setSelection(this.filterEdit.getText(), this.filterEdit.length());

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate sets all three views before the first onResume, so onRestart runs on every
		// resume, the first one included.
		if ((this.listView != null)) {

			if ((this.sideIndex != null)) {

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

			if ((contacts != null) && (sideIndex != null)) {

				if (viewHeight == 0)
					viewHeight = this.sideIndex.getHeight();
				// Old keys are removed first because this runs on every focus gain or loss.
				this.sideIndex.removeAllViews();
				TextView tmpTxtView = new TextView(this);
				sections = buildSections(contacts);
				sectionCount = sections.size(); // Get the real figure
				if (sectionCount != 0) {

					// One key needs about 10 px. With viewHeight 300 the limit is 30, so 40
					// sections halve to 20 and keyStep is 2, giving 20 keys each round(300 * 2 /
					// 40) = 15 px tall.
					int sectionScaleFactor = (int) Math.floor(viewHeight / 10);
					// Halve the number of index keys until they fit into the side index
					int keyCount = sectionCount;
					while (keyCount > sectionScaleFactor) {
						keyCount = keyCount / 2;
					}
					// A side index under 10 px gives a limit of 0, the halving reaches 0 and
					// nothing is built; super.onWindowFocusChanged is called only when keys are
					// built.
					if (keyCount != 0) {
						keyStep = sectionCount / keyCount;
						String sectionName = "";
						// sectionIndex is one-based, hence the minus one when reading the table.
						for (double sectionIndex = 1; sectionIndex <= sectionCount; sectionIndex += (keyStep)) {
							sectionName = ((Object[]) sections.get(((int) sectionIndex) - 1))[0].toString();
							tmpTxtView = new TextView(this);
							tmpTxtView.setText(sectionName);
							tmpTxtView.setGravity(Gravity.CENTER);
							// Text size is per section, in sp, minus 4; each key is as tall as the
							// keyStep sections it stands for, as touches map them.
							int textSize = Math
									.round(viewHeight / getResources().getDisplayMetrics().scaledDensity / sectionCount);
							tmpTxtView.setHeight(Math.round((float) viewHeight * (float) keyStep / (float) sectionCount));
							// With viewHeight 600, scaledDensity 2 and 30 sections, the size per
							// section is 10, so keys use 6 sp.
							tmpTxtView.setTextSize(textSize - 4);
							this.sideIndex.addView(tmpTxtView);
						}
						// The touch listener is attached only once keys exist.
						this.sideIndex.setOnTouchListener(new PhoneSideIndexTouchListener(this));
						super.onWindowFocusChanged(hasFocus);
					}
				}
			}
		}

	}
}
