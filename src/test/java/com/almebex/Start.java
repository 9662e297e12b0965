/*
 * ChordSite.start() must run before any screen is built, because it points the JVM's HTTP proxy at
 * the local song server, and stop() clears that setting once all three tabs have been printed.
 */
package com.almebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.ChordSite;

/**
 * Starts the app in its host: the manifest's launcher under Robolectric, each tab's activity
 * opened from its intent, and what each screen shows printed. Run with
 * mvn -B -q test -Dtest=Start (left out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ChordSite site = ChordSite.start();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TabHost tabs = main.getTabHost();
		for (String tag : new String[] {"search", "last", "downloaded"}) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
			Intent intent = shadowOf(spec).getContentAsIntent();
			// The activity class is looked up from the name in the tab's intent, so the runner
			// follows whatever the tab really opens. The intent is passed along so the screen sees
			// the same intent the tab would give it.
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println("== Tab " + ((TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsText)).getText()
					+ ": " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView(), "  ");
		}
		site.stop();
	}

	static void print(View view, String indent) {
		// Walks the tree depth-first in child order. Every text view that has text, buttons
		// included, prints at the same indent, so the output is a flat list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
