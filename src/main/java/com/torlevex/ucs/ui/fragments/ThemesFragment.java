/*
 * Themes tab: inflates six launcher tiles, then in onActivityCreated records the licence state in
 * the static mode and attaches a click listener to each tile. Each listener holds this fragment
 * and starts a theme screen; the call theme and defaults listeners send mode as a string extra,
 * and the app theme tile toggles a preference and reopens the main app. The lifecycle overrides
 * only add a StubHelper.stubFirst call around the superclass.
 */
package com.torlevex.ucs.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StubHelper;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.ui.views.LauncherView;

public class ThemesFragment extends Fragment {
    private static String logTag = "REVO_TF";
    LauncherView appThemesView;
    LauncherView callScreenInterfaceView;
    LauncherView callScreenView;
    LauncherView defaultsView;
    LauncherView downloadView;
    /**
     * Static so listeners read it without an instance; it is 3 when licensed and 0 otherwise, and
     * it keeps the last value set by any instance.
     */
    static int mode = 0;
    LauncherView smsScreenView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.themesfragment_layout, container, false);
        this.downloadView = (LauncherView) view.findViewById(R.id.themesfragment_download);
        this.callScreenView = (LauncherView) view.findViewById(R.id.themesfragment_callscreen);
        this.smsScreenView = (LauncherView) view.findViewById(R.id.themesfragment_smsscreen);
        this.callScreenInterfaceView = (LauncherView) view.findViewById(R.id.themesfragment_callscreeninterface);
        this.defaultsView = (LauncherView) view.findViewById(R.id.themesfragment_defaults);
        this.appThemesView = (LauncherView) view.findViewById(R.id.settingsfragment_appthemesprefs);
        StubHelper.stubFirst(logTag, "onCreateView");
        return view;
    }

    @Override
    public void onStart() {
        StubHelper.stubFirst(logTag, "onStart");
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before the listeners are attached, so a tap reads the licence state as of the latest
        // activity creation.
        mode = UcsApplication.isLicensed() ? 3 : 0;
        StubHelper.stubFirst(logTag, "onActivityCreated");
        // Views found in onCreateView are wired only here, once the view exists.
        this.defaultsView.setOnClickListener(new DefaultsClickListener(this));
        this.callScreenInterfaceView.setOnClickListener(new CallInterfaceClickListener(this));
        this.downloadView.setOnClickListener(new DownloadThemesClickListener(this));
        this.callScreenView.setOnClickListener(new CallThemeClickListener(this));
        this.smsScreenView.setOnClickListener(new SmsThemeClickListener(this));
        this.appThemesView.setOnClickListener(new AppThemeClickListener(this));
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
