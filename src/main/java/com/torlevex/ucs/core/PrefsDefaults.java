/*
 * Writes fixed groups of preference values through the static PrefsStore helpers, and copies the
 * main settings to and from a mirror set of keys prefixed with "d_". The preset methods overwrite
 * only the keys they name. applyFullDefaults resets the whole set, while applySwipeDefaults,
 * applyCallerIdDefaults and applyDefaultPreset lay a few values over whatever is already stored.
 * backupSettings and restoreSettings cover the same keys as mirror images, and each fallback they
 * pass equals the value applyFullDefaults writes. A key that was never stored therefore backs up
 * or restores as its full default. PrefsStore.init must have run first, because every call here
 * goes to PrefsStore's static preferences and editor.
 */
package com.torlevex.ucs.core;

/**
 * PrefsDefaults applies preset groups of settings and backs up or restores
 * the current settings.
 */
public class PrefsDefaults {
    /**
     * Lazily created single instance. The class holds no other state, so every method acts only on
     * PrefsStore.
     */
    private static PrefsDefaults instance = null;

    public static PrefsDefaults getInstance() {
        // Builds the instance on the first call and returns that same object on later calls.
        if (instance == null) {
            instance = new PrefsDefaults();
        }
        return instance;
    }

    /** Apply swipe-to-action preference defaults. */
    public void applySwipeDefaults() {
        // Turns swipe gestures on and gives each call-screen direction its own action code: down
        // 1, up 2, right 3, left 4. Each put commits on its own, so this method does one commit
        // per key.
        PrefsStore.putBoolean("activate_swipe_pref", true);
        PrefsStore.putString("swipe_down_pref_l", "1");
        PrefsStore.putString("swipe_up_pref_l", "2");
        PrefsStore.putString("swipe_right_pref_l", "3");
        PrefsStore.putString("swipe_left_pref_l", "4");

        // SMS swipe defaults
        PrefsStore.putString("sms_swipe_up_pref_l", "1");
        // The SMS screen uses the same four codes with right and left swapped against the call
        // screen: up 1, down 2, right 4, left 3.
        PrefsStore.putString("sms_swipe_down_pref_l", "2");
        PrefsStore.putString("sms_swipe_right_pref_l", "4");
        PrefsStore.putString("sms_swipe_left_pref_l", "3");

        // Sets button_type to "4", a value that neither applyDefaultPreset ("0") nor
        // applyFullDefaults ("3") writes. backupSettings copies it like any other stored string.
        PrefsStore.putString("button_type", "4");
        // hud_position is written only here in this class. backupSettings and restoreSettings do
        // not copy it, so a restore leaves its current value in place.
        PrefsStore.putString("hud_position", "0");
    }

    /** Apply caller-ID display defaults. */
    public void applyCallerIdDefaults() {
        // Sets only these two flags. Every other caller-ID key, such as hide_cid_name or
        // hide_cid_block, keeps its stored value.
        PrefsStore.putBoolean("smart_info", true);
        PrefsStore.putBoolean("hide_cid_number", true);
    }

    /** Apply the preset configuration. */
    public void applyDefaultPreset() {
        // Writes a partial preset. Keys it does not name keep their current value, so the final
        // state depends on what was stored before. Running applyFullDefaults first would give a
        // fixed starting point.
        PrefsStore.putString("button_type", "0");

        // CALLER ID DISPLAY
        PrefsStore.putBoolean("smart_info", true);
        // Hides the button block for both known and unknown callers. The other hide_button flags,
        // such as hide_button_text, are left untouched.
        PrefsStore.putBoolean("hide_button_block", true);
        PrefsStore.putBoolean("hide_button_block_unknown", true);

        // SWIPE AND DISPLAY OPTIONS
        PrefsStore.putBoolean("activate_swipe_pref", true);
        // Same call-screen gesture codes as applySwipeDefaults: down 1, up 2, right 3, left 4.
        PrefsStore.putString("swipe_down_pref_l", "1");
        PrefsStore.putString("swipe_up_pref_l", "2");
        PrefsStore.putString("swipe_right_pref_l", "3");
        PrefsStore.putString("swipe_left_pref_l", "4");
        // Hides the loudspeaker and mic controls. This is the opposite of applyFullDefaults, which
        // writes true to both.
        PrefsStore.putBoolean("show_loudspeaker", false);
        PrefsStore.putBoolean("show_mic", false);
        // Enables sensors but does not touch turn_to_mute_pref, turn_to_reject_pref or
        // turn_to_speaker_pref, so those keep their stored values.
        PrefsStore.putBoolean("sensors_enable_pref", true);

        // SMS SWIPE
        PrefsStore.putString("sms_swipe_up_pref_l", "1");
        // SMS codes again have right and left swapped against the call screen: up 1, down 2, right
        // 4, left 3.
        PrefsStore.putString("sms_swipe_down_pref_l", "2");
        PrefsStore.putString("sms_swipe_right_pref_l", "4");
        PrefsStore.putString("sms_swipe_left_pref_l", "3");

        // SMS Button display
        PrefsStore.putBoolean("sms_hide_button_block", true);
        // Hides the SMS button block, background, images and text, while the text background flag
        // is set false.
        PrefsStore.putBoolean("sms_hide_button_background", true);
        PrefsStore.putBoolean("sms_hide_button_images", true);
        PrefsStore.putBoolean("sms_hide_button_text", true);
        PrefsStore.putBoolean("sms_hide_text_background", false);
    }

