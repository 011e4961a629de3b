/*
 * Reacts to three kinds of broadcast: a new outgoing call, the app's own indirect-call action, and
 * phone-state changes. Each time it reads its settings from PrefsStore and looks up the number's
 * contact record. It then starts OutcallService or InCallService with the number, contact id and
 * name, declines the call through CallEndHelper, or opens the call privacy activity. State between
 * broadcasts lives in PrefsStore (current_number, isOutCall, out_start_time) and in the static
 * callOutgoingActive flag. On idle states the restart tasks are posted on the handler after a
 * configurable delay.
 */
package com.torlevex.ucs.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.torlevex.ucs.core.CallEndHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.PrefsStore;
import com.torlevex.ucs.data.ContactManager;
import com.torlevex.ucs.data.PhoneLookupResult;
import com.torlevex.ucs.service.InCallService;
import com.torlevex.ucs.service.OutcallService;
import com.torlevex.ucs.ui.activities.UltimateCallPrivacy;

public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * Set whenever a call service is started with show true. A later ringing broadcast that finds
	 * it set restarts both services hidden instead of showing a new overlay. It is static so the
	 * restart tasks can clear it.
	 */
	static boolean callOutgoingActive = false;

	private static TelephonyManager telephonyManager = null;
	private static int phoneState = -1;
	
	/**
	 * Delays in milliseconds before the restart tasks run after an outgoing or incoming call goes
	 * idle. They are reloaded from delay_outcall and delay_incall on every broadcast.
	 */
	private long outcallDelay = 1000; 
	private long incallDelay = 2000;
	
	private CallEndHelper callBlocker = new CallEndHelper();

	boolean dualSimWorkaround = false;

	/**
	 * Posts the privacy and restart tasks; a Handler built with no arguments uses the Looper of
	 * the thread that constructs the receiver.
	 */
	Handler handler = new Handler();
	/**
	 * Result of the latest lookupPhoneDetails call in onReceive, or null when no contact matched;
	 * every caller check below reads it instead of doing its own lookup.
	 */
	PhoneLookupResult contactRecord = null;
	
	private Runnable callPrivacyStart = new CallPrivacyStartTask(this);

	Runnable callPrivacyTick = new CallPrivacyTickTask(this);

	Runnable callPrivacyEnd = new CallPrivacyEndTask(this);

	/**
	 * Returns true only when activate_blocker_pref and prefix_blocking_pref are both on and the
	 * number starts with one of three stored prefixes. Empty prefix slots are skipped so they
	 * match nothing. For example, a prefix of "0900" blocks "0900123" but not "1900123".
	 */
	private boolean isPrefixBlocked(String number) {
		boolean result = false;
		if ((number != null) && PrefsStore.getBoolean("activate_blocker_pref", false)) {
			if (PrefsStore.getBoolean("prefix_blocking_pref", false)) {
				String prefix1 = PrefsStore.getString("block_prefix_1", ""); 
				String prefix2 = PrefsStore.getString("block_prefix_2", ""); 
				String prefix3 = PrefsStore.getString("block_prefix_3", ""); 

				if ((prefix1.length() > 0) && number.startsWith(prefix1))
					result = true;
				else
				if ((prefix2.length() > 0) && number.startsWith(prefix2))
					result = true;
				else
				if ((prefix3.length() > 0) && number.startsWith(prefix3))
					result = true;					
			}
		}
		return result;
	}

	/**
	 * With ucs_hide_unknown on, a caller counts as hidden when the number or contactRecord is
	 * null, so this must run after the lookup. With the pref off the result is always false.
	 */
	private boolean isUnknownHidden(String number, Context context) {
		boolean result = false;
		if (PrefsStore.getBoolean("ucs_hide_unknown", false)) {
			if (number == null) {
				result = true;
			} else {
				if (contactRecord == null) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * With the blocker on, an unknown caller is blocked only if unknown_callers_pref is set. For a
	 * contact the key is its id followed by isBlocked; id 42 reads "42isBlocked". In black list
	 * mode, the default, flagged contacts are blocked. With black_list_mode_pref false the test
	 * flips, and every contact without the flag is blocked.
	 */
	private boolean isBlockedCaller(String number, Context context) {
		boolean result = false;
		if (PrefsStore.getBoolean("activate_blocker_pref", false)) {
			if (contactRecord == null) {
				if (PrefsStore.getBoolean("unknown_callers_pref", false)) {
					result = true;
				}
			} else {
				if (PrefsStore.getBoolean(String.valueOf(contactRecord.id) + "isBlocked", false) && 
					PrefsStore.getBoolean("black_list_mode_pref", true)) {
					result = true;
				} else
				if (!PrefsStore.getBoolean(String.valueOf(contactRecord.id) + "isBlocked", false) && 
						!PrefsStore.getBoolean("black_list_mode_pref", true)) {
					result = true;
				}
			}
		} 
		return result;
	}
	
	/**
	 * Reads the key made of the id plus isExcluded, e.g. "42isExcluded"; callers with no contact
	 * record are never excluded. An excluded caller skips all handling in onReceive.
	 */
	private boolean isExcludedCaller(String number, Context context) {
		if (contactRecord != null) {
			return PrefsStore.getBoolean(String.valueOf(contactRecord.id) + "isExcluded", false);
		} else {
			return false;
		}
	}
	
	/**
	 * The number only has to be non-null; the answer comes from contactRecord, so it reflects the
	 * last lookup made in onReceive.
	 */
	public boolean hasContactRecord(String number, Context context) {
		if (number != null) {
			if (contactRecord != null) {
				return true;
			}
		}
		return false;
	}

	ContactManager contactDirectory;
	
	private Runnable outcallRestart = new OutcallRestartTask(this);

	private Runnable incallRestart = new IncallRestartTask(this);

	boolean autoActivate; 
	boolean outgoingActivate;
	boolean isOutCall;
	
	boolean privateCallers;
	boolean unknownCaller;
	Context context;
	public String currentNumber;

	/**
	 * Settings are reread on every broadcast. contactRecord is reset so a lookup from an earlier
	 * broadcast cannot affect this one.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String rawNumber;
		
		if (intent == null || intent.getAction() == null) {
			return; // DO NOTHING
		}
		
		this.context = context;
		
		autoActivate = PrefsStore.getBoolean("ActivateUCS", true);
		outgoingActivate = PrefsStore.getBoolean("ActivateUCSoutgoing", true);
		isOutCall = PrefsStore.getBoolean("isOutCall", false);
		
		dualSimWorkaround = PrefsStore.getBoolean("dual_sim_workaround", false);
		privateCallers = PrefsStore.getBoolean("private_callers_pref", false);
		unknownCaller = false;
		
		incallDelay = PrefsStore.getLong("delay_incall", 2000);
		outcallDelay = PrefsStore.getLong("delay_outcall", 1000);
		
		contactDirectory = ContactManager.getInstance();
		contactRecord = null;
		
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

			if (outgoingActivate) {				

				// For NEW_OUTGOING_CALL the dialled number arrives as the ordered broadcast's
				// result data.
				currentNumber = getResultData();
				if (currentNumber == null)
					currentNumber = "Unknown Number";

				contactRecord = contactDirectory.lookupPhoneDetails(currentNumber, this.context);
				
				// Excluded contacts get no saved number and no overlay. For other callers the
				// number and start time are saved so later OFFHOOK and IDLE broadcasts can use
				// them.
				if (!isExcludedCaller(currentNumber, context)) {
					PrefsStore.putString("current_number", currentNumber);
					PrefsStore.putBoolean("isOutCall", true);
					PrefsStore.putLong("out_start_time", SystemClock.uptimeMillis());
					// Dial codes starting with # or * get no overlay. With the dual SIM workaround
					// on, or no network operator, the service is not started here; the OFFHOOK
					// branch starts it from the saved number instead.
					if (!dualSimWorkaround && !currentNumber.startsWith("#") && !currentNumber.startsWith("*") && ContactUtils.hasNetworkOperator(context)) {
						Intent outcallServiceIntent = new Intent(context, OutcallService.class);
						outcallServiceIntent.putExtra("show", true);
						outcallServiceIntent.putExtra("rec_number", currentNumber);
						if (contactRecord != null) {
							outcallServiceIntent.putExtra("rec_id", contactRecord.id);
							outcallServiceIntent.putExtra("rec_name", contactRecord.name);
						} else {
							outcallServiceIntent.putExtra("rec_id", -1L);
							outcallServiceIntent.putExtra("rec_name", "Unknown");
						}						
						context.startService(outcallServiceIntent);
						callOutgoingActive = true;
					} 
				}
			}
			
		} else
		if (intent.getAction().equals("com.torlevex.ucs.action.INDIRECT_CALL")) {
		
			// This action carries no number; it shows the incoming overlay for whatever number was
			// last saved in current_number.
			currentNumber = PrefsStore.getString("current_number", "Unknown");
			contactRecord = contactDirectory.lookupPhoneDetails(currentNumber, this.context);
			Intent incallServiceIntent = new Intent(context, InCallService.class);
			incallServiceIntent.putExtra("show", true);
			incallServiceIntent.putExtra("rec_number", currentNumber);
			if (contactRecord != null) {
				incallServiceIntent.putExtra("rec_id", contactRecord.id);
				incallServiceIntent.putExtra("rec_name", contactRecord.name);
			} else {
				incallServiceIntent.putExtra("rec_id", -1L);
				incallServiceIntent.putExtra("rec_name", "Unknown");
			}			
			context.startService(incallServiceIntent);
			callOutgoingActive = true;

			
		} else {

			final String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
	        rawNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

	        currentNumber = rawNumber;
	        // A missing number marks the caller unknown, which the private_callers_pref check
	        // below uses to decline it.
	        if (currentNumber == null) {
				unknownCaller = true;
				currentNumber = "Unknown Number";			
			}
            
			contactRecord = contactDirectory.lookupPhoneDetails(currentNumber, this.context);
						
			if (!isExcludedCaller(currentNumber, context)) {
				if ((phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING) && autoActivate)) { 
					// A ringing number equal to the saved current_number, ignoring case, is
					// skipped. The idle branches reset current_number to "lixo" so the next call's
					// number differs.
					if (!currentNumber.equalsIgnoreCase(PrefsStore.getString("current_number", "lixo"))) {
						// Decline checks run in this order: block all calls, unknown number with
						// private callers on, blocked prefix, then the per-contact list. The first
						// match declines the call, and nothing is shown.
						if (PrefsStore.getBoolean("block_all_calls_pref", false) &&
							PrefsStore.getBoolean("activate_blocker_pref", false)) {
							callBlocker.declineCall(context);
						} else
						if (unknownCaller && privateCallers) {
							callBlocker.declineCall(context);
						} else 
						if (isPrefixBlocked(currentNumber)) {
							callBlocker.declineCall(context);
						} else 
						if (isBlockedCaller(currentNumber, context)) {
							callBlocker.declineCall(context);
						} else { 
							
							if (!isUnknownHidden(currentNumber, context)) {
								
								// When a service is already shown from an earlier start, both
								// services are stopped and restarted with show false instead of
								// showing a second overlay.
								if (callOutgoingActive) {
									Intent outcallServiceIntent = new Intent(context, OutcallService.class);
									Intent incallServiceIntent = new Intent(context, InCallService.class);
													
									outcallServiceIntent.putExtra("show", false);
									incallServiceIntent.putExtra("show", false);
									
									context.stopService(outcallServiceIntent);
									context.stopService(incallServiceIntent);
									
									context.startService(outcallServiceIntent);
									context.startService(incallServiceIntent);
									callOutgoingActive = false;
									PrefsStore.putString("current_number", currentNumber);
			
								} else {
									// With call privacy on globally, the privacy activity goes to
									// every caller or, with the all-known option, only to callers
									// with a contact record. It launches now and again through the
									// task chain. All other callers get the usual InCallService
									// overlay.
									if (PrefsStore.getBoolean("activate_call_privacy_global_pref", false)) {	
						    			if (PrefsStore.getBoolean("activate_call_privacy_all_pref", false)) {
						    				PrefsStore.putString("current_number", currentNumber);
						    				UltimateCallPrivacy.launch(context);
						    				handler.postDelayed(callPrivacyStart, 200);
						    				// launch the activity
						    			} else {
						    				if (PrefsStore.getBoolean("activate_call_privacy_all_known_pref", false)) {
						    					if (hasContactRecord(currentNumber, context)) {
						    						PrefsStore.putString("current_number", currentNumber);
						    						UltimateCallPrivacy.launch(context);
						    						handler.postDelayed(callPrivacyStart, 200);
						    					} else {
						    						// normal behavior
						    						PrefsStore.putString("current_number", currentNumber);
													Intent incallServiceIntent = new Intent(context, InCallService.class);
													incallServiceIntent.putExtra("show", true);
													incallServiceIntent.putExtra("rec_number", currentNumber);
													if (contactRecord != null) {
														incallServiceIntent.putExtra("rec_id", contactRecord.id);
														incallServiceIntent.putExtra("rec_name", contactRecord.name);
													} else {
														incallServiceIntent.putExtra("rec_id", -1L);
														incallServiceIntent.putExtra("rec_name", "Unknown");
													}
													context.startService(incallServiceIntent);
													callOutgoingActive = true;
						    					}
						    				} else {
						    					// normal behavior
						    					PrefsStore.putString("current_number", currentNumber);
												Intent incallServiceIntent = new Intent(context, InCallService.class);
												incallServiceIntent.putExtra("show", true);
												incallServiceIntent.putExtra("rec_number", currentNumber);
												if (contactRecord != null) {
													incallServiceIntent.putExtra("rec_id", contactRecord.id);
													incallServiceIntent.putExtra("rec_name", contactRecord.name);
												} else {
													incallServiceIntent.putExtra("rec_id", -1L);
													incallServiceIntent.putExtra("rec_name", "Unknown");
												}												
												context.startService(incallServiceIntent);
												callOutgoingActive = true;
						    				}
						    			}			    				
									} else {
										// normal behavior
										PrefsStore.putString("current_number", currentNumber);
										Intent incallServiceIntent = new Intent(context, InCallService.class);
										incallServiceIntent.putExtra("show", true);
										incallServiceIntent.putExtra("rec_number", currentNumber);
										if (contactRecord != null) {
											incallServiceIntent.putExtra("rec_id", contactRecord.id);
											incallServiceIntent.putExtra("rec_name", contactRecord.name);
										} else {
											incallServiceIntent.putExtra("rec_id", -1L);
											incallServiceIntent.putExtra("rec_name", "Unknown");
										}
										context.startService(incallServiceIntent);
										callOutgoingActive = true;
									}						
								}
							}
						}
					}
				} else 
				if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && isOutCall && outgoingActivate) {
					// outgoing call
					
					if (dualSimWorkaround || !ContactUtils.hasNetworkOperator(context)) { // fix for dual SIMs
						// On the dual SIM or no-operator path the outgoing overlay starts here,
						// using the number saved by the outgoing branch rather than anything in
						// this broadcast.
						currentNumber = PrefsStore.getString("current_number", "Unkmown Number");
						contactRecord = contactDirectory.lookupPhoneDetails(currentNumber, this.context);
						PrefsStore.putBoolean("isOutCall", true);
						PrefsStore.putLong("out_start_time", SystemClock.uptimeMillis());
						Intent outcallServiceIntent = new Intent(context, OutcallService.class);
						outcallServiceIntent.putExtra("show", true);
						outcallServiceIntent.putExtra("rec_number", currentNumber);
						if (contactRecord != null) {
							outcallServiceIntent.putExtra("rec_id", contactRecord.id);
							outcallServiceIntent.putExtra("rec_name", contactRecord.name);
						} else {
							outcallServiceIntent.putExtra("rec_id", -1L);
							outcallServiceIntent.putExtra("rec_name", "Unknown");
						}														
						context.startService(outcallServiceIntent);
						callOutgoingActive = true;
					}		
				} else 
				if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE) && isOutCall && outgoingActivate) {
					// Clearing isOutCall lets a later idle broadcast reach the incoming branch.
					// The outcall restart runs after outcallDelay, 1000 ms unless delay_outcall
					// overrides it.
					PrefsStore.putBoolean("isOutCall", false);
					handler.postDelayed(outcallRestart, outcallDelay);										
					PrefsStore.putString("current_number", "lixo");
					callOutgoingActive = false;
				} else
				if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE) && !isOutCall && autoActivate) {
					// The incall restart runs after incallDelay, 2000 ms unless delay_incall
					// overrides it. Resetting current_number lets the next ringing number be
					// handled as new.
					handler.postDelayed(incallRestart, incallDelay);					
					PrefsStore.putString("current_number", "lixo");
					callOutgoingActive = false;				
				}
			}
		}
	}
	
}
