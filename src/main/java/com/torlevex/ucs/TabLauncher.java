/*
 * Builds a five-tab settings screen in which each tab hosts one preference activity started by an
 * intent. onCreate reads the "mode" extra before adding any tab, and addTab copies that value into
 * every tab's intent. As a result, each tab activity receives the same mode string from its own
 * extras.
 */
package com.torlevex.ucs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlevex.ucs.preferences.BlockPrefs;
import com.torlevex.ucs.preferences.SuperThemeManager;

public class TabLauncher extends TabActivity
{
	TabHost tabHost;
	String mode;
	
	/**
	 * Inflates a custom indicator holding the given title and icon, and also uses the title as the
	 * tab's tag.
	 */
	private void addTab(String t, int iconId, Class activityClass)
	{
		Intent intent = new Intent(this, activityClass);
        intent.putExtra("mode", mode);
	    TabHost.TabSpec spec = tabHost.newTabSpec(t);
	    View tabview = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
	    TextView tv = (TextView) tabview.findViewById(R.id.title);
	    tv.setText(t);
        ImageView iconView = (ImageView) tabview.findViewById(R.id.icon);
        iconView.setImageResource(iconId);
	    spec.setIndicator(tabview);
	    spec.setContent(intent);
	    tabHost.addTab(spec);			
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_layout);
        tabHost = getTabHost(); 
        
        // getExtras() returns null when the launching intent has no extras, and this line would
        // then throw.
        mode = getIntent().getExtras().getString("mode");
        
        String settingsTab = getResources().getString(R.string.tab_title_settings);
        String facebookTab = getResources().getString(R.string.tab_title_facebook);
        String blockerTab = getResources().getString(R.string.tab_title_blocker);
        String pluginsTab = getResources().getString(R.string.tab_title_plugins);
        String themesTab = getResources().getString(R.string.tab_title_themes);
        
        // Tabs appear in call order, so the themes tab comes before the blocker tab even though
        // its title is fetched later.
        addTab(settingsTab, R.drawable.ic_settings, UltimateCallScreenPrefs.class);
        addTab(facebookTab, R.drawable.ic_facebook, FacebookPrefs.class);
        addTab(themesTab, R.drawable.ic_theme, SuperThemeManager.class);
        addTab(blockerTab, R.drawable.ic_call_blocker, BlockPrefs.class);
        addTab(pluginsTab, R.drawable.ic_plugin, PluginPrefs.class);
        
		// setStripEnabled exists only from API level 8, hence the SDK check.
		if (Build.VERSION.SDK_INT > 7)
			getTabWidget().setStripEnabled(true);
	}
}
