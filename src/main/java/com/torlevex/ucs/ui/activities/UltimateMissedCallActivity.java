/*
 * Missed-call screen that shows one call at a time with the caller's name, number, time and photo.
 * The user can step between calls, dismiss, call back or text, using buttons or configurable
 * swipes. onCreate and onNewIntent read the launch mode: in browser mode they post refreshTask;
 * otherwise they show the call named in the current_number preference, or a masked view when
 * privacy is on. refreshDisplay clamps position, picks the entry from missedCalls and swaps
 * between working and no-op button handlers depending on missedCount. Pictures come from
 * loadContactPhoto, which reads knownContact, so that field has to be set first.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.format.Time;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.CallLogEntry;
import com.torlevex.ucs.data.CallLogManager;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.PhoneLookupResult;
import com.torlevex.ucs.ui.LayoutThemer;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class UltimateMissedCallActivity extends Activity {

    Context context;
    Button previousButton,nextButton, dismissButton, callbackButton, smsButton, showButton;
    TextView nameView;
    TextView numberView;
    TextView dateView;
    BitmapDrawable defaultPhoto;
    TextView countView;
    ImageView cidBackgroundView;
    ImageView backgroundView;
    CallLogManager missedCallNotifier;
    /**
     * The number of calls refreshDisplay pages through. Position is clamped to the range 0 to
     * missedCount minus 1. A count of 0 shows the empty view in browser mode and finishes the
     * activity otherwise.
     */
    int missedCount;
    String currentNumber;
    TextView titleView;
    /**
     * Must be set before loadContactPhoto runs. True selects _CID_DEFAULT.jpg as the fallback
     * picture; false selects _CID_DEFAULT_UNKNOWN.jpg.
     */
    boolean knownContact = false;
    /**
     * Index into missedCalls of the call on screen. showCurrentCall resets it to 0.
     */
    int position = 0;

    Handler handler = new Handler();
    ArrayList missedCalls;
    /**
     * Read from missed_call_new_only, which defaults to true. It decides whether dismiss marks the
     * call read or finishes, and which word the count label uses.
     */
    boolean newOnly = true;
    /**
     * True while the empty browser view is up, so onTouchEvent ignores swipes.
     */
    boolean noCalls = false;
    /**
     * Static, so the value is shared by all instances of the class and lasts until onCreate or
     * onNewIntent sets it again. browserMode below works the same way.
     */
    static boolean privacyActive = false;
    private ContactManager contactResolver;
    private CallLogEntry currentRecord;
    private Typeface themeTypeface = null;
    static boolean browserMode = false;
    static String logTag = "UCS_MC";

    /**
     * Posted after one second by dismiss and showCurrentCall, and posted at once when the activity
     * opens in browser mode.
     */
    Runnable refreshTask = new UltimateMissedCallRefreshRunnable(this);
    /**
     * Posted one second after showPrivacyView hides the call details.
     */
    private  Runnable privacyTask = new UltimateMissedCallRefreshLabelRunnable(this);

    /**
     * Touch slop in pixels from ViewConfiguration, read once in onCreate. onTouchEvent multiplies
     * it to get the swipe thresholds.
     */
    private int touchSlop;
    /**
     * The point where the last ACTION_DOWN landed. ACTION_UP measures the swipe from here.
     */
    private float touchStartY;
    private float touchStartX;

    /**
     * Position may step past either end here. refreshDisplay clamps it, so pressing previous on
     * the first call just redraws that call.
     */
    final void showPrevious(){
        position-=1;
        refreshDisplay();
    }
    final void showNext(){
        position+=1;
        refreshDisplay();
    }
    /**
     * In new-only mode the shown call is marked read and the screen is left for refreshTask about
     * a second later. In all-calls mode the activity simply closes.
     */
    final void dismiss(){
        if(newOnly){
            // markCallAsRead receives the entry's dateMillis string, not its number. After
            // showCurrentCall, currentRecord is null, so nothing is marked.
            if(this.currentRecord != null)
                this.missedCallNotifier.markCallAsRead(this.currentRecord.dateMillis, context);
            handler.postDelayed(this.refreshTask, 1000);
        }
        else{
         finish();
        }
    }
    final void callBack(){
        // ACTION_CALL places the call directly rather than opening the dialer, and it requires the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        String uri = "tel:"+currentNumber;
        intent.setData(Uri.parse(uri));
        startActivity(intent);

        // missed_call_autodismiss_pref defaults to true, so the call is dismissed right after the
        // dialer starts unless the user turned this off. sendSms follows the same rule.
        if(PrefsStore.getBoolean("missed_call_autodismiss_pref", true)){
            dismiss();
        }
    }
    final void sendSms(){
        // Below API 17 (JELLY_BEAN_MR1), the messaging app is opened by MIME type with an address
        // extra. From API 17 on, an smsto: Uri with ACTION_SENDTO carries the number.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", currentNumber);
            startActivity(intent);
        }
        else{
            Uri smsUri = Uri.parse("smsto:"+currentNumber);
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            startActivity(smsIntent);
        }

        if(PrefsStore.getBoolean("missed_call_autodismiss_pref", true)){
            dismiss();
        }
    }

    /**
     * Picks the picture for the privacy view. It uses _CID_DEFAULTPRIVATE.jpg from the app's files
     * directory if that file exists, otherwise the bundled default_caller_pic. The result is also
     * stored in defaultPhoto.
     */
    private BitmapDrawable loadDefaultPhoto(){
        String defaultPicturePath  = new String("/_CID_DEFAULTPRIVATE.jpg");
        File defaultPictureFile = new File(new String(getApplicationContext().getFilesDir().toString()+defaultPicturePath));
        if(defaultPictureFile.exists()){
            defaultPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+defaultPicturePath));
        }
        else{
            defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
        }

        return defaultPhoto;
    }

    /**
     * Chooses one picture for a contact id in a fixed order: a Facebook file when <id>isFB is set,
     * an HD file when <id>isHD is set, and otherwise the default or the system photo. Each missing
     * file falls back to the default in the files directory chosen by knownContact, then to the
     * bundled default_caller_pic. Callers pass 0 for unknown numbers, so keys such as 0isFB are
     * checked for them too.
     */
    public BitmapDrawable loadContactPhoto(ContentResolver cr, long  contactId)
    {

        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream input = null;
        // SDK_INT above 13 means API 14 or later, where the overload called with true asks for the
        // high-resolution photo.
        if(android.os.Build.VERSION.SDK_INT > 13)
            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri, true);
        else
            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);

        BitmapDrawable bd;

        String defaultPicturePath = null;
        if(this.knownContact)
           defaultPicturePath = new String("/_CID_DEFAULT.jpg");
        else
          defaultPicturePath  = new String("/_CID_DEFAULT_UNKNOWN.jpg");

        // The Facebook picture is stored as _CID_F_<id>.jpg, e.g. _CID_F_42.jpg for contact 42.
        if(PrefsStore.getBoolean(String.valueOf(contactId)+"isFB", false))
        {
            File picFile = new File(new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_"+String.valueOf(contactId)+".jpg"));
            if(picFile.exists())
                bd = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString()+"/_CID_F_"+String.valueOf(contactId)+".jpg"));
            else
            {
                File defaultPictureFile = new File(new String(getApplicationContext().getFilesDir().toString()+defaultPicturePath));
                if(defaultPictureFile.exists())
                    bd = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir()+defaultPicturePath));
                else
                    bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
            }
        }
        else if(PrefsStore.getBoolean(String.valueOf(contactId)+"isHD", false))
        {
            File picFile = new File(new String(getApplicationContext().getFilesDir().toString()+"/_CID_"+String.valueOf(contactId)+".jpg"));
            // The existence check is on _CID_<id>.jpg, but the drawable is built from the path
            // stored under the <id>pic preference.
            if(picFile.exists())
                bd = (BitmapDrawable) Drawable.createFromPath(PrefsStore.getString(String.valueOf(contactId)+"pic", null));
            else
            {
                File defaultPictureFile = new File(new String(getApplicationContext().getFilesDir().toString()+defaultPicturePath));
                if(defaultPictureFile.exists())
                    bd = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir() + defaultPicturePath));
                else
                    bd = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
            }
        }
        else
        {
            // default_photo_pref defaults to true, so unless it is turned off the default picture
            // is used even when a system contact photo exists. The stream is used only when the
            // preference is off and the provider returned one.
            if(PrefsStore.getBoolean("default_photo_pref", true))
            {
                String picturePath = defaultPicturePath;
                File defaultPictureFile = new File(new String(getApplicationContext().getFilesDir().toString()+picturePath));
                if(defaultPictureFile.exists())
                    defaultPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + picturePath));
                else
                    defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));

                bd = defaultPhoto;
            }
            else if (input != null)
            {
                bd = new BitmapDrawable(input);
            }
            else{
                String picturePath = defaultPicturePath;
                File defaultPictureFile = new File(new String(getApplicationContext().getFilesDir().toString()+picturePath));
                if(defaultPictureFile.exists())
                    defaultPhoto = (BitmapDrawable) Drawable.createFromPath(new String(getApplicationContext().getFilesDir().toString() + picturePath));
                else
                    defaultPhoto = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.default_caller_pic));
                bd = defaultPhoto;
            }
        }

        // The stream is opened for every id, even when no branch reads it, so closing it here
        // covers every path.
        ContactUtils.closeQuietly(input);
        return bd;
    }

    /**
     * Wires the normal click and long-click handlers on all six buttons. refreshDisplay calls this
     * whenever at least one call exists, replacing any no-op handlers set by bindEmptyListeners.
     */
    void bindActionListeners(){
        this.showButton.setOnClickListener(new UltimateMissedCallShowButtonsClickListener((this)));
        this.previousButton.setOnClickListener(new UltimateMissedCallPreviousClickListener(UltimateMissedCallActivity.this));
        this.nextButton.setOnClickListener(new UltimateMissedCallNextClickListener(UltimateMissedCallActivity.this));
        this.dismissButton.setOnClickListener(new UltimateMissedCallDismissClickListener(UltimateMissedCallActivity.this));
        this.callbackButton.setOnClickListener(new UltimateMissedCallCallBackClickListener(UltimateMissedCallActivity.this));
        this.smsButton.setOnClickListener(new UltimateMissedCallSmsClickListener(UltimateMissedCallActivity.this));
        this.showButton.setOnLongClickListener(new UltimateMissedCallShowButtonsLongClickListener(this));
        this.previousButton.setOnLongClickListener(new UltimateMissedCallPreviousLongClickListener(this));
        this.nextButton.setOnLongClickListener(new UltimateMissedCallNextLongClickListener(this));
        this.dismissButton.setOnLongClickListener(new UltimateMissedCallDismissLongClickListener(this));
        this.callbackButton.setOnLongClickListener(new UltimateMissedCallCallBackLongClickListener(this));
        this.smsButton.setOnLongClickListener(new UltimateMissedCallSmsLongClickListener(this));
    }

    /**
     * Loads themeFont.ttf from the theme package's assets. A RuntimeException, such as a missing
     * asset, is swallowed and leaves themeTypeface unchanged; it stays null until a load succeeds.
     */
    public void loadThemeFont(Resources r) {

        if(r!=null) {
            try {
                this.themeTypeface = Typeface.createFromAsset(r.getAssets(), "themeFont.ttf");
            } catch (RuntimeException ex) {}
        }
    }

    /**
     * Maps a swipe preference value to an action: 0 does nothing, 1 shows the previous call, 2 the
     * next, 3 dismisses, 4 calls back and 5 sends an SMS. Any other string also does nothing.
     */
    void performSwipeAction(String actionCode){
        if(actionCode.equalsIgnoreCase("0")){
            return;
        }
        else if(actionCode.equalsIgnoreCase("1")){
            // Feedback always goes through nextButton, so it plays only if haptics were enabled on
            // that button in onCreate.
            this.nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            showPrevious();
        }
        else if(actionCode.equalsIgnoreCase("2")){
            this.nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            showNext();
        }
        else if(actionCode.equalsIgnoreCase("3")){
            this.nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            dismiss();
        }
        else if(actionCode.equalsIgnoreCase("4")){
            this.nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            callBack();
        }
        else if(actionCode.equalsIgnoreCase("5")){
            this.nextButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            sendSms();
        }
    }
    /**
     * Replaces every button's click and long-click handlers with no-op variants while the empty
     * browser view is shown. bindActionListeners puts the working handlers back.
     */
    void bindEmptyListeners(){
        this.showButton.setOnClickListener(new UltimateMissedCallShowNoOpClickListener(this));
        this.previousButton.setOnClickListener(new UltimateMissedCallPreviousNoOpClickListener(this));
        this.nextButton.setOnClickListener(new UltimateMissedCallNextNoOpClickListener(this));
        this.dismissButton.setOnClickListener(new UltimateMissedCallDismissNoOpClickListener(this));
        this.callbackButton.setOnClickListener(new UltimateMissedCallCallBackNoOpClickListener(this));
        this.smsButton.setOnClickListener(new UltimateMissedCallSmsNoOpClickListener(this));
        this.showButton.setOnLongClickListener(new UltimateMissedCallShowNoOpLongClickListener(this));
        this.previousButton.setOnLongClickListener(new UltimateMissedCallPreviousNoOpLongClickListener(this));
        this.nextButton.setOnLongClickListener(new UltimateMissedCallNextNoOpLongClickListener(this));
        this.dismissButton.setOnLongClickListener(new UltimateMissedCallDismissNoOpLongClickListener(this));
        this.callbackButton.setOnLongClickListener(new UltimateMissedCallCallBackNoOpLongClickListener(this));
        this.smsButton.setOnLongClickListener(new UltimateMissedCallSmsNoOpLongClickListener(this));

    }

    /**
     * Masks the caller. It hides the name and number, removes the date and the action buttons,
     * shows -- as the count with the private default picture, and leaves only showButton visible.
     */
    void showPrivacyView(){
        nameView.setVisibility(View.INVISIBLE);
        numberView.setVisibility(View.INVISIBLE);
        dateView.setVisibility(View.GONE);

        previousButton.setVisibility(View.GONE);
        callbackButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
        dismissButton.setVisibility(View.GONE);

        countView.setText("--");
        backgroundView.setImageDrawable(loadDefaultPhoto());
        showButton.setVisibility(View.VISIBLE);

        handler.postDelayed(this.privacyTask, 1000);
    }

    /**
     * Shows the call that just arrived, taken from the current_number preference (default
     * unknown), without reading missedCalls. currentRecord is cleared so that a dismiss marks
     * nothing read.
     */
    void showCurrentCall(){
        this.position=0;
        this.currentRecord = null;
        this.currentNumber = PrefsStore.getString("current_number", "unknown");
        PhoneLookupResult pld = contactResolver.lookupPhoneDetails(this.currentNumber, this.context);

        countView.setText("1");
        Time t = new Time();
        t.setToNow();
        // Hour and minute are joined without padding, e.g. 14 and 5 give 14:5.
        dateView.setText(t.hour+":"+t.minute);
        // A missing lookup result and a missing contact record lead to the same display: the
        // number shown as the name, and contact id 0 used for the picture. pld.name is the key
        // used to fetch the record.
        if(pld == null){
            this.knownContact = false;
            nameView.setText(currentNumber);
            numberView.setText("");
            backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
        }
        else{
            ContactRecord cr = contactResolver.getContactByKey(pld.name);
            if(cr!=null){
                this.knownContact = true;
                nameView.setText(cr.name);
                numberView.setText(currentNumber);
                backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(),  cr.id));
            }
            else{
                this.knownContact = false;
                nameView.setText(currentNumber);
                numberView.setText("");
                backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
            }
        }

        // refreshTask follows one second later, as it does after a dismiss.
        handler.postDelayed(this.refreshTask, 1000);
    }

    /**
     * Redraws the call at the current position, clamping it first. With missedCount 3, a position
     * of 5 becomes 2 and -1 becomes 0. With missedCount 0 it ends at -1, but that branch never
     * indexes missedCalls. missedCalls must hold at least missedCount entries.
     */
    void refreshDisplay(){
        if(this.position <0)
            this.position = 0;
        if(this.position>this.missedCount-1)
            this.position = this.missedCount-1;



        if(this.missedCount == 0){
            // Outside browser mode an empty list closes the screen. In browser mode a placeholder
            // is shown and the buttons are made inert.
            if(!browserMode){
                this.finish();
            }
            else{
                nameView.setText(R.string.no_missed_calls_warning);
                numberView.setText("");
                backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(),  0));
                dateView.setText("----");

                if(this.newOnly)
                    countView.setText("0 "+getResources().getString(R.string.missed_call_type_new));
                else
                    countView.setText("0 "+getResources().getString(R.string.missed_call_type_all));

                this.noCalls = true;
                this.bindEmptyListeners();
            }
        }
        else{
            this.noCalls = false;
            // Handlers are rebound on every redraw, so leaving the empty state makes the buttons
            // work again.
            this.bindActionListeners();
            // Kept so that dismiss can mark this entry read.
            this.currentRecord =  (CallLogEntry) missedCalls.get(position);
            String numberPlain = this.currentRecord.number;
            // A known contact shows the number in parentheses under the name, e.g. (12345). An
            // unknown caller shows the bare number as the name.
            String numberBraces = "("+numberPlain+")";
            this.currentNumber = numberPlain;

            PhoneLookupResult pld = contactResolver.lookupPhoneDetails(this.currentNumber, this.context);

            if(this.newOnly)
                countView.setText(this.missedCount +" "+getResources().getString(R.string.missed_call_type_new));
            else
                countView.setText(this.missedCount +" "+getResources().getString(R.string.missed_call_type_all));


            // dateMillis is a string of epoch milliseconds; a non-numeric value makes parseLong
            // throw NumberFormatException. toLocaleString formats the date for the device's
            // locale.
            Date d = new Date(Long.parseLong(currentRecord.dateMillis));
            String dateString = d.toLocaleString();

            dateView.setText(dateString);

            if(pld == null){
                this.knownContact = false;
                nameView.setText(numberPlain);
                numberView.setText("");
                backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
            }
            else{
                ContactRecord cr = contactResolver.getContactByKey(pld.name);
                if(cr!=null){
                    this.knownContact = true;
                    nameView.setText(cr.name);
                    numberView.setText(numberBraces);
                    backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(),  cr.id));
                }
                else{
                    this.knownContact = false;
                    nameView.setText(numberPlain);
                    numberView.setText("");
                    backgroundView.setImageDrawable(loadContactPhoto(getContentResolver(), 0));
                }
            }

        }

    }

    /**
     * Restyles the screen from the resources of the package named in ucs_current_theme_package. It
     * writes to the views, so it must run after onCreate has looked them up.
     */
    public void applyTheme(){
        LayoutThemer lt = LayoutThemer.getInstance();
        Resources r = null;
        String themePackageName = PrefsStore.getString("ucs_current_theme_package", "com.ucs.theme.DEFAULT");
        PackageManager themePackerManager = getPackageManager();

        try{
            r = themePackerManager.getResourcesForApplication(themePackageName);
        }
        catch(PackageManager.NameNotFoundException nnfe){
            // If that package is not installed, both theme preferences are reset to DEFAULT and r
            // stays null, so no theming is applied on this pass.
            themePackageName = "com.ucs.theme.DEFAULT";
            String theme = "DEFAULT";
            r = null;
            /** Reset theme to DEFAULT if selected theme not available
             */
            PrefsStore.putString("ucs_current_theme_package", themePackageName);
            PrefsStore.putString("ucs_current_theme", theme);

        }
        if(r!=null){

            lt.setBackground(r, themePackageName, "item_background_cid", cidBackgroundView, 0);

            int textColor = lt.getColor(r, themePackageName, "incoming_name");
            // A result equal to android.R.attr.cacheColorHint leaves the text colours unchanged.
            // countView never gets the colour, although it does get the font.
            if(textColor!=android.R.attr.cacheColorHint){
                titleView.setTextColor(textColor);
                nameView.setTextColor(textColor);
                dateView.setTextColor(textColor);
                numberView.setTextColor(textColor);
            }

            loadThemeFont(r);
            if(this.themeTypeface!=null){
                titleView.setTypeface(this.themeTypeface);
                nameView.setTypeface(this.themeTypeface);
                dateView.setTypeface(this.themeTypeface);
                countView.setTypeface(this.themeTypeface);
                numberView.setTypeface(this.themeTypeface);
            }

            // Button backgrounds are matched by name: mc_button_1 is previous, 2 dismiss, 3 call
            // back, 4 SMS and 5 next.
            lt.setBackground(r, themePackageName, "mc_button_1", previousButton, 0);
            lt.setBackground(r,themePackageName,"mc_button_2", dismissButton, 0);
            lt.setBackground(r, themePackageName, "mc_button_3", callbackButton, 0);
            lt.setBackground(r, themePackageName,"mc_button_4", smsButton, 0);
            lt.setBackground(r, themePackageName,"mc_button_5",nextButton, 0);
        }
    }

    /**
     * Order matters here. Window flags are set before setContentView, views are looked up before
     * applyTheme and any display method, and contacts are loaded before showCurrentCall looks one
     * up.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
        this.context = this;

        this.touchSlop = ViewConfiguration.getTouchSlop();
        // browser_mode comes from the launching intent's extras and is false when there are no
        // extras.
        Bundle extras = this.getIntent().getExtras();

        if(extras!=null){
            browserMode = extras.getBoolean("browser_mode", false);
        }
        else{
            browserMode = false;
        }


		Window window = getWindow();

        /*
         * Handle lockscreen setting
         */
        if(PrefsStore.getBoolean("missed_call_lockscreen_pref", true)){
            // The lockscreen and status bar preferences both default to true. By default the
            // screen therefore shows over the keyguard, wakes the display and runs full screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        /*
         * Handle statusbar setting
         */
        if(PrefsStore.getBoolean("missed_call_statusbar_pref", true)){
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

		
		setContentView(R.layout.missed_call_frame);
		this.previousButton = (Button)findViewById(R.id.button_previous);
        this.nextButton = (Button)findViewById(R.id.button_next);
		this.dismissButton = (Button)findViewById(R.id.button_dismiss);
		this.callbackButton = (Button)findViewById(R.id.button_callback);
		this.smsButton = (Button)findViewById(R.id.button_sms);
        this.nameView = (TextView)findViewById(R.id.missedcallname);
        this.dateView = (TextView)findViewById(R.id.missedcalldate);
        this.countView = (TextView)findViewById(R.id.missedcallcount);
        this.numberView = (TextView)findViewById(R.id.missedcallnumber);
        this.backgroundView = (ImageView)findViewById(R.id.missed_call_frame_background);
        this.showButton = (Button)findViewById(R.id.button_show);
        this.titleView = (TextView) findViewById(R.id.missedcalltitle);
        this.cidBackgroundView = (ImageView)findViewById(R.id.cid_background);

		applyTheme();

        this.contactResolver = ContactManager.getInstance();
        this.contactResolver.loadPhoneContacts(this.context);

        this.missedCallNotifier = CallLogManager.getInstance();

        // Only the five action buttons get this setting; showButton keeps its default.
        if(PrefsStore.getBoolean("haptic_feedback", true)){
            this.previousButton.setHapticFeedbackEnabled(true);
            this.nextButton.setHapticFeedbackEnabled(true);
            this.dismissButton.setHapticFeedbackEnabled(true);
            this.callbackButton.setHapticFeedbackEnabled(true);
            this.smsButton.setHapticFeedbackEnabled(true);
        }

        else{
            this.previousButton.setHapticFeedbackEnabled(false);
            this.nextButton.setHapticFeedbackEnabled(false);
            this.dismissButton.setHapticFeedbackEnabled(false);
            this.callbackButton.setHapticFeedbackEnabled(false);
            this.smsButton.setHapticFeedbackEnabled(false);
        }

        if(PrefsStore.getBoolean("missed_call_new_only",  true))
            this.newOnly = true;
        else
            this.newOnly = false;

        // Action handlers are bound before the first display so the buttons work even before
        // refreshDisplay runs.
        this.bindActionListeners();
        if(!browserMode){
            if(PrefsStore.getBoolean("activate_call_privacy_missed_call_pref", false)){
                this.privacyActive = true;
                showPrivacyView();
            }
            else{
                this.privacyActive = false;
                showCurrentCall();
            }
         }
        else{
            handler.post(refreshTask);
          }

	}

    /**
     * Repeats the launch decision for an intent delivered to the existing instance. Theme, window
     * flags and view setup are skipped and keep their state from onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
         super.onNewIntent(intent);
         Bundle extras = intent.getExtras();
        if(extras!=null){
            browserMode = extras.getBoolean("browser_mode", false);
        }
        else{
            browserMode = false;
        }

         // setIntent makes later getIntent calls return this intent instead of the one that
         // created the activity.
         setIntent(intent);

        if(PrefsStore.getBoolean("missed_call_new_only", true))
            this.newOnly = true;
        else
            this.newOnly = false;


        if(!browserMode){
            if(PrefsStore.getBoolean("activate_call_privacy_missed_call_pref", false)){
                this.privacyActive = true;
                showPrivacyView();
            }
            else{
                this.privacyActive = false;
                showCurrentCall();
            }
        }
        else{
            handler.post(refreshTask);
        }
     }
	

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	/**
	 * Turns a finished touch into a swipe action unless the privacy view or the empty view is
	 * shown. It always returns true, so every touch is reported as handled.
	 */
	@Override
	 public boolean onTouchEvent(MotionEvent ev){
		 if((!this.privacyActive)&&(!this.noCalls)){
			 final int action = ev.getAction();

			 float x = ev.getX();
			 float y= ev.getY();

			 switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                this.touchStartX = x;
	                this.touchStartY=y;
	                break;
	            
	            case MotionEvent.ACTION_UP:
	                final int xDiff = (int) Math.abs(x - touchStartX);
	                final int yDiff = (int) Math.abs(y - touchStartY);
	                
	                
	                // The thresholds scale with the slop. With a slop of 8 px, reception is 40 px
	                // and an action needs more than 80 px along the dominant axis, so a 60 px drag
	                // passes this first check but triggers nothing.
	                final int touchSlopReception = touchSlop * 5;
	                boolean reportVerticalDrag = false;
	                boolean reportHorizontalDrag = false;
	                
	                if (xDiff > touchSlopReception)
	                	reportHorizontalDrag = true;
	                
	                if (yDiff>touchSlopReception)
	                	reportVerticalDrag = true;
	                
	                // If movement stays under the first threshold on both axes, the touch counts
	                // as a tap and handling ends here.
	                if(!(reportVerticalDrag || reportHorizontalDrag)){
	                	return true;
	                }

	               // The larger displacement picks the axis, and equal displacements go to the
	               // vertical branch. Each direction reads its own preference, which defaults to 0
	               // for no action.
	               if(xDiff>yDiff){


                       if(x-this.touchStartX>0.0f){
                           if(Math.abs(x-this.touchStartX)>(touchSlopReception*2))
                               performSwipeAction(PrefsStore.getString("missed_call_swipe_right_pref_l", "0"));
                       }
                       else{

                           if(Math.abs(x-this.touchStartX)>(touchSlopReception*2))
                               performSwipeAction(PrefsStore.getString("missed_call_swipe_left_pref_l", "0"));
                       }
	                	
	                }
	                else{

                        if(y-this.touchStartY>0.0f){

                            if(Math.abs(y-this.touchStartY)>(touchSlopReception*2))
                                performSwipeAction(PrefsStore.getString("missed_call_swipe_down_pref_l", "0"));
                        }
                        else{

                            if(Math.abs(y-this.touchStartY)>(touchSlopReception*2))
                                performSwipeAction(PrefsStore.getString("missed_call_swipe_up_pref_l", "0"));
                        }
	                	
	                }
	                
	                break;
	        }
		 }
		 return true;
	 }
}
