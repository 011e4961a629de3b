/*
 * Shows the contact list with a letter side index and a filter field, and links a contact to a
 * Facebook record whose picture becomes that contact's photo. onCreate loads contacts from
 * ContactManager into a ContactAdapter. onWindowFocusChanged builds sections from first letters
 * and draws one label per delta sections, and scrollToSection maps the stored touch position back
 * to a list position. Facebook records are read from the serialized fb_list file and offered in
 * single-choice dialogs; on confirmation applyFbPhoto downloads the picture, writes it as a JPEG
 * under the uhc folder and may pass it to a crop screen whose result comes back through
 * onActivityResult. Every Facebook step keys its preferences and file name on contactId.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.FbRecord;
import com.torlevex.ucs.ui.NameFormatter;
import com.torlevex.ucs.ui.contacts.ContactAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;

@SuppressWarnings({"CallToThreadDumpStack", "deprecation"})
public class DisplayContactsDirectFbS extends Activity
{

	// Contact list shown by the adapter; buildSectionIndex casts its entries to ContactRecord and
	// skips null ones.
	ArrayList contacts;

	Context context;

	private ListView listView;

	private Uri photoUri = null;

	// One Object[3] per section as built by buildSectionIndex: first letter, list position where
	// the section starts, and that position minus one.
	private ArrayList sectionIndexEntries = null;

	// Pixel height of the side index view, used both to size labels and to turn touchY into a
	// section.
	private int sideIndexHeight;

	static float sideIndexScale;

	// Touch position inside the side index, read by scrollToSection.
	static float touchY;

	LinearLayout sideIndex;

	ContactAdapter contactAdapter;

	Bitmap placeholderBitmap;

	static boolean sideIndexEnabled = true;

	private GestureDetector gestureDetector;

	BitmapFactory.Options decodeOptions;

	private int sectionCount;

	// Number of sections each side index label stands for; always a whole number because it comes
	// from an integer division.
	private double delta = 1;

	String filesDirPath;
	// Contact being linked; used as the prefix of preference keys and in the photo file name, and
	// parsed as a long in findMatchingFbRecords.
	String contactId = null;
	private ContactManager contactStore;
	EditText filterField;
	DirectFbRecordAdapter fbAdapter;
	// Records offered in the link and suggestion dialogs; both dialogs show whatever the list
	// holds when they are opened.
	ArrayList fbRecords = new ArrayList();
	// Index of the chosen record; -1 until a dialog opens, which resets it to 0.
	int selectedFbIndex = -1;
	FacebookHelper facebookHelper;

	// Larger of the display's width and height, sent as the requested picture height so the photo
	// can fill the screen in either orientation.
	static int maxDisplaySize;

	public DisplayContactsDirectFbS()
	{
		super();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// Crop screen started by applyFbPhoto; the list is refreshed for any result code
			// because the photo file may already have been rewritten.
			case 100:
				contactAdapter.notifyDataSetChanged();

				// A missing intent or a missing didCrop extra counts as no crop, so RESULT_OK is
				// only reported when the crop screen says it cropped.
				Boolean ret = data != null && data.getBooleanExtra("didCrop", false);

				if (ret)
				{
					setResult(RESULT_OK);
				}
				break;
			case 32665:
				// Only successful results reach the Facebook object's authorizeCallback; cancelled
				// ones are dropped here.
				if (resultCode == Activity.RESULT_OK)
				{
					facebookHelper.getFacebook().authorizeCallback(requestCode, resultCode, data);
				}
				break;
			default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before the layout is inflated so the views pick it up.
		PrefsStore.applyTheme(this);

		super.onCreate(savedInstanceState);
		// applyFbPhoto fetches the picture on this thread, where from API 11 the default policy
		// throws on network use, so every check is lifted for it, as in the picture editor.
		if (Build.VERSION.SDK_INT > 10)
		{
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		}
		setContentView(R.layout.s_contact_layout);
		context = this;
		// Photos are saved under the app's private files folder in the uhc subfolder; mkdirs
		// returns false rather than failing when the folder already exists.
		filesDirPath = new String(context.getApplicationContext().getFilesDir().toString() + "/uhc");
		File dir = new File(filesDirPath + "/");
		try
		{
			dir.mkdirs();
		}
		catch (Exception e)
		{
		}

		facebookHelper = new FacebookHelper();
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		// Read once at creation, so it keeps the size seen at that time.
		maxDisplaySize = Math.max(d.getHeight(), d.getWidth());

		contactStore = ContactManager.getInstance();

		contactStore.loadAllContacts(context);
		contacts = contactStore.getAllContacts();
		if (PrefsStore.getBoolean("invert_caller_names", false))
		{
			NameFormatter.getInstance().sortByName(contacts);
		}
		decodeOptions = new BitmapFactory.Options();
		// Decodes the placeholder at one eighth of each dimension with 2 bytes per pixel, keeping
		// the shared placeholder bitmap small.
		decodeOptions.inSampleSize = 8;
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		placeholderBitmap = BitmapFactory.decodeResource(DisplayContactsDirectFbS.this.getResources(), R.drawable.no_photo, decodeOptions);
		contactAdapter = new ContactAdapter(this, R.layout.s_list_item, contacts, placeholderBitmap, true);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setTextFilterEnabled(true);

		listView.setAdapter(contactAdapter);

		this.sideIndex = (LinearLayout) findViewById(R.id.sideindex);
		// Before layout this is usually 0, which is why onWindowFocusChanged reads it again.
		sideIndexHeight = sideIndex.getHeight();

		gestureDetector = new GestureDetector(this, new DirectFbScrollListener(this));

		filterField = (EditText) findViewById(R.id.myFilter);
		filterField.addTextChangedListener(new ContactSearchWatcher(this));

		listView.setOnItemClickListener(new ContactItemClickListener(this));
	}

	@Override
	protected void onPause()
	{
		// Go ahead and call super.
		super.onPause();
	}

	@Override
	public void onRestart()
	{
		// Go ahead and call super.
		super.onRestart();
	}

	/**
	 * Takes actions needed every time Activity comes "off pause"
	 */
	@Override
	protected void onResume()
	{
		// Go ahead and call super.
		super.onResume();
	}

	// Scrolling
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch on the activity outside child views that consume it goes to the gesture
		// detector built in onCreate.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Labels are rebuilt on each focus change, so removeAllViews first keeps them from piling
		// up.
		if (DisplayContactsDirectFbS.sideIndexEnabled && this.contacts != null && this.sideIndex != null)
		{
			if (sideIndexHeight == 0)
			{
				sideIndexHeight = this.sideIndex.getHeight();
			}
			this.sideIndex.removeAllViews();

			this.sectionIndexEntries = this.buildSectionIndex(contacts);
			if (sectionIndexEntries != null)
			{
				sectionCount = sectionIndexEntries.size();
				if (sectionCount != 0)
				{
					// Halves the label count until it fits one label per 10 px: with a height of
					// 480 px and 60 sections, 60 becomes 30, delta is 2, and labels are drawn for
					// sections 1, 3, 5 and so on, each 16 px high.
					int maxEntries = (int) Math.floor(sideIndexHeight / 10);
					int countPerEntry = sectionCount;
					while (countPerEntry > maxEntries)
					{
						countPerEntry /= 2;
					}
					if (countPerEntry != 0)
					{
						delta = sectionCount / countPerEntry;
						for (double current = 1; current <= sectionCount; current += delta)
						{
							// current counts sections from 1, hence the minus one for the list
							// index.
							Object[] obj = (Object[]) sectionIndexEntries.get((int) current - 1);

							if (obj != null && obj[0] != null)
							{
								String letter = obj[0].toString();
								letter = letter.toUpperCase();
								TextView label = new TextView(this);
								label.setText(letter);
								label.setGravity(Gravity.CENTER);
								float fontScale = getResources().getDisplayMetrics().scaledDensity;
								int fontSize = Math.round(sideIndexHeight / fontScale / this.sectionCount);
								// Each label gets the slices of the delta sections it stands for,
								// so labels line up with the touch mapping in scrollToSection.
								float h = (float) sideIndexHeight * (float) delta / this.sectionCount;
								label.setHeight(Math.round(h));
								// Text size is shrunk by 4 from the share of height each section
								// gets in scaled pixels, leaving room around the letter.
								label.setTextSize(fontSize - 4);
								this.sideIndex.addView(label);
							}
						}
						this.sideIndex.setOnTouchListener(new ContactTouchListener(this));

						super.onWindowFocusChanged(hasFocus);
					}
				}
			}
		}
	}

	// Walks the list once and opens a new section whenever the first character differs, ignoring
	// case, from the previous section's letter; null records and empty names are skipped. For Ann,
	// anna, Bob it gives A at 0 and B at 2. Only neighbouring names are compared, so an unsorted
	// list can yield the same letter more than once.
	private ArrayList buildSectionIndex(ArrayList list)
	{
		ArrayList sections = new ArrayList();

		int size = list.size();

		// Starts as a space so the first name that does not begin with a space opens a section.
		String lastSection = " ";

		for (int idx = 0; idx < size; idx += 1)
		{
			if (list.get(idx) == null) continue;

			String name = ((ContactRecord) list.get(idx)).name;
			if (name == null || name.length() == 0) continue;
			String str = name.substring(0, 1);
			if (str == null) continue;
			if (!str.equalsIgnoreCase(lastSection))
			{
				lastSection = str;
				Object[] section = new Object[3];
				section[0] = lastSection;
				section[1] = idx;
				section[2] = idx - 1;
				sections.add(section);
			}
		}
		return sections;
	}

	// Shows a toast instead when there is nothing to pick; otherwise opens a single-choice list
	// with the first record preselected, and the listeners report choices and buttons back to this
	// activity.
	final void showFacebookLinkDialog()
	{
		if (fbRecords.size() == 0)
		{
			Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			fbAdapter = new DirectFbRecordAdapter(this, context, R.layout.fb_item, fbRecords);
			selectedFbIndex = 0;
			builder.setSingleChoiceItems(fbAdapter, selectedFbIndex, new DirectFbLinkChoiceListener(this));

			builder.setTitle(R.string.dialog_facebook_link_dialog_title);
			builder.setNegativeButton(R.string.button_cancel, new DirectFbLinkCancelListener(this));
			builder.setPositiveButton(R.string.button_ok, new DirectFbLinkOkListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	// Same as the link dialog but with a different title and a neutral button that leads to the
	// full list.
	final void showFacebookSuggestionsDialog()
	{
		if (fbRecords.size() == 0)
		{
			Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			fbAdapter = new DirectFbRecordAdapter(this, context, R.layout.fb_item, fbRecords);
			selectedFbIndex = 0;
			builder.setSingleChoiceItems(fbAdapter, selectedFbIndex, new DirectFbSuggestionChoiceListener(this));

			builder.setTitle(R.string.dialog_facebook_suggestions_dialog_title);
			builder.setNegativeButton(R.string.button_cancel, new DirectFbSuggestionCancelListener(this));
			builder.setPositiveButton(R.string.button_ok, new DirectFbSuggestionOkListener(this));
			builder.setNeutralButton(R.string.dialog_facebook_suggestions_see_full_list, new DirectFbUpdateDialogListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	// Reads fb_list as an int count followed by that many serialized FbRecord objects. A missing
	// file or any read error is only logged, and the records read up to then are returned, so the
	// result may be empty but is never null.
	public ArrayList loadFbRecords()
	{
		ArrayList fbsTmp = new ArrayList();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new String(DisplayContactsDirectFbS.this.getApplicationContext().getFilesDir()
					.toString()
					+ "/fb_list"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			int count = ois.readInt();
			for (int i = 0; i < count; i++)
			{
				FbRecord fbRec = (FbRecord) ois.readObject();
				fbsTmp.add(fbRec);
			}
			ois.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			ContactUtils.closeQuietly(fis);
		}
		return fbsTmp;
	}

	// A non-negative which is a tapped row and only updates the selection; BUTTON1 is the positive
	// button, which saves the chosen record's id for the contact and fetches its picture.
	protected void onFbRecordSelected(DialogInterface dialog, int which)
	{
		if (which >= 0)
		{
			selectedFbIndex = which;
		}
		if (which == DialogInterface.BUTTON1 && selectedFbIndex >= 0)
		{
			PrefsStore.putString(contactId + "_fbid", ((FbRecord) fbRecords.get(selectedFbIndex)).id);
			if (applyFbPhoto())
			{
				if (contactAdapter != null)
				{
					contactAdapter.notifyDataSetChanged();
				}
				// Marks the stored photo as coming from Facebook rather than the HD source; set
				// only when the picture step reports success.
				PrefsStore.putBoolean("s_" + contactId + "isHD", false);
				PrefsStore.putBoolean("s_" + contactId + "isFB", true);
			}
		}
	}

	// Compares each record's trimmed lower-case name with the contact's full name. An exact match
	// stops the read and returns that record alone; otherwise records are kept when either name
	// contains the other or when they share a space-separated word, so ann smith matches Ann Lee
	// through ann. Errors, including a contactId that is not a number, end the scan and return the
	// matches found so far.
	public ArrayList findMatchingFbRecords()
	{
		ArrayList matches = new ArrayList();
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(new String(DisplayContactsDirectFbS.this.getApplicationContext().getFilesDir()
					.toString()
					+ "/fb_list"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			int count = ois.readInt();
			for (int i = 0; i < count; i++)
			{
				FbRecord fbRec = (FbRecord) ois.readObject();
				String fbltrim = fbRec.name.toLowerCase().trim();

				// Looked up again for every record; an empty contact name is contained in every
				// record name, so every record would match.
				String cname = ContactManager.getInstance().getAllNameById(Long.valueOf(contactId)).toLowerCase().trim();

				if (fbltrim.equals(cname))
				{
					matches.clear();
					matches.add(fbRec);
					break;
				}

				if (fbltrim.contains(cname) || cname.contains(fbltrim))
				{
					matches.add(fbRec);
				}

				else
				{
					String[] names = cname.split(" ");
					String[] fbnames = fbltrim.split(" ");

					if (names.length > 0 && fbnames.length > 0)
					{
						boolean match = false;
						for (int j = 0; j < names.length; j++)
						{
							for (int k = 0; k < fbnames.length; k++)
							{
								if (names[j].equals(fbnames[k]))
								{
									match = true;
									break;
								}
							}
							if (match)
							{
								matches.add(fbRec);
								break;
							}
						}
					}
				}
			}
			ois.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			ContactUtils.closeQuietly(fis);
		}
		return matches;
	}

	// Returns false when no Facebook id is stored for the contact, the download fails or decodes
	// to nothing, or anything throws; true once the picture is written or handed to the crop
	// screen. The download runs on the calling thread, which the StrictMode setting in onCreate
	// allows.
	boolean applyFbPhoto()
	{
		boolean toReturn = true;

		facebookHelper.restoreSession();

		ensureFbLogin();

		String fbId = PrefsStore.getString(contactId + "_fbid", null);
		try
		{
			if (fbId != null)
			{
				URL img_value = null;
				Bitmap mBitmap = null;

				img_value = new URL(FacebookHelper.graphAddress() + fbId + "/picture?height=" + maxDisplaySize + "&access_token="
						+ PrefsStore.getString("access_token", "garbage"));
				InputStream imgStream = img_value.openConnection().getInputStream();
				try
				{
					mBitmap = BitmapFactory.decodeStream(imgStream);
				}
				finally
				{
					imgStream.close();
				}

				FileOutputStream bitmapOutput = null;
				if (mBitmap != null)
				{
					// Approximate size of the decoded bitmap, which picks the JPEG quality: above
					// 8,000,000 bytes 65, above 2,000,000 bytes 75, otherwise 95. A 1080 by 1920
					// ARGB_8888 picture has 4320 bytes per row, giving 8,294,400 bytes and quality
					// 65.
					long bm_bytes = mBitmap.getRowBytes() * mBitmap.getHeight();

					int imgDim = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
					imgDim -= 1;
					if (PrefsStore.getBoolean("sa_facebook_crop_pref", false))// Crop to square
					{
						// In crop mode the full picture is written first, then the crop screen
						// reads and overwrites the same file; its result is handled under request
						// code 100.
						bitmapOutput = new FileOutputStream(new String(this.filesDirPath + "/_CID_" + contactId + ".jpg"));
						if (bm_bytes > 8000000)
						{
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 65, bitmapOutput);
						}
						else if (bm_bytes > 2000000)
						{
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bitmapOutput);
						}
						else
						{
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 95, bitmapOutput);
						}

						File srcFile = new File(new String(this.filesDirPath + "/_CID_" + contactId + ".jpg"));
						Intent intent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
						intent.putExtra("srcImgUri", Uri.fromFile(srcFile));
						intent.putExtra("dstImgPath", new String(this.filesDirPath + "/_CID_" + contactId + ".jpg"));
						intent.putExtra("cropmode", "square");
						startActivityForResult(intent, 100);

						if (bitmapOutput != null)
						{
							bitmapOutput.close();
						}
						return toReturn;
					}
					else
					{
						Bitmap croppedBitmap = mBitmap;
						if (PrefsStore.getBoolean("settings_aspect_ratio_pref", true))
						{
							// Keeps the top-left square whose side is one less than the shorter
							// edge: a 720 by 960 picture gives 719 by 719 from the origin.
							croppedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, imgDim, imgDim);
						}

						FileOutputStream out = new FileOutputStream(new String(this.filesDirPath + "/_CID_" + contactId + ".jpg"));
						if (croppedBitmap != null)
						{
							if (bm_bytes > 8000000)
							{
								croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
							}
							else if (bm_bytes > 2000000)
							{
								croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
							}
							else
							{
								croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
							}
							if (out != null)
							{
								out.close();
							}
							return toReturn;
						}
						else
						{
							PrefsStore.putString("s_" + contactId + "FBurl", "lowres");
							if (out != null)
							{
								out.close();
							}
							return toReturn;
						}
					}
				}
				else
				{
					if (bitmapOutput != null)
					{
						bitmapOutput.close();
					}
					toReturn = false;
				}
			}
			else
			{
				toReturn = false;
			}
		}
		catch (Exception e)
		{
			toReturn = false;
		}
		return toReturn;
	}

	// Starts Facebook authorization with the listed permissions only when the saved session is not
	// valid; the callback object receives the outcome.
	public void ensureFbLogin()
	{
		if (!facebookHelper.getFacebook().isSessionValid())
		{
			facebookHelper.getFacebook().authorize(((Activity) context), new String[] {"friends_photos", "user_photos", "offline_access"},
					new FbSessionCallback(this));
		}
	}

	public void scrollToSection()
	{
		int itemIndex;

		if (sectionIndexEntries == null)
		{
			return;
		}

		// Maps the touched label row onto the section that label shows. With 480 px, 26 sections
		// and delta 1 each row is about 18.5 px, so touchY 100 selects section 5.
		itemIndex = (int) ((int) (touchY / ((double) sideIndexHeight * delta / sectionCount)) * delta);

		// Touches below the last label would point past the end, so they are held at the last
		// section.
		if (itemIndex >= sectionIndexEntries.size())
		{
			itemIndex = sectionIndexEntries.size() - 1;
		}

		Object[] obj = (Object[]) sectionIndexEntries.get(itemIndex);

		if (obj == null || obj[1] == null)
		{
			return;
		}

		// obj[1] holds the list position where the section starts, which becomes the list's
		// selected row.
		int sectionPosition = Integer.parseInt(obj[1].toString());

		this.listView.setSelection(sectionPosition);
	}
}