    /** Reset all settings to their full defaults. */
    public void applyFullDefaults() {
        // Writes every key that backupSettings copies, each to the value that backupSettings and
        // restoreSettings use as their fallback. Calling this and then backupSettings therefore
        // produces "d_" keys equal to these values. button_type becomes "3".
        PrefsStore.putString("button_type", "3");

        // DISPLAY OPTIONS
        PrefsStore.putBoolean("show_loudspeaker", true);
        // Both controls are shown here. They are written again with the same true value in the
        // timer group below.
        PrefsStore.putBoolean("show_mic", true);

        // CID display
        PrefsStore.putBoolean("smart_info", false);
        // Every caller-ID hide flag is set false, so name, number, block and background are all
        // shown for known callers.
        PrefsStore.putBoolean("hide_cid_block", false);
        PrefsStore.putBoolean("hide_cid_name", false);
        PrefsStore.putBoolean("hide_cid_number", false);
        PrefsStore.putBoolean("hide_cid_background", false);

        // Button display
        PrefsStore.putBoolean("hide_button_block", false);
        // Button hide flags for known callers are all false, which undoes the hide_button_block
        // true written by applyDefaultPreset.
        PrefsStore.putBoolean("hide_button_background", false);
        PrefsStore.putBoolean("hide_button_images", false);
        PrefsStore.putBoolean("hide_button_text", false);

        // Unknown caller display
        PrefsStore.putBoolean("hide_cid_block_unknown", false);
        // The unknown-caller variants get the same all-false treatment as the known-caller flags
        // above.
        PrefsStore.putBoolean("hide_cid_name_unknown", false);
        PrefsStore.putBoolean("hide_cid_number_unknown", false);
        PrefsStore.putBoolean("hide_cid_background_unknown", false);

        // Unknown button display
        PrefsStore.putBoolean("hide_button_block_unknown", false);
        // Also clears hide_button_block_unknown, the other flag applyDefaultPreset sets to true.
        PrefsStore.putBoolean("hide_button_background_unknown", false);
        PrefsStore.putBoolean("hide_button_images_unknown", false);
        PrefsStore.putBoolean("hide_button_text_unknown", false);

        // SWIPE AND SENSOR SETTINGS
        PrefsStore.putBoolean("activate_swipe_pref", true);
        // Swipe stays enabled, but every direction gets code "0" instead of the 1 to 4 codes the
        // presets use.
        PrefsStore.putString("swipe_down_pref_l", "0");
        PrefsStore.putString("swipe_up_pref_l", "0");
        PrefsStore.putString("swipe_right_pref_l", "0");
        PrefsStore.putString("swipe_left_pref_l", "0");
        // Sensors are off, and so are all three turn actions, regardless of what a preset wrote
        // before.
        PrefsStore.putBoolean("sensors_enable_pref", false);
        PrefsStore.putBoolean("turn_to_mute_pref", false);
        PrefsStore.putBoolean("turn_to_reject_pref", false);
        PrefsStore.putBoolean("turn_to_speaker_pref", false);

        // CALL BLOCKER
        PrefsStore.putBoolean("activate_blocker_pref", true);
        // The blocker is active in black-list mode, and block-all, unknown-caller and prefix
        // blocking are off.
        PrefsStore.putBoolean("block_all_calls_pref", false);
        PrefsStore.putBoolean("black_list_mode_pref", true);
        PrefsStore.putBoolean("unknown_callers_pref", false);
        PrefsStore.putBoolean("prefix_blocking_pref", false);

        // CALL PRIVACY
        PrefsStore.putBoolean("activate_call_privacy_global_pref", true);
        // Only the global call privacy switch stays true. The finer call privacy switches and both
        // SMS privacy switches are false.
        PrefsStore.putBoolean("activate_call_privacy_all_pref", false);
        PrefsStore.putBoolean("activate_call_privacy_all_known_pref", false);
        PrefsStore.putBoolean("activate_call_privacy_missed_call_pref", false);
        PrefsStore.putBoolean("activate_sms_privacy_global_pref", false);
        PrefsStore.putBoolean("activate_sms_privacy_name_pref", false);

        // CALL SCREEN ACTIVATION AND MISSED CALLS
        PrefsStore.putBoolean("ActivateUCS", true);
        // The call screen is enabled for incoming, outgoing and missed calls.
        PrefsStore.putBoolean("ActivateUCSoutgoing", true);
        PrefsStore.putBoolean("ActivateUCSmissedcall", true);
        PrefsStore.putBoolean("missed_call_new_only", true);
        PrefsStore.putBoolean("missed_call_lockscreen_pref", true);
        PrefsStore.putBoolean("missed_call_statusbar_pref", true);
        PrefsStore.putBoolean("missed_call_autodismiss_pref", true);
        PrefsStore.putBoolean("missed_call_button_longpress", false);
        // Missed-call gestures are reset to "0" in all four directions, matching the main swipe
        // keys.
        PrefsStore.putString("missed_call_swipe_up_pref_l", "0");
        PrefsStore.putString("missed_call_swipe_down_pref_l", "0");
        PrefsStore.putString("missed_call_swipe_right_pref_l", "0");
        PrefsStore.putString("missed_call_swipe_left_pref_l", "0");
        // hide_status_bar and KeepCallscreenOnIncoming default to true and ucs_hide_unknown to
        // false, the same values used as fallbacks in backup and restore.
        PrefsStore.putBoolean("hide_status_bar", true);
        PrefsStore.putBoolean("KeepCallscreenOnIncoming", true);
        PrefsStore.putBoolean("ucs_hide_unknown", false);

        // Call Timer & Button
        PrefsStore.putBoolean("show_loudspeaker", true);
        // Second write of show_loudspeaker and show_mic, with the same true value as earlier in
        // this method, so the repeat does not change the result.
        PrefsStore.putBoolean("show_mic", true);
        // show_timer and haptic_feedback are on, and long press and inverted names are off.
        PrefsStore.putBoolean("show_timer", true);
        PrefsStore.putBoolean("haptic_feedback", true);
        PrefsStore.putBoolean("button_longpress", false);
        PrefsStore.putBoolean("invert_caller_names", false);

        // SMS STATE
        PrefsStore.putBoolean("ActivateUCSsms", true);
        // The SMS screen is enabled on the lock screen, full screen and status bar, with auto
        // dismiss on and long press off.
        PrefsStore.putBoolean("sms_lockscreen_pref", true);
        PrefsStore.putBoolean("sms_screen_pref", true);
        PrefsStore.putBoolean("sms_statusbar_pref", true);
        PrefsStore.putBoolean("sms_autodismiss_pref", true);
        PrefsStore.putBoolean("sms_button_longpress", false);
        // SMS gestures reset to "0". Together with the hide flags below, every SMS key that
        // applyDefaultPreset writes is overwritten here.
        PrefsStore.putString("sms_swipe_up_pref_l", "0");
        PrefsStore.putString("sms_swipe_down_pref_l", "0");
        PrefsStore.putString("sms_swipe_right_pref_l", "0");
        PrefsStore.putString("sms_swipe_left_pref_l", "0");
        // All five SMS hide flags end false, so the SMS button and text are shown in full.
        PrefsStore.putBoolean("sms_hide_button_block", false);
        PrefsStore.putBoolean("sms_hide_button_background", false);
        PrefsStore.putBoolean("sms_hide_button_images", false);
        PrefsStore.putBoolean("sms_hide_button_text", false);
        PrefsStore.putBoolean("sms_hide_text_background", false);
    }

