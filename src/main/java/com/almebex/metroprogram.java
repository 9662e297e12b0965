/*
 * Lets the user pick two values on seek bars and passes them to a ReadyListener when OK is
 * pressed, then closes. The time bar's progress is passed unchanged, while the frequency bar's
 * progress becomes progress*2+40, so progress 0 gives 40 and progress 10 gives 60. Each of the
 * three seek bar callbacks refreshes the label of the bar that fired, picked by view id.
 */
package com.almebex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class metroprogram extends Dialog implements SeekBar.OnSeekBarChangeListener
{
	private ReadyListener	readyListener;

	SeekBar time;
	SeekBar freq;
	TextView timetext;
	TextView freqtext;

	public metroprogram(Context context, ReadyListener readyListener) 
	{
		super(context);
		this.readyListener = readyListener; 
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		   
		setContentView(R.layout.metronomsmall);

		freq = (SeekBar)findViewById(R.id.SeekBar02);
		freq.setOnSeekBarChangeListener(this);
		time = (SeekBar)findViewById(R.id.SeekBar01);
		time.setOnSeekBarChangeListener(this);
	
		timetext = (TextView)findViewById(R.id.textView1);
		freqtext = (TextView)findViewById(R.id.textView3);
		
		Button ok = (Button)findViewById(R.id.Button03);
		ok.setOnClickListener(new OKListener());
	}
	
	private class OKListener implements android.view.View.OnClickListener 
	{
		public void onClick(View v)
		{
			// Sends the frequency with the same mapping the label shows, so the delivered value
			// matches what the user read.
			readyListener.ready(time.getProgress(), freq.getProgress()*2+40);
			// The listener runs before the dialog is dismissed.
			metroprogram.this.dismiss();
		}
	}
	

	public interface ReadyListener 
	{
		public void ready(int time, int freq);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	{
		// Any bar other than SeekBar02 is treated as the time bar.
		if(seekBar.getId() == R.id.SeekBar02)
		{
			freqtext.setText( Integer.toString(seekBar.getProgress()*2+40));
		}else
		{
			timetext.setText( Integer.toString(seekBar.getProgress()));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar.getId() == R.id.SeekBar02)
		{
			freqtext.setText( Integer.toString(seekBar.getProgress()*2+40));
		}else
		{
		timetext.setText( Integer.toString(seekBar.getProgress()));
		}
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		if(seekBar.getId() == R.id.SeekBar02)
		{
			freqtext.setText( Integer.toString(seekBar.getProgress()*2+40));
		}else
		{
		timetext.setText( Integer.toString(seekBar.getProgress()));
		}
	}
}
