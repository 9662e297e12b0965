/*
 * Checks the app's two entry points under Robolectric. The first is the tab host's three tabs,
 * each with its label and the activity its intent opens. The second is Search's menu key, which
 * shows a popup menu whose first item opens the chord chart.
 */
package com.almebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainShowsThreeTabsThatOpenTheirActivities() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TabHost tabs = main.getTabHost();
		String[] tags = {"search", "last", "downloaded"};
		Class<?>[] screens = {Search.class, Latest.class, Downloaded.class};
		// Each root id is looked up in the screen it belongs to; a non-null view shows that the
		// screen inflated its own layout.
		int[] roots = {R.id.Main, R.id.late, R.id.download};
		for (int i = 0; i < tags.length; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsText);
			// Tab labels are compared in the same order as the tags, so reordering the tabs in
			// Main fails here.
			assertEquals(main.getString(new int[] {R.string.search, R.string.last, R.string.downloaded}[i]), label.getText().toString());
			Intent intent = shadowOf(spec).getContentAsIntent();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The screen is built from the tab's own intent rather than a plain one, matching how
			// the tab would start it.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
			assertTrue(screen.findViewById(roots[i]) != null);
		}
	}

	@Test
	public void searchMenuKeyShowsCustomMenuAndOpensChordChart() {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		// onKeyDown is called directly rather than dispatched, so only Search's own key handling
		// is tested.
		search.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TableLayout table = (TableLayout) popup.getContentView().findViewById(R.id.custom_menu_table);
		TableRow first = (TableRow) table.getChildAt(0);
		// The popup lays out six items as a row of four and a row of two.
		assertEquals(4, first.getChildCount());
		assertEquals(2, ((ViewGroup) table.getChildAt(1)).getChildCount());
		assertEquals(search.getString(R.string.acc),
				((TextView) first.getChildAt(0).findViewById(R.id.custom_menu_item_caption)).getText().toString());

		first.getChildAt(0).performClick();
		// Clicking the first item must both start Accords and dismiss the popup.
		assertEquals(Accords.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!popup.isShowing());
		// Keys that Search does not handle, such as volume, stay the system's.
		assertFalse(search.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