    /** Backup all current settings to "d_" prefixed keys. */
    public void backupSettings() {
        // Copies each live setting to its "d_" twin. Each read uses a fallback equal to the
        // applyFullDefaults value, so a key that was never written is still backed up as its full
        // default. For example, with no stored button_type, d_button_type becomes "3". Any earlier
        // backup is overwritten key by key.
        PrefsStore.putString("d_button_type", PrefsStore.getString("button_type", "3"));
        // Each boolean is read with getBoolean and written with putBoolean, so the stored type of
        // every key matches the live key it mirrors.
        PrefsStore.putBoolean("d_show_loudspeaker", PrefsStore.getBoolean("show_loudspeaker", true));
        PrefsStore.putBoolean("d_show_mic", PrefsStore.getBoolean("show_mic", true));
        // smart_info falls back to false here even though applySwipeDefaults-style presets set it
        // true. An unset key is treated as the full default, not as a preset value.
        PrefsStore.putBoolean("d_smart_info", PrefsStore.getBoolean("smart_info", false));
        PrefsStore.putBoolean("d_hide_cid_block", PrefsStore.getBoolean("hide_cid_block", false));
        PrefsStore.putBoolean("d_hide_cid_name", PrefsStore.getBoolean("hide_cid_name", false));
        PrefsStore.putBoolean("d_hide_cid_number", PrefsStore.getBoolean("hide_cid_number", false));
        PrefsStore.putBoolean("d_hide_cid_background", PrefsStore.getBoolean("hide_cid_background", false));
        PrefsStore.putBoolean("d_hide_button_block", PrefsStore.getBoolean("hide_button_block", false));
        PrefsStore.putBoolean("d_hide_button_background", PrefsStore.getBoolean("hide_button_background", false));
        PrefsStore.putBoolean("d_hide_button_images", PrefsStore.getBoolean("hide_button_images", false));
        PrefsStore.putBoolean("d_hide_button_text", PrefsStore.getBoolean("hide_button_text", false));
        // The unknown-caller display flags are backed up separately from the known-caller ones
        // above. Each falls back to false.
        PrefsStore.putBoolean("d_hide_cid_block_unknown", PrefsStore.getBoolean("hide_cid_block_unknown", false));
        PrefsStore.putBoolean("d_hide_cid_name_unknown", PrefsStore.getBoolean("hide_cid_name_unknown", false));
        PrefsStore.putBoolean("d_hide_cid_number_unknown", PrefsStore.getBoolean("hide_cid_number_unknown", false));
        PrefsStore.putBoolean("d_hide_cid_background_unknown", PrefsStore.getBoolean("hide_cid_background_unknown", false));
        PrefsStore.putBoolean("d_hide_button_block_unknown", PrefsStore.getBoolean("hide_button_block_unknown", false));
        PrefsStore.putBoolean("d_hide_button_background_unknown", PrefsStore.getBoolean("hide_button_background_unknown", false));
        PrefsStore.putBoolean("d_hide_button_images_unknown", PrefsStore.getBoolean("hide_button_images_unknown", false));
        PrefsStore.putBoolean("d_hide_button_text_unknown", PrefsStore.getBoolean("hide_button_text_unknown", false));
        // activate_swipe_pref falls back to true, while the four swipe directions fall back to
        // "0", matching applyFullDefaults.
        PrefsStore.putBoolean("d_activate_swipe_pref", PrefsStore.getBoolean("activate_swipe_pref", true));
        // Swipe codes are strings, so getString and putString are used. A stored "2" is copied as
        // "2" without any check of its range.
        PrefsStore.putString("d_swipe_down_pref_l", PrefsStore.getString("swipe_down_pref_l", "0"));
        PrefsStore.putString("d_swipe_up_pref_l", PrefsStore.getString("swipe_up_pref_l", "0"));
        PrefsStore.putString("d_swipe_right_pref_l", PrefsStore.getString("swipe_right_pref_l", "0"));
        PrefsStore.putString("d_swipe_left_pref_l", PrefsStore.getString("swipe_left_pref_l", "0"));
        // Sensor and turn-action flags fall back to false, so a device that never changed them
        // backs up as disabled.
        PrefsStore.putBoolean("d_sensors_enable_pref", PrefsStore.getBoolean("sensors_enable_pref", false));
        PrefsStore.putBoolean("d_turn_to_mute_pref", PrefsStore.getBoolean("turn_to_mute_pref", false));
        PrefsStore.putBoolean("d_turn_to_reject_pref", PrefsStore.getBoolean("turn_to_reject_pref", false));
        PrefsStore.putBoolean("d_turn_to_speaker_pref", PrefsStore.getBoolean("turn_to_speaker_pref", false));
        // activate_blocker_pref and black_list_mode_pref fall back to true, and the other blocking
        // flags fall back to false.
        PrefsStore.putBoolean("d_activate_blocker_pref", PrefsStore.getBoolean("activate_blocker_pref", true));
        PrefsStore.putBoolean("d_block_all_calls_pref", PrefsStore.getBoolean("block_all_calls_pref", false));
        PrefsStore.putBoolean("d_black_list_mode_pref", PrefsStore.getBoolean("black_list_mode_pref", true));
        PrefsStore.putBoolean("d_unknown_callers_pref", PrefsStore.getBoolean("unknown_callers_pref", false));
        PrefsStore.putBoolean("d_prefix_blocking_pref", PrefsStore.getBoolean("prefix_blocking_pref", false));
        // Only the global call privacy switch falls back to true. The other privacy switches fall
        // back to false.
        PrefsStore.putBoolean("d_activate_call_privacy_global_pref", PrefsStore.getBoolean("activate_call_privacy_global_pref", true));
        PrefsStore.putBoolean("d_activate_call_privacy_all_pref", PrefsStore.getBoolean("activate_call_privacy_all_pref", false));
        PrefsStore.putBoolean("d_activate_call_privacy_all_known_pref", PrefsStore.getBoolean("activate_call_privacy_all_known_pref", false));
        PrefsStore.putBoolean("d_activate_call_privacy_missed_call_pref", PrefsStore.getBoolean("activate_call_privacy_missed_call_pref", false));
        PrefsStore.putBoolean("d_activate_sms_privacy_global_pref", PrefsStore.getBoolean("activate_sms_privacy_global_pref", false));
        PrefsStore.putBoolean("d_activate_sms_privacy_name_pref", PrefsStore.getBoolean("activate_sms_privacy_name_pref", false));
        // The activation flags for incoming, outgoing and missed calls all fall back to true.
        PrefsStore.putBoolean("d_ActivateUCS", PrefsStore.getBoolean("ActivateUCS", true));
        PrefsStore.putBoolean("d_ActivateUCSoutgoing", PrefsStore.getBoolean("ActivateUCSoutgoing", true));
        PrefsStore.putBoolean("d_ActivateUCSmissedcall", PrefsStore.getBoolean("ActivateUCSmissedcall", true));
        PrefsStore.putBoolean("d_missed_call_new_only", PrefsStore.getBoolean("missed_call_new_only", true));
        PrefsStore.putBoolean("d_missed_call_lockscreen_pref", PrefsStore.getBoolean("missed_call_lockscreen_pref", true));
        PrefsStore.putBoolean("d_missed_call_statusbar_pref", PrefsStore.getBoolean("missed_call_statusbar_pref", true));
        PrefsStore.putBoolean("d_missed_call_autodismiss_pref", PrefsStore.getBoolean("missed_call_autodismiss_pref", true));
        PrefsStore.putBoolean("d_missed_call_button_longpress", PrefsStore.getBoolean("missed_call_button_longpress", false));
        // Missed-call gesture codes are copied as strings with "0" as the fallback, like the main
        // swipe keys.
        PrefsStore.putString("d_missed_call_swipe_up_pref_l", PrefsStore.getString("missed_call_swipe_up_pref_l", "0"));
        PrefsStore.putString("d_missed_call_swipe_down_pref_l", PrefsStore.getString("missed_call_swipe_down_pref_l", "0"));
        PrefsStore.putString("d_missed_call_swipe_right_pref_l", PrefsStore.getString("missed_call_swipe_right_pref_l", "0"));
        PrefsStore.putString("d_missed_call_swipe_left_pref_l", PrefsStore.getString("missed_call_swipe_left_pref_l", "0"));
        PrefsStore.putBoolean("d_hide_status_bar", PrefsStore.getBoolean("hide_status_bar", true));
        PrefsStore.putBoolean("d_KeepCallscreenOnIncoming", PrefsStore.getBoolean("KeepCallscreenOnIncoming", true));
        PrefsStore.putBoolean("d_ucs_hide_unknown", PrefsStore.getBoolean("ucs_hide_unknown", false));
        // show_loudspeaker and show_mic are copied a second time with the same reads, so the
        // repeat leaves their backups unchanged.
        PrefsStore.putBoolean("d_show_loudspeaker", PrefsStore.getBoolean("show_loudspeaker", true));
        PrefsStore.putBoolean("d_show_mic", PrefsStore.getBoolean("show_mic", true));
        PrefsStore.putBoolean("d_show_timer", PrefsStore.getBoolean("show_timer", true));
        PrefsStore.putBoolean("d_haptic_feedback", PrefsStore.getBoolean("haptic_feedback", true));
        PrefsStore.putBoolean("d_button_longpress", PrefsStore.getBoolean("button_longpress", false));
        PrefsStore.putBoolean("d_invert_caller_names", PrefsStore.getBoolean("invert_caller_names", false));
        // The SMS group mirrors the call group: activation and display flags fall back to true,
        // and long press falls back to false.
        PrefsStore.putBoolean("d_ActivateUCSsms", PrefsStore.getBoolean("ActivateUCSsms", true));
        PrefsStore.putBoolean("d_sms_lockscreen_pref", PrefsStore.getBoolean("sms_lockscreen_pref", true));
        PrefsStore.putBoolean("d_sms_screen_pref", PrefsStore.getBoolean("sms_screen_pref", true));
        PrefsStore.putBoolean("d_sms_statusbar_pref", PrefsStore.getBoolean("sms_statusbar_pref", true));
        PrefsStore.putBoolean("d_sms_autodismiss_pref", PrefsStore.getBoolean("sms_autodismiss_pref", true));
        PrefsStore.putBoolean("d_sms_button_longpress", PrefsStore.getBoolean("sms_button_longpress", false));
        // SMS gesture codes are copied as strings with "0" as the fallback.
        PrefsStore.putString("d_sms_swipe_up_pref_l", PrefsStore.getString("sms_swipe_up_pref_l", "0"));
        PrefsStore.putString("d_sms_swipe_down_pref_l", PrefsStore.getString("sms_swipe_down_pref_l", "0"));
        PrefsStore.putString("d_sms_swipe_right_pref_l", PrefsStore.getString("sms_swipe_right_pref_l", "0"));
        PrefsStore.putString("d_sms_swipe_left_pref_l", PrefsStore.getString("sms_swipe_left_pref_l", "0"));
        PrefsStore.putBoolean("d_sms_hide_button_block", PrefsStore.getBoolean("sms_hide_button_block", false));
        PrefsStore.putBoolean("d_sms_hide_button_background", PrefsStore.getBoolean("sms_hide_button_background", false));
        PrefsStore.putBoolean("d_sms_hide_button_images", PrefsStore.getBoolean("sms_hide_button_images", false));
        PrefsStore.putBoolean("d_sms_hide_button_text", PrefsStore.getBoolean("sms_hide_button_text", false));
        // Last key copied. The method makes 76 put calls, each with its own commit, and
        // hud_position and whitetheme are not among them.
        PrefsStore.putBoolean("d_sms_hide_text_background", PrefsStore.getBoolean("sms_hide_text_background", false));
    }

