/*
 * Facebook tab that logs in, downloads the friend list, matches friends to phone contacts by name
 * and pulls their profile pictures into contact photos. Click listeners start worker threads that
 * call back into this fragment: ContactsListHost fills fbFriends and writes it to the fb_list
 * file, and SyncPicturesTask runs syncPictures. The fb_list file is the shared state: its presence
 * enables the other tiles through updateButtons, and matchFriends reads it back. Workers post
 * toasts through handler and close progressDialog via dismissProgress, so both must be set before
 * a task starts.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StubHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.FacebookHelper;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.data.ContactInfo;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.ContactPhotoWriter;
import com.torlevex.ucs.data.ContactRecord;
import com.torlevex.ucs.data.FbRecord;
import com.torlevex.ucs.ui.views.CheckBoxView;
import com.torlevex.ucs.ui.views.LauncherView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;

public class FacebookFragment extends Fragment {
    /**
     * Height requested for each downloaded picture, set in onActivityCreated to the larger display
     * side, e.g. 1920 on a 1080x1920 screen.
     */
    private static int imageSize;
    static String logTag = "REVO_FF";
    static boolean premium = false;
    CheckBoxView cropModeView;
    Context context;
    FacebookHelper facebookSession;
    /**
     * Raw list of FbRecord, replaced wholesale by ContactsListHost, sorted by name and then saved
     * to fb_list.
     */
    ArrayList fbFriends = new ArrayList();
    private ContactManager contactStore;
    ArrayList contacts;
    /**
     * Created in onActivityCreated, so runnables that worker threads post here run on the thread
     * that created it.
     */
    Handler handler;
    private ContactPhotoWriter pictureStore;
    ArrayList<ContactInfo> pendingContacts;
    /**
     * Assigned by the sync click listeners before their worker starts; syncPictures and
     * dismissProgress both use it.
     */
    ProgressDialogFragment progressDialog;
    /**
     * Captured from syncPicsView in onCreateView so updateButtons can restore the enabled look
     * after greying tiles out.
     */
    private int normalTextColor;
    private int normalBackgroundColor;
    LauncherView syncFriendsView;
    LauncherView feelLuckyView;
    LauncherView linkContactsView;
    LauncherView unlinkContactsView;
    LauncherView syncPicsView;
    /**
     * Used instead of all phone contacts when syncPictures gets a nonzero mode.
     */
    ArrayList linkedContacts = new ArrayList();
    /**
     * Each runnable is created once per fragment and handed to a new Thread on every tap.
     */
    Runnable syncAllTask = new SyncPicturesTask(this);
    Runnable friendListTask = new ContactsListHost(this);
    Runnable updateTask = new BatchUnlinkRunnable(this);
    Runnable refreshTask = new FacebookMatchSyncRunnable(this);

    /**
     * Only the existence of filesDir/fb_list is checked, so an empty or partly written file still
     * counts as saved.
     */
    private boolean hasSavedFriends() {
        File friendsFile = new File(new StringBuilder().append(this.context.getFilesDir().toString()).append("/fb_list").toString());
        if (friendsFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Called from worker threads as well as the UI; a failure from dismiss is logged and swallowed
     * so a finished task does not crash on it.
     */
    final void dismissProgress() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception ex) {
                Log.v(logTag, "Avoided dismiss issue");
            }
        }
    }

    // options that need a saved friend list are greyed out until one exists
    final void updateButtons() {
        // The enabled branch attaches fresh listeners and restores the colors captured in
        // onCreateView, so this must run after that method.
        if (hasSavedFriends()) {
            this.feelLuckyView.setOnClickListener(new SyncClickListener(this));
            this.linkContactsView.setOnClickListener(new ContactsListClickListener(this));
            this.unlinkContactsView.setOnClickListener(new UnlinkContactsClickListener(this));
            this.syncPicsView.setOnClickListener(new SyncPicturesClickListener(this));
            this.feelLuckyView.setLabelColor(normalTextColor);
            this.linkContactsView.setLabelColor(normalTextColor);
            this.unlinkContactsView.setLabelColor(normalTextColor);
            this.syncPicsView.setLabelColor(normalTextColor);
            this.feelLuckyView.setTileColor(normalBackgroundColor);
            this.linkContactsView.setTileColor(normalBackgroundColor);
            this.unlinkContactsView.setTileColor(normalBackgroundColor);
            this.syncPicsView.setTileColor(normalBackgroundColor);
            return;
        }
        // The disabled branch drops the listeners so taps do nothing, and greys both labels and
        // tiles.
        this.feelLuckyView.setOnClickListener(null);
        this.linkContactsView.setOnClickListener(null);
        this.unlinkContactsView.setOnClickListener(null);
        this.syncPicsView.setOnClickListener(null);
        this.feelLuckyView.setLabelColor(Color.parseColor("#ff888888"));
        this.linkContactsView.setLabelColor(Color.parseColor("#ff888888"));
        this.unlinkContactsView.setLabelColor(Color.parseColor("#ff888888"));
        this.syncPicsView.setLabelColor(Color.parseColor("#ff888888"));
        this.feelLuckyView.setTileColor(Color.parseColor("#ff444444"));
        this.linkContactsView.setTileColor(Color.parseColor("#ff444444"));
        this.unlinkContactsView.setTileColor(Color.parseColor("#ff444444"));
        this.syncPicsView.setTileColor(Color.parseColor("#ff444444"));
    }

    void showProgressDialog() {
        // Shows a WarningDialogFragment tagged "dialog" and leaves progressDialog unchanged.
        WarningDialogFragment.newInstance().show(getFragmentManager(), "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.facebookfragment_layout, container, false);
        this.cropModeView = (CheckBoxView) v.findViewById(R.id.facebookfragment_cropmode);
        this.syncFriendsView = (LauncherView) v.findViewById(R.id.facebookfragment_syncfriends);
        this.feelLuckyView = (LauncherView) v.findViewById(R.id.facebookfragment_feellucky);
        this.linkContactsView = (LauncherView) v.findViewById(R.id.facebookfragment_linkcontacts);
        this.unlinkContactsView = (LauncherView) v.findViewById(R.id.facebookfragment_unlinkcontacts);
        this.syncPicsView = (LauncherView) v.findViewById(R.id.facebookfragment_syncpics);
        // The enabled colors are read here, before updateButtons can grey anything.
        normalTextColor = syncPicsView.getLabelColor();
        normalBackgroundColor = syncPicsView.getTileColor();
        StubHelper.stubFirst(logTag, "onCreateView");
        return v;
    }

    public void logInToFacebook() {
        // Authorization starts only when no valid session exists; its result comes back through
        // onActivityResult.
        if (!this.facebookSession.getFacebook().isSessionValid()) {
            this.facebookSession.getFacebook().authorize(getActivity(), new String[]{"friends_photos", "user_photos", "offline_access"}, new FacebookGraphListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebookSession is only created in onActivityCreated, so a result arriving before that
        // is ignored.
        if (!(this.facebookSession == null || this.facebookSession.getFacebook() == null)) {
            this.facebookSession.getFacebook().authorizeCallback(requestCode, resultCode, data);
        }
    }

    public void saveFriendList(ArrayList list) {
        try {
            // The format is an int count followed by that many FbRecord objects, which
            // matchFriends reads back in the same order; any failure is printed and not reported
            // to the caller.
            FileOutputStream oos1 = new FileOutputStream(new String(new StringBuilder().append(this.context.getFilesDir().toString()).append("/fb_list").toString()));
            ObjectOutputStream obji1 = new ObjectOutputStream(oos1);
            obji1.writeInt(list.size());
            for (FbRecord fr : (ArrayList<FbRecord>) list) {
                obji1.writeObject(fr);
            }
            obji1.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns ContactInfo entries pairing a phone contact id with a Facebook id, using the saved
     * fb_list and a fresh load of phone contacts, and replaces this.contacts as a side effect. On
     * an exception the matches found so far are returned; an unreadable fb_list gives an empty
     * list.
     */
    public ArrayList matchFriends() {
        ArrayList matches = new ArrayList();
        ArrayList fbData = new ArrayList();
        ContactInfo newContact = null;
        int count = 0;
        this.contactStore = ContactManager.getInstance();
        this.contactStore.loadPhoneContacts(context);
        this.contacts = this.contactStore.getPhoneContacts();
        FileInputStream fis1 = null;
        try {
            fis1 = new FileInputStream(new String(new StringBuilder().append(this.context.getFilesDir().toString()).append("/fb_list").toString()));
            ObjectInputStream obji1 = new ObjectInputStream(fis1);
            int fbContactsCount = obji1.readInt();
            for (int i = 0; i < fbContactsCount; i++) {
                fbData.add((FbRecord) obji1.readObject());
            }
            // a contact is only linked when exactly one friend matches it
            for (int j = 0; j < this.contacts.size(); j++) {
                int matchCount = 0;
                String compareAgainst = ((ContactRecord) this.contacts.get(j)).name.toLowerCase().trim();
                for (int z = 0; z < fbContactsCount; z++) {
                    boolean partialMatch = false;
                    FbRecord rec = (FbRecord) fbData.get(z);
                    String compareName = rec.name.toLowerCase().trim();
                    // Both names are lowercased and trimmed. An equalsCollated hit resets the
                    // count to 1 and stops the search, so it wins over partial matches already
                    // counted for this contact.
                    if (ContactUtils.equalsCollated(compareName, compareAgainst)) {
                        // The stored name is the contact's lowercased, trimmed name, not the
                        // Facebook name.
                        newContact = new ContactInfo(compareAgainst, rec.id, ((ContactRecord) this.contacts.get(j)).id);
                        matchCount = 1;
                        break;
                    }
                    // Substring test in either direction, e.g. contact "ann" inside friend "ann
                    // lee". A contact name that is empty after trimming is contained in every
                    // friend name, so it counts every friend.
                    if (compareName.contains(compareAgainst) || compareAgainst.contains(compareName)) {
                        partialMatch = true;
                        newContact = new ContactInfo(compareAgainst, rec.id, ((ContactRecord) this.contacts.get(j)).id);
                        matchCount++;
                    }
                    // The word test runs only when the substring test failed, and one shared word
                    // counts the friend once. Example: "ann lee" vs "ann marie lee" shares "ann",
                    // giving a count of 1; a second friend "ann smith" makes it 2, so the contact
                    // is not linked.
                    if (!partialMatch) {
                        String[] asIsName = compareAgainst.split(" ");
                        String[] carerridName = compareName.split(" ");
                        if (asIsName.length > 0 && carerridName.length > 0) {
                            for (int y = 0; y < asIsName.length; y++) {
                                for (int x = 0; x < carerridName.length; x++) {
                                    if (ContactUtils.equalsCollated(asIsName[y], carerridName[x])) {
                                        partialMatch = true;
                                        newContact = new ContactInfo(compareAgainst, rec.id, ((ContactRecord) this.contacts.get(j)).id);
                                        matchCount++;
                                        break;
                                    }
                                }
                                if (partialMatch) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // newContact holds the last match set for this contact, which with a count of 1 is
                // the only one.
                if (matchCount == 1) {
                    matches.add(newContact);
                    count++;
                }
            }
            obji1.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ContactUtils.closeQuietly(fis1);
        }
        for (int i = 0; i < matches.size(); i++) {
        }
        return matches;
    }

    /**
     * Downloads each linked contact's Facebook picture to filesDir/_CID_F_<id>.jpg and can also
     * write it as the contact photo. It always returns true; a failure for one contact is printed
     * and the loop moves on to the next.
     */
    public boolean syncPictures(int mode) {
        this.contactStore = ContactManager.getInstance();
        this.contactStore.loadPhoneContacts(context);
        this.pictureStore = ContactPhotoWriter.getInstance();
        // Mode 0 uses all phone contacts; any other mode uses linkedContacts.
        if (mode == 0) {
            this.contacts = this.contactStore.getPhoneContacts();
        } else {
            this.contacts = this.linkedContacts;
        }
        // progressDialog must already exist; progress is set to j after each contact, so the last
        // value is size minus 1.
        this.progressDialog.setMax(this.contacts.size());
        for (int j = 0; j < this.contacts.size(); j++) {
            long contactId = ((ContactRecord) this.contacts.get(j)).id;
            String fbmid = PrefsStore.getString(new StringBuilder().append(contactId).append("_fbid").toString(), null);
            // Only contacts whose stored _fbid is set and is not "nope" (any case) are fetched;
            // the rest only advance the progress.
            if (!(fbmid == null || fbmid.equalsIgnoreCase("nope"))) {
                System.gc();
                InputStream picStream = null;
                FileOutputStream fos1 = null;
                try {
                    // Requests a picture of height imageSize, using the stored access_token.
                    picStream = new URL(new StringBuilder().append(FacebookHelper.graphAddress()).append(fbmid).append("/picture?height=").append(imageSize).append("&access_token=").append(PrefsStore.getString("access_token", "garbage")).toString()).openConnection().getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(picStream);
                    // A response that cannot be decoded gives null, and nothing is written for
                    // that contact.
                    if (bmp != null) {
                        fos1 = new FileOutputStream(new String(new StringBuilder().append(this.context.getFilesDir().toString()).append("/_CID_F_").append(contactId).append(".jpg").toString()));
                        // Quality falls as the decoded size grows: e.g. 1000x1000 at 4 bytes per
                        // pixel is 4,000,000 bytes, which is above 2,000,000, so quality is 75.
                        long size = bmp.getRowBytes() * bmp.getHeight();
                        if (size > 8000000L) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 65, fos1);
                        } else if (size > 2000000L) {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 75, fos1);
                        } else {
                            bmp.compress(Bitmap.CompressFormat.JPEG, 95, fos1);
                        }
                        // The JPEG file is written whatever the preferences say; the contact photo
                        // is set only in mode 0, with sync_auto_pref on and the contact's isFB
                        // flag set.
                        if (PrefsStore.getBoolean("sync_auto_pref", false) && mode == 0 && PrefsStore.getBoolean(new StringBuilder().append(contactId).append("isFB").toString(), false)) {
                            if (PrefsStore.getBoolean("settings_aspect_ratio_pref", false)) {
                                // Crops a square from the top-left corner, one pixel short of the
                                // shorter side, e.g. 400x300 becomes 299x299; the saved file stays
                                // uncropped because it was written earlier.
                                bmp = Bitmap.createBitmap(bmp, 0, 0, Math.min(bmp.getHeight(), bmp.getWidth()) - 1, Math.min(bmp.getHeight(), bmp.getWidth()) - 1);
                            }
                            this.pictureStore.setContactPhoto(Long.valueOf(contactId).longValue(), bmp, this.context);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("UCS: exception caught while updating pic");
                    e.printStackTrace();
                } finally {
                    // Both streams are closed quietly whether or not the download worked.
                    ContactUtils.closeQuietly(fos1);
                    ContactUtils.closeQuietly(picStream);
                }
            }
            this.progressDialog.setProgress(j);
        }
        return true;
    }

    @Override
    public void onStart() {
        StubHelper.stubFirst(logTag, "onStart");
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must be set before updateButtons, whose file check uses it.
        this.context = getActivity().getApplicationContext();
        // The handler is made once and bound to the looper of the main thread that runs this
        // callback.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        imageSize = Math.max(disp.getHeight(), disp.getWidth());
        StubHelper.stubFirst(logTag, "onActivityCreated");
        premium = UcsApplication.isLicensed();
        // A new helper is created and its session restored each time the activity is created,
        // replacing any earlier session object.
        this.facebookSession = new FacebookHelper();
        this.facebookSession.restoreSession();
        this.cropModeView.setChecked(PrefsStore.getBoolean("ucs_facebook_crop_pref", false));
        this.cropModeView.setOnCheckedChangeListener(new CropModeListener(this));
        this.syncFriendsView.setOnClickListener(new SyncFriendsClickListener(this));
        // Called last, once views, context and colors are ready, to set the tiles by whether
        // fb_list exists.
        updateButtons();
    }

    @Override
    public void onStop() {
        StubHelper.stubFirst(logTag, "onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        StubHelper.stubFirst(logTag, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        StubHelper.stubFirst(logTag, "onPause");
        super.onPause();
    }
}
