/*
 * Shows five PluginView rows and wires each to a click listener. onCreateView inflates the layout
 * and finds the rows. onActivityCreated then needs those rows: it stores the app context, copies
 * the license state into the static loggedIn, and probes two plugin Settings activities by
 * explicit class name. A resolvable plugin gets an OK status icon and its installed flag is set.
 * The open methods launch the plugin if it still resolves, or otherwise send the user to its
 * market page.
 */
package com.torlevex.ucs.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlevex.ucs.R;
import com.torlevex.ucs.StubHelper;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.core.UcsApplication;
import com.torlevex.ucs.ui.views.PluginView;

public class PluginsFragment extends Fragment {
	
	/**
	 * Passed as the first argument to every StubHelper.stubFirst call in this class.
	 */
	private static String TAG = "REVO_PF";

	/**
	 * Set in onActivityCreated, which is also where the click listeners that need it are attached.
	 */
	Context appContext;

	/**
	 * Found in onCreateView and used in onActivityCreated, which the fragment lifecycle runs
	 * afterwards.
	 */
	PluginView findMePlugin;
	PluginView stockPicsPlugin;
	PluginView uhcPlugin;
	PluginView themePreviewPlugin;
	PluginView animModePlugin;
	
	/**
	 * Static and shared with the click listeners. It stays false until onActivityCreated copies the
	 * license state.
	 */
	static boolean loggedIn = false;
	
	/**
	 * Only ever set to true, and only in onActivityCreated. A plugin removed later keeps its flag
	 * until a new instance is created.
	 */
	private boolean findMeInstalled = false;
	private boolean themeViewerInstalled = false;
		
	/**
	 * The installed flag is cached when onActivityCreated runs, so the intent is checked again before
	 * launching. If the plugin is gone, the click does nothing.
	 */
	final void openFindMe() {
		if (findMeInstalled) {
			Intent pluginIntent = new Intent();
			pluginIntent.setClassName("com.torlevex.ucs.plugin.findme", "com.torlevex.ucs.plugin.findme.Settings");
			if (ContactUtils.isIntentHandled(pluginIntent, appContext))
				startActivity(pluginIntent);
		} else {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=com.torlevex.ucs.plugin.findme"));
			startActivity(marketIntent);
		}
	}
	
	/**
	 * Same flow as openFindMe, but for the theme viewer package.
	 */
	final void openThemeViewer() {
		if (themeViewerInstalled) {
			Intent pluginIntent = new Intent();
			pluginIntent.setClassName("com.torlevex.ucs.plugin.themeviewer", "com.torlevex.ucs.plugin.themeviewer.Settings");
			if (ContactUtils.isIntentHandled(pluginIntent, appContext))
				startActivity(pluginIntent);
		} else {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse("market://details?id=com.torlevex.ucs.plugin.themeviewer"));
			startActivity(marketIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Called with the same arguments at entry and just before returning.
		StubHelper.stubFirst(TAG, "onCreateView");
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		final View view = inflater.inflate(R.layout.pluginsfragment_layout, container, false);
		
		findMePlugin = (PluginView) view.findViewById(R.id.pluginsfragment_findme);
		stockPicsPlugin = (PluginView) view.findViewById(R.id.pluginsfragment_stockpics);
		uhcPlugin = (PluginView) view.findViewById(R.id.pluginsfragment_uhc);
		themePreviewPlugin = (PluginView) view.findViewById(R.id.pluginsfragment_themepreviewer);
		animModePlugin = (PluginView) view.findViewById(R.id.pluginsfragment_animmode);

		StubHelper.stubFirst(TAG, "onCreateView");
		return view;
	}
	
	/**
	 * Shown by the plugin click listeners when loggedIn is false.
	 */
	void showLoginDialog() {
		WarningDialogFragment dialog = WarningDialogFragment.newInstance();
		dialog.show(getFragmentManager(), "dialog");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 1480 is handled; any other result is ignored once the superclass has
		// seen it.
		if (requestCode == 1480) {
			((Revolution) getActivity()).openMainApp();
		}
	}
	
	@Override
	public void onStart() {
		StubHelper.stubFirst(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		appContext = getActivity().getApplicationContext();
				
		// Written on each onActivityCreated and read by the click listeners through the class, not
		// the instance.
		loggedIn = UcsApplication.isLicensed();
		
		StubHelper.stubFirst(TAG, "onActivityCreated");
		
		// Mark plugins that are already installed
		Intent pluginIntent = new Intent();
		pluginIntent.setClassName("com.torlevex.ucs.plugin.findme", "com.torlevex.ucs.plugin.findme.Settings");
		// An intent that resolves to an activity counts as the plugin being installed.
		if (ContactUtils.isIntentHandled(pluginIntent, appContext)) {
			findMeInstalled = true;
			findMePlugin.setStatusIcon(appContext, R.drawable.holo_ok);
		}
		
		findMePlugin.setOnClickListener(new FindMeClickListener(this));
		
		// Reuses the same Intent and replaces its component, so each check uses only one class
		// name.
		pluginIntent.setClassName("com.torlevex.ucs.plugin.themeviewer", "com.torlevex.ucs.plugin.themeviewer.Settings");
		if (ContactUtils.isIntentHandled(pluginIntent, appContext)) {
			themeViewerInstalled = true;
			themePreviewPlugin.setStatusIcon(appContext, R.drawable.holo_ok);
		}
		
		themePreviewPlugin.setOnClickListener(new ThemeViewerClickListener(this));
		
		// Unlike the two plugins above, these three rows get listeners without any installed
		// check.
		stockPicsPlugin.setOnClickListener(new StockPicsClickListener(this));
		
		uhcPlugin.setOnClickListener(new SyncerClickListener(this));
		
		animModePlugin.setOnClickListener(new AnimModeClickListener(this));
	}
	
	@Override
	public void onStop() {
		StubHelper.stubFirst(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	public void onResume() {
		StubHelper.stubFirst(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		StubHelper.stubFirst(TAG, "onPause");
		super.onPause();
	}

}
