/*
 * Runs whole user flows through Search, Result, Text2 and Latest against a ChordSite that is
 * started before each test and stopped after it. Each flow types or picks a query and follows the
 * Result screens by tapping rows. It then checks the song page, stored preferences, files and
 * toasts that follow. The failure cases switch off the network, ask for a missing page, or point
 * http.proxyPort at a closed port so that connections are refused.
 */
package com.almebex;

import static com.almebex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import site.ChordSite;

@RunWith(RobolectricTestRunner.class)
public class SiteTest {
	ChordSite site;
	ActivityController<Search> controller;
	Search search;

	@Before
	public void start() throws Exception {
		site = ChordSite.start();
		controller = Robolectric.buildActivity(Search.class).setup();
		search = controller.get();
	}

	@After
	public void stop() {
		site.stop();
	}

	@Test
	public void searchBySongShowsRowsAndOpensTheSong() throws Exception {
		TextView field = (TextView) search.findViewById(R.id.EditText01);
		field.setText("дорога");
		// The Enter key alone starts Result; choise 0 marks a song search, the same value the
		// search button sends while RadioButton01 is checked.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent byEnter = shadowOf(search).getNextStartedActivity();
		assertEquals("http://www.amdm.ru/search/?q=%D0%B4%D0%BE%D1%80%D0%BE%D0%B3%D0%B0", byEnter.getStringExtra("res"));
		assertEquals(0, byEnter.getIntExtra("choise", -1));

		Result result = search(search, "дорога");
		// Exactly one row, read as song title over artist.
		assertEquals(1, result.getListView().getCount());
		assertEquals("Дорога домой / Ветер Севера", row(result, 0));

		tap(result, 0);
		Text2 text = shown(next(result, Text2.class));
		assertTrue(text.Name.startsWith("Ветер Севера - Дорога домой"));
		Spanned song = (Spanned) text.mBox.getText();
		// The first coloured span covers a chord line starting with G in 0xFF2222DD, and the next
		// span is black.
		ForegroundColorSpan[] colours = song.getSpans(0, song.length(), ForegroundColorSpan.class);
		String firstChordLine = song.subSequence(song.getSpanStart(colours[0]), song.getSpanEnd(colours[0])).toString();
		assertTrue(firstChordLine, firstChordLine.startsWith("G"));
		assertEquals(0xFF2222DD, colours[0].getForegroundColor());
		assertEquals(0xFF000000, colours[1].getForegroundColor());
		// row1 holds chord captions and row2 their images; equal child counts pair each caption
		// with one image.
		TableRow captions = (TableRow) text.findViewById(R.id.row1);
		assertEquals("G", ((TextView) captions.getChildAt(0)).getText().toString());
		assertEquals(((TableRow) text.findViewById(R.id.row2)).getChildCount(), captions.getChildCount());
		// Opening a song from the site also writes last.html into the app's files directory.
		assertTrue(new File(text.getFilesDir(), "last.html").length() > 0);

		// A title with a regex metacharacter still yields the song's own address.
		Result where = search(search, "where");
		tap(where, 0);
		assertTrue(shown(next(where, Text2.class)).Name.startsWith("Amber Kites - Where Are You Now?"));
	}

	@Test
	public void authorSearchListsTheArtistThenItsSongsThenTheSong() {
		// RadioButton02 selects an author search, and the artist row shows its name on both lines.
		search.findViewById(R.id.RadioButton02).performClick();
		Result authors = search(search, "севера");
		assertEquals("Ветер Севера / Ветер Севера", row(authors, 0));
		tap(authors, 0);
		// Tapping an artist fires another Result, which lists that artist's three songs.
		Result songs = results(authors);
		assertEquals(3, songs.getListView().getCount());
		assertEquals("Холодный рассвет / Ветер Севера", row(songs, 0));
		tap(songs, 2);
		assertTrue(shown(next(songs, Text2.class)).Name.startsWith("Ветер Севера - Дорога домой"));
	}

	@Test
	public void pickingASuggestionSetsTheSearchType() {
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.EditText01);
		ListView suggestions = new ListView(search);
		suggestions.setAdapter(field.getAdapter());
		// The listener gets a ListView holding the field's adapter, as when a suggestion is
		// picked; position 0 checks RadioButton02, and the next search sends choise 1.
		field.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
		assertTrue(((RadioButton) search.findViewById(R.id.RadioButton02)).isChecked());
		search.findViewById(R.id.NameSearch).performClick();
		assertEquals(1, shadowOf(search).getNextStartedActivity().getIntExtra("choise", -1));

