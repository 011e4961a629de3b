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
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.FbRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;

public class Cropper extends Activity {

    /**
     * Static, so it is shared by every instance and holds the value from the latest onCreate.
     */
    static boolean fromDetailedContact = false;

    private int screenHeight;
    private int screenWidth;

    static int maxScreenDimension;

    // /////////////////////////////////////////////////////
    // helpers
    // /////////////////////////////////////////////////////
    private ContactManager contactRepository;
    private ContactPhotoWriter contactPhotoWriter;
    FacebookHelper facebookHelper;
    Context context;
    // /////////////////////////////////////////////////////

    // /////////////////////////////////////////////////////
    // UI Elements
    // /////////////////////////////////////////////////////
    Button cameraButton;
    Button galleryButton;
    Button fbButton;

    Button resetContactButton;
    Button clearFacebookButton;
    Button syncToInternalButton;
    Button internalButton;
    Button videoButton;

    TextView manageHeader;
    // /////////////////////////////////////////////////////

    // /////////////////////////////////////////////////////
    // State vars
    // /////////////////////////////////////////////////////
    FbRecordAdapter fbAdapter;
    Uri sourceImageUri;

    String chooseAppTitle;

    // variable to store the video URI
    private Uri videoUri;

    // variable to store contact ID on which operation is taking place
    String contactId;

    // URI string of a pre-selected image, used when started in mode 5
    private String defaultPicParam;

    // boolean to determine the source of the image; in certain flows, we do not
    // want to delete the source image
    Boolean pickedFromGallery = false;

    // the index of the FB record that needs to be matched
    int selectedFbIndex = -1;

    // set when the activity is started in mode 3
    boolean isModeThree = false;

    // list to hold all retrieved FB records
    ArrayList fbRecords = new ArrayList();

    Boolean squareCrop = false;
    boolean isDefaultContact = false;

    // /////////////////////////////////////////////////////

    // /////////////////////////////////////////////////////
    // Main UI methods
    // /////////////////////////////////////////////////////

    // method to show the dialog for linking a contact to a FB record
    final void showFbMatchDialog() {
        // With no records, no dialog opens and only the warning is shown.
        if (fbRecords.size() == 0) {
            Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
        }
        else {
            // build adapter for custom list view
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            fbAdapter = new FbRecordAdapter(this, context, R.layout.fb_item, fbRecords);

            // default value of selectedFbIndex, So if the user does
            // not change it in the dialog, we have a default
            // value
            selectedFbIndex = 0;
            // build dialog
            builder.setSingleChoiceItems(fbAdapter, 0, new CropperFbLinkChoiceListener(this));

            builder.setTitle(R.string.dialog_facebook_link_dialog_title);

            builder.setNegativeButton(R.string.button_cancel, new CropperFbLinkCancelListener(this));
            builder.setPositiveButton(R.string.button_ok, new CropperFbLinkOkListener(this));

            AlertDialog fbDialog = builder.create();
            fbDialog.show();
        }
    }

    // method to show the dialog with suggested FB records for the contact
    final void showFbSuggestionsDialog() {
        if (fbRecords.size() == 0) {
            Toast.makeText(context, R.string.dialog_facebook_link_dialog_warning, Toast.LENGTH_LONG).show();
        }
        else {
            // build adapter for custom list view
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            fbAdapter = new FbRecordAdapter(this, context, R.layout.fb_item, fbRecords);

            // default value of selectedFbIndex, So if the user does
            // not change it in the dialog, we have a default
            // value
            selectedFbIndex = 0;
            // build dialog
            builder.setSingleChoiceItems(fbAdapter, 0, new CropperFbSuggestionChoiceListener(this));

            builder.setTitle(R.string.dialog_facebook_suggestions_dialog_title);

            builder.setNegativeButton(R.string.button_cancel, new CropperFbSuggestionCancelListener(this));
            builder.setPositiveButton(R.string.button_ok, new CropperFbSuggestionOkListener(this));

            builder.setNeutralButton(R.string.dialog_facebook_suggestions_see_full_list, new CropperConfirmListener(this));

            AlertDialog fbDialog = builder.create();
            fbDialog.show();
        }
    }

