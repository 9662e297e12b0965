/*
 * Shows up to ten entries stored in the default shared preferences and opens the stored reference
 * for a tapped one. onCreate reads the keys song0..song9 and ref0..ref9 into fields. It puts each
 * songN into the TextView lastN, styles that view and registers this activity as its click
 * listener. onClick matches the tapped view's id to its digit and, if that view shows any text,
 * starts Text2 with the refN read in onCreate. The two methods share these fields, so onClick
 * relies on onCreate having filled them.
 */
package com.almebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Latest extends Activity implements View.OnClickListener {

	/**
	 * One reference reused for every list view in turn. After onCreate it points at last0, and
	 * onClick reassigns it to the tapped view, so it holds no lasting state.
	 */
	TextView lastView;
    /**
     * Titles and targets are paired by digit: songN is shown in lastN, and refN is what a tap on
     * lastN opens. Both keep the values read in onCreate for the life of the activity.
     */
    String   song0,song1,song2,song3,song4,song5,song6,song7,song8,song9;
    String    ref0,ref1,ref2,ref3,ref4,ref5,ref6,ref7,ref8,ref9;	
	
	@Override
	  public void onCreate(Bundle savedInstanceState) 
	  {  	
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.latest);
	    // Получаем установки
	    SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
	    // The layout gets the gradient here, but the tinted drawable set at the end of onCreate
	    // replaces it as the background.
	    LinearLayout llayout = (LinearLayout) this.findViewById(R.id.late);
        llayout.setBackgroundResource(R.xml.redgrad);
        int textcol = Color.WHITE;
        // A missing key yields the empty string. That leaves its view blank, and the length check
        // in onClick then makes the view do nothing when tapped.
        song1 = sPref.getString("song1", "");
        song2 = sPref.getString("song2", "");
        song3 = sPref.getString("song3", "");
        song4 = sPref.getString("song4", "");
        song5 = sPref.getString("song5", "");
        song6 = sPref.getString("song6", "");
        song7 = sPref.getString("song7", "");
        song8 = sPref.getString("song8", "");
        song9 = sPref.getString("song9", "");
        song0 = sPref.getString("song0", "");
        ref1 = sPref.getString("ref1","");
        ref2 = sPref.getString("ref2","");
        ref3 = sPref.getString("ref3","");
        ref4 = sPref.getString("ref4","");
        ref5 = sPref.getString("ref5","");
        ref6 = sPref.getString("ref6","");
        ref7 = sPref.getString("ref7","");
        ref8 = sPref.getString("ref8","");
        ref9 = sPref.getString("ref9","");
        ref0 = sPref.getString("ref0","");
        
        // Each of the ten blocks below does the same four steps for one view. The digit in the
        // view id, the song field and the ref field used in onClick must agree.
        lastView = (TextView)findViewById(R.id.last1);
        lastView.setText(song1); 
        lastView.setBackgroundResource(R.xml.cornered_red);
        lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	    
   	    lastView = (TextView)findViewById(R.id.last2);
   	    lastView.setText(song2);
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	
   	    lastView = (TextView)findViewById(R.id.last3);
   	    lastView.setText(song3);
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	    
   	    lastView = (TextView)findViewById(R.id.last4);
   	    lastView.setText(song4);
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	
   	    lastView = (TextView)findViewById(R.id.last5);
   	    lastView.setText(song5);
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	
   	    lastView = (TextView)findViewById(R.id.last6);
   	    lastView.setText(song6); 
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	
   	    lastView = (TextView)findViewById(R.id.last7);
   	    lastView.setText(song7);
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	
   	    lastView = (TextView)findViewById(R.id.last8);
   	    lastView.setText(song8); 
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	
   	    lastView = (TextView)findViewById(R.id.last9);
   	    lastView.setText(song9);
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);
   	    
   	    lastView = (TextView)findViewById(R.id.last0);
   	    lastView.setText(song0); 
   	    lastView.setBackgroundResource(R.xml.cornered_red);
   	    lastView.setTextColor(textcol);
   	    lastView.setOnClickListener(this);

     // A 4x5 colour matrix that scales red by 0.7 and green and blue by 0.3, keeps alpha and adds
     // no offsets. A white pixel (255,255,255) becomes roughly (178,76,76), a darker red tint
     // applied to the background drawable.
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
	
	public void onClick(View view) {
		// Ids matching none of the ten cases fall through the switch with no effect; the ten list
		// views are the only ones wired to this listener in onCreate.
		switch (view.getId()) {
		
		case R.id.last1:
			lastView = (TextView)findViewById(R.id.last1);
			// The shown text decides, not the ref. A blank title means nothing opens even if refN
			// is set, and a non-blank title opens Text2 with refN even if that ref is empty.
			if(lastView.getText().length() != 0) {
	     	// The application context only serves setClass to name Text2; startActivity is still
	     	// called on this activity.
	     	Context context = getApplicationContext();
	    	Intent intent = new Intent();
	    	intent.setClass(context, Text2.class);
	    	// The target travels under the REF extra, the same key Metronom uses when it starts
	    	// Text2.
	    	intent.putExtra(Text2.REF,ref1);
	    	startActivity(intent);
	     	}
			break;

		// Same as last1, pairing the view with ref2; the remaining cases follow this pattern with
		// their own digit, ending with last0 and ref0.
		case R.id.last2:
			lastView = (TextView)findViewById(R.id.last2);
			if(lastView.getText().length() != 0) {
	     	Context context = getApplicationContext();
	    	Intent intent = new Intent();
	    	intent.setClass(context, Text2.class);
	    	intent.putExtra(Text2.REF,ref2);
	    	startActivity(intent);
	     	}
			break;

		case R.id.last3:
			lastView = (TextView)findViewById(R.id.last3);
			if(lastView.getText().length() != 0) {
	     	Context context = getApplicationContext();
	    	Intent intent = new Intent();
	    	intent.setClass(context, Text2.class);
	    	intent.putExtra(Text2.REF,ref3);
	    	startActivity(intent);
	     	}
			break;
			
		case R.id.last4:
			lastView = (TextView)findViewById(R.id.last4);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref4);
		    	startActivity(intent);
		     	}
			break;
			
		case R.id.last5:
			lastView = (TextView)findViewById(R.id.last5);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref5);
		    	startActivity(intent);
		     	}
			break;
			
		case R.id.last6:
			lastView = (TextView)findViewById(R.id.last6);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref6);
		    	startActivity(intent);
		     	}
			break;
			
		case R.id.last7:
			lastView = (TextView)findViewById(R.id.last7);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref7);
		    	startActivity(intent);
		     	}
			break;
			
		case R.id.last8:
			lastView = (TextView)findViewById(R.id.last8);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref8);
		    	startActivity(intent);
		     	}
			break;
			
		case R.id.last9:
			lastView = (TextView)findViewById(R.id.last9);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref9);
		    	startActivity(intent);
		     	}
			break;
			
		case R.id.last0:
			lastView = (TextView)findViewById(R.id.last0);
			if(lastView.getText().length() != 0) {
		     	Context context = getApplicationContext();
		    	Intent intent = new Intent();
		    	intent.setClass(context, Text2.class);
		    	intent.putExtra(Text2.REF,ref0);
		    	startActivity(intent);
		     	}
			break;
			
		
		}
	}
}
