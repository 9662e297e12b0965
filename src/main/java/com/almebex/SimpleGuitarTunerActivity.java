/*
 * Runs a background reader thread between onResume and onPause. The thread fills a buffer from the
 * microphone, turns silence into -1 and anything louder into a pitch estimate, and posts the
 * result to the UI thread for show. The running flag is shared by both threads and stops the loop.
 * onPause clears the flag, stops the recorder so a blocked read returns, waits for the thread, and
 * only then releases the recorder.
 */
package com.almebex;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Locale;

/**
 * Guitar tuner: listens to the microphone, finds the pitch of the sound and shows the nearest
 * string of standard tuning and how far off it is, in percent.
 */
public class SimpleGuitarTunerActivity extends Activity {
	/** Sample rate in Hz. */
	public static final int RATE = 8000;
	/** Samples per analysed buffer: more than two periods of the low E (82 Hz). */
	static final int SAMPLES = 2048;
	/** Buffers with a lower RMS (16-bit units) count as silence. */
	static final double QUIET = 100;
	/**
	 * At 8000 Hz these limits restrict pitch to lags of 20 through 115 samples.
	 */
	static final double MIN_HZ = 70, MAX_HZ = 400;
	/** Standard tuning, string 1 (high E) first. */
	static final double[] FREQ = {329.63, 246.94, 196.00, 146.83, 110.00, 82.41};
	static final String[] NAME = {"E", "B", "G", "D", "A", "E"};

	TextView message;
	TextView[] per = new TextView[6];
	AudioRecord recorder;
	Thread reader;
	volatile boolean running;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuner);
		message = (TextView) findViewById(R.id.mainMessage);
		int[] ids = {R.id.string1per, R.id.string2per, R.id.string3per,
				R.id.string4per, R.id.string5per, R.id.string6per};
		for (int i = 0; i < 6; i++) per[i] = (TextView) findViewById(ids[i]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize counts bytes, and each 16-bit sample takes two of them, hence the
		// halving; the recorder is then given buf.length * 2 bytes.
		final short[] buf = new short[Math.max(min / 2, SAMPLES)];
		final AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf.length * 2);
		// On failure recorder stays null, and onPause checks for that before stopping anything.
		if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
			rec.release();
			message.setText("Нет доступа к микрофону");
			return;
		}
		recorder = rec;
		rec.startRecording();
		running = true;
		reader = new Thread(new Runnable() {
			public void run() {
				while (running) {
					// Fill the whole buffer, then analyse it.
					for (int n = 0; n < buf.length; ) {
						int r = rec.read(buf, n, buf.length - n);
						// A zero or negative count means the recorder was stopped or failed;
						// returning here also drops a half-filled buffer.
						if (r <= 0 || !running) return;
						n += r;
					}
					final double hz = rms(buf) < QUIET ? -1 : pitch(buf, RATE);
					runOnUiThread(new Runnable() {
						public void run() { show(hz); }
					});
				}
			}
		});
		reader.start();
	}

	@Override
	protected void onPause() {
		running = false;
		if (recorder != null) {
			recorder.stop(); // also wakes a blocked read
			try { reader.join(1000); } catch (InterruptedException e) { }
			recorder.release();
			recorder = null;
			reader = null;
		}
		super.onPause();
	}

	/** Shows the frequency hz and the nearest string; hz < 0 asks to play a string. */
	void show(double hz) {
		for (TextView v : per) v.setText("");
		if (hz < 0) {
			message.setText("Сыграйте струну");
			return;
		}
		int s = 0;
		// Distance is measured as a log ratio, so the boundary between 82.41 and 110 Hz lies at
		// their geometric mean of about 95.2 Hz, and 96 Hz is taken as string 5 (A).
		for (int i = 1; i < 6; i++)
			if (Math.abs(Math.log(hz / FREQ[i])) < Math.abs(Math.log(hz / FREQ[s]))) s = i;
		// For example, 111.1 Hz against 110 gives p = 1.0, shown as "+1.0%"; anything within 0.05
		// prints as "0.0%" rather than a signed +0.0 or -0.0.
		double p = (hz / FREQ[s] - 1) * 100;
		message.setText(String.format(Locale.US, "%.1f Гц — струна %d (%s)", hz, s + 1, NAME[s]));
		per[s].setText(Math.abs(p) < 0.05 ? "0.0%" : String.format(Locale.US, "%+.1f%%", p));
	}

	static double rms(short[] x) {
		double sum = 0;
		for (short v : x) sum += (double) v * v;
		return Math.sqrt(sum / x.length);
	}

	/**
	 * Fundamental frequency of x in Hz, or -1 if there is no clear period. Uses the normalized
	 * autocorrelation (McLeod's NSDF): the first peak reaching 90% of the best one, so a pure tone
	 * does not fall an octave down, refined by a parabola through the peak.
	 */
	static double pitch(short[] x, int rate) {
		int lo = (int) (rate / MAX_HZ), hi = (int) (rate / MIN_HZ) + 1;
		// Sized hi + 2 so that r[hi + 1] exists for the neighbour test below; entries below lo - 1
		// stay zero.
		double[] r = new double[hi + 2];
		double best = 0;
		for (int t = lo - 1; t <= hi + 1; t++) {
			double ac = 0, m = 0;
			for (int i = 0; i + t < x.length; i++) {
				ac += (double) x[i] * x[i + t];
				m += (double) x[i] * x[i] + (double) x[i + t] * x[i + t];
			}
			// 2·ac/m lies between -1 and 1 and reaches 1 when x repeats exactly with period t;
			// lags at or past x.length leave m at zero and store 0.
			r[t] = m > 0 ? 2 * ac / m : 0;
			if (t >= lo && t <= hi) best = Math.max(best, r[t]);
		}
		if (best < 0.5) return -1;
		for (int t = lo; t <= hi; t++) {
			if (r[t] >= 0.9 * best && r[t] >= r[t - 1] && r[t] >= r[t + 1]) {
				double a = r[t - 1], b = r[t], c = r[t + 1], d = a - 2 * b + c;
				// Vertex of the parabola through the three points: with a = 0.8, b = 1, c = 0.9 at
				// t = 97, d = -0.3 and the offset is 0.5·(-0.1)/(-0.3) ≈ 0.167, so the result is
				// 8000 / 97.167 ≈ 82.33 Hz.
				return rate / (t + (d == 0 ? 0 : 0.5 * (a - c) / d));
			}
		}
		return -1;
	}
}
