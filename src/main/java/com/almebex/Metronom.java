/*
 * Plays a click track at a chosen tempo and can step through a timed tempo program. A chain of
 * CountDownTimers drives the beat: each lasts one beat, ticks once to play a sound and advance the
 * bar counter, then calls upd on finish. upd starts the next countdown with the current tempo, so
 * a tempo change is heard from the following beat. The seek bar sets the tempo, buttons change
 * beats per bar, and toggles switch playback and the accent. A program is built through the menu
 * as paired Time and Frequency entries, and play schedules each entry on a Timer that overwrites
 * tempo for the chain to pick up.
 */
package com.almebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Metronom extends Activity implements View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {
	 /**
	  * Key of the intent extra read in onCreate. The first character of its value decides whether
	  * Button03 is shown, so the starting intent must carry it.
	  */
	 public static final String RES = "0";
	 CountDownTimer timer;
	 TimerTask task;
	 /** Runs the program's tempo changes; play replaces it and onDestroy cancels it. */
	 Timer t;
	 /**
	  * loaded turns true once SoundPool reports a finished load, and until then every tick is
	  * silent. available is the play switch, set by ToggleButton01 and by play.
	  */
	 boolean loaded = false;
	 boolean available = false;	
	 TextView view;
	 TextView view2;
	 TextView view3;
	 TextView latin;
	 TextView russ;
	 SeekBar  seekBar;
	 Button   change;
	 String   option;
	 ToggleButton on;
	 metroprogram programDialog;
	 
	 /**
	  * tempo is in beats per minute. modul is beats per bar, kept within 1..10 by Button01 and
	  * Button02. counter is the beat just played, where 0 means the next beat starts a bar.
	  * The program's timer thread writes tempo, hence volatile.
	  */
	 volatile int      tempo = 60, modul = 4, counter = 0;
	 boolean akcent = false;
	 /**
	  * Frequency and Time are parallel lists: index i holds a tempo in beats per minute and the
	  * number of seconds it lasts. They are added to and cleared together, and Show and play read
	  * them by the same index.
	  */
	 ArrayList <Integer> Frequency = new ArrayList<Integer>();
	 ArrayList <Integer> Time = new ArrayList<Integer>();
	 
	 private SoundPool soundPool;
	 private int soundID,soundID0;
	    
	  @Override
	  public void onCreate(Bundle savedInstanceState)     {        	
	    super.onCreate(savedInstanceState);
   
	    setContentView(R.layout.metronom);
	    option = getIntent().getExtras().getString(RES);
	    LinearLayout llayout = (LinearLayout) this.findViewById(R.id.llayout);
	    llayout.setBackgroundResource(R.xml.redgrad);
	    int textcol = Color.WHITE;
	    
	    view = (TextView)findViewById(R.id.textView1);
	    view.setTextColor(textcol);
	    view2 = (TextView)findViewById(R.id.TextView01);
	    view2.setTextColor(textcol);
	    view3 = (TextView)findViewById(R.id.TextView02);
	    view3.setTextColor(textcol);
	    
	    latin = (TextView)findViewById(R.id.textView2);
    	latin.setTextColor(textcol);
    	russ = (TextView)findViewById(R.id.textView3);
    	russ.setTextColor(textcol);
    	
    	// on and change are each reassigned to wire several widgets. After these lines, on refers
    	// to ToggleButton01 and change to Button03, whose visibility is set next.
    	on = (ToggleButton) findViewById(R.id.ToggleButton02);
	    on.setOnClickListener(this);
	    on = (ToggleButton) findViewById(R.id.ToggleButton01);
	    on.setOnClickListener(this);
	    
	    change = (Button)findViewById(R.id.Button01);
	    change.setOnClickListener(this);
	    change = (Button)findViewById(R.id.Button02);
	    change.setOnClickListener(this);
	    change = (Button)findViewById(R.id.Button03);
	    change.setOnClickListener(this);
	    // Only a first character of '1' in the RES extra shows Button03. Any other first character
	    // hides it, but the button keeps its space in the layout.
	    if (option.charAt(0) == '1') { change.setVisibility(View.VISIBLE); }
		  else change.setVisibility(View.INVISIBLE);
	    
	    // The labels start at 60 to match the initial tempo.
	    Names(60);
	    seekBar = (SeekBar)findViewById(R.id.SeekBar01);
	    seekBar.setOnSeekBarChangeListener(this);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    // Up to 10 streams may play at once, on the music stream that the volume keys were bound
	    // to just above.
	    soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
	        @Override
	        public void onLoadComplete(SoundPool soundPool, int sampleId,
	            int status) {
	          loaded = true;
	        }
	      });
	      soundID = soundPool.load(this, R.raw.sound01, 1);
	      soundID0 = soundPool.load(this, R.raw.sound02, 1);
	      
	      //получаем текущий уровень громкости
	      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	      // volume is the music stream's level as a fraction; for example, level 7 of 15 gives
	      // about 0.47. It is read once here for the plays of the first countdown.
	      float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	      float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	      final float volume = actualVolume / maxVolume;
	      
		  // Each countdown covers one beat. At tempo 60 the interval and the length are both
		  // 1005 ms, so it ticks once, at its start. onFinish calls upd, which starts the next
		  // countdown with whatever tempo holds then. tempo must never be 0.
		  timer = new CountDownTimer(60000/tempo + 5, 60000/tempo + 5) {
		         public void onTick(long millisUntilFinished) {
		       	
		         if (loaded) {
			         if ((available))     {
			        	// With modul 4 and counter starting at 0: 0 takes the else branch (counter
			        	// becomes 1, accent if on), then ticks at 1, 2 and 3 play plain clicks and
			        	// step up to 4. At 4, 4 % 4 is 0, so the next tick restarts the bar. The
			        	// counter < modul test also restarts the bar when modul is lowered below
			        	// counter, for example counter 5 after modul drops to 3.
			        	if ((counter % modul != 0) && (counter < modul)) {
			        		
			        		 soundPool.play(soundID, volume, volume, 1, 0, 1f);
                    		 counter++;
                    		 view3.setText(Integer.toString(counter));
			     	    }
		                else  {counter = 1; view3.setText(Integer.toString(counter));
		               	   if (akcent) { soundPool.play(soundID0, volume, volume, 1, 0, 1f); } else {
		             	  soundPool.play(soundID, volume, volume, 1, 0, 1f); }
		              }
			         }
                 } 
		       }
		       public void onFinish() {
			     upd(tempo);
		       }
	    }.start();
		
    float[] colorMatrix = {
            0.7f, 0, 0, 0, 0,
            0, 0.3f, 0, 0, 0,
            0, 0, 0.3f, 0, 0,
            0, 0, 0, 1.0f, 0
	};
    ColorFilter filter = new ColorMatrixColorFilter(colorMatrix); 
    Drawable d = getResources().getDrawable(R.drawable.back);
    d.setColorFilter(filter);
    llayout.setBackgroundDrawable(d);
	}
	
	 @Override
	 public void onDestroy()
	 {
		 // Cancelling the countdown stops the chain, because no onFinish runs to call upd. The
		 // program Timer is cancelled too, so it no longer writes tempo.
		 timer.cancel();
		 if (t != null) t.cancel();
		 soundPool.release();
		 super.onDestroy();
	 }

	 @Override
	 public void onClick(View arg0) {
		 if (arg0.getId() == R.id.ToggleButton01) { 
			 on = (ToggleButton) findViewById(R.id.ToggleButton01);
	    	 // Any press of the play toggle resets counter to 0, so the next sounded beat starts a
	    	 // bar.
	    	 counter = 0;
	    	 if (on.isChecked() == false) { 
	    		 available = false;}
	    	 else { available = true;}
		 }
		 if (arg0.getId() == R.id.ToggleButton02) { 
 			 on = (ToggleButton) findViewById(R.id.ToggleButton02);
			 if (on.isChecked() == false) { 
				 akcent = false;}
	    	  else {akcent = true;}
			 }
		 
		 // Beats per bar move one step per press and stop at 10 and at 1. The change applies from
		 // the next tick.
		 if ((arg0.getId() == R.id.Button01)&&(modul < 10)) {
		       modul++; view2.setText(Integer.toString(modul)); }
		 
		 if ((arg0.getId() == R.id.Button02)&&(modul > 1)) {
		       modul--; view2.setText(Integer.toString(modul)); }
		 
		 if (arg0.getId() == R.id.Button03) {
		     	 Intent intent = new Intent();
		     	 intent.setClass(this, Text2.class);
		     	 // Text2 receives, under the REF extra, a path inside this app's private files
		     	 // directory.
		     	 intent.putExtra(Text2.REF,getFilesDir().getAbsolutePath()+"/last.html");
		     	 startActivity(intent);
		      }
	 }

	 @Override
	 public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		 // Seek bar progress maps to tempo as 40 + 2 × progress, so progress 10 gives 60. Here
		 // only the labels follow; tempo itself changes in onStopTrackingTouch. This callback also
		 // runs when upd moves the bar to match the tempo.
		 view.setText(Integer.toString(40+arg0.getProgress()*2));
		 Names(40+arg0.getProgress()*2);
	 }

	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	     MenuInflater inflater = getMenuInflater();
	     inflater.inflate(R.layout.metronommenu, menu);
	     return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	     case R.id.add:
	    	 programDialog = new metroprogram(this, new OnReadyListener());
	    	 programDialog.show();
	    	 break;
	     case R.id.clear:
	    	 Time.clear(); Frequency.clear();
	    	 break;
	     case R.id.show:
	    	 Show();
	    	 break;
	     case R.id.play:
	    	 play();
	    	 break;
	     }
	     return true;
	 }
	 	 
	 //------------------------------------------------------	 
	private class OnReadyListener implements metroprogram.ReadyListener {
		/**
		 * Shows a confirmation toast, then appends the seconds and the tempo at the same index of
		 * Time and Frequency.
		 */
		public void ready(int t, int f) {
			Toast toast = Toast.makeText(getApplicationContext(), 
					Integer.toString(t)+getString(R.string.sec)+f+getString(R.string.freq), Toast.LENGTH_LONG);
			toast.show();
			Time.add(t); Frequency.add(f);
		}
	}

	 @Override
	 public void onStartTrackingTouch(SeekBar arg0) {
		 view.setText(Integer.toString(40+arg0.getProgress()*2));
		 Names(40+arg0.getProgress()*2);
	 }

	 @Override
	 public void onStopTrackingTouch(SeekBar arg0) {
		 // Releasing the bar applies the tempo at once. The running countdown is cancelled and a
		 // fresh one started, so the current beat is cut short instead of waiting for the chain.
		 tempo = 40+arg0.getProgress()*2;
		 timer.cancel();
		 view.setText(Integer.toString(40+arg0.getProgress()*2)); 
		 Names(40+arg0.getProgress()*2);
		 timer = new CountDownTimer(60000/tempo + 5, 60000/tempo + 5) {
	         public void onTick(long millisUntilFinished) {
	       	
	         if (loaded) {
		         if ((available))     {
		        	if ((counter % modul != 0) && (counter < modul)) {
		             			soundPool.play(soundID, 1f, 1f, 1, 0, 1f);
                    		 counter++;
                    		 view3.setText(Integer.toString(counter));
		     	    }
	                else  { if (akcent) { soundPool.play(soundID0, 1f, 1f, 1, 0, 1f); } else {
	             	  soundPool.play(soundID, 1f, 1f, 1, 0, 1f); }
	                    counter = 1; view3.setText(Integer.toString(counter)); 
	              }
		         }
                 }
                
	       }
	       public void onFinish() {
		     upd(tempo);
	       }
	    }.start();
	 }
	 //------------------------------------------------------
	 
	 public void Names(int bpm) {
		 // Maps a tempo to a classical term and its matching string resource by half-open ranges;
		 // for example, 60 to 65 gives Larghetto and 76 to 107 gives Andante. A tempo of 240 or
		 // more matches no branch and leaves both labels as they were.
		 if (bpm < 60) {
			 latin.setText("Largo"); russ.setText(R.string.sp1); } else {
		 if ((bpm >= 60) && (bpm < 66)) {
			 latin.setText("Larghetto"); russ.setText(R.string.sp2);} else {
		 if ((bpm >= 66) && (bpm < 76)) {
			 latin.setText("Adagio");   russ.setText(R.string.sp3);} else {
		 if ((bpm >= 76) && (bpm < 108)) {
			 latin.setText("Andante");  russ.setText(R.string.sp4);} else {
	 	 if ((bpm >= 108) && (bpm < 120)) {
			 latin.setText("Moderato"); russ.setText(R.string.sp5);} else {
		 if ((bpm >= 120) && (bpm < 140)) {
			 latin.setText("Allegro");  russ.setText(R.string.sp6);} else {
		 if ((bpm >= 140) && (bpm < 168)) {
			 latin.setText("Vivace");   russ.setText(R.string.sp7);} else {
		 if ((bpm >= 168) && (bpm < 200)) {
			 latin.setText("Presto");   russ.setText(R.string.sp8);} else {
		 if ((bpm >= 200) && (bpm < 240)) {
			 latin.setText("Prestissimo");  russ.setText(R.string.sp9); }
		}}}}}}}}}
	 
	 public void Show() {
		 	// Builds the listing from a heading string plus one "seconds / tempo" line per program
		 	// entry; an empty program shows the heading alone.
		 	String k = getString(R.string.tf);
		 	for (int i=0;i<Time.size();i++) {
		 		k+=Time.get(i)+"\t/\t"+Frequency.get(i)+'\n';
		 	}
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(k);
		    builder.setTitle(R.string.program);
		    AlertDialog alert = builder.create();
		    alert.show();
	 }
	 
	 public void play() {
		 // Cancelling the previous Timer drops any steps still pending from an earlier play, so
		 // two programs never write tempo at the same time.
		 if (t != null) t.cancel();
		 t = new Timer();
		 int time = 0;
		 for (int i=0;i<Time.size();i++) {
			 // Each step fires after the sum of the earlier durations. With Time [10, 20] and
			 // Frequency [80, 120], tempo becomes 80 at 0 ms and 120 at 10000 ms. Each new tempo
			 // is heard once the running countdown finishes and upd reads it, and the last tempo
			 // stays after the program ends.
			 final int step = i, delay = time;
	 		 t.schedule(new TimerTask() {
				@Override
				public void run() {
					t.purge();
					tempo = Frequency.get(step);
					// Each task cancels itself after its single write, and purge removes cancelled
					// tasks from the Timer's queue.
					cancel();
				}}, delay);
	 		 time += Time.get(step)*1000;
	 	}
		 // Starting a program also starts playback and checks the play toggle to match.
		 available = true;
		 on = (ToggleButton) findViewById(R.id.ToggleButton01);
   	     on.setChecked(true);
	 }
	 
	 public void upd(final int newTempo) {
	     // newTempo sets only this countdown's length. Each tick pushes the current tempo to the
	     // number, the labels and the seek bar; for example, tempo 120 gives progress (120 − 40) /
	     // 2 = 40. That setProgress call also fires onProgressChanged.
	     timer = new CountDownTimer(60000/newTempo+5, 60000/newTempo+5) {
	        public void onTick(long millisUntilFinished) {
	        if (loaded) {
	         if ((available))     {
	        view.setText(Integer.toString(tempo)); 
			Names(tempo);
			seekBar.setProgress((tempo-40)/2);
	        	if ((counter % modul != 0) && (counter < modul)) {
			      soundPool.play(soundID, 1f, 1f, 1, 0, 1f);
               		 counter++;
               		 view3.setText(Integer.toString(counter));
	     	    }
               else  {	counter = 1;
                   	view3.setText(Integer.toString(counter)); 
           	if (akcent) { soundPool.play(soundID0, 1f, 1f, 1, 0, 1f); } else {
                   soundPool.play(soundID, 1f, 1f, 1, 0, 1f); }
              }
	         }
              }
	} 
	       public void onFinish() {
		     upd(tempo);
	       }
	    }.start();
	 }
}
