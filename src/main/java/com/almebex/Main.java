/*
 * Sets up the tabbed main screen. After loading the main layout it adds the search, last and
 * downloaded tabs in that order. Each tab has an indicator inflated from tabs_bg that shows a
 * string resource. Its content is an Intent that starts that tab's activity.
 */
package com.almebex;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Launcher: three tabs, each running its own activity.
 */
public class Main extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		AddTab("search", R.string.search, Search.class);
		AddTab("last", R.string.last, Latest.class);
		AddTab("downloaded", R.string.downloaded, Downloaded.class);
	}

	/**
	 * The tab's indicator is inflated from tabs_bg with its label in tabsText.
	 */
	private void AddTab(String tag, int label, Class<?> activity) {
		View indicator = getLayoutInflater().inflate(R.layout.tabs_bg, null);
		((TextView) indicator.findViewById(R.id.tabsText)).setText(label);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, activity)));
	}
}