    // method to start the crop activity
    final void startCropIntent() {
        // construct the intent to use the crop activity
        Intent intent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
        // set the mandatory extras
        intent.putExtra("srcImgUri", sourceImageUri);
        // Normal crops land in files/_CID_<id>.jpg, e.g. _CID_42.jpg. The code 2 result,
        // resetContactImages, checkHdImage and restoreSavedPhoto all use this same path.
        intent.putExtra("dstImgPath", new String(getApplicationContext().getFilesDir().toString() + "/_CID_" + contactId + ".jpg"));
        // optional extras
        if (squareCrop) {
            intent.putExtra("cropmode", "square");
        }
        // start the activity - we handle the result in onActivityResult
        startActivityForResult(intent, 2);
    }

    // method to start the crop activity
    private void startCropIntentUhc() {
        // construct the intent to use the crop activity
        Intent intent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");

        // set the mandatory extras
        intent.putExtra("srcImgUri", sourceImageUri);
        // Square crops go to the uhc subfolder under the same name and return under code 4, so
        // they are kept apart from the normal crop.
        intent.putExtra("dstImgPath", new String(getApplicationContext().getFilesDir().toString() +
                "/uhc/_CID_" + contactId + ".jpg"));

        // optional extras
        if (squareCrop) {
            intent.putExtra("cropmode", "square");
        }
        // start the activity - we handle the result in onActivityResult
        startActivityForResult(intent, 4);
    }

    /**
     * fb_list holds an int count followed by that many serialized FbRecord objects. A missing or
     * short file returns the records read before the failure, possibly none.
     */
    public ArrayList loadFbList() {
        // Reading from Internal Storage
        ArrayList fbList = new ArrayList();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new String(getApplicationContext().getFilesDir().toString() +
                    "/fb_list"));
            ObjectInputStream ois = new ObjectInputStream(fis);

            int total = ois.readInt();

            for (int i = 0; i < total; i++) {
                fbList.add((FbRecord) ois.readObject());
            }

