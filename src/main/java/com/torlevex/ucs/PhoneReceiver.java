/*
 * Reacts to outgoing-call, internal indirect-call and phone-state broadcasts, and decides for each
 * call whether to end it, show a call screen, or launch the privacy screen. Every broadcast
 * rereads its settings from the default SharedPreferences and looks up the caller through
 * ContactStore into the contact field. The helper checks read that field, so the lookup must
 * happen before they run. Call data that later broadcasts need (current_number, isOutCall,
 * out_start_time) is written to preferences. The static serviceStarted flag records whether a call
 * screen was started. On idle, delayed tasks built with this receiver are posted on its Handler.
 */
package com.torlevex.ucs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver {

    /**
     * Static so the value lasts across receiver instances within the same process.
     */
    static boolean serviceStarted; //flag indicates if a call gui is active

    /**
     * Cached after the first lookup, and shared by all instances.
     */
    private static TelephonyManager telephonyManager = null;
    private static int phoneType = -1;

    
    ContactStore contactLookup;
    Context context;
    private SharedPreferences prefs;
    /**
     * Delays in milliseconds before the idle tasks run; onReceive overwrites both from
     * preferences.
     */
    private long outDelay=1000;
    private long inDelay=2000;

    private CallBlocker blocker = new CallBlocker();

    boolean active;
    boolean outgoingActive;
    boolean isOutCall;
    boolean unknownCaller;
    public String number;
    boolean privateCallers;
    boolean dualSimWorkaround = false;

    /**
     * Created with the receiver, so posted tasks run on the looper of the thread that built it.
     */
    Handler handler = new Handler();
    
    ContactInfo contact = null;

    /**
     * Returns true when there is no telephony service or the phone type is not GSM. For GSM it
     * returns false when the network operator is null or has at most one character, and true
     * otherwise.
     */
    private boolean isCellularActive(Context context) {
    	  if (telephonyManager == null) telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	  if (telephonyManager == null) return true;
    	  if (phoneType == -1) phoneType = telephonyManager.getPhoneType();
    	  if (phoneType != TelephonyManager.PHONE_TYPE_GSM) return true;
    	  String networkOperator = telephonyManager.getNetworkOperator();
    	  if (networkOperator == null) return false;
    	  if (networkOperator.length() <= 1) return false;
    	  return true;
    } 

    /**
     * Needs both the blocker switch and prefix blocking on. It then tests up to three stored
     * prefixes in order; an empty prefix is skipped because startsWith("") is true for any number.
     * Example: prefix "0900" blocks "0900123".
     */
    private boolean isPrefixBlocked(String number) {
        if(number!=null) {
        	if (prefs.getBoolean("activate_blocker_pref", false)) {
        		if (prefs.getBoolean("prefix_blocking_pref", false)) {
        			boolean blocked = false;
        			String prefix1 = prefs.getString("block_prefix_1", "");
        			String prefix2 = prefs.getString("block_prefix_2", "");
        			String prefix3 = prefs.getString("block_prefix_3", "");
        			if ((prefix1.length()>0) && (number.startsWith(prefix1))) blocked = true;
        			else if ((prefix2.length()>0) && (number.startsWith(prefix2))) blocked = true;
        			else if ((prefix3.length()>0) && (number.startsWith(prefix3))) blocked = true;
        			return blocked;
        		}
        	} 
        }
        return false;
    }
    
    /**
     * True only when hiding unknown callers is on and either the number is null or no contact was
     * found for it.
     */
    private boolean isUnknownHidden(String number, Context context) {
    	if (prefs.getBoolean("ucs_hide_unknown", false)) {
    		if (number == null) return true;
    		else if (contact == null) return true;
    	} 
    	return false;
    }
    
    /**
     * When the blocker is on, a caller with no contact is blocked only if unknown_callers_pref is
     * set. For contacts, the flag key is built from the id, e.g. id 42 reads "42isBlocked".
     * Black-list mode (default) blocks flagged contacts; white-list mode blocks unflagged ones.
     */
    private boolean isBlockedCaller(String number, Context context) {
    	if (prefs.getBoolean("activate_blocker_pref", false)) {
    		if (contact == null) {
    			if (prefs.getBoolean("unknown_callers_pref", false))
    				return true;
    			else return false;
    		} else {
    			if (prefs.getBoolean(contact.id+"isBlocked", false) && (prefs.getBoolean("black_list_mode_pref", true))) return true;
    			else if (!prefs.getBoolean(contact.id+"isBlocked", false) && (!prefs.getBoolean("black_list_mode_pref", true))) return true;
    			else return false;
    		}
    	} else {
    		return false;
    	}
    }

    /**
     * Excluded contacts skip all call handling; the key is built like "42isExcluded".
     */
    private boolean isExcluded(String number, Context context) {
    	if (contact != null) {
    		if (prefs.getBoolean(contact.id+"isExcluded", false))
    			return true;
    	} 
    	return false;
    }

    private Runnable privacyLaunchRunnable = new PrivacyLaunchTask(this);

    /**
     * Depends on contact having been set by the lookup earlier in onReceive.
     */
    public boolean isKnownContact(String number, Context context) {
    	if (number == null) return false;
    	else if (contact != null)
    		return true;
    	return false;
    }
    
    Runnable pendingCallRunnable = new PendingCallTask(this);
    Runnable hangupRunnable = new HangupTask(this);

    private Runnable idleOutCallRunnable = new IdleOutCallTask(this);

    private Runnable idleInCallRunnable = new IdleInCallTask(this);

    @Override
    public void onReceive(Context aContext, Intent intent) {

        // Broadcasts without an action are ignored before any state is touched.
        if ((intent == null) || (intent.getAction() == null)) return;
        
        // Kept in a field so the helpers and posted tasks can use it after this call.
        context = aContext;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        active = prefs.getBoolean("ActivateUCS",true);
        outgoingActive = prefs.getBoolean("ActivateUCSoutgoing",true);

        // Read from preferences because whether the call is outgoing must carry over from the dial
        // broadcast to later state broadcasts.
        isOutCall = prefs.getBoolean("isOutCall", false);
        dualSimWorkaround = prefs.getBoolean("dual_sim_workaround", false);
        privateCallers = prefs.getBoolean("private_callers_pref", false);
        unknownCaller = false;
        
        // Default to 2000 ms for incoming and 1000 ms for outgoing when unset.
        inDelay = prefs.getLong("delay_incall", 2000);
        outDelay = prefs.getLong("delay_outcall", 1000);

        contactLookup = ContactStore.getInstance();
        contactLookup.init(context);
        
        // Cleared so the helpers never see the previous broadcast's contact.
        contact = null;
        
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

            if(outgoingActive) {

            	// For the outgoing-call broadcast, the result data holds the dialed number.
            	number = getResultData();
                if (number == null) number = "Unknown Number";
                
                contact = contactLookup.findByNumber(number);

                if (!isExcluded(number, context)) {

                	// Stored so the off-hook, idle and indirect-call handling can recover the
                	// number and direction.
                	editor.putString("current_number", number);
                	editor.putBoolean("isOutCall", true);
                	editor.putLong("out_start_time", SystemClock.uptimeMillis());
                	editor.commit();

                	// Numbers starting with "#" or "*" never get a screen. With the dual-SIM
                	// workaround on, the screen is left to the off-hook branch.
                	if (!dualSimWorkaround && (!number.startsWith("#") && !number.startsWith("*")) ) {
                		// When no cellular network is detected, the screen is likewise deferred to
                		// off-hook.
                		if (isCellularActive(aContext)) {
                			Intent serviceIntent = new Intent(context, OutcallService.class);

                			serviceIntent.putExtra("show",true);
                			serviceIntent.putExtra("rec_number",number);
                			if (contact != null) {
                				serviceIntent.putExtra("rec_id",contact.id);
                				serviceIntent.putExtra("rec_name",contact.name);
                			} else {
                				// -1 and "Unknown" are passed when the number matches no contact.
                				serviceIntent.putExtra("rec_id",(long)-1);
                				serviceIntent.putExtra("rec_name","Unknown");
                			}
                			context.startService(serviceIntent);
                			serviceStarted = true;
                		}
                	}
                }
            }
        } else if (intent.getAction().equals("com.torlevex.ucs.action.INDIRECT_CALL")) {
        	// Takes the number saved by an earlier broadcast, or "Unknown" if none was saved.
        	number = prefs.getString("current_number", "Unknown");
        	contact = contactLookup.findByNumber(number);
        	
        	Intent serviceIntent = new Intent(context, InCallService.class);

            serviceIntent.putExtra("show",true);
            serviceIntent.putExtra("rec_number",number);
            if (contact != null) {
            	serviceIntent.putExtra("rec_id",contact.id);
            	serviceIntent.putExtra("rec_name",contact.name);
            } else {
    			serviceIntent.putExtra("rec_id",(long)-1);
    			serviceIntent.putExtra("rec_name","Unknown");
    		}
            context.startService(serviceIntent);
            serviceStarted = true;
        } else { // Incoming Call

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        	
            number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            
            // A missing incoming number marks the caller as private, which the private-caller
            // block below tests.
            if (number == null) {
            	unknownCaller = true;
            	number = "Unknown Number";
            }
            
            contact = contactLookup.findByNumber(number);

         
            if (!isExcluded(number, context)) {
            	
            	if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            		if(active) {

            			// The checks run in order and the first match ends the call. Block-all
            			// needs both its own switch and the blocker switch.
            			if (prefs.getBoolean("block_all_calls_pref",false) && prefs.getBoolean("activate_blocker_pref", false)) { //block all calls always
            				blocker.endCall(context);
            			} else if (unknownCaller && privateCallers) { //block private callers
            				blocker.endCall(context);
            			} else if (isPrefixBlocked(number)) {
            				blocker.endCall(context);
            			} else if (isBlockedCaller(number, context)) {
            				blocker.endCall(context);
            			} else if (isUnknownHidden(number, context)) {
            				// hidden unknown caller: no call screen
            			} else {
            				
            			
            				// If a screen is already up, both services are stopped and restarted
            				// with show=false instead of opening a new screen, and the flag is
            				// cleared.
            				if (serviceStarted) {
            					Intent serviceIntent = new Intent(context, OutcallService.class);
            					Intent serviceIntentIn = new Intent(context, InCallService.class);

            					serviceIntent.putExtra("show", false);
            					serviceIntentIn.putExtra("show", false);

            					context.stopService(serviceIntent);
            					context.stopService(serviceIntentIn);

            					context.startService(serviceIntent);
            					context.startService(serviceIntentIn);

            					serviceStarted = false;
            				} else {
            					// With privacy off, the normal incoming screen is shown.
            					if(!prefs.getBoolean("activate_call_privacy_global_pref", false)) { //if Ultimate Call Privacy not active launch the normal Call GUI

            						editor.putString("current_number", number);
            						editor.commit();

            						Intent serviceIntent = new Intent(context,InCallService.class);

            						serviceIntent.putExtra("show",true);
            						serviceIntent.putExtra("rec_number",number);
            						if (contact != null) {
            							serviceIntent.putExtra("rec_id",contact.id);
            							serviceIntent.putExtra("rec_name",contact.name);
            						} else {
            							serviceIntent.putExtra("rec_id",(long)-1);
            							serviceIntent.putExtra("rec_name","Unknown");
            						}
            						context.startService(serviceIntent);
            						serviceStarted = true;

            					} else { //.. if Ultimate Call Privacy is active
            						// The privacy screen is launched, and the privacy task is
            						// posted 200 ms later.
            						if(prefs.getBoolean("activate_call_privacy_all_pref", false)) { //Launch the UCP GUI for all callers

            							editor.putString("current_number", number);
            							editor.commit();

            							UltimateCallPrivacy.launch(context);

            							handler.postDelayed(privacyLaunchRunnable, 200);

            						} else {
            							// Known-only mode gives the privacy screen to contacts and
            							// the normal screen to everyone else.
            							if(prefs.getBoolean("activate_call_privacy_all_known_pref", false)) { //Launch the UCP only for known callers
            								if (isKnownContact(number, context)) {

            									editor.putString("current_number", number);
            									editor.commit();

            									UltimateCallPrivacy.launch(context);

            									handler.postDelayed(privacyLaunchRunnable, 200);

            								} else { //unknown caller - rather launch the standard GUI

            									editor.putString("current_number", number);
            									editor.commit();

            									Intent serviceIntent = new Intent(context,InCallService.class);

            									serviceIntent.putExtra("show",true);
            									serviceIntent.putExtra("rec_number",number);
            									if (contact != null) {
            										serviceIntent.putExtra("rec_id",contact.id);
            										serviceIntent.putExtra("rec_name",contact.name);
            									} else {
            										serviceIntent.putExtra("rec_id",(long)-1);
            										serviceIntent.putExtra("rec_name","Unknown");
            									}
            									context.startService(serviceIntent);
            									serviceStarted = true;
            								}
            							} else {
            									// Privacy is on but neither sub-mode is chosen, so
            									// the normal screen is shown.
            									editor.putString("current_number", number);
            									editor.commit();

            									Intent serviceIntent = new Intent(context,InCallService.class);

            									serviceIntent.putExtra("show",true);
            									serviceIntent.putExtra("rec_number",number);
            									if (contact != null) {
            										serviceIntent.putExtra("rec_id",contact.id);
            										serviceIntent.putExtra("rec_name",contact.name);
            									} else {
            										serviceIntent.putExtra("rec_id",(long)-1);
            										serviceIntent.putExtra("rec_name","Unknown");
            									}
            									context.startService(serviceIntent);
            									serviceStarted = true;
            								}	
            							}
            						}
            					}
            				}
            			}
            		} else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) { //is off hook

            			// Shows the outgoing screen only when the dial-time branch skipped it
            			// because of the workaround or no detected cellular network. The saved
            			// number is reloaded, and the start time is reset to off-hook time.
            			if(isOutCall) {
            				if(outgoingActive){

            					if (dualSimWorkaround || !isCellularActive(aContext)) { //the outgoing call screen was not shown when the call was placed

            						number = prefs.getString("current_number", "Unknown Number");
            						contact = contactLookup.findByNumber(number);

            						editor.putBoolean("isOutCall", true);
            						editor.putLong("out_start_time", SystemClock.uptimeMillis());
            						editor.commit();

            						Intent serviceIntent = new Intent(context, OutcallService.class);

            						serviceIntent.putExtra("show",true);
            						serviceIntent.putExtra("rec_number",number);
            						if (contact != null) {
            							serviceIntent.putExtra("rec_id",contact.id);
            							serviceIntent.putExtra("rec_name",contact.name);
            						} else {
            							serviceIntent.putExtra("rec_id",(long)-1);
            							serviceIntent.putExtra("rec_name","Unknown");
            						}
            						context.startService(serviceIntent);
            						serviceStarted = true;
            					}
            				}
            			}
            		} else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

            					// An outgoing call clears isOutCall so the next call starts as
            					// incoming, then runs its idle task after outDelay.
            					if(isOutCall) { // outgoing call
            						if(outgoingActive){
            							editor.putBoolean("isOutCall", false);
            							editor.commit();

            							handler.postDelayed(idleOutCallRunnable, outDelay);
            							serviceStarted = false;	
            						}		
            					} else { //incoming call
            						if(active) {
            							// The incoming idle task runs after inDelay (default 2000
            							// ms), and the screen flag is reset.
            							handler.postDelayed(idleInCallRunnable, inDelay);
            							serviceStarted = false;
            						}
            					}

            		}
            	}
            }
        }
}
