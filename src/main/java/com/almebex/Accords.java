/*
 * Builds a chord-chart screen where two lists pick a root note and a chord type, and three stacked
 * images show the matching chord diagrams. onCreate sizes every view from the display dimensions,
 * then wires each list to update its half of the shared Start and End fields. Either click
 * rebuilds the full name, shows it in a label and passes it to Change. Change turns the name into
 * three drawable resource names and loads them by lookup.
 */
package com.almebex;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class Accords extends Activity{
	
	/**
	 * Root notes for the first list; a sharp sits only at index 1 of a name, which Change relies
	 * on when it rewrites '#'.
	 */
	private String notes[] = { "A", "A#", "B", "C", "C#", "D", "D#",
            "E", "F", "F#","G", "G#" };
	
	
	/**
	 * Chord suffixes for the second list; the empty first entry gives a plain note name such as
	 * "A".
	 */
	private String endings[] = { "", "7", "7M", "6", "m" , "m7", "m6", "sus2", "sus4", "5"};
	
	ListView listView;
	ImageView chordImage;
	TextView chordLabel;
	/**
	 * Current root and suffix, read and written by both listeners, so a click in one list keeps
	 * the other list's last choice. They start as "A" and "", matching the a, a2 and a3 images set
	 * in onCreate.
	 */
	String Start = "A";
	String End = "";
	
	public void onCreate(Bundle savedInstanceState) {
		int width;
	    int height;
	    int textcol;
	    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accords);
        
        AbsoluteLayout absLayout = (AbsoluteLayout)findViewById(R.id.accords);
        
        
        Display display = getWindowManager().getDefaultDisplay(); 
        width = display.getWidth();
        height = display.getHeight();
        
        ImageView iv01 = (ImageView) findViewById(R.id.ImageView01);
        // LayoutParams take width, height, x, y. The three images share the right third: on a
        // 480x800 display each is 160x258 at x 320, with y 5, 266 and 527.
        AbsoluteLayout.LayoutParams params01 = new AbsoluteLayout.LayoutParams(width/3,height/3-8,width*2/3,5);
       
        AbsoluteLayout.LayoutParams params02 = new AbsoluteLayout.LayoutParams(width/3+30,height-5,width*2/3-15,3);
        chordLabel = (TextView) findViewById(R.id.TextView02);
        chordLabel.setLayoutParams(params02);
        
        AbsoluteLayout.LayoutParams params03 = new AbsoluteLayout.LayoutParams(width/2+55,height-5,-10,3);
        chordLabel = (TextView) findViewById(R.id.TextView03);
        chordLabel.setLayoutParams(params03);
        
        AbsoluteLayout.LayoutParams params04 = new AbsoluteLayout.LayoutParams(width/2-30,height/6,20,20);
        chordLabel = (TextView) findViewById(R.id.TextView01);
        chordLabel.setLayoutParams(params04);
        
        listView = (ListView) findViewById(R.id.ListView01);
        // Both lists are a quarter of the screen wide and two thirds tall, starting just below the
        // title label; on 480x800 that is 120x532 at y 163, with x 20 and 145.
        AbsoluteLayout.LayoutParams params05 = new AbsoluteLayout.LayoutParams(width/4,height/3*2,20,height/6+30);
        listView.setLayoutParams(params05);
        
        listView = (ListView) findViewById(R.id.ListView02);
        AbsoluteLayout.LayoutParams params06 = new AbsoluteLayout.LayoutParams(width/4,height/3*2,width/4+25,height/6+30);
        listView.setLayoutParams(params06);
        
        iv01.setLayoutParams(params01);
        
        ImageView iv02 = (ImageView) findViewById(R.id.ImageView02);
        iv02.setImageResource(R.drawable.a2);
        AbsoluteLayout.LayoutParams params02i = new AbsoluteLayout.LayoutParams(width/3,height/3-8,width*2/3,height/3);
        iv02.setLayoutParams(params02i);
        
        ImageView iv03 = (ImageView) findViewById(R.id.ImageView03);
        iv03.setImageResource(R.drawable.a3);
        AbsoluteLayout.LayoutParams params03i = new AbsoluteLayout.LayoutParams(width/3,height/3-8,width*2/3,height/3*2-5);
        iv03.setLayoutParams(params03i);
        
        
        absLayout.setBackgroundResource(R.xml.redgrad);
        textcol = Color.WHITE;
        
        // ColorMatrix that keeps alpha, scales red by half and scales green and blue by a fifth,
        // darkening the back image before it becomes the background.
        ColorFilter cf = new ColorMatrixColorFilter(new float[] {
        		
        		0.5f, 0.0f, 0.0f, 0.0f, 0,
        		0.0f, 0.2f, 0.0f, 0.0f, 0,
        		0.0f, 0.0f, 0.2f, 0.0f, 0,
        		0.0f, 0.0f, 0.0f, 1.0f, 0
        	});
        
        Drawable down = getResources().getDrawable(R.drawable.back);
        down.setColorFilter(cf);
        absLayout.setBackgroundDrawable(down);
        
        listView = (ListView) findViewById(R.id.ListView01);
        chordImage = (ImageView) findViewById(R.id.ImageView01);
        chordImage.setImageResource(R.drawable.a);
        // chordLabel was reused for each label above; this final assignment is the one the click
        // listeners update.
        chordLabel = (TextView) findViewById(R.id.TextView01);
        chordLabel.setTextColor(textcol);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, notes));
        listView.setOnItemClickListener
		(
		new AdapterView.OnItemClickListener() 
			{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
				// Keeps the chosen root and pairs it with the current suffix, so F# with m gives
				// F#m.
				Start = notes[position];
				chordLabel.setText(notes[position]+End);
				Change(Start+End);
				
				}	
			}
		);
        
        listView = (ListView) findViewById(R.id.ListView02);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, endings));
        listView.setOnItemClickListener
		(
		new AdapterView.OnItemClickListener() 
			{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
				// Only End changes here, so choosing 7 after C shows C7.
				End = endings[position];
				chordLabel.setText(Start+End);
				Change(Start+End);
				
				}	
			}
		);
        
    }
	
	// Shows the three chord images; a '#' in the chord name becomes '1' in the drawable name.
	public void Change(String chord)
	{
		int id;
		
		ImageView image = (ImageView) findViewById(R.id.ImageView01);
		// Resource names are lowercase, so "F#m" becomes "f#m". The same name feeds all three
		// lookups, which differ only by an appended "", "2" or "3".
		String name = chord.toLowerCase();
		if (name.length()>1)
    	{
			if (name.charAt(1) == '#')
			{
				String newid = "";
				// Copies the name with index 1 replaced by '1', so "f#m" becomes "f1m", giving
				// drawables f1m, f1m2 and f1m3.
				for(int i=0; i<name.length(); i++)
				{
					if (i==1)
					{
						newid = newid + '1';
					}
					else
					{	
						newid = newid + name.charAt(i);
					}	
				}
				// getIdentifier returns 0 when no drawable has this name.
				id = getResources().getIdentifier(newid, "drawable", "com.almebex");
				image.setImageResource(id); 
			}
			else
			{
				id = getResources().getIdentifier(name, "drawable", "com.almebex");
    		    image.setImageResource(id);
			}
    		    
    	}
		else
		{
			// One-letter names such as "c" have no index 1 to check, so they are looked up
			// unchanged.
			id = getResources().getIdentifier(name, "drawable", "com.almebex");
		    image.setImageResource(id);
		}	   
		
		image = (ImageView) findViewById(R.id.ImageView02);
		if (name.length()>1)
    	{
			if (name.charAt(1) == '#')
			{
				String newid = "";
				for(int i=0; i<name.length(); i++)
				{
					if (i==1)
					{
						newid = newid + '1';
					}
					else
					{	
						newid = newid + name.charAt(i);
					}	
				}
				id = getResources().getIdentifier(newid+"2", "drawable", "com.almebex");
				image.setImageResource(id); 
			}
			else
			{
				id = getResources().getIdentifier(name+"2", "drawable", "com.almebex");
    		    image.setImageResource(id);
			}
    		    
    	}
		else
		{
			id = getResources().getIdentifier(name+"2", "drawable", "com.almebex");
		    image.setImageResource(id);
		}	 
		
			
		// Same mapping as the first image, with suffix "3" for the third diagram.
		image = (ImageView) findViewById(R.id.ImageView03);
		if (name.length()>1)
    	{
			if (name.charAt(1) == '#')
			{
				String newid = "";
				for(int i=0; i<name.length(); i++)
				{
					if (i==1)
					{
						newid = newid + '1';
					}
					else
					{	
						newid = newid + name.charAt(i);
					}	
				}
				id = getResources().getIdentifier(newid+"3", "drawable", "com.almebex");
				image.setImageResource(id); 
			}
			else
			{
				id = getResources().getIdentifier(name+"3", "drawable", "com.almebex");
    		    image.setImageResource(id);
			}
    		    
    	}
		else
		{
			id = getResources().getIdentifier(name+"3", "drawable", "com.almebex");
		    image.setImageResource(id);
		}	 
	}
	 
}