		// Position Search.POPULAR.length checks RadioButton01 again, and the search then sends
		// choise 0.
		field.getOnItemClickListener().onItemClick(suggestions, null, Search.POPULAR.length, 0);
		assertTrue(((RadioButton) search.findViewById(R.id.RadioButton01)).isChecked());
		search.findViewById(R.id.NameSearch).performClick();
		assertEquals(0, shadowOf(search).getNextStartedActivity().getIntExtra("choise", -1));
	}

	@Test
	public void oneLetterBrowsesArtistsThenSongsThenTheSong() {
		// A single letter lists artists rather than songs, and tapping one opens that artist's
		// songs.
		Result artists = search(search, "l");
		assertEquals("Lazy Foxes / Lazy Foxes", row(artists, 0));
		tap(artists, 0);
		Result songs = results(artists);
		assertEquals("Paper Boats / Lazy Foxes", row(songs, 1));
		tap(songs, 1);
		assertTrue(shown(next(songs, Text2.class)).Name.startsWith("Lazy Foxes - Paper Boats"));

		View field = search.findViewById(R.id.EditText01);
		// The field's context menu offers letters; picking item 1 writes its letter into the
		// field, and searching for it lists two artists.
		ContextMenuBuilder letters = new ContextMenuBuilder(search);
		search.onCreateContextMenu(letters, field, null);
		search.onContextItemSelected(letters.getItem(1));
		artists = search(search, ((TextView) field).getText().toString());
		assertEquals(2, artists.getListView().getCount());
		assertEquals("Белые Облака / Белые Облака", row(artists, 1));
	}

	@Test
	public void topSongsFromTheMenuOpenTheSongAndRecordIt() {
		// Menu index 2 is the third item of the first row and opens the top songs list.
		searchMenu(search, 2);
		Result top = results(search);
		assertEquals("Маяк / Ветер Севера", row(top, 3));
		tap(top, 3);
		shown(next(top, Text2.class));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(search);
		// Opening a song stores its title and artist, joined by a space, under song1.
		assertEquals("Маяк Ветер Севера", prefs.getString("song1", ""));

		searchMenu(search, 2);
		// The reopened top list now has that song first.
		assertEquals("Маяк / Ветер Севера", row(results(search), 0));
	}

	@Test
	public void historyKeepsTheNewestFirstAndLatestOpensIt() {
		searchMenu(search, 2);
		Result top = results(search);
		// Both taps fire Text2 starts without waiting, yet each records its song; Latest shows the
		// newer one in last1 and the older one in last2.
		tap(top, 0);
		tap(top, 1);
		Latest latest = Robolectric.buildActivity(Latest.class).setup().get();
		assertEquals("Лето на балконе Бумажный Змей", ((TextView) latest.findViewById(R.id.last1)).getText().toString());
		assertEquals("Крыши города Бумажный Змей", ((TextView) latest.findViewById(R.id.last2)).getText().toString());

		// Drops the two Text2 starts from the taps, so the next check sees only what Latest fires.
		shadowOf(latest).clearNextStartedActivities();
		latest.findViewById(R.id.last5).performClick();
		// last5 holds no song yet, so tapping it starts nothing.
		assertNull(shadowOf(latest).getNextStartedActivity());
		latest.findViewById(R.id.last2).performClick();
		assertTrue(shown(next(latest, Text2.class)).Name.startsWith("Бумажный Змей - Крыши города"));
	}

	@Test
	public void findOpensAnAuthorSearchForTheSongsArtist() {
		Result result = search(search, "маяк");
		tap(result, 0);
		Text2 text = shown(next(result, Text2.class));
		// Text2's find menu item opens a Result for an author search (choise 1) on the song's
		// artist.
		shadowOf(text).clickMenuItem(R.id.find);
		Result authors = results(text);
		assertEquals(1, authors.getIntent().getIntExtra("choise", -1));
		assertEquals("Ветер Севера / Ветер Севера", row(authors, 0));
	}

	@Test
	public void rowSizeTogglesBetweenRowLayouts() {
		float small = topTextSize(search(search, "маяк"));
		// Menu index 4 is the first item of the second row; it toggles schemeSize between row
		// layouts and toasts bc or sc.
		searchMenu(search, 4);
		assertEquals(search.getString(R.string.bc), toast());
		// The first toggle stores "1" and gives a larger top text; the second toggle restores the
		// first size.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(search).getString("schemeSize", ""));
		assertTrue(topTextSize(search(search, "маяк")) > small);
		searchMenu(search, 4);
		assertEquals(search.getString(R.string.sc), toast());
		assertEquals(small, topTextSize(search(search, "маяк")), 0.01);
	}

	private static float topTextSize(Result result) {
		ListView list = result.getListView();
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.toptext)).getTextSize();
	}

	@Test
	public void starOpensTheStorePageAndHidesOnTheNextResume() {
		search.findViewById(R.id.Star).performClick();
		// The market scheme aims the VIEW intent at a store page; the star stays visible until the
		// screen is paused and resumed.
		Intent store = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertEquals(View.VISIBLE, search.findViewById(R.id.Star).getVisibility());
		controller.pause().resume();
		assertEquals(View.INVISIBLE, search.findViewById(R.id.Star).getVisibility());
	}

	@Test
	public void shortSearchFindsNothingAndNoNetworkFinishes() throws Exception {
		// Kept so the network can be restored afterwards, because the later steps need it.
		NetworkInfo network = ((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		Result bare = search(search, "ма");
		// Two letters give a res address with an empty query, no rows and the nothing toast.
		assertEquals("http://www.amdm.ru/search/?q=", bare.getIntent().getStringExtra("res"));
		assertEquals(0, bare.getListView().getCount());
		assertEquals(search.getString(R.string.nothing), toast());

		// With no active network, Result toasts checon, finishes itself and loads no rows.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		search.findViewById(R.id.NameSearch).performClick();
		Result offline = results(search);
		assertEquals(search.getString(R.string.checon), toast());
		assertTrue(offline.isFinishing());
		assertFalse(offline.getListView().getCount() > 0);
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);

		// A missing page (404) ends the load with "nothing" alone.
		ShadowToast.reset();
		// The progress dialog hiding is what marks the end of the load here.
		Robolectric.buildActivity(Result.class, new Intent().putExtra("res", "http://www.amdm.ru/artist/99/").putExtra("choise", 2)).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(search.getString(R.string.nothing), toast());
		assertEquals(1, ShadowToast.shownToastCount());

		// A refused connection shows checon, and the load still ends.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The socket closes when the try ends, so nothing listens on that port afterwards.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		ShadowToast.reset();
		search.findViewById(R.id.NameSearch).performClick();
		next(search, Result.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The refused load shows checon as a custom toast and then nothing as the latest toast.
		assertTrue(ShadowToast.showedCustomToast(search.getString(R.string.checon), R.id.text_toast));
		assertEquals(search.getString(R.string.nothing), toast());
	}
}
