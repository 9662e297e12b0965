/*
 * Exercises the tools opened from Search's custom menu and from a song's options menu: the chord
 * chart, the metronome with its timed program, and the help dialog. Each test gets a fresh Search
 * from start(). Metronome ticks are driven by advancing the paused main looper with idle(), while
 * the program's step length is checked against the wall clock.
 */
package com.almebex;

import static com.almebex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	Search search;

	@Before
	public void start() {
		search = Robolectric.buildActivity(Search.class).setup().get();
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due, so ticks happen
	 * without real waiting.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Text2 showing a small .txt song. */
	private Text2 song() throws Exception {
		File f = new File(search.getFilesDir(), "song.txt");
		Files.write(f.toPath(), "Am      G\nAll along the road\n".getBytes());
		Intent i = new Intent(search, Text2.class).putExtra("cols", f.getPath());
		return shown(Robolectric.buildActivity(Text2.class, i).setup().get());
	}

	private static void pick(Accords chart, int list, int position) {
		ListView l = chart.findViewById(list);
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	private static void shows(Accords chart, String label, String image) {
		assertEquals(label, text(chart, R.id.TextView01));
		int[] views = {R.id.ImageView01, R.id.ImageView02, R.id.ImageView03};
		for (int i = 0; i < 3; i++) {
			// Each chord has three images named image, image2 and image3. For c1m7 these are c1m7,
			// c1m72 and c1m73, and each is compared with the resource the drawable was created
			// from.
			String name = image + (i == 0 ? "" : "" + (i + 1));
			assertEquals(name, chart.getResources().getIdentifier(name, "drawable", "com.almebex"),
					shadowOf(((ImageView) chart.findViewById(views[i])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void chordChartFromSearchAndFromASongShowsThePickedChord() throws Exception {
		searchMenu(search, 0);
		Accords chart = next(search, Accords.class);
		// The chart opens on A. Index 4 of the first list gives C#, and index 5 of the second list
		// gives m7.
		shows(chart, "A", "a");
		pick(chart, R.id.ListView01, 4);
		pick(chart, R.id.ListView02, 5);
		shows(chart, "C#m7", "c1m7");

		Text2 text = song();
		shadowOf(text).clickMenuItem(R.id.accords);
		chart = next(text, Accords.class);
		// Pick order does not matter: picking the type first, then root D at index 5, gives Dsus4.
		// Index 0 of the second list is the plain chord.
		pick(chart, R.id.ListView02, 8);
		pick(chart, R.id.ListView01, 5);
		shows(chart, "Dsus4", "dsus4");
		pick(chart, R.id.ListView02, 0);
		shows(chart, "D", "d");
	}

	/** Metronom from Search's menu, item metro. */
	private Metronom metronome() {
		searchMenu(search, 3);
		return next(search, Metronom.class);
	}

	private static ShadowSoundPool pool(Metronom m) {
		// Reads the private field soundPool by reflection, so renaming that field in Metronom
		// breaks these tests.
		return shadowOf((SoundPool) ReflectionHelpers.getField(m, "soundPool"));
	}

	private static int played(Metronom m, int res) {
		return pool(m).getResourcePlaybacks(res).size();
	}

	@Test
	public void metronomeFromSearchTicksOnceLoadedAndAccentsEachBar() {
		Metronom m = metronome();
		assertEquals(View.INVISIBLE, m.findViewById(R.id.Button03).getVisibility());
		m.findViewById(R.id.ToggleButton01).performClick();
		idle(1500);
		// No tick is heard until the sound reports it has loaded, even though the metronome has
		// been running for 1.5 s.
		assertEquals(0, played(m, R.raw.sound01));
		pool(m).notifyResourceLoaded(R.raw.sound01, true);
		m.findViewById(R.id.ToggleButton02).performClick();
		// At the starting 60 beats a minute, four beats give one accent (sound02) and three
		// sound01, which shows that a bar is four beats.
		idle(4 * 1005);
		assertEquals(1, played(m, R.raw.sound02));
		assertEquals(3, played(m, R.raw.sound01));
		idle(1005);
		// The fifth beat starts a new bar: a second accent is heard, and the beat counter is back
		// at 1.
		assertEquals(2, played(m, R.raw.sound02));
		assertEquals("1", text(m, R.id.TextView02));
		m.findViewById(R.id.ToggleButton01).performClick();
		pool(m).clearPlayed();
		idle(3000);
		assertEquals(0, played(m, R.raw.sound01) + played(m, R.raw.sound02));
	}

	@Test
	public void sliderSetsTheTempoOnReleaseAndNamesIt() {
		Metronom m = metronome();
		pool(m).notifyResourceLoaded(R.raw.sound01, true);
		m.findViewById(R.id.ToggleButton01).performClick();
		SeekBar bar = m.findViewById(R.id.SeekBar01);
		m.onStartTrackingTouch(bar);
		// While the thumb is held, the labels follow the slider, but tempo keeps its old value of
		// 60 until release.
		bar.setProgress(40);
		assertEquals("120", text(m, R.id.textView1));
		assertEquals("Allegro", text(m, R.id.textView2));
		assertEquals(m.getString(R.string.sp6), text(m, R.id.textView3));
		assertEquals(60, m.tempo);
		m.onStopTrackingTouch(bar);
		assertEquals(120, m.tempo);
		idle(2200);
		// At 120 beats a minute a beat lasts 500 ms, so 2.2 s holds five ticks. All of them are
		// sound01, since the accent toggle stays off.
		assertEquals(5, played(m, R.raw.sound01));
	}

	@Test
	public void beatsPerBarStayWithinOneToTen() {
		Metronom m = metronome();
		// Eight presses up end at 10, the upper bound, and eleven presses down end at 1, the lower
		// bound.
		for (int i = 0; i < 8; i++) m.findViewById(R.id.Button01).performClick();
		assertEquals("10", text(m, R.id.TextView01));
		for (int i = 0; i < 11; i++) m.findViewById(R.id.Button02).performClick();
		assertEquals("1", text(m, R.id.TextView01));
		pool(m).notifyResourceLoaded(R.raw.sound02, true);
		m.findViewById(R.id.ToggleButton02).performClick();
		m.findViewById(R.id.ToggleButton01).performClick();
		// With one beat a bar, every tick opens a bar, so all three ticks are the accent sound02;
		// only sound02 was loaded.
		idle(3500);
		assertEquals(3, played(m, R.raw.sound02));
		assertEquals(0, played(m, R.raw.sound01));
	}

	@Test
	public void metronomeFromASongReopensTheLastSong() throws Exception {
		Text2 text = song();
		shadowOf(text).clickMenuItem(R.id.metro);
		Metronom m = next(text, Metronom.class);
		assertEquals(View.VISIBLE, m.findViewById(R.id.Button03).getVisibility());
		m.findViewById(R.id.Button03).performClick();
		Text2 last = shown(next(m, Text2.class));
		assertTrue(last.mBox.getText().toString().contains("All along the road"));
	}

	/**
	 * Sets the seconds and the tempo slider in the add dialog but leaves saving to the caller, who
	 * clicks Button03.
	 */
	private static Dialog addStep(Metronom m, int seconds, int progress) {
		shadowOf(m).clickMenuItem(R.id.add);
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.SeekBar01)).setProgress(seconds);
		((SeekBar) d.findViewById(R.id.SeekBar02)).setProgress(progress);
		return d;
	}

	private static String program(Metronom m) {
		shadowOf(m).clickMenuItem(R.id.show);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void programAddsShowsAndClearsSteps() {
		Metronom m = metronome();
		Dialog d = addStep(m, 30, 20);
		assertEquals("30", text(d.findViewById(R.id.textView1)));
		// Progress 20 shows 80 beats a minute; the slider test and the second step show progress
		// 40 as 120.
		assertEquals("80", text(d.findViewById(R.id.textView3)));
		d.findViewById(R.id.Button03).performClick();
		assertFalse(d.isShowing());
		assertEquals("30" + m.getString(R.string.sec) + 80 + m.getString(R.string.freq), toast());
		addStep(m, 20, 40).findViewById(R.id.Button03).performClick();
		// Lists one line per step in the order added, under the heading R.string.tf, with seconds
		// and tempo separated by tab, slash, tab.
		assertEquals(m.getString(R.string.tf) + "30\t/\t80\n20\t/\t120\n", program(m));
		shadowOf(m).clickMenuItem(R.id.clear);
		assertEquals(m.getString(R.string.tf), program(m));
	}

	@Test
	public void playSwitchesTheTempoOnSchedule() {
		Metronom m = metronome();
		pool(m).notifyResourceLoaded(R.raw.sound01, true);
		addStep(m, 2, 20).findViewById(R.id.Button03).performClick();
		addStep(m, 0, 40).findViewById(R.id.Button03).performClick();
		long start = System.currentTimeMillis();
		shadowOf(m).clickMenuItem(R.id.play);
		assertTrue(((ToggleButton) m.findViewById(R.id.ToggleButton01)).isChecked());
		waitFor(() -> m.tempo == 80);
		idle(1010);
		assertEquals("80", text(m, R.id.textView1));
		waitFor(() -> m.tempo == 120);
		// The 2-second step is timed by the real clock: the switch to 120 must come at least 1900
		// ms after play, leaving 100 ms of slack under 2000.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		idle(1010);
		assertEquals("120", text(m, R.id.textView1));
		assertEquals("Allegro", text(m, R.id.textView2));
	}

	@Test
	public void helpFromSearchMenuShowsTheTip() {
		searchMenu(search, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof infoDialog);
		assertTrue(d.isShowing());
		assertEquals(search.getString(R.string.helpme), text(d.findViewById(R.id.LL_text)));
		assertEquals(search.getString(R.string.tip), shadowOf(d).getTitle().toString());
	}
}
