/*
 * Supplies Revolution's pager with its four tabs, built from fixed position switches: the
 * fragment, the upper-cased title and a theme-dependent icon for positions 0 to 3. When it creates
 * the third tab's fragment it records it in Revolution.activeFragment, so onActivityResult has
 * somewhere to forward results. Each instantiated page is also registered with the JazzyViewPager
 * for its position.
 */
package com.torlevex.ucs.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.PrefsStore;

public class RevolutionPagerAdapter extends FragmentPagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

	final Revolution revolution;

	public RevolutionPagerAdapter(Revolution revolution, FragmentManager fm) {
		super(fm);
		this.revolution = revolution;
	}

	@Override
	public Fragment getItem(int idx) {
		Fragment fragment = null;

		switch (idx) {
		case 0:
			fragment = new SettingsFragment();
			break;
		case 1:
			fragment = new ThemesFragment();
			break;
		case 2:
			fragment = new FacebookFragment();
			// The FragmentManager calls getItem only when it has no fragment for this position
			// yet, so this assignment happens only when that happens.
			revolution.activeFragment = fragment;
			break;
		case 3:
			fragment = new PluginsFragment();
			break;
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super reuses or creates the fragment; passing it to setObjectForPosition ties it to this
		// position in Revolution.pager.
		Object obj = super.instantiateItem(container, position);
		revolution.pager.setObjectForPosition(obj, position);
		return obj;
	}

	/**
	 * Has to match the cases in getItem, getPageTitle and getIconResId, or a page would get a null
	 * fragment or an "invalid" title.
	 */
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		CharSequence text = null;

		switch (position) {
		case 0:
			text = revolution.getText(R.string.tab_title_settings);
			break;
		case 1:
			text = revolution.getText(R.string.tab_title_themes);
			break;
		case 2:
			text = revolution.getText(R.string.tab_title_facebook);
			break;
		case 3:
			text = revolution.getText(R.string.tab_title_plugins);
			break;
		default:
			text = "invalid";
			break;
		}
		return text.toString().toUpperCase();
	}

	@Override
	public int getIconResId(int position) {
		int resid = 0;
		// When whitetheme is set, the black icons are used; otherwise the white set is used. A
		// position outside 0 to 3 returns 0.
		if (!PrefsStore.getBoolean("whitetheme", false)) {
			switch (position) {
			case 0:
				resid = R.drawable.ic_settings_white;
				break;
			case 1:
				resid = R.drawable.ic_theme_white;
				break;
			case 2:
				resid = R.drawable.ic_facebook_white;
				break;
			case 3:
				resid = R.drawable.ic_plugin_white;
				break;
			}

		} else {
			switch (position) {
			case 0:
				resid = R.drawable.ic_settings_black;
				break;
			case 1:
				resid = R.drawable.ic_theme_black;
				break;
			case 2:
				resid = R.drawable.ic_facebook_black;
				break;
			case 3:
				resid = R.drawable.ic_plugin_black;
				break;
			}
		}

		return resid;
	}
}