            ois.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            ContactUtils.closeQuietly(fis);
        }

        return fbList;
    }

    // checks that a name denotes a single entry directly inside its folder
    private static boolean isPlainFileName(String name) {
        // File.getName keeps only the last path segment, so the name equals itself only when it
        // holds no separator. "_CID_42.jpg" stays the same, while "_CID_a/b.jpg" becomes "b.jpg".
        return name.equals(new File(name).getName());
    }

    protected void onFbRecordChosen(DialogInterface dialog, int which) {
        // a non-negative 'which' is the index of the selected item
        if (which >= 0) {
            selectedFbIndex = which;
        }

        // the positive button confirms the selection
        if (which == DialogInterface.BUTTON_POSITIVE && selectedFbIndex >= 0) {
            // The id must be stored before the download, since downloadFbPicture reads it back
            // from preferences under this key and returns false when it is missing.
            PrefsStore.putString(contactId + "_fbid", ((FbRecord) fbRecords.get(selectedFbIndex)).id);
            // The download runs on its own thread, off the screen's. The activity finishes either
            // way. Only a successful download marks the contact as Facebook and bumps the layout
            // counter.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadFbPicture()) {
                        // update the Facebook marker, and the
                        // layout counter
                        ContactUtils.markAsFacebook(contactId);
                        ContactUtils.updateLayoutCounter(contactId);
                        finish();
                    }
                    else {
                        finish();
                    }
                }
            }).start();
        }
    }

    public ArrayList loadMatchingFbRecords() {

        // Reading from Internal Storage
        ArrayList fbList = new ArrayList();
        FbRecord record;
        String fbName;
        String phoneName;
        boolean nameOk;
        String[] fbNameTrunc;
        String[] phoneNameTrunc;
        // Any read failure, including a missing fb_list, ends the scan and returns the matches
        // found so far.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new String(getApplicationContext().getFilesDir().toString() +
                    "/fb_list"));

            ObjectInputStream ois = new ObjectInputStream(fis);

            int total = ois.readInt();

            // Matching runs in tiers for each record. An exact name wipes earlier hits and ends
            // the scan, so that single record is the result. A name contained in the other is
            // added. Otherwise one shared word adds it. "john smith" vs "john smith" is exact,
            // "john" vs "john smith" is contained, and "john smith" vs "johnny smith" shares
            // "smith".
            for (int i = 0; i < total; i++) {
                nameOk = false;
                record = (FbRecord) ois.readObject();

                fbName = record.name.toLowerCase().trim();
                phoneName = contactRepository.getInstance().getPhoneNameById(Long.valueOf(contactId)).toLowerCase().trim();

                // check if the names are the same
                if (fbName.equals(phoneName)) {
                    nameOk = true;

                    // if they are, just update the list with the
                    // one element
                    fbList.clear();
                    fbList.add(record);
                    break;

                }
                else if (fbName.contains(phoneName) || phoneName.contains(fbName)) {
                    // one name is contained in the other
                    fbList.add(record);
                    nameOk = true;
                }

                // check name again
                if (!nameOk) {
                    // try to match single words of the names
                    phoneNameTrunc = phoneName.split(" ");
                    fbNameTrunc = fbName.split(" ");
                    if (phoneNameTrunc.length > 0 && fbNameTrunc.length > 0) {
                        for (int phoneBits = 0; phoneBits < phoneNameTrunc.length; phoneBits++) {
                            for (int fbBits = 0; fbBits < fbNameTrunc.length; fbBits++) {
                                if (phoneNameTrunc[phoneBits].equals(fbNameTrunc[fbBits])) {
                                    nameOk = true;
                                    break;
                                }
                            }

                            if (nameOk == true) {
                                nameOk = false;
                                fbList.add(record);
                                break;
                            }
                        }
                    }

                }
            }

            ois.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            ContactUtils.closeQuietly(fis);
        }

        return fbList;
    }

    // /////////////////////////////////////////////////////

    boolean downloadFbPicture() {

        URL fbPicUrl;
        FileOutputStream fbPicStream = null;
        InputStream fbPicInput = null;
        Bitmap fbPicBitmap;
        boolean imageSuccess = false;
        long fileSize;

        // make sure we are logged in
        facebookHelper.restoreSession();
        ensureFbLogin();

        // a new pic is requested - go and get it from FB
        String fbId = PreferenceManager.getDefaultSharedPreferences(this).getString(contactId + "_fbid", null);
        try {
            if (fbId != null) {
                // JPEG quality used to save the image
                int compressFactor = 0;

                // try to decode the stream
                fbPicUrl = new URL(FacebookHelper.graphAddress() + fbId + "/picture?height=" + maxScreenDimension + "&access_token=" + PrefsStore.getString("access_token", "garbage"));
                fbPicInput = fbPicUrl.openConnection().getInputStream();
                fbPicBitmap = BitmapFactory.decodeStream(fbPicInput);

                if (fbPicBitmap != null) {

                    // open a stream to save the file
                    fbPicStream = new FileOutputStream(new String(getApplicationContext().getFilesDir().toString() +
                            "/_CID_F_" + contactId + ".jpg"));

                    // get the byte count of the image
                    fileSize = fbPicBitmap.getRowBytes() * fbPicBitmap.getHeight();

                    // now figure out if we need to compress the
                    // image
                    if (fileSize > 8000000) {
                        compressFactor = 65;
                    }
                    else if (fileSize > 2000000) {
                        compressFactor = 75;
                    }
                    else {
                        compressFactor = 95;
                    }

                    // now compress the image
                    fbPicBitmap.compress(Bitmap.CompressFormat.JPEG, compressFactor, fbPicStream);

                    // construct the intent to use the crop
                    // activity
                    if (PrefsStore.getBoolean("ucs_facebook_crop_pref", false)) {
                        File fbImageFile = new File(new String(getApplicationContext().getFilesDir().toString() +
                                "/_CID_F_" + contactId + ".jpg"));
                        Intent intent = new Intent("com.torlevex.ucs.touchimageviewtestactivity");
                        intent.putExtra("srcImgUri", Uri.fromFile(fbImageFile));
                        intent.putExtra("dstImgPath", new String(getApplicationContext().getFilesDir().toString() +
                                "/_CID_F_" + contactId + ".jpg"));

                        // start the crop activity
                        startActivity(intent);
                    }
                    PrefsStore.putString(contactId + "FBurl", "lowres");

                    if (PrefsStore.getBoolean("sync_auto_pref", false)) {
                        if (PrefsStore.getBoolean("settings_aspect_ratio_pref", false)) {

                            // Same top-left square as for crop results: a 480x640 picture gives
                            // 480x480.
                            int minEdge = Math.min(fbPicBitmap.getHeight(), fbPicBitmap.getWidth());
                            Bitmap newBitmap = Bitmap.createBitmap(fbPicBitmap, 0, 0, minEdge, minEdge);
                            contactPhotoWriter.setContactPhoto(Long.valueOf(contactId), newBitmap, context);
                        }
                        else {
                            contactPhotoWriter.setContactPhoto(Long.valueOf(contactId), fbPicBitmap, context);
                        }
                    }

                    if (fbPicStream != null) {
                        fbPicStream.close();
                    }
                    // The result is true only when a picture was decoded. A null decode or any
                    // exception gives false.
                    imageSuccess = true;
                }
                else {
                    if (fbPicStream != null) {
                        fbPicStream.close();
                    }
                    imageSuccess = false;

                }
            }
        }
        catch (Exception e) {
            imageSuccess = false;
        }
        finally {
            ContactUtils.closeQuietly(fbPicInput);
            ContactUtils.closeQuietly(fbPicStream);
        }

        return imageSuccess;

    }

    public void ensureFbLogin() {
        if (facebookHelper.getFacebook().isSessionValid() == false) {
            // not authorized - get permissions; the login shows on the screen's thread, also when
            // the download calls this from its own thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    facebookHelper.getFacebook().authorize((Activity) context, new String[] { "friends_photos", "user_photos", "offline_access" }, new SessionCallback(Cropper.this));
                }
            });
        }
    }

    /**
     * Clears every per-contact marker and deletes both the Facebook and the cropped file, so
     * restoreSavedPhoto has nothing to restore afterwards.
     */
    void resetContactImages() {
        PrefsStore.putBoolean(contactId + "isFB", false);
        PrefsStore.putBoolean(contactId + "isHD", false);

        PrefsStore.putBoolean(contactId + "isVideoID", false);
        PrefsStore.remove(contactId + "_videoUri");
        PrefsStore.putBoolean(contactId + "isBlocked", false);
        PrefsStore.putBoolean(contactId + "isThemed", false);
        PrefsStore.putString(contactId + "FBurl", "reset");
        PrefsStore.remove(contactId + "_fbid");

        // delete the facebook image file
        File facebookPhoto = new File(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + contactId + ".jpg");
        if (facebookPhoto.exists()) {
            facebookPhoto.delete();
        }

        // delete the cropped image file
        File contactPhoto = new File(getApplicationContext().getFilesDir().toString() + "/_CID_" + contactId + ".jpg");
        if (contactPhoto.exists()) {
            contactPhoto.delete();
        }
    }

    /**
     * Only drops the Facebook link. The cropped file is kept, and isHD follows whether it exists.
     */
    void checkHdImage() {
        // clear the facebook link of the contact
        PrefsStore.putBoolean(contactId + "isFB", false);
        PrefsStore.remove(contactId + "_fbid");

        PrefsStore.putString(contactId + "FBurl", "reset");

        // also, check if there is a HD image set on the
        // phone
        File contactPhoto = new File(getApplicationContext().getFilesDir().toString() + "/_CID_" + contactId + ".jpg");
        if (contactPhoto.exists()) {
            PrefsStore.putBoolean(contactId + "isHD", true);
        }
        else {
            PrefsStore.putBoolean(contactId + "isHD", false);
        }
    }

    void restoreSavedPhoto() {
        // The Facebook picture wins over the cropped one. With neither flag set, the contact photo
        // is not touched.
        if (PrefsStore.getBoolean(contactId + "isFB", false)) {
            // load the FB pic from storage
            File facebookPhoto = new File(getApplicationContext().getFilesDir().toString() + "/_CID_F_" + contactId + ".jpg");

            Bitmap newBitmap = BitmapFactory.decodeFile(facebookPhoto.toString());
            contactPhotoWriter.setContactPhoto(Long.valueOf(contactId), newBitmap, context);
        }
        else if (PrefsStore.getBoolean(contactId + "isHD", false)) {
            // load the cropped image from storage
            File contactPhoto = new File(getApplicationContext().getFilesDir().toString() + "/_CID_" + contactId + ".jpg");

            Bitmap newBitmap = BitmapFactory.decodeFile(contactPhoto.toString());
            contactPhotoWriter.setContactPhoto(Long.valueOf(contactId), newBitmap, context);
        }
    }

    void pickVideo() {
        // Below API 19 any app offering video content is asked; from 19 the media store video list
        // is used. Both return under code 5.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intentVideo = new Intent();
            intentVideo.setType("video/*");
            intentVideo.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intentVideo, 5);
        }
        else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        File sourceImageFile = null;
        Bitmap newBitmap = null;
        Boolean hasCropped;
        if (resultCode == Activity.RESULT_OK) {
            // Request codes: 1 and 3 lead to a crop, 2 is the normal crop result and 4 the square
            // crop result. 5 is a picked video and 32665 the Facebook login. Only RESULT_OK
            // reaches this switch, so a cancelled pick or crop leaves the activity open.
            switch (requestCode) {
                // a video was picked
                case 5:
                    if (resultIntent != null) {
                        videoUri = resultIntent.getData();

                        if (videoUri != null) {
                            Log.v("UCS_CROPPER", "Got Video URI: " + videoUri.toString());

                            // store the video Id in preferences
                            PrefsStore.putString(contactId + "_videoUri", videoUri.toString());

                            // update the video marker, and the layout
                            // counter
                            ContactUtils.markAsVideo(contactId);
                            ContactUtils.updateLayoutCounter(contactId);

                            // and we are done
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        else {
                            Log.v("UCS_CROPPER", "Could not get video URI");
                        }
                    }

                    break;

                // Facebook login result
                case 32665:
                    // The login result is passed on with the same request code, result code and
                    // intent.
                    facebookHelper.getFacebook().authorizeCallback(requestCode, resultCode, resultIntent);
                    break;

                // This branch does not read resultIntent. It crops whatever sourceImageUri already
                // holds, and marks that file for deletion once the crop returns.
                case 1:
                    pickedFromGallery = true;
                    if (!squareCrop) {
                        startCropIntent();
                    }
                    else {
                        startCropIntentUhc();
                    }
                    break;
                // crop result
                case 2:
                    // get the source image Uri
                    if (sourceImageUri != null) {
                        sourceImageFile = new File(sourceImageUri.getPath());
                    }

                    // if we picked from Internal Storage,
                    // delete the source file
                    if (pickedFromGallery && sourceImageFile != null && sourceImageFile.exists()) {
                        sourceImageFile.delete();
                    }

                    // get the flag for whether we cropped or
                    // not
                    hasCropped = Boolean.valueOf(resultIntent.getBooleanExtra("didCrop", false));

                    // Without a crop the activity stays open so another source can be chosen. No
                    // preference or marker changes in that case.
                    if (hasCropped) {
                        // the user has cropped - update the
                        // shared preferences and
                        // finish this activity

                        // store the path to the cropped image
                        PrefsStore.putString(contactId + "pic", new String(getApplicationContext().getFilesDir().toString() +
                                "/_CID_" + contactId + ".jpg"));

                        // update the Internal Storage marker, and
                        // the layout counter
                        ContactUtils.markAsHd(contactId);
                        ContactUtils.updateLayoutCounter(contactId);

                        // if the user has enabled automatic sync,
                        // sync the crop result - but only if we are
                        // not a default contact

                        if (PrefsStore.getBoolean("sync_auto_pref", false) && isDefaultContact == false) {
                            newBitmap = BitmapFactory.decodeFile(new String(getApplicationContext().getFilesDir().toString() +
                                    "/_CID_" + contactId + ".jpg"));

                            // Keeps the top-left square as large as the shorter edge. A
                            // 300x400 crop becomes 300x300 taken from (0,0).
                            if (PrefsStore.getBoolean("settings_aspect_ratio_pref", false)
                                    && newBitmap != null) {

                                int minEdge = Math.min(newBitmap.getHeight(), newBitmap.getWidth());
                                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, minEdge, minEdge);
                            }
                            contactPhotoWriter.setContactPhoto(Long.valueOf(contactId), newBitmap, context);

                        }
                        setResult(Activity.RESULT_OK);

                        // if we are syncing default photos, start the
                        // slave service to progress
                        if (isDefaultContact) {
                            ContactUtils.startSlaveService(this);
                        }
                        finish();
                    }
                    break;

                // an image was picked - go to the crop screen
                case 3:
                    if (resultIntent != null) {
                        sourceImageUri = resultIntent.getData();
                        // Content picked through another app is left in place after the crop,
                        // unlike the code 1 path.
                        pickedFromGallery = false;

                        if (sourceImageUri != null) {
                            if (!squareCrop) {
                                startCropIntent();
                            }
                            else {
                                startCropIntentUhc();
                            }
                        }
                    }

                    break;
                // square crop result
                case 4:
                    // get the source image Uri
                    if (sourceImageUri != null) {
                        sourceImageFile = new File(sourceImageUri.getPath());
                    }

                    // if we picked from Internal Storage,
                    // delete the source file
                    if (pickedFromGallery && sourceImageFile.exists()) {
                        sourceImageFile.delete();
                    }

                    // get the flag for whether we cropped or
                    // not
                    hasCropped = Boolean.valueOf(resultIntent.getBooleanExtra("didCrop", false));

                    // Square crops keep their own "s_"-prefixed path and HD flag and do not call
                    // markAsHd, so the normal photo state of the contact is left as it was.
                    if (hasCropped) {
                        PrefsStore.putString("s_" + contactId + "pic", new String(getApplicationContext().getFilesDir().toString() +
                                "/uhc/_CID_" + contactId + ".jpg"));
                        PrefsStore.putBoolean("s_" + contactId + "isHD", true);

                        // update the layout counter
                        ContactUtils.updateLayoutCounter(contactId);

                        setResult(Activity.RESULT_OK);
                        finish();

                    }
                    break;


            }

        }
    }

    // /////////////////////////////////////////////////////
    // Standard Activity life cycle overrides
    // /////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String entryMode = "1";
        Bundle extras;

        // Runs before super.onCreate and before every other PrefsStore use in this activity.
        PrefsStore.getInstance().init(this);

        super.onCreate(savedInstanceState);

        // allow network access on the main thread
        if (Build.VERSION.SDK_INT > 10) {
            // From API 11 the default policy throws on network use on this thread, so every check
            // is lifted for it. downloadFbPicture runs on its own thread (onFbRecordChosen,
            // SessionCallback).
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        // get screen metrics
        final Display display = getWindowManager().getDefaultDisplay();
        this.screenHeight = display.getHeight();
        this.screenWidth = display.getWidth();

        // Static, so the download URL uses the value from the latest onCreate. A 1080x1920 display
        // gives 1920.
        maxScreenDimension = Math.max(screenHeight, screenWidth);

        // get facebook helper
        facebookHelper = new FacebookHelper();

        // set the content
        setContentView(R.layout.simple_cropper);

        context = this;
        chooseAppTitle = getString(R.string.cropper_choose_app);
        // get the intent extras
        extras = getIntent().getExtras();
        contactId = extras.getString("cid");
        // contactId is spliced into several file names under the app files folder, so any id that
        // makes "_CID_<id>.jpg" more than one path segment ends the activity before anything is
        // read or written. "42" passes, while an id holding a slash does not.
        if (!isPlainFileName("_CID_" + contactId + ".jpg")) {
            finish();
            return;
        }
        fromDetailedContact = extras.getBoolean("isFromDetailedContact", false);

        // Any id containing "DEFAULT" is handled as a default contact. Its Facebook, internal and
        // video options are hidden, auto sync is skipped, and the slave service runs after a crop.
        if (contactId.contains("DEFAULT")) {
            isDefaultContact = true;
        }

        defaultPicParam = extras.getString("isForDefaultPic");
        entryMode = extras.getString("mode");
        // A missing mode acts as mode 1; only "3" and "5" are checked below.
        if (entryMode == null) {
            entryMode = "1";
        }

        if (entryMode.equals("3")) {
            isModeThree = true;
        }
        else {
            isModeThree = false;
        }

        // square crop requested
        if (extras.getString("cropmode") != null) {
            squareCrop = true;
        }

        // get the contact helpers
        contactRepository = ContactManager.getInstance();
        contactRepository.loadPhoneContacts(context);

        contactPhotoWriter = ContactPhotoWriter.getInstance();

        // find all UI elements
        cameraButton = (Button) findViewById(R.id.btn_fromcamera);
        galleryButton = (Button) findViewById(R.id.btn_fromgallery);
        fbButton = (Button) findViewById(R.id.btn_fb);
        internalButton = (Button) findViewById(R.id.btn_frominternal);

        videoButton = (Button) findViewById(R.id.btn_video);

        resetContactButton = (Button) findViewById(R.id.btn_management_reset_contact);
        clearFacebookButton = (Button) findViewById(R.id.btn_management_clear_facebook);
        syncToInternalButton = (Button) findViewById(R.id.btn_management_sync_to_internal);
        manageHeader = (TextView) findViewById(R.id.simple_cropper_manage_header);

        if (fromDetailedContact) {

            resetContactButton.setVisibility(View.VISIBLE);
            clearFacebookButton.setVisibility(View.VISIBLE);
            syncToInternalButton.setVisibility(View.VISIBLE);
            manageHeader.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);

            // The management buttons get listeners only in this flow.
            resetContactButton.setOnClickListener(new CropperActionOneClick(this));
            clearFacebookButton.setOnClickListener(new CropperActionThreeClick(this));
            syncToInternalButton.setOnClickListener(new CropperActionFourClick(this));
            videoButton.setOnClickListener(new CropperActionFiveClick(this));

        }

        // handle various flows into, based on optional incoming parameters
        if (entryMode.equals("5")) {

            // we will have been passed in a param with the
            // default pic URL in
            // Internal Storage, so go straight to the crop screen
            sourceImageUri = Uri.parse(defaultPicParam);
            // Mode 5 goes straight to the crop screen with the passed URI, before the source
            // buttons are wired. Its result arrives as code 2.
            startCropIntent();
        }

        // attach listener for the Internal Storage pick
        internalButton.setOnClickListener(new CropperPhotoClick(this));

        // attach listener for the camera capture
        cameraButton.setOnClickListener(new CameraCaptureListener(this));

        // attach listener for the gallery pick
        galleryButton.setOnClickListener(new GalleryClickListener(this));

        // attach listener for the Facebook pick
        fbButton.setOnClickListener(new ListReloadListener(this));

        // hide the options not available for square crops and default contacts
        if (squareCrop || isDefaultContact) {
            fbButton.setVisibility(View.GONE);
            internalButton.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }

}
