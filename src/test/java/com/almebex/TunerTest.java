/*
 * Feeds a synthetic sine into the tuner through Robolectric's audio-record source and checks which
 * guitar string the tuner names and how far off it reads. Each tune() call opens a fresh tuner
 * from item 5 of Search's menu. It polls the main looper in real time until the message appears,
 * then collects the message and the six per-string fields.
 */
package com.almebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class TunerTest {
	private static final int[] PER = {R.id.string1per, R.id.string2per, R.id.string3per,
			R.id.string4per, R.id.string5per, R.id.string6per};
	/**
	 * These are volatile because they are set by tune() and read inside the audio source's read
	 * callback.
	 */
	private volatile double hz, amp;
	/**
	 * Sample index, kept across reads and across tune() calls within a test, so the wave never
	 * jumps in phase.
	 */
	private long n;

	@Before
	public void microphone() {
		// A sine of hz at amplitude amp, continuous across reads, paced like a real microphone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] a, int off, int len, boolean blocking) {
				for (int i = 0; i < len; i++, n++)
					a[off + i] = (short) (amp * Math.sin(2 * Math.PI * hz * n / SimpleGuitarTunerActivity.RATE));
				try { Thread.sleep(10); } catch (InterruptedException e) { }
				return len;
			}
		});
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/** Plays hz into a fresh tuner until it shows something; returns message and string1per..6per. */
	private String[] tune(double f, double a) throws InterruptedException {
		hz = f;
		amp = a;
		// Started from Search's menu, item tune.
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		Drive.searchMenu(search, 5);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(SimpleGuitarTunerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SimpleGuitarTunerActivity> c =
				Robolectric.buildActivity(SimpleGuitarTunerActivity.class, intent).setup();
		Activity act = c.get();
		TextView msg = act.findViewById(R.id.mainMessage);
		// Gives up after 5 s of wall time; an empty message then fails the assertions, which show
		// the collected text.
		for (long end = System.currentTimeMillis() + 5000;
				msg.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
		c.pause();
		String[] out = new String[7];
		out[0] = msg.getText().toString();
		// out[i] holds string i's field, so the indexes match string numbers 1 to 6.
		for (int i = 0; i < 6; i++) out[i + 1] = ((TextView) act.findViewById(PER[i])).getText().toString();
		return out;
	}

	private static void assertOnly(String[] t, int string, double percent) {
		assertTrue(t[0], t[0].contains("струна " + string));
		for (int i = 1; i <= 6; i++)
			if (i != string) assertEquals("", t[i]);
		assertTrue(t[string], t[string].endsWith("%"));
		// For 113 Hz against A's 110 Hz the offset is 3/110 = 2.73%, within 0.15 of 2.7; the plus
		// sign marks sharp.
		assertEquals(t[string], percent, Double.parseDouble(t[string].replace("%", "")), 0.15);
	}

	@Test
	public void stringA() throws Exception {
		String[] t = tune(110, 8000);
		assertTrue(t[0], t[0].startsWith("110.0 "));
		assertOnly(t, 5, 0);
		t = tune(113, 8000);
		assertOnly(t, 5, 2.7);
		assertTrue(t[5], t[5].startsWith("+"));
	}

	@Test
	public void highAndLowE() throws Exception {
		// 330 Hz is about 0.11% above high E's 329.63 Hz, and 82.41 Hz is exactly low E.
		assertOnly(tune(330, 8000), 1, 0.1);
		assertOnly(tune(82.41, 8000), 6, 0);
	}

	@Test
	public void silence() throws Exception {
		// An amplitude of 20 is quiet enough to get the prompt and no percentages.
		String[] t = tune(110, 20);
		assertEquals("Сыграйте струну", t[0]);
		for (int i = 1; i <= 6; i++) assertEquals("", t[i]);
	}
}