    /** Restore all settings from "d_" prefixed backup keys. */
    public void restoreSettings() {
        // Mirror image of backupSettings: it reads each "d_" key and writes it back to the live
        // key. The fallbacks match applyFullDefaults, so calling this before any backup exists
        // resets those keys to the full defaults. For example, with no d_button_type stored,
        // button_type becomes "3". The "d_" keys are left in place, so the same backup can be
        // restored more than once.
        PrefsStore.putString("button_type", PrefsStore.getString("d_button_type", "3"));
        PrefsStore.putBoolean("show_loudspeaker", PrefsStore.getBoolean("d_show_loudspeaker", true));
        PrefsStore.putBoolean("show_mic", PrefsStore.getBoolean("d_show_mic", true));
        // The restored smart_info falls back to false when no backup exists, even if a preset had
        // set it true.
        PrefsStore.putBoolean("smart_info", PrefsStore.getBoolean("d_smart_info", false));
        PrefsStore.putBoolean("hide_cid_block", PrefsStore.getBoolean("d_hide_cid_block", false));
        PrefsStore.putBoolean("hide_cid_name", PrefsStore.getBoolean("d_hide_cid_name", false));
        PrefsStore.putBoolean("hide_cid_number", PrefsStore.getBoolean("d_hide_cid_number", false));
        PrefsStore.putBoolean("hide_cid_background", PrefsStore.getBoolean("d_hide_cid_background", false));
        PrefsStore.putBoolean("hide_button_block", PrefsStore.getBoolean("d_hide_button_block", false));
        PrefsStore.putBoolean("hide_button_background", PrefsStore.getBoolean("d_hide_button_background", false));
        PrefsStore.putBoolean("hide_button_images", PrefsStore.getBoolean("d_hide_button_images", false));
        PrefsStore.putBoolean("hide_button_text", PrefsStore.getBoolean("d_hide_button_text", false));
        // The unknown-caller flags are restored from their own "d_" keys, independently of the
        // known-caller flags above.
        PrefsStore.putBoolean("hide_cid_block_unknown", PrefsStore.getBoolean("d_hide_cid_block_unknown", false));
        PrefsStore.putBoolean("hide_cid_name_unknown", PrefsStore.getBoolean("d_hide_cid_name_unknown", false));
        PrefsStore.putBoolean("hide_cid_number_unknown", PrefsStore.getBoolean("d_hide_cid_number_unknown", false));
        PrefsStore.putBoolean("hide_cid_background_unknown", PrefsStore.getBoolean("d_hide_cid_background_unknown", false));
        PrefsStore.putBoolean("hide_button_block_unknown", PrefsStore.getBoolean("d_hide_button_block_unknown", false));
        PrefsStore.putBoolean("hide_button_background_unknown", PrefsStore.getBoolean("d_hide_button_background_unknown", false));
        PrefsStore.putBoolean("hide_button_images_unknown", PrefsStore.getBoolean("d_hide_button_images_unknown", false));
        PrefsStore.putBoolean("hide_button_text_unknown", PrefsStore.getBoolean("d_hide_button_text_unknown", false));
        // Swipe activation falls back to true and the four directions fall back to "0", as in
        // backupSettings.
        PrefsStore.putBoolean("activate_swipe_pref", PrefsStore.getBoolean("d_activate_swipe_pref", true));
        // The codes come back as strings exactly as backed up. Any value in the backup, including
        // "4" from button-type presets or a code outside the presets, is written unchanged.
        PrefsStore.putString("swipe_down_pref_l", PrefsStore.getString("d_swipe_down_pref_l", "0"));
        PrefsStore.putString("swipe_up_pref_l", PrefsStore.getString("d_swipe_up_pref_l", "0"));
        PrefsStore.putString("swipe_right_pref_l", PrefsStore.getString("d_swipe_right_pref_l", "0"));
        PrefsStore.putString("swipe_left_pref_l", PrefsStore.getString("d_swipe_left_pref_l", "0"));
        PrefsStore.putBoolean("sensors_enable_pref", PrefsStore.getBoolean("d_sensors_enable_pref", false));
        PrefsStore.putBoolean("turn_to_mute_pref", PrefsStore.getBoolean("d_turn_to_mute_pref", false));
        PrefsStore.putBoolean("turn_to_reject_pref", PrefsStore.getBoolean("d_turn_to_reject_pref", false));
        PrefsStore.putBoolean("turn_to_speaker_pref", PrefsStore.getBoolean("d_turn_to_speaker_pref", false));
        // Blocker and black-list mode fall back to true. The other blocking flags fall back to
        // false.
        PrefsStore.putBoolean("activate_blocker_pref", PrefsStore.getBoolean("d_activate_blocker_pref", true));
        PrefsStore.putBoolean("block_all_calls_pref", PrefsStore.getBoolean("d_block_all_calls_pref", false));
        PrefsStore.putBoolean("black_list_mode_pref", PrefsStore.getBoolean("d_black_list_mode_pref", true));
        PrefsStore.putBoolean("unknown_callers_pref", PrefsStore.getBoolean("d_unknown_callers_pref", false));
        PrefsStore.putBoolean("prefix_blocking_pref", PrefsStore.getBoolean("d_prefix_blocking_pref", false));
        // The global call privacy switch falls back to true. The finer privacy switches fall back
        // to false.
        PrefsStore.putBoolean("activate_call_privacy_global_pref", PrefsStore.getBoolean("d_activate_call_privacy_global_pref", true));
        PrefsStore.putBoolean("activate_call_privacy_all_pref", PrefsStore.getBoolean("d_activate_call_privacy_all_pref", false));
        PrefsStore.putBoolean("activate_call_privacy_all_known_pref", PrefsStore.getBoolean("d_activate_call_privacy_all_known_pref", false));
        PrefsStore.putBoolean("activate_call_privacy_missed_call_pref", PrefsStore.getBoolean("d_activate_call_privacy_missed_call_pref", false));
        PrefsStore.putBoolean("activate_sms_privacy_global_pref", PrefsStore.getBoolean("d_activate_sms_privacy_global_pref", false));
        PrefsStore.putBoolean("activate_sms_privacy_name_pref", PrefsStore.getBoolean("d_activate_sms_privacy_name_pref", false));
        // The call-screen activation flags fall back to true when the backup lacks them.
        PrefsStore.putBoolean("ActivateUCS", PrefsStore.getBoolean("d_ActivateUCS", true));
        PrefsStore.putBoolean("ActivateUCSoutgoing", PrefsStore.getBoolean("d_ActivateUCSoutgoing", true));
        PrefsStore.putBoolean("ActivateUCSmissedcall", PrefsStore.getBoolean("d_ActivateUCSmissedcall", true));
        PrefsStore.putBoolean("missed_call_new_only", PrefsStore.getBoolean("d_missed_call_new_only", true));
        PrefsStore.putBoolean("missed_call_lockscreen_pref", PrefsStore.getBoolean("d_missed_call_lockscreen_pref", true));
        PrefsStore.putBoolean("missed_call_statusbar_pref", PrefsStore.getBoolean("d_missed_call_statusbar_pref", true));
        PrefsStore.putBoolean("missed_call_autodismiss_pref", PrefsStore.getBoolean("d_missed_call_autodismiss_pref", true));
        PrefsStore.putBoolean("missed_call_button_longpress", PrefsStore.getBoolean("d_missed_call_button_longpress", false));
        // Missed-call gesture codes are restored as strings with "0" as the fallback.
        PrefsStore.putString("missed_call_swipe_up_pref_l", PrefsStore.getString("d_missed_call_swipe_up_pref_l", "0"));
        PrefsStore.putString("missed_call_swipe_down_pref_l", PrefsStore.getString("d_missed_call_swipe_down_pref_l", "0"));
        PrefsStore.putString("missed_call_swipe_right_pref_l", PrefsStore.getString("d_missed_call_swipe_right_pref_l", "0"));
        PrefsStore.putString("missed_call_swipe_left_pref_l", PrefsStore.getString("d_missed_call_swipe_left_pref_l", "0"));
        PrefsStore.putBoolean("hide_status_bar", PrefsStore.getBoolean("d_hide_status_bar", true));
        PrefsStore.putBoolean("KeepCallscreenOnIncoming", PrefsStore.getBoolean("d_KeepCallscreenOnIncoming", true));
        PrefsStore.putBoolean("ucs_hide_unknown", PrefsStore.getBoolean("d_ucs_hide_unknown", false));
        // show_loudspeaker and show_mic are restored a second time with the same values, so the
        // repeat does not change them.
        PrefsStore.putBoolean("show_loudspeaker", PrefsStore.getBoolean("d_show_loudspeaker", true));
        PrefsStore.putBoolean("show_mic", PrefsStore.getBoolean("d_show_mic", true));
        PrefsStore.putBoolean("show_timer", PrefsStore.getBoolean("d_show_timer", true));
        PrefsStore.putBoolean("haptic_feedback", PrefsStore.getBoolean("d_haptic_feedback", true));
        PrefsStore.putBoolean("button_longpress", PrefsStore.getBoolean("d_button_longpress", false));
        PrefsStore.putBoolean("invert_caller_names", PrefsStore.getBoolean("d_invert_caller_names", false));
        // SMS activation and display flags fall back to true, and SMS long press falls back to
        // false.
        PrefsStore.putBoolean("ActivateUCSsms", PrefsStore.getBoolean("d_ActivateUCSsms", true));
        PrefsStore.putBoolean("sms_lockscreen_pref", PrefsStore.getBoolean("d_sms_lockscreen_pref", true));
        PrefsStore.putBoolean("sms_screen_pref", PrefsStore.getBoolean("d_sms_screen_pref", true));
        PrefsStore.putBoolean("sms_statusbar_pref", PrefsStore.getBoolean("d_sms_statusbar_pref", true));
        PrefsStore.putBoolean("sms_autodismiss_pref", PrefsStore.getBoolean("d_sms_autodismiss_pref", true));
        PrefsStore.putBoolean("sms_button_longpress", PrefsStore.getBoolean("d_sms_button_longpress", false));
        // SMS gesture codes are restored as strings with "0" as the fallback.
        PrefsStore.putString("sms_swipe_up_pref_l", PrefsStore.getString("d_sms_swipe_up_pref_l", "0"));
        PrefsStore.putString("sms_swipe_down_pref_l", PrefsStore.getString("d_sms_swipe_down_pref_l", "0"));
        PrefsStore.putString("sms_swipe_right_pref_l", PrefsStore.getString("d_sms_swipe_right_pref_l", "0"));
        PrefsStore.putString("sms_swipe_left_pref_l", PrefsStore.getString("d_sms_swipe_left_pref_l", "0"));
        PrefsStore.putBoolean("sms_hide_button_block", PrefsStore.getBoolean("d_sms_hide_button_block", false));
        PrefsStore.putBoolean("sms_hide_button_background", PrefsStore.getBoolean("d_sms_hide_button_background", false));
        PrefsStore.putBoolean("sms_hide_button_images", PrefsStore.getBoolean("d_sms_hide_button_images", false));
        PrefsStore.putBoolean("sms_hide_button_text", PrefsStore.getBoolean("d_sms_hide_button_text", false));
        // Last key restored. As in backupSettings, each of the 76 puts commits on its own, and
        // keys outside this list, such as hud_position, keep their current values.
        PrefsStore.putBoolean("sms_hide_text_background", PrefsStore.getBoolean("d_sms_hide_text_background", false));
    }
}
