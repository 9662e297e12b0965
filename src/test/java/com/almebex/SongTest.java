/*
 * Exercises Text2 and Downloaded on song files written into the app's files directory, and in two
 * tests on ChordSite pages. open passes a file path as the cols extra and waits until the song
 * text is shown. panel and resource report which chord images the bottom panel holds and which
 * drawable each came from. The tests cover scroll speed, zoom limits, chord display modes and
 * per-chord variant choice. They also cover flat and H chord names, failed loads, saving into the
 * Downloaded list, and opening and deleting downloaded files by charset.
 */
package com.almebex;

import static com.almebex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import site.ChordSite;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
	/**
	 * Two chord lines, each over one lyric line; the chords in order are Am C Dm and G C9 Am, so
	 * five distinct chords and six in all.
	 */
	static final String SONG = "Am      C       Dm\nНад рекою тихо пели птицы, и вода несла листву\n"
			+ "G       C9      Am\nМы с тобою шли по полю, и никто не знал, куда\n";

	File file(String name, String text, String charset) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// The bytes are written in the given charset, so the screens reading them have to decode
		// that charset.
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(text.getBytes(charset)); }
		return f;
	}

	ActivityController<Text2> open(File f) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Text2.class).putExtra("cols", f.getAbsolutePath());
		ActivityController<Text2> controller = Robolectric.buildActivity(Text2.class, intent).setup();
		shown(controller.get());
		return controller;
	}

	static String[] panel(Text2 text) {
		TableRow images = (TableRow) text.findViewById(R.id.row2);
		String[] names = new String[images.getChildCount()];
		for (int i = 0; i < names.length; i++) {
			Spanned cell = (Spanned) ((TextView) images.getChildAt(i)).getText();
			// Only the first ImageSpan of each cell is read; its source string is the chord's
			// name, such as Am.
			names[i] = cell.getSpans(0, cell.length(), ImageSpan.class)[0].getSource();
		}
		return names;
	}

	static int resource(Drawable d) {
		// The resource id the drawable was created from, used to compare images by id.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void buttonsScrollAndZoomAndTheSizeIsKept() throws Exception {
		ActivityController<Text2> controller = open(file("song.txt", SONG + SONG + SONG + SONG, "UTF-8"));
		Text2 text = controller.get();
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		// The screen wake lock is held while the activity is resumed: pause releases it and resume
		// takes it again.
		assertTrue(screen.isHeld());
		controller.pause();
		assertFalse(screen.isHeld());
		controller.resume();
		assertTrue(screen.isHeld());
		text.findViewById(R.id.ScrollDown).performClick();
		text.findViewById(R.id.ScrollDown).performClick();
		// Each ScrollDown raises velocity by one; from 2, one ScrollUp drops it to 0 and the next
		// to -1.
		assertEquals(2, text.velocity);
		text.findViewById(R.id.ScrollUp).performClick();
		assertEquals(0, text.velocity);
		text.findViewById(R.id.ScrollUp).performClick();
		assertEquals(-1, text.velocity);
		text.findViewById(R.id.ScrollDown).performClick();
		text.findViewById(R.id.ScrollDown).performClick();

		// Fifty clicks each way reach the bounds: the text size tops out at 50 and bottoms out at
		// 5.
		for (int i = 0; i < 50; i++) text.findViewById(R.id.ZoomIn).performClick();
		assertEquals(50, text.mBox.getTextSize(), 0.01);
		// Three seconds of main-looper time let the scrolling run, which moves mScroll down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(text.mScroll.getScrollY() > 0);
		for (int i = 0; i < 50; i++) text.findViewById(R.id.ZoomOut).performClick();
		assertEquals(5, text.mBox.getTextSize(), 0.01);
		controller.pause().stop().destroy();
		// The size 5 set here carries into the next Text2, even after this one is destroyed.
		assertEquals(5, open(file("other.txt", SONG, "UTF-8")).get().mBox.getTextSize(), 0.01);
	}

	@Test
	public void chordModesHideInlineAndBottomPanel() throws Exception {
		// A mode picked while the song is still loading.
		Text2 loading = Robolectric.buildActivity(Text2.class, new Intent(RuntimeEnvironment.getApplication(), Text2.class)
				.putExtra("cols", file("song.txt", SONG, "UTF-8").getAbsolutePath())).create().start().resume().get();
		// Joining the load thread before picking submenu1 leaves its result posted but not yet
		// delivered; shown then checks that the song still appears.
		loading.thread.join();
		shadowOf(loading).clickMenuItem(R.id.submenu1);
		shown(loading);

		Text2 text = open(file("song.txt", SONG, "UTF-8")).get();
		View panel = text.findViewById(R.id.According);
		shadowOf(text).clickMenuItem(R.id.submenu1);
		// submenu1 hides both the chord panel and its horizontal scroller.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertEquals(View.INVISIBLE, text.findViewById(R.id.HorizontalScrollView01).getVisibility());

		shadowOf(text).clickMenuItem(R.id.submenu2);
		Spanned song = (Spanned) text.mBox.getText();
		ImageSpan[] inline = song.getSpans(0, song.length(), ImageSpan.class);
		// submenu2 puts one image into the text for each chord occurrence: six of them, with G
		// fourth.
		assertEquals(6, inline.length);
		assertEquals("G", inline[3].getSource());

		shadowOf(text).clickMenuItem(R.id.submenu3);
		assertEquals(View.VISIBLE, panel.getVisibility());
		song = (Spanned) text.mBox.getText();
		// submenu3 brings the panel back and removes the inline images; the panel lists each
		// distinct chord once.
		assertEquals(0, song.getSpans(0, song.length(), ImageSpan.class).length);
		assertEquals(new String[] {"Am", "C", "Dm", "G", "C9"}.length, panel(text).length);
	}

	/** Taps the panel's chord cell at index; returns the variant dialog it opens. */
	static Dialog tapChord(Text2 text, int index) {
		View panel = text.findViewById(R.id.According);
		// Assumes every cell has the width of the am drawable, so x lands 10 pixels into the cell
		// at index.
		float x = index * text.getResources().getDrawable(R.drawable.am).getIntrinsicWidth() + 10;
		long now = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		// A down and an up 50 ms later and 5 pixels apart make a tap rather than a drag.
		panel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 5, 10, 0));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void chordVariantReplacesOnlyThatChordsImage() throws Exception {
		Text2 text = open(file("song.txt", SONG, "UTF-8")).get();
		// The panel keeps the order in which chords first appear.
		assertEquals("[Am, C, Dm, G, C9]", java.util.Arrays.toString(panel(text)));
		Dialog variants = tapChord(text, 3);
		assertEquals("G", ((TextView) variants.findViewById(R.id.nameofac)).getText().toString());
		int[] views = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03};
		// The variant dialog shows the chord's name and its three diagrams, g, g2 and g3 for G.
		String[] names = {"g", "g2", "g3"};
		for (int i = 0; i < 3; i++)
			assertEquals(text.getResources().getIdentifier(names[i], "drawable", "com.almebex"),
					resource(((ImageView) variants.findViewById(views[i])).getDrawable()));
		// Picking the second variant of G and the third of Am changes only those cells, to G2 and
		// Am3.
		variants.findViewById(R.id.ImageView02).performClick();
		tapChord(text, 0).findViewById(R.id.ImageView03).performClick();
		// 100 ms of main-looper time let the panel update after the picks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("[Am3, C, Dm, G2, C9]", java.util.Arrays.toString(panel(text)));

		// An unknown chord shows nulo, in the panel and in all three variants.
		TextView unknown = (TextView) ((TableRow) text.findViewById(R.id.row2)).getChildAt(4);
		Spanned cell = (Spanned) unknown.getText();
		// C9 has no diagram, so nulo is shown both in the panel and in every variant slot.
		assertEquals(R.drawable.nulo, resource(cell.getSpans(0, cell.length(), ImageSpan.class)[0].getDrawable()));
		Dialog none = tapChord(text, 4);
		for (int id : views)
			assertEquals(R.drawable.nulo, resource(((ImageView) none.findViewById(id)).getDrawable()));
	}

	static int drawable(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.almebex");
	}

	@Test
	public void flatAndHChordsShowTheirOwnDiagrams() throws Exception {
		Text2 text = open(file("flats.txt", "Eb      Bb      H7\nТихо падает снег\n", "UTF-8")).get();
		String song = text.mBox.getText().toString();
		// Eb and Bb are written as D# and A#, and no BB appears in the text.
		assertTrue(song, song.contains("D#") && song.contains("A#") && !song.contains("BB"));
		TableRow images = (TableRow) text.findViewById(R.id.row2);
		// d1, a1 and b7 are the drawables for D#, A# and H7.
		String[] names = {"d1", "a1", "b7"};
		for (int i = 0; i < names.length; i++) {
			Spanned cell = (Spanned) ((TextView) images.getChildAt(i)).getText();
			assertEquals(names[i], drawable(names[i]), resource(cell.getSpans(0, cell.length(), ImageSpan.class)[0].getDrawable()));
		}
		Dialog variants = tapChord(text, 0);
		// The variant dialog for D# uses d12 in its second slot; picking its first variant leaves
		// A#'s first variant at a1.
		assertEquals(drawable("d12"), resource(((ImageView) variants.findViewById(R.id.ImageView02)).getDrawable()));
		variants.findViewById(R.id.ImageView01).performClick();
		assertEquals(drawable("a1"), resource(((ImageView) tapChord(text, 1).findViewById(R.id.ImageView01)).getDrawable()));
	}

	@Test
	public void songLoadFailuresStillEndTheLoad() throws Exception {
		// A page without its closing tag.
		open(file("broken.html", "<pre>Am C", "UTF-8"));
		ChordSite site = ChordSite.start();
		try {
			// cols may also hold a site address; this song number is missing, and the hidden
			// progress dialog shows that the load ended.
			Intent missing = new Intent(RuntimeEnvironment.getApplication(), Text2.class).putExtra("cols", "//www.amdm.ru/song/99/1/");
			Text2 text = Robolectric.buildActivity(Text2.class, missing).setup().get();
			waitFor(() -> !text.m_ProgressDialog.isShowing());

			try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			}
			ShadowToast.reset();
			// With the connection refused, exactly one toast appears, carrying the
			// connection-problem text.
			Text2 refused = Robolectric.buildActivity(Text2.class, missing).setup().get();
			waitFor(() -> !refused.m_ProgressDialog.isShowing());
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("Проблема с соединением", ShadowToast.getTextOfLatestToast());
		} finally {
			site.stop();
		}
	}

	@Test
	public void saveListsTheSongInDownloadedAndFindsItsVideo() throws Exception {
		ChordSite site = ChordSite.start();
		try {
			Search search = Robolectric.buildActivity(Search.class).setup().get();
			Result result = search(search, "маяк");
			tap(result, 0);
			Text2 text = shown(next(result, Text2.class));
			// The save menu item writes "<artist> - <title>.html" into the files directory, and
			// Downloaded lists it numbered from 1 without the extension.
			shadowOf(text).clickMenuItem(R.id.save);
			assertTrue(new File(text.getFilesDir(), "Ветер Севера - Маяк.html").exists());
			Downloaded downloaded = Robolectric.buildActivity(Downloaded.class).setup().get();
			assertEquals(1, downloaded.getListView().getCount());
			assertEquals("1. Ветер Севера - Маяк", downloaded.getListView().getItemAtPosition(0));

			// The video search menu item sends ACTION_SEARCH with the song's Name as its query.
			shadowOf(text).clickMenuItem(R.id.findyoutube);
			Intent video = shadowOf(text).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEARCH, video.getAction());
			assertEquals(text.Name, video.getStringExtra("query"));
			// With activity checks on, an intent that no installed activity handles cannot start,
			// so Text2 toasts the youtube string instead.
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			shadowOf(text).clickMenuItem(R.id.findyoutube);
			assertEquals(text.getString(R.string.youtube), ShadowToast.getTextOfLatestToast());
		} finally {
			site.stop();
		}
	}

	/**
	 * Builds Downloaded's context menu for the row at position, picks item, and returns what
	 * onContextItemSelected reports.
	 */
	static boolean context(Downloaded downloaded, int position, int item) {
		ListView list = downloaded.getListView();
		ContextMenuBuilder menu = new ContextMenuBuilder(downloaded);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		menu.setCurrentMenuInfo(info);
		downloaded.onCreateContextMenu(menu, list, info);
		// An equal title need not be the very String that getString returns.
		MenuItem picked = menu.getItem(item);
		picked.setTitle(new String(picked.getTitle().toString()));
		return downloaded.onContextItemSelected(picked);
	}

	@Test
	public void downloadedOpensTextInItsCharsetAndDeletes() throws Exception {
		// "ab" is written as well, and the counts after both deletions show that it is never
		// listed.
		file("Песня у реки.txt", SONG + SONG, "windows-1251");
		File gone = file("Пропавшая.html", "<pre>Am</pre>", "UTF-8");
		file("ab", "", "UTF-8");
		Downloaded downloaded = Robolectric.buildActivity(Downloaded.class).setup().get();
		ListView list = downloaded.getListView();
		// Rows are numbered from 1 and drop the file extension.
		assertEquals("1. Песня у реки", list.getItemAtPosition(0));
		assertEquals("2. Пропавшая", list.getItemAtPosition(1));

		// A tap on row 0 opens the windows-1251 file as readable text, with the first chord line
		// coloured.
		list.performItemClick(null, 0, 0);
		Text2 text = shown(next(downloaded, Text2.class));
		Spanned song = (Spanned) text.mBox.getText();
		assertTrue(song.toString(), song.toString().contains("Над рекою тихо пели птицы"));
		assertEquals(0xFF2222DD, song.getSpans(0, song.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		// Context item 0 opens the same file, passing its path as cols.
		assertTrue(context(downloaded, 0, 0));
		assertTrue(next(downloaded, Text2.class).getIntent().getStringExtra("cols").endsWith("Песня у реки.txt"));

		ShadowToast.reset();
		assertTrue(gone.delete());
		// Deleting a row whose file is already gone removes the row without a toast; deleting a
		// file that is present removes both the row and the file and toasts deleted.
		context(downloaded, 1, 1);
		assertEquals(1, list.getCount());
		assertEquals(0, ShadowToast.shownToastCount());
		context(downloaded, 0, 1);
		assertEquals(0, list.getCount());
		assertFalse(new File(text.getFilesDir(), "Песня у реки.txt").exists());
		assertEquals(text.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
	}
}
