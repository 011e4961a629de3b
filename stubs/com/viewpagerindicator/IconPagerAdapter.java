/*
 * Stand-in for ViewPagerIndicator's IconPagerAdapter interface (outside code: the served 2.4.1
 * apklib does not compile against API 35).
 */
package com.viewpagerindicator;

/**
 * A pager adapter whose pages have icons for their tabs.
 */
public interface IconPagerAdapter {
	/** The drawable resource of the page's tab icon, or 0 for none. */
	int getIconResId(int position);
}
