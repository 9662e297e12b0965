/*
 * Helpers shared by the Robolectric tests. They start the activity a screen fired from its intent,
 * wait on the main looper for background loads, read list rows and toasts, and open the Search
 * custom menu. A Result counts as loaded only once a toast appears, and a song only once its box
 * has text. Those screens must therefore signal the end of every load in that way.
 */
package com.almebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user would: keys, taps, menus, and waiting for downloads. */
final class Drive {

	/** Runs the main looper until done holds (downloads run on the app's own threads). */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		// Idling once first lets work already posted to the main thread run before done is tested.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives the app's own threads time to post more work; the deadline is ten
			// seconds from the call.
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The activity that from started last, set up from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// This consumes the intent, so each started activity can be taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup drives the new activity through create, start, postCreate, resume and visible with
		// the given intent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Presses the Menu key on Search and taps the custom menu's item at index. */
	static void searchMenu(Search search, int index) {
		search.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Assumes four items per row, so index 4 is the first item of the second row.
		TableLayout table = (TableLayout) popup.getContentView().findViewById(R.id.custom_menu_table);
		((TableRow) table.getChildAt(index / 4)).getChildAt(index % 4).performClick();
	}

	/** Types text into Search's field and taps the search button; returns the Result it opens. */
	static Result search(Search search, String text) {
		((TextView) search.findViewById(R.id.EditText01)).setText(text);
		search.findViewById(R.id.NameSearch).performClick();
		return results(search);
	}

	/** The Result that from started, once its download has been handled (its toast shown). */
	static Result results(Activity from) {
		// Cleared first so that a toast from an earlier screen cannot end the wait.
		ShadowToast.reset();
		Result result = next(from, Result.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return result;
	}

	/** The song over artist texts of a Result's row. */
	static String row(Result result, int position) {
		ListView list = result.getListView();
		// A null convertView makes the adapter build a fresh row.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.toptext)).getText() + " / " + ((TextView) row.findViewById(R.id.bottomtext)).getText();
	}

	static void tap(Result result, int position) {
		ListView list = result.getListView();
		// The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Text2 once its song is shown. */
	static Text2 shown(Text2 text) {
		waitFor(() -> text.mBox != null && text.mBox.getText().length() > 0);
		return text;
	}

	/** The text of the latest toast, plain or built from custom_toast. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast.getView() != null)
			return ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}
}
