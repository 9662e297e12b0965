/*
 * Shows a song with chords and lets the user scroll, zoom, transpose and view chord images.
 * onResume starts a background thread that runs LoadSong. LoadSong reads the song from a file or a
 * web page, keeps the text inside <pre> blocks, splits it into cleaned lines and uses IsAcc to
 * tell chord lines from lyric lines, coloring and transposing them as HTML. returnRes then renders
 * the result on the UI thread, with ImageGetter turning each <img> tag into a chord drawable. The
 * chord lists (Acs, Acsdown, Acsdownchan, panelImages, panelCaptions) are shared state: DetermAcs
 * and DownAcc fill them, and Refresh, onTouch and Changing read them to draw the chord panel.
 * CountDownTimers drive the auto-scroll and fade the overlay buttons after each click.
 */
package com.almebex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * OnClickListener serves the four overlay buttons, which are registered in onResume and
 * onConfigurationChanged. OnTouchListener serves the chord panel According, which is registered at
 * the end of LoadSong.
 */
public class Text2 extends Activity implements OnClickListener, OnTouchListener {

	/**
	 * Key of the intent extra that carries the song source; onCreate copies it into cols.
	 */
	public static final String REF = "cols";
	public static int trans =0;
    protected WakeLock mWakeLock;
	TableLayout According; 
	String tip2="";
    /**
     * Twelve semitone names starting at A. IsAcc indexes this array with a note index plus
     * transpon, subtracting 12 when the sum passes 11.
     */
    String[] notes = {"A", "A#","B","C", "C#","D", "D#","E","F", "F#","G", "G#"};
    ScrollView mScroll;
    /**
     * The song text view. It is assigned in onResume before the loader thread starts, and again in
     * LoadSong.
     */
    TextView mBox;


	Button Ok;
	Transpose customizeDialog;
	CountDownTimer autoScroll;

	private class ImageGetter implements Html.ImageGetter 
	{
		/**
		 * Resolves an <img src> value from Html.fromHtml to a drawable resource. The name is
		 * lowercased, and a sharp or flat in the second position is rewritten to '1', since '#'
		 * cannot appear in an Android resource name.
		 */
		public Drawable getDrawable(String chord) {

			String s = chord.toLowerCase();

			if (s.length() > 1) {
				String drawableName = s;
				// Sharp: the '#' becomes '1', so "c#m" gives "c1m". A one-letter name such as "c"
				// skips this block and is used as it is.
				if (s.charAt(1) == '#')
				{
					drawableName = "";
					for (int j=0; j<s.length(); j++) {
						
						if (j ==1)
							drawableName += '1';
						else
							drawableName+=s.charAt(j) ;
					}
				}
				// Flat: the root steps down one letter and the 'b' becomes '1', giving the equal
				// sharp. So "ebm" gives "d1m" and "bb" gives "a1". The j==0 step sets the new
				// root, so drawableName starts over from it.
				if (s.charAt(1) == 'b')
				{
					drawableName = "";
					for (int j=0; j<s.length(); j++) {
						
						if (j ==0) {
							if (s.charAt(0) == 'd')
								drawableName = "c";
							if (s.charAt(0) == 'e')
								drawableName = "d";
							if (s.charAt(0) == 'g')
								drawableName = "f";	
							if (s.charAt(0) == 'a')
								drawableName = "g";	
							if (s.charAt(0) == 'b')
								drawableName = "a";
						}
						else {
							if (j ==1)
								drawableName += '1';
							else
								drawableName+=s.charAt(j) ;
						}
					}
				}
					s = drawableName;
										
			}
			Drawable d;
			try {
				// getIdentifier returns 0 when no drawable has this name. getDrawable(0) then
				// throws, which sends control to the fallback below.
				int id = getResources().getIdentifier(s, "drawable", "com.almebex");

				d = getResources().getDrawable(id);
				// An image too wide for four to fit across the screen is narrowed to a quarter of
				// the width minus 5 pixels, keeping its height. With width 480 and a 130-pixel
				// image, 520 > 480, so the bounds become 115 wide.
				if (d.getMinimumWidth()*4>width) {
					d.setBounds(0,0, width/4-5, d.getIntrinsicHeight());
				}
				else {
					d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());	
				}
			} catch (Exception e) {
				// Any lookup failure shows the nulo drawable at its own size, so one unknown chord
				// does not stop the render.
				d = getResources().getDrawable(R.drawable.nulo);
				d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			return d;
		}
	};
	/**
	 * One getter is shared by every Html.fromHtml call in returnRes, Refresh and Changing.
	 */
	ImageGetter imageGetter = new ImageGetter();

    ProgressDialog m_ProgressDialog;
    /**
     * Distinct chord names in order of first appearance, filled by DownAcc. onTouch maps a tapped
     * column to an index in this list.
     */
    ArrayList<String> Acsdown = new ArrayList<String>();
    /**
     * Parallel to Acsdown. Each entry is the image name the chord currently shows: either the
     * chord name itself, or the name with the variant number picked in Changing.
     */
    ArrayList<String> Acsdownchan = new ArrayList<String>();
    /**
     * Chord names from chord lines, appended by DetermAcs and read by DownAcc. Refresh clears it
     * after each inline image row.
     */
    ArrayList<String> Acs =new ArrayList<String>();

    /**
     * The loader work that runs LoadSong. thread is started once in onResume, and
     * onConfigurationChanged checks whether it is still alive.
     */
    Runnable viewOrders;
    Thread thread;
    private ThreadGroup thgroup = null;
    String tip="";
    /**
     * Screen size in pixels, read in onCreate and again on each configuration change. Every
     * AbsoluteLayout position is computed from it.
     */
    int width;
    int height;
	/**
	 * One HTML <img> tag per chord for the panel row, kept at the same index as the chord in
	 * Acsdown.
	 */
	ArrayList<String> panelImages = new ArrayList<String>();
	/**
	 * Caption text shown above each panel image, at the same index.
	 */
	ArrayList<String> panelCaptions = new ArrayList<String>();
	
    public boolean isrot = false;
    public boolean isLandskape = false;
    /**
     * Starts as "1". A download replaces it, while a file read appends lines after it (see LoadSong).
     */
    String text = "1";   
    /**
     * While LoadSong parses, holds the joined <pre> contents. Afterwards it holds the final HTML
     * that mBox displays.
     */
    String acc="";
    String Name="";
    /**
     * Set when LoadSong's scan meets "<pre", and cleared once that tag's contents have been
     * copied.
     */
    boolean flag=false;
    /**
     * Hex RGB without the leading '#', placed into <font color='#...'> tags for lyric lines
     * (TextCol) and chord lines (AccCol).
     */
    String TextCol = "000000";
    String AccCol  = "000000";
    /**
     * Cleaned song lines in order, built once by LoadSong. Refresh rebuilds the display from this
     * list.
     */
    ArrayList<String> FullSong = new ArrayList<String>();
    /**
     * HTML for each displayed line. With inline chords it also holds image rows, so its indices
     * run ahead of FullSong.
     */
    ArrayList<String> FullSong2 = new ArrayList<String>();
    String type = "";
    String cols = "";
    /**
     * Text size in sp, persisted in the textsize preferences between runs.
     */
    int size = 20;

    /**
     * Outputs of IsAcc: isa is true when the last line tested was a chord line, and ac2 holds that
     * line's transposed text. Callers reset isa after reading it.
     */
    boolean isa=false;
    String ac2="";
    /**
     * Background color of the text view.
     */
    int Back;
    Intent intent = new Intent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads back the zoom that onDestroy saved, or 20 on first run.
        SharedPreferences settings = getSharedPreferences("textsize", MODE_PRIVATE);  
        size = settings.getInt("silentMode", 20); 
       
        // The REF extra is required. It holds either a file path or a web address (see LoadSong).
        cols = getIntent().getExtras().getString(REF);
    	
     	// Each 100 ms tick scrolls by velocity pixels. A velocity of 2 therefore moves about 10
     	// pixels per 500 ms cycle, and 0 leaves the text still.
     	autoScroll = new CountDownTimer(500, 100) {

    		@Override
    		public void onFinish() {
    			start();

    		}

    		@Override
    		public void onTick(long millisUntilFinished) {
                mScroll = ((ScrollView) findViewById (R.id.ScrollView05));
    			mScroll.smoothScrollBy(0, velocity);
    		}
    		
    	};
        // The display size is read once here; onConfigurationChanged reads it again after a
        // rotation.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        heightA = height;

          SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
          // typeface is a one-character code that returnRes maps to a font.
          type = app_preferences.getString("typeface", "0");
          String colorBack = app_preferences.getString("colorBack", "0");
          // When hide is set, LoadSong drops every dash and discards any line that had more than
          // five of them.
          hide =  app_preferences.getBoolean("hide", false);
          
          // Back is set only for '0' (white) and '1' (black). Any other code leaves it 0, which is
          // the transparent color value.
          switch (colorBack.charAt(0)) {
          case '0': Back = Color.WHITE; break;
          case '1': Back = Color.BLACK; break;
          }
          String colorText = app_preferences.getString("colorText", "1");
          // Each digit picks one of five colors. An unlisted code keeps the field's initial black.
          switch (colorText.charAt(0)) {
          case '4': TextCol = "DD2222"; break;
          case '3': TextCol = "A04800"; break;
          case '1': TextCol = "000000"; break;
          case '2':  TextCol = "2222DD"; break;
          case '0':  TextCol = "FFFFFF"; break;
          }
          
          String colorAcc = app_preferences.getString("colorAcc", "2");
          switch (colorAcc.charAt(0)) {
          case '4': AccCol = "DD2222"; break;
          case '3': AccCol = "A04800"; break;
          case '1': AccCol = "000000"; break;
          case '2':  AccCol = "2222DD"; break;
          case '0':   AccCol = "FFFFFF";break;         
          }

        // Portrait stays locked until the button fade in returnRes finishes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.text2);
        mScroll = ((ScrollView) findViewById (R.id.ScrollView05));

        final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "I'm light");
        // Keeps the screen on, dimmed, while reading: onResume acquires the lock and onPause
        // releases it.

        
        viewOrders = new Runnable(){
			@Override
			public void run() {
				try {
		 			LoadSong();

				} catch (Exception e)   {
					// The load still ends: returnRes shows what was read and closes the dialog.
					runOnUiThread(returnRes);
				}
			}		
		};   
    }

    @Override
    public void onPause() {
        mWakeLock.release();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Saves the current zoom, so the next song opens at the same text size.
        SharedPreferences settings = getSharedPreferences("textsize", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("silentMode", size);
        editor.commit();
        autoScroll.cancel();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread after LoadSong. Applies font and background, fills the chord caption and
     * image rows, and shows the song. Then it dismisses the progress dialog and starts autoscroll.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {

        	 // The first character of type picks the font: '0' and '5' load font files from
        	 // assets, and '1' to '4' use bold system faces. A failure, such as a missing asset,
        	 // leaves face as it was.
        	 try {
             switch (type.charAt(0)) {

             case '5': face = Typeface.createFromAsset(getAssets(), "street2.ttf" ); break;
             case '4': face = Typeface.create(Typeface.SERIF, Typeface.BOLD); break;
             case '3': face = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD); break;
             case '2': face = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD); break;
             case '1': face = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD); break;
             case '0': face = Typeface.createFromAsset(getAssets(), "courbd.ttf" ); break;

             }
        	 } catch (Exception e) {

             }
        	 mBox.setTypeface(face);
        	 mBox.setBackgroundColor(Back);
        
        	// Captions and images go into two rows of the same table, so each caption sits above
        	// the image with the same index.
        	TableRow row1ToInsert = (TableRow) findViewById(R.id.row1);
        	
        	// The row is emptied first, so a repeated render does not add duplicate cells.
        	row1ToInsert.removeAllViewsInLayout();

	        for (String caption : panelCaptions) {
	            TextView t = new TextView(Text2.this);
            	t.setTextColor(Color.WHITE);
            	t.setGravity(Gravity.CENTER_HORIZONTAL);
	            t.setTextSize(18);
	            t.setText(caption);
	            row1ToInsert.addView(t);  
	        }
	        
	    	
	    	row1ToInsert = (TableRow) findViewById(R.id.row2);
	    	
	    	row1ToInsert.removeAllViewsInLayout();

	        for (String image : panelImages) {
	            TextView t = new TextView(Text2.this);
	            // Each tag is resolved through imageGetter, so a chord with no matching drawable
	            // shows nulo.
	            t.setText(Html.fromHtml(image, imageGetter, null));
	            row1ToInsert.addView(t);  
	        }


	        mBox.setText(Html.fromHtml(acc, imageGetter, null));
	    	
            m_ProgressDialog.dismiss();
            
            // autoScroll restarts itself on finish, so it runs until onDestroy cancels it.
            autoScroll.start();

		    // Fades the four buttons over 1800 ms in 20 ms steps. Alpha drops by 0.01 per tick,
		    // reaching about 0.1 after 90 ticks. generation records numboftimer at creation, and the fade
		    // runs only while no later click has raised it.
		    CountDownTimer fadeTimer = new CountDownTimer(1800, 20) {
		    	int generation = numboftimer;
		    	ColorMatrix fade = new ColorMatrix(new float[]{
			            1,0,0,0,0,
			            0,1,0,0,0,
			            0,0,1,0,0,

			            0,0,0,1,0});
		    	ImageButton mButton = ((ImageButton) findViewById (R.id.ZoomIn));
		    	int ticks=0;
		        @Override
		        public void onFinish() {
		        	// onFinish runs whether or not a later click overtook the fade. It lowers
		        	// numboftimer by one.
		        	numboftimer--;
		        
		            // Rotation is unlocked only here, after the first fade has run its course.
		            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));

		        }
		        
		        @Override
		        public void onTick(long millisUntilFinished) {
		        	if (generation>=numboftimer) {
		        		
		            ticks++;
		            
		            fade.set(new float[]{
		                    1,0,0,0,0,
		                    0,1,0,0,0,
		                    0,0,1,0,0,
		                    
		                    0,0,0,(1-0.01f*ticks),0});
		            
		            mButton = ((ImageButton) findViewById (R.id.ZoomIn));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		            mButton = ((ImageButton) findViewById (R.id.ZoomOut));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		            mButton = ((ImageButton) findViewById (R.id.ScrollUp));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		            mButton = ((ImageButton) findViewById (R.id.ScrollDown));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		        }
		        }
		    };
		    fadeTimer.start();
		}
    	
    	
    };
    

    /**
     * Transposition in semitones, added to each chord in IsAcc. It must stay within 0..11 to index
     * notes.
     */
    int transpon=0;
    

	/**
	 * Runs on the loader thread. It fills text from the source, saves a copy, extracts the <pre>
	 * contents into acc and takes Name from the page title. It then splits acc into cleaned lines
	 * in FullSong, builds colored HTML back into acc and posts returnRes. It relies on onResume
	 * having set According before the thread started.
	 */
	public void LoadSong() {

    	if (cols.charAt(1) == '/') {

	    	cols = "http://"+cols.substring(2, cols.length()-1);
	    	try {
	    	
	    	// If this yields an empty string, the <pre> scan below finds nothing and Name falls
	    	// back to "TextFile".
	    	text=DownloadText(cols);
	    	} catch (Exception e) {
	    		runOnUiThread(new Runnable() { public void run() {
	    		Toast.makeText(getApplicationContext(), "Не удалось загрузить(", Toast.LENGTH_LONG).show();
	    		}});
	    		e.printStackTrace();
	    	}
    	}
    	else {
    		
    		// Otherwise cols is a file path. The file is read twice: once to guess its charset,
    		// and once to decode it.
    		try {
	    		File f = new File(cols);
	    		FileInputStream fileIS = new FileInputStream(f);
	    		
	    		UniversalDetector detector = new UniversalDetector(null);
	    		byte[] buf1 = new byte[4096];
	    		String encoding = null;
	    		
	    		try {
	    			int nread;
		    		// Feeds 4096-byte chunks to the detector until it is confident or the file
		    		// ends. An error during detection is ignored and leaves encoding null.
		    		while ((nread = fileIS.read(buf1)) > 0 && !detector.isDone()) {
		    			detector.handleData(buf1, 0, nread);
		    		}
		    		detector.dataEnd();
		    		encoding = detector.getDetectedCharset();
	    		} catch (Exception E) {
	    			
	    		}
	    		fileIS.close();
	    		
	    		// If there is no confident guess, the file is decoded as UTF-8.
	    		if (encoding==null) {
					encoding = "UTF-8";
				}
	    		FileInputStream fileIS1 = new FileInputStream(f);

	    		BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS1, encoding));
	    		String s =null; 
	    		while((s = buf.readLine()) != null) {
	    			// Each line is appended after the initial "1", with its '\n' restored.
	    			text+=s+'\n';
	    		}
	    		buf.close();
	    		// A file name ending in 't', such as one ending in .txt, is treated as plain text.
	    		// It is wrapped in <pre> so the scan below keeps all of it, and substring(1) drops
	    		// the leading "1". Other files keep that "1".
	    		if (f.getName().charAt(f.getName().length()-1) == 't') {
	    			text = "<pre>"+text.substring(1, text.length())+"</pre>";
	    		}

    		}
    		catch (Exception e) {
    			runOnUiThread(new Runnable() { public void run() {
    			Toast.makeText(getApplicationContext(), "Не удалось загрузить(", Toast.LENGTH_LONG).show();
    			}});
    		}
    	}
    	
		try {
	        
	        // Writes the raw page or file text, before parsing, to last.html in private app
	        // storage, replacing the previous copy. A failure is only logged.
	        FileOutputStream outputStream = openFileOutput("last.html", Context.MODE_PRIVATE);
	        outputStream.write(text.getBytes());
	        outputStream.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		// Copies the contents of every <pre ...> block into acc, in order. The first '>' after
		// "<pre" ends the tag, and copying stops before the next "</p". The scan ends 5 characters
		// before the end of text, so a tag starting there is not seen.
		for (int i=0; i<text.length()-5;i++) {
			
			if (text.charAt(i) =='<' && text.charAt(i+1) == 'p' && text.charAt(i+2) == 'r' && text.charAt(i+3) == 'e') {
				flag = true;
			}

			if (flag && text.charAt(i) == '>' ) {
				int offset = 1;
				boolean inPre = true;
				while (inPre) {
					if (text.charAt(i+offset) == '<' && text.charAt(i+offset+1) == '/' && text.charAt(i+offset+2) == 'p')
						inPre = false;
					if (inPre)
						acc += text.charAt(i+offset) ;
					
					offset++;
				}
				
				flag=false;
			}
				
		}
		Log.d("Amdm", acc);
    	try {
    		
    		// If several titles match, the last one wins. group() includes the tags, so
    		// substring(7, ...) removes the 7-character "<title>" and the last 26 characters are
    		// dropped as well. With no title, or a match shorter than 33 characters, substring
    		// throws and Name becomes "TextFile", which turns off Save and the video search.
    		Pattern pattern = Pattern.compile("(?s)<title>(.*?)</title>");
	        Matcher matcher = pattern.matcher(text);
	        while(matcher.find()) {
	          Name= matcher.group();
	        } 
	        Name = Name.substring(7,Name.length()-26);

    	} catch (Exception e) {
    		Name = "TextFile";
    	}

		mBox = (TextView) findViewById(R.id.Texts);
		mBox.setTextSize(size);

    	 String partText = "";
      
         // oneEmpty collapses a run of blank lines to one. tire counts the dashes in the current
         // line when hide is on.
         boolean oneEmpty = false;
         int tire=0;
         
         // The added newline lets the last line reach the flush branch below.
         acc+='\n';
         
         // Cleans acc one character at a time into partText. Tabs and carriage returns become
         // spaces, "&quot;" and "&#180;" become an apostrophe, and a backslash before '"' is
         // dropped while the quote itself is kept on the next pass.
         for (int i=0;i<acc.length();i++) {

        	 if (hide && acc.charAt(i) == '-') {
        		 tire++;
        		 
        	 }

             else if (acc.charAt(i) == '\t') {

            		   partText+=" ";
            	   }
        	 else if (acc.charAt(i) == '\r') {
        		 partText+=" ";
               }

        	 else if (acc.charAt(i) == '&' && acc.charAt(i+1) == 'q' && acc.charAt(i+2) == 'u' && acc.charAt(i+3) == 'o' && acc.charAt(i+4) == 't')
        	 {
        		 // i+=5 plus the loop's i++ skips all six characters of "&quot;".
        		 partText+="'";
        		 i+=5;
        	 }
        	 else if (acc.charAt(i) == '&' && acc.charAt(i+1) == '#' && acc.charAt(i+2) == '1'&& acc.charAt(i+3) == '8'&& acc.charAt(i+4) == '0'
        			){
        		 // The same six-character skip applies to "&#180;".
        		 partText+="'";
        		 i+=5;
        	 }

             else if (acc.charAt(i) == '\\' && acc.charAt(i+1)== '"') {
            	 
             }
             else if (acc.charAt(i) == '\n')
             {
                 // A blank line is kept only when the previous kept line was not blank. A
                 // non-blank line is dropped when it had more than five dashes, which can only
                 // happen with hide on.
                 if (partText == "") {
                     if (!oneEmpty) {

                         oneEmpty=true;
	                     FullSong.add(partText);
                     }

                 }
                 else if (tire <=5){
                	 oneEmpty=false;
                	 FullSong.add(partText);
                 }

                 // Both counters reset for the next line, even when this line was dropped.
                 partText = "";
                 tire=0;
                 
             }
             else partText += acc.charAt(i);
             
         }

         // acc is reused from here on to hold the rendered HTML.
         acc = "";
         for (int i=0; i<FullSong.size();i++) {
        	 
        	 // IsAcc sets isa and ac2 for this line. For a chord line it also adds the line's
        	 // chords to the panel lists.
        	 IsAcc(FullSong.get(i));
        	 if (isa)
        		 FullSong2.add(i, "<font color='#"+AccCol+"'>"+ac2+"</font>");
        	 else 
        		 FullSong2.add(i, "<font color='#"+TextCol+"'>"+FullSong.get(i)+"</font>");
                 	// Reset so the next line starts out as lyrics.
                 	isa=false;
         }
 
         for (int i=0; i<FullSong2.size();i++) {
        	  // Each line is wrapped in <pre> and followed by <br/>.
        	  acc+="<pre>"+FullSong2.get(i)+"</pre>"+"<br/>";
         }
    	
       // The chord panel starts taking taps only once Acsdown has been filled.
       According.setOnTouchListener(this);
        // The UI work is posted to the main thread.
        runOnUiThread(returnRes);
    	}
    
    /**
     * Rebuilds the song HTML and the chord panel from FullSong on the UI thread, using the current
     * transpon and inlineChords. All chord state is cleared first, so a variant picked earlier in
     * Changing goes back to the base image.
     */
    public void Refresh() {
    	
    	tip="";
    	tip2="";
    	panelImages.clear();
    	panelCaptions.clear();
    	Acsdown.clear();
    	Acs.clear();
    	Acsdownchan.clear();
        FullSong2.clear();
        acc="";
        
        int coun=0;
        // coun counts the image rows inserted so far, so i+coun is the next free index in
        // FullSong2. For example, a chord line followed by a lyric line, with inline chords on,
        // puts the chord HTML at 0, its images at 1 and the lyric at 2.
        for (int i=0; i<FullSong.size();i++) {

        	 IsAcc(FullSong.get(i));
        	 if (isa) {
        	 if (inlineChords){

        		 FullSong2.add(i +coun, "<font color='#"+AccCol+"'>"+ac2+"</font>");  
        		 String acsc="";
                 for (String chord : Acs) {
                	 acsc+="<img src='"+chord+"'>";   	 
                 } 
                 // Clearing Acs after each line keeps every image row to that line's own chords;
                 // DownAcc has already recorded them.
                 Acs.clear();
        		 coun++;
        		 FullSong2.add(i +coun, acsc);

        		 
        	 }
        	 else {

        		 FullSong2.add(i +coun, "<font color='#"+AccCol+"'>"+ac2+"</font>");
        	 }
        	 }
        	 
        	 else  {

        		 FullSong2.add(i +coun, "<font color='#"+TextCol+"'>"+FullSong.get(i)+"</font>"); 
        	 }
             isa=false;
        	 
         }
        
         
         for (int i=0; i<FullSong2.size();i++) {
        	  acc+="<pre>"+FullSong2.get(i)+"</pre>"+"<br/>";
         }
         
         // The panel rows are then redrawn from the lists that IsAcc has just refilled.
         mBox.setText(Html.fromHtml(acc, imageGetter, null));

    	TableRow row1ToInsert = (TableRow) findViewById(R.id.row1);
    	
    	row1ToInsert.removeAllViewsInLayout();

        for (String caption : panelCaptions) {
            TextView t = new TextView(this);
           	t.setTextColor(Color.WHITE);
           	t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setTextSize(18);
            t.setText(caption);
            row1ToInsert.addView(t);  
        }
        
    	
    	row1ToInsert = (TableRow) findViewById(R.id.row2);
    	
    	row1ToInsert.removeAllViewsInLayout();

        for (String image : panelImages) {
            TextView t = new TextView(this);
            t.setText(Html.fromHtml(image, imageGetter, null));
            row1ToInsert.addView(t);  
        }

    }
    /**
     * Decides whether a line holds only chords. If so, it writes the transposed text to ac2, sets
     * isa and passes the line to DetermAcs. A lyric line leaves ac2 and isa unchanged.
     */
    public void IsAcc(String ac)
    {   


    	String s = ac.toLowerCase();
        s+=" ";
    	int k =0;
        boolean fail = false;
    	// The characters a chord line may contain: note letters, suffix letters, digits 5 to 9,
    	// separators, brackets, angle brackets and whitespace. k counts how many characters of s
    	// are in this set.
    	String alf = "abcdefghmsuir# =:+56789/()|<>\n\r\t\b";
    	for (int i = 0; i<s.length();i++) {
    		for (int j = 0; j<alf.length(); j++) {
    			if (!fail && s.charAt(i) == alf.charAt(j))
    				k++;

    	       // A note letter followed directly by another note letter other than 'b' marks an
    	       // ordinary word, as in "face" or "bad". Once fail is set, k also stops growing.
    	       if (i<s.length()-1 && (s.charAt(i) == 'a' || s.charAt(i) == 'b'|| s.charAt(i) == 'c'|| s.charAt(i) == 'd'|| s.charAt(i) == 'e'|| s.charAt(i) == 'f'|| s.charAt(i) == 'g')
    	    		   && (s.charAt(i+1) == 'a' || s.charAt(i+1) == 'c' || s.charAt(i+1) == 'd'|| s.charAt(i+1) == 'e'|| s.charAt(i+1) == 'f'|| s.charAt(i+1) == 'g'))
    	       {
    	    	  fail = true;
    	       }
    		}

    	}
    	
    	// For example, "Am G" becomes "am g ", and every character is in the set, so it is a chord
    	// line. "Hello" fails on 'l'.
    	if (k==s.length() && !fail) {
    		ac2 = "";
    		int kounter = 0;
    		// Each note becomes a semitone index into notes (A=0 ... G#=11), and i++ consumes a
    		// following '#' or 'b'. For example "c#" gives 4 and "eb" gives 6.
    		for (int i = 0; i<s.length();i++) {
    			// nu stays -1 for any character that is not a note; such characters are copied as
    			// they are. The i+2 bound keeps charAt(i+1) in range, and a note just before the
    			// added trailing space takes the plain branch.
    			int nu = -1;
    			if (s.charAt(i) == 'a' && i+2<s.length()) {
    				if (s.charAt(i+1) == '#') {
    						nu = 1;
    						i++;
    				}
    				else {
    					if (s.charAt(i+1) == 'b') {
    						nu = 11;
    						i++;
    					}
    					else nu =0;
    				}
    			}
    			else if (s.charAt(i) == 'a')
						nu = 0;
    			else if (s.charAt(i) == 'b' && i+2<s.length() && s.charAt(i+1) == 'b') {
						nu = 1;
						i++;
    			}
    			else if (s.charAt(i) == 'b')
						nu = 2;
    			else if (s.charAt(i) == 'c' && i+2<s.length()) {
    				if (s.charAt(i+1) == '#') {
						nu = 4;
						i++;
    				}
    				else {
						nu = 3;
					}
    			}
    			else if (s.charAt(i) == 'c')
						nu = 3;
    			else if (s.charAt(i) == 'd' && i+2<s.length()) {
    				if (s.charAt(i+1) == '#') {
						nu = 6;
						i++;
    				}
    				else if (s.charAt(i+1) == 'b') {
    					nu = 4;
						i++;
    				}
    				else {
						nu = 5;
					}
    			}

    			else if (s.charAt(i) == 'd')
						nu = 5;
    			else if (s.charAt(i) == 'e' && i+1 <s.length()) {
    				if (s.charAt(i+1) == 'b') {
						nu = 6;
						i++;
    				}
    				else nu = 7;

    			}
    			else if (s.charAt(i) == 'e')
						nu = 7;
    			else if (s.charAt(i) == 'f' && i+2<s.length()) {
    				if (s.charAt(i+1) == '#') {
						nu = 9;
						i++;
					}
    				else nu = 8;
    			}
    			else if (s.charAt(i) == 'f')
						nu = 8;
    			else if (s.charAt(i) == 'g' && i+2 <s.length()) {
    				if (s.charAt(i+1) == '#') {
						nu = 11;
						i++;
					}
    				else if (s.charAt(i+1) == 'b') {
						nu = 9;
						i++;
					}
    				else nu = 10;
    			}
    			else if (s.charAt(i) == 'g')
						nu = 10;
    			else if (s.charAt(i) == 'h')
						nu = 2;

    			// Shifts the note by transpon and wraps past 11. With transpon 2, "g" (10) gives
    			// 12, which wraps to notes[0], "A". "am" gives "B" followed by the copied "m", so
    			// suffixes stay lowercase.
    			if (transpon + nu <12 && nu != -1)
    			{
    				// 'h' is printed back as "H" only when there is no transposition; when
    				// shifted, it becomes a name from notes.
    				if (transpon == 0 && s.charAt(i) == 'h')
    					ac2+="H";
    				else
    					ac2+=notes[transpon + nu];
    			}
				else if (nu != -1)
					ac2+=notes[(transpon+ nu - 12)];
				else {
					// Every third space gets an extra &nbsp; before it. kounter carries across the
					// whole line, not just one run of spaces.
					if (s.charAt(i) == ' ') {
						if (kounter == 2) {
							ac2+="&nbsp;";
							kounter=0;
						}
						else
							kounter++;
					}
					ac2+=s.charAt(i);
				}
    		}

    		isa=true;
    		// DetermAcs receives the untransposed lowercase line, so the panel chords and their
    		// images stay in the original key.
    		DetermAcs(s);
    	}

    }
    
    
    /**
     * Splits a chord line into chord names and appends them to Acs. A name starts at a note
     * letter, which is stored uppercased ('h', German for B, is stored as 'B'). It ends at a space, tab
     * or newline, and names of five or more characters are dropped. Example: "am7 c#m" yields
     * "Am7" and "C#m".
     */
    public void DetermAcs(String k) {

        boolean can =false;
        String accord = "";              			
        // <b> tags become spaces, so they separate chord names instead of joining them.
        String s = k.toLowerCase().replace("<b>", " ").replace("</b>", " ");
        s+=" ";
        for (int i = 0; i<s.length();i++) {
            if (!can &&(s.charAt(i) == 'a' || s.charAt(i) == 'b'|| s.charAt(i) == 'c'|| s.charAt(i) == 'd'|| s.charAt(i) == 'e'|| s.charAt(i) == 'f'|| s.charAt(i) == 'g') ) {
                // Only the first letter is uppercased. The suffix stays lowercase from s, as in
                // "Am7".
                accord+=s.toUpperCase().charAt(i);
                can = true;
            }
            else if (!can && s.charAt(i) == 'h') {
                accord+='B';
                can = true;
            }
            else if (can && (s.charAt(i) == ' ' || s.charAt(i) == '\t' || s.charAt(i) == '\n')) {
                if (accord.length() <5) {
                    Acs.add(accord);
                }
                accord="";
                can=false;
            }
            else if (can){
                accord+=s.charAt(i);
            }
        }
    	// Each call passes every name collected so far to DownAcc, which skips the names it
    	// already has.
    	DownAcc();
    }



    /**
     * Adds chord names not seen before to four lists that must stay index-aligned. Acsdown holds
     * the name and Acsdownchan the name with its chosen variant. panelImages holds the image tag for the
     * panel and panelCaptions the caption. Changing and onTouch look entries up by position.
     */
    public void DownAcc() {

        // Acs can repeat names from earlier lines. The contains test adds each name only once, in
        // order of first appearance.
        for (String chord : Acs) {

            if (!Acsdown.contains(chord)) {
            	Acsdown.add(chord);
            	// The same String object goes into both Acsdown and Acsdownchan. Changing's
            	// reference test relies on this to recognize an entry that has not changed.
            	Acsdownchan.add(chord);
            	panelImages.add("<img src='"+chord+"'>");
            	panelCaptions.add(chord);
            }
        }      
        

        if (Acsdown.size() !=0) {
	        try
	        {
            	
	        	for (String chord : Acsdown) {
		            if (chord.length() >1) {
		            	String drawableName ="";
		            	if (chord.charAt(1) == '#')
		            	{

		            		for (int j=0; j<chord.length(); j++) {
			            		
			            		if (j ==1)
			            			drawableName+='1';
			            		else
			            			drawableName+=chord.charAt(j) ;
			            	}
		            	}
		            	if (chord.toLowerCase().charAt(1) == 'b')
		            	{
		            	
		            		for (int j=0; j<chord.length(); j++) {
			            		
			            		if (j ==0) {
			            			if (chord.toLowerCase().charAt(0) == 'd')
			            				drawableName = "c";
			            			if (chord.toLowerCase().charAt(0) == 'e')
			            				drawableName = "d";
			            			if (chord.toLowerCase().charAt(0) == 'g')
			            				drawableName = "f";	
			            			if (chord.toLowerCase().charAt(0) == 'a')
			            				drawableName = "g";	
			            		}
			            		else {
			            			if (j ==1)
			            				drawableName += '1';
			            			else
			            				drawableName+=chord.toLowerCase().charAt(j) ;
			            		}
				            }
		            	}
		            }
	        	
	        	}
	
	        } catch (Exception e) {
	        }
    	}
        
    }



    /**
     * Re-lays out the overlay buttons and the chord panel for the new screen size. It does nothing
     * before the first onResume, or while the loader thread is still running.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!firstload) {

            if (! thread.isAlive()) {        

	            Display display = getWindowManager().getDefaultDisplay();
	            width = display.getWidth();
	            height = display.getHeight(); 
	            // The buttons sit against the right edge at 0, 1/5, 2/5 and 3/5 of the height;
	            // with height 800 that is y 0, 160, 320 and 480. The plus bitmap only supplies the
	            // button size.
	            ImageButton mButton = ((ImageButton) findViewById (R.id.ScrollUp));
	            Bitmap ZoomIn = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
	            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
	                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), 0);
	        	mButton.setLayoutParams(params);
	        	mButton.setOnClickListener(this);

	        	ImageButton mButton1 = ((ImageButton) findViewById (R.id.ScrollDown));
	        	AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
	                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5);
	        	mButton1.setLayoutParams(params1);
	        	mButton1.setOnClickListener(this);

	        	ImageButton mButton2 = ((ImageButton) findViewById (R.id.ZoomIn));
	        	AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
	                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5*2);       
	        	mButton2.setLayoutParams(params2);
	        	mButton2.setOnClickListener(this);

	        	ImageButton mButton3 = ((ImageButton) findViewById (R.id.ZoomOut));
	        	mButton3.setOnClickListener(this);

	             AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
			                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5*3);
	
	             mButton3.setLayoutParams(params3);
	
	            ScrollView chordPanel = ((ScrollView) findViewById (R.id.oloo));
	            
	            // Without the bottom panel (hidden or inline mode), the panel is parked at y =
	            // height, below the visible area. In landscape, ZoomOut moves to the top-left
	            // corner.
	            if (!downtip) {
                    
	        		width = display.getWidth();
	            	height = display.getHeight(); 

		            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
	
		            	ImageButton MButton3 = ((ImageButton) findViewById (R.id.ZoomOut));
		
		            	AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
		            			ZoomIn.getWidth(), ZoomIn.getHeight(), 0, 0);
	
			        	MButton3.setLayoutParams(params4);

			        	AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(width, According.getHeight(), 0 , height);

			        	chordPanel.setLayoutParams(params5);
			        	vert = false;
	
		            } else {
	
			        	AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(width, According.getHeight(), 0 , height);
	
			        	chordPanel.setLayoutParams(params4);
			        	vert = true;
		            }
			        
		            // resizeText skips resizing the text view on the first pass after the panel is
		            // hidden. Later passes give it the full screen.
		            if (resizeText) {
		            	mScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		            }
		            else resizeText = true;
		            
		            
                        
	            }

                else {
		            // With the bottom panel shown, it is pinned to the bottom edge and the text
		            // view is shortened by its height, so the panel does not cover the last lines.
		            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		            	vert = false;
	
		            	AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(width, According.getHeight(), 0 , height - According.getHeight());
	
		             	chordPanel.setLayoutParams(params4);
			        	
			        	ImageButton MButton3 = ((ImageButton) findViewById (R.id.ZoomOut));
			
			        	AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(ZoomIn.getWidth(), ZoomIn.getHeight(), 0, 0);
	
			        	MButton3.setLayoutParams(params5);
	
			        	mScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - According.getHeight(), 0, 0));
		            }
		            else {
	
		            	vert = true;
		            	
		            	AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(width, According.getHeight(), 0 , height - According.getHeight());
	
		            	chordPanel.setLayoutParams(params4);
			        	
			        	ImageButton MButton3 = ((ImageButton) findViewById (R.id.ZoomOut));
			
			        	// In portrait, ZoomOut goes back to its place in the right-hand column.
			        	AbsoluteLayout.LayoutParams params5 = new AbsoluteLayout.LayoutParams(ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5*3);
	
			        	MButton3.setLayoutParams(params5);
	
			        	mScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - According.getHeight(), 0, 0));
	
		            }
                }
            }
        }
         




    }
    boolean vert = true;
    
	int heightA = 0;
	boolean resizeText = false;

	/**
	 * Chord display mode, set from the menu: inlineChords puts image rows into the text, and
	 * downtip shows the bottom panel. With both false, the chord images are hidden.
	 */
	boolean inlineChords = false;
	boolean downtip = false;
	boolean hide;

    /**
     * Acquires the wake lock on every resume. Only the first time, it places the buttons, starts
     * the loader thread and shows the progress dialog that returnRes dismisses.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWakeLock.acquire();
        // firstload keeps this one-time setup from running again after a pause. It also gates
        // onConfigurationChanged.
        if (firstload) {
        	
            firstload = false;

            ImageButton mButton = ((ImageButton) findViewById (R.id.ScrollUp));
            Bitmap ZoomIn = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), 0);
        	mButton.setLayoutParams(params);
        	mButton.setOnClickListener(this);

        	ImageButton mButton1 = ((ImageButton) findViewById (R.id.ScrollDown));
        	AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5);
        	mButton1.setLayoutParams(params1);
        	mButton1.setOnClickListener(this);

        	ImageButton mButton2 = ((ImageButton) findViewById (R.id.ZoomIn));
        	AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5*2);       
        	mButton2.setLayoutParams(params2);
        	mButton2.setOnClickListener(this);

        	ImageButton mButton3 = ((ImageButton) findViewById (R.id.ZoomOut));
        	mButton3.setOnClickListener(this);

             AbsoluteLayout.LayoutParams params3;  
             // With portrait requested, ZoomOut goes under the other buttons. Otherwise it goes
             // to the top-left corner.
             if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
             	 params3 = new AbsoluteLayout.LayoutParams(
		                    ZoomIn.getWidth(), ZoomIn.getHeight(), width- ZoomIn.getWidth(), height/5*3);
             else
            	 params3 = new AbsoluteLayout.LayoutParams(
	                    ZoomIn.getWidth(), ZoomIn.getHeight(), 0, 0);       

             mButton3.setLayoutParams(params3);
                 

        	// According must be set before the thread starts, because LoadSong registers the touch
        	// listener on it.
        	According = ((TableLayout) findViewById (R.id.According));
        	
        	ScrollView chordPanel = ((ScrollView) findViewById (R.id.oloo));
    		mBox = (TextView) findViewById(R.id.Texts);
    		mBox.setTextSize(size);

            thread =  new Thread(thgroup, viewOrders, "MagentoBackground");
            thread.start();
            m_ProgressDialog = ProgressDialog.show(Text2.this, "Подождите...","Загружаем песню ...", true);
            m_ProgressDialog.setContentView(R.layout.progress); 
            // The dialog is cancelable, so the user can close it while loading goes on.
            m_ProgressDialog.setCancelable(true);
            
            
            TextView prog_text = (TextView)m_ProgressDialog.findViewById(R.id.prog_text);
            prog_text.setText(R.string.loadsong);

             	
            // The panel starts below the screen at y = height and is one fifth of the height tall;
            // the menu brings it into view.
            AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(width, height/5, 0 , height);	      
            	
            chordPanel.setLayoutParams(params4);


        }
    }

    boolean firstload = true;  

    Typeface face = null;
    


    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.menu, menu);
        return true;
    } 

    /**
     * The three submenu items switch the chord display mode. Each sets the mode flags before
     * Refresh runs, since Refresh reads inlineChords.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		ScrollView chordPanel = ((ScrollView) findViewById (R.id.oloo));

        switch (item.getItemId()) {

        case R.id.accords:
        {
    	 	  Intent intent = new Intent();
    	 	  // Opens the Accords activity with no extras.
    	 	  intent.setClass(this, Accords.class);
    	 	  startActivity(intent);
    	   break;
        }

        case R.id.save:
        {
        	// Only a page whose title was parsed is saved. The raw text is written, not the
        	// rendered HTML.
        	if (!Name.contentEquals("TextFile"))
        	Save(text);
        	break;
        }
        case R.id.submenu1:
        {

        	// Hides chords entirely, with no inline rows and no panel, and gives the text view the
        	// full screen.
        	inlineChords = false;
    		downtip = false;
        	According.setVisibility(View.INVISIBLE);
   	
        	HorizontalScrollView panelScroll = (HorizontalScrollView) findViewById (R.id.HorizontalScrollView01);
       	
        	
        	panelScroll.setVisibility(View.INVISIBLE);
        	resizeText = true;    	
        	Refresh();    
        	mScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        	// The panel is moved to (width, height), fully off-screen.
        	chordPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, According.getHeight(), width , height));

        	break;
        }
        case R.id.submenu2:
        {

        	// Shows chord images inline under each chord line. inlineChords must already be set when
        	// Refresh runs.
        	inlineChords = true;
        	downtip = false;
        	Refresh();    
        	According.setVisibility(View.INVISIBLE);

        	HorizontalScrollView panelScroll = (HorizontalScrollView) findViewById (R.id.HorizontalScrollView01);

        	panelScroll.setVisibility(View.INVISIBLE);
        	mScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        	chordPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, According.getHeight(), 0 , 0));
        	resizeText =true;
        	break;
        	
        }
        case R.id.submenu3:
        {
        	// Shows the bottom panel: According and its horizontal scroller become visible, and
        	// Refresh refills them before the text view is shortened.
        	downtip = true;
        	According.setVisibility(View.VISIBLE);

        	inlineChords = false;
        	HorizontalScrollView panelScroll = (HorizontalScrollView) findViewById (R.id.HorizontalScrollView01);

        	panelScroll.setVisibility(View.VISIBLE);
        	

        	Refresh();
        	
        	
        	// The text view gives up the panel's height at the bottom, and the panel is placed
        	// directly below it.
        	mScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - According.getHeight(), 0 , 0 ));

        	chordPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(width, According.getHeight(), 0 , height - According.getHeight() ));

        	resizeText =true;
        	break;
        }

    	case R.id.findyoutube: {

    		if (!Name.contentEquals("TextFile")) {
				try {
					// An ACTION_SEARCH intent limited to the YouTube app, with Name as the query.
					// If the app is missing, startActivity throws and a toast is shown instead.
					Intent intent1 = new Intent(Intent.ACTION_SEARCH, null);
					intent1.setPackage("com.google.android.youtube");
					intent1.putExtra("query", Name);
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent1);
				} catch (Exception e) {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.youtube), Toast.LENGTH_SHORT);
					toast.show();
				}
    		}
    		break;
    	}
    	case R.id.find: {

    		// nam2 is Name up to its first '-', so "X - Y" gives "X ". It is URL-encoded as the
    		// search query, and Result opens it in ByAuthor mode.
    		String nam2="";
            boolean fo2 = true;
            for (int i=0; i<Name.length();i++)
            {
                if (Name.charAt(i) == '-' || !fo2)
                    fo2=false;
                else
                    nam2+=Name.charAt(i);
            }

			String request="http://www.amdm.ru/search/?q="+URLEncoder.encode(nam2);

		  	Intent intentSearch = new Intent();

		  	intentSearch.setClass(this, Result.class);

			intentSearch.putExtra(Result.RES, request);
			intentSearch.putExtra(Result.CHOISE, Result.ByAuthor);
		   	startActivity(intentSearch);
    		break;
    	}	
    	case R.id.metro: {
		   	 	Intent intentMetronom = new Intent();
		   	 	intentMetronom.setClass(this, Metronom.class);
		   	 	intentMetronom.putExtra(Metronom.RES, "1");
		   	 	startActivity(intentMetronom);
    		break;
    	}
        }

		return true;
    } 

    /**
     * Saves the page under a file name built from Name. The name is the text up to the first
     * newline or comma, without ' / " < > ? !, and with "&quot;" turned into an apostrophe. The
     * last two characters of Name are never used, and Name is replaced by the result.
     */
    public void Save( String text) {
        String nam="";

        boolean fo = true;
        File myDir = new File(getFilesDir(),"files");
        myDir.mkdir();

        // Once fo is false, no later character is kept. For example, "Song, Other xy" gives
        // "Song".
        for (int i=0; i<Name.length()-2;i++)
        {
            if (Name.charAt(i) == '\n' || !fo || Name.charAt(i) == ',') {
                fo =false;

            }
            else if (Name.charAt(i) == '\'' || Name.charAt(i) == '/' || Name.charAt(i) == '"' || Name.charAt(i) == '>' || Name.charAt(i) == '<' || Name.charAt(i) == '?' || Name.charAt(i) == '!') {

            }
            else {
            	// Near the end of Name the &quot lookahead can read past the string. The catch
            	// then keeps '&' as an ordinary character.
            	try {
	            	if (Name.charAt(i) == '&' && Name.charAt(i+1) == 'q' && Name.charAt(i+2) == 'u' && Name.charAt(i+3) == 'o' && Name.charAt(i+4) == 't') {
	            		nam+="'";
	            		i+=5;
	            	}
	            	else
	            		nam+=Name.charAt(i);
            	}
            	catch (Exception e) {
            		 nam+=Name.charAt(i);
            	}
            }

        }
        // Name is replaced, so later menu actions use the cleaned name.
        Name = nam;
        try {

            // Written into the app's private files directory as Name plus ".html", replacing any
            // file with that name.
            FileOutputStream outputStream = openFileOutput(Name+".html", Context.MODE_PRIVATE);
            outputStream.write(text.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * Auto-scroll step in pixels per 100 ms tick: negative scrolls up and positive scrolls down.
	 */
	int velocity=0;
	/**
	 * Click generation counter, shared by every fade timer.
	 */
	int numboftimer=0;

	@Override
	public void onClick(View arg0) {
	
		// numboftimer works as a generation counter. Raising it stops fades from earlier clicks,
		// whose generation no longer matches.
		numboftimer++;
		// All four buttons are made fully opaque at once, and then a new fade starts.
		ColorMatrix opaque = new ColorMatrix();

	    ImageButton button = ((ImageButton) findViewById (R.id.ZoomIn));
	    opaque.set(new float[]{
	            1,0,0,0,0,
	            0,1,0,0,0,
	            0,0,1,0,0,
	            0,0,0,1,0});
	    ImageButton mButton = ((ImageButton) findViewById (R.id.ZoomIn));
	    mButton.setColorFilter(new ColorMatrixColorFilter(opaque));        
	    ImageButton mButton1 = ((ImageButton) findViewById (R.id.ZoomOut));
	    mButton1.setColorFilter(new ColorMatrixColorFilter(opaque));
	    ImageButton mButton2 = ((ImageButton) findViewById (R.id.ScrollUp));
	    mButton2.setColorFilter(new ColorMatrixColorFilter(opaque));
	    ImageButton mButton3 = ((ImageButton) findViewById (R.id.ScrollDown));
	    mButton3.setColorFilter(new ColorMatrixColorFilter(opaque));
	    CountDownTimer fadeTimer = new CountDownTimer(1800, 20) {    
	    	int generation = numboftimer;
	    	ColorMatrix fade = new ColorMatrix(new float[]{
		            1,0,0,0,0,
		            0,1,0,0,0,
		            0,0,1,0,0,

		            0,0,0,1,0});
	        ImageButton mButton = ((ImageButton) findViewById (R.id.ZoomIn));
	        int ticks=0;
	        
	        @Override
	        public void onFinish() {
	        	// Only the latest fade resets the counter to 0 when it ends; older fades leave it
	        	// alone.
	        	if (generation==numboftimer)
	        		numboftimer=0;
	            mButton.setColorFilter(new ColorMatrixColorFilter(fade));

	        }
	        
	        @Override
	        public void onTick(long millisUntilFinished) {
	            // Alpha stops changing as soon as a newer click raises numboftimer.
	            if (generation ==numboftimer) {
		            ticks++;
		            
		            fade.set(new float[]{
		                    1,0,0,0,0,
		                    0,1,0,0,0,
		                    0,0,1,0,0,
		                    
		                    0,0,0,(1-0.01f*ticks),0});
		            
					mButton = ((ImageButton) findViewById (R.id.ZoomIn));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		            mButton = ((ImageButton) findViewById (R.id.ZoomOut));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		            mButton = ((ImageButton) findViewById (R.id.ScrollUp));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
		            mButton = ((ImageButton) findViewById (R.id.ScrollDown));
		            mButton.setColorFilter(new ColorMatrixColorFilter(fade));
	            }
	        }
	    };
	    fadeTimer.cancel();
	    fadeTimer.start();
	    switch (arg0.getId()) {

        // Up first cancels a downward scroll, then each further press speeds up the upward scroll.
        // From 2, presses give 0, then -1, then -2.
        case R.id.ScrollUp:
        		if (velocity>0)
        			velocity=0;
        		else
        			velocity--;
            break;
        // Mirrors ScrollUp: a first press cancels an upward scroll, and further presses speed up
        // the downward scroll.
        case R.id.ScrollDown:
        		if (velocity<0)
        			velocity=0;
        		else
        			velocity++;
            break;
        case R.id.ZoomIn:
        		// Text size changes by 1 per press and stays within 5..50. mBox is resized at
        		// once.
        		if (size<50) {
        			size++;
                    mBox.setTextSize(size);
        		}
	        	
            break;
        case R.id.ZoomOut:
        	if (size>5) {
        		size--;
                mBox.setTextSize(size);
        	}
        	
	        break;
	    }

	}



	/**
	 * A tap on the chord panel opens a dialog showing up to three images of the tapped chord. A
	 * touch counts as a tap when it lifts within 20 pixels horizontally of where it went down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			sx = event.getX();
		}

		if (event.getAction() == MotionEvent.ACTION_UP && (sx-event.getX() > -20 && sx-event.getX() < 20)) {
			
			Bitmap AccordIm = BitmapFactory.decodeResource(getResources(), R.drawable.am);
			
			// The column is x divided by the width of the am drawable, which stands for the width
			// of every panel image. With width 100, x = 250 gives index 2, the third chord in
			// Acsdown.
			String chord = Acsdown.get((int)event.getX()/AccordIm.getWidth());
			String drawableName =chord;
        	// The same sharp/flat to '1' renaming as in ImageGetter, done here before lowercasing.
        	if(chord.length()>1) {
            	if (chord.charAt(1) == '#')
            	{
            		drawableName ="";
            		for (int j=0; j<chord.length(); j++) {
	            		
	            		if (j ==1)
	            			drawableName+='1';
	            		else
	            			drawableName+=chord.charAt(j) ;
	            	}
            	}
            	if (chord.charAt(1) == 'b')
            	{
            		drawableName ="";
            		for (int j=0; j<chord.length(); j++) {
	            		
	            		if (j ==0) {
	            			if (chord.toLowerCase().charAt(0) == 'd')
	            				drawableName = "c";
	            			if (chord.toLowerCase().charAt(0) == 'e')
	            				drawableName = "d";
	            			if (chord.toLowerCase().charAt(0) == 'g')
	            				drawableName = "f";	
	            			if (chord.toLowerCase().charAt(0) == 'a')
	            				drawableName = "g";	
	            			if (chord.toLowerCase().charAt(0) == 'b')
	            				drawableName = "a";
	            		}
	            		else {
	            			if (j ==1)
	            				drawableName += '1';
	            			else
	            				drawableName+=chord.charAt(j) ;
	            		}
		            }
            	}
            	chord = drawableName;
            }
			Drawable d1,d2,d3;
			int id = 0;
			try {
					// The variants are drawables named after the chord, then with "2" and with "3"
					// appended. Each one that is missing falls back to nulo.
					id = getResources().getIdentifier(chord.toLowerCase(), "drawable", "com.almebex");

					d1 = getResources().getDrawable(id);
				} catch (Exception e) {
					d1 = getResources().getDrawable(R.drawable.nulo);
				}
				try {
					id = getResources().getIdentifier(chord.toLowerCase()+"2", "drawable", "com.almebex");

					d2 = getResources().getDrawable(id);
				} catch (Exception e) {
					d2 = getResources().getDrawable(R.drawable.nulo);
				}
				try {
					id = getResources().getIdentifier(chord.toLowerCase()+"3", "drawable", "com.almebex");

					d3 = getResources().getDrawable(id);
				} catch (Exception e) {
					d3 = getResources().getDrawable(R.drawable.nulo);
				}
			
			final String s = Acsdown.get((int)event.getX()/AccordIm.getWidth());
			// The timer below passes chordDialog.which to Changing as the variant number.
			final Additional chordDialog = new Additional(Text2.this, Acsdown.get((int)event.getX()/AccordIm.getWidth()), d1, d2, d3);

			// Polls the dialog every 20 ms and restarts every 500 ms while it is showing, so the
			// panel follows the dialog's choice. After the dialog closes, the timer stops at the
			// end of its current cycle.
			CountDownTimer timerd = new CountDownTimer(500, 20){ 
				   
				@Override
				public void onFinish() {
					
					if (chordDialog.isShowing() )
						start();
					
				}
				@Override
				public void onTick(long millisUntilFinished) {

					Changing(s, chordDialog.which);
				} 
			      
			};

			timerd.start();
		    chordDialog.show();
		}
		return true;
	}



	/**
	 * Rebuilds the chord-image row after a variant is picked in the dialog. tapped is the chord
	 * and variant its number: 0 is the base image, and any other value is appended to the name,
	 * so "Am" with 2 becomes "Am2". Acsdownchan remembers each chord's chosen image, so the other
	 * chords keep theirs.
	 */
	public void Changing(String tapped, int variant) {
		tip="";
		panelImages.clear();
		// panelImages is rebuilt for every chord, index by index, from Acsdown and Acsdownchan.
		for (int i=0; i< Acsdown.size(); i++) {

	    	String chord = Acsdown.get(i), chosen = Acsdownchan.get(i);

	    	// An unchanged entry is the same object in both lists (see DownAcc), so the chord's
	    	// own name is its image name.
	    	if (chord == chosen) {

		    	 // tapped is the element taken from Acsdown in onTouch, so the reference test matches
		    	 // exactly that entry.
		    	 if (chord == tapped) {
		    		 
		    		 if (variant==0)
		    			 panelImages.add("<img src='"+chord+"'>");
		    		 else {
		    			 panelImages.add("<img src='"+chord+variant+"'>");
		    			 // Removing and then adding at index i replaces the entry in place,
		    			 // keeping the lists aligned.
		    			 Acsdownchan.remove(i);
		    			 Acsdownchan.add(i, chord+variant);
		    		 }
		    	 }
		    	 else 
		    		 panelImages.add("<img src='"+chord+"'>");
	    	}
	    	else {

		    	 if (chord == tapped)  {
		    		 if (variant==0)
		    		 panelImages.add("<img src='"+chord+"'>");
		    		 else {
		    			 panelImages.add("<img src='"+chord+variant+"'>");
		    			 Acsdownchan.remove(i);
		    			 Acsdownchan.add(i, chord+variant);
		    		 }
		    	 }
		    	 else 
		    		 panelImages.add("<img src='"+chosen+"'>");
		    	
	    	}
	       }
    	// The captions do not change, but both rows are cleared and redrawn so their columns stay
    	// aligned.
    	TableRow row1ToInsert = (TableRow) findViewById(R.id.row1);
			
    	row1ToInsert.removeAllViewsInLayout();

        for (String caption : panelCaptions) {
            TextView t = new TextView(this);
           	t.setTextColor(Color.WHITE);
           	t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setTextSize(18);
            t.setText(caption);
            row1ToInsert.addView(t);  
        }
        
    	
    	row1ToInsert = (TableRow) findViewById(R.id.row2);
    	
    	row1ToInsert.removeAllViewsInLayout();

        for (String image : panelImages) {
            TextView t = new TextView(this);
            t.setText(Html.fromHtml(image, imageGetter, null));
            row1ToInsert.addView(t);  
        }
    	
		
	}

    /**
     * X coordinate of the last ACTION_DOWN on the panel, compared with the ACTION_UP position in
     * onTouch.
     */
    float sx=0;

    /**
     * Opens a GET connection that follows redirects and sends a fixed User-Agent header. It
     * returns the body stream only for status 200, and null otherwise. A connection error posts a
     * toast to the UI thread and also returns null.
     */
    private InputStream OpenHttpConnection(String urlString) 
    throws IOException
    {
    InputStream in = null;
    int response = -1;


    URL url = new URL(urlString); 
    URLConnection conn = url.openConnection();

    // A URL that does not open an HTTP connection, such as a file: address, is rejected with
    // IOException; DownloadText turns this into an empty result.
    if (!(conn instanceof HttpURLConnection)) 
    throw new IOException("Not an HTTP connection");

    try {
        HttpURLConnection httpConn = (HttpURLConnection)conn;

        httpConn.setAllowUserInteraction(false);
        httpConn.setInstanceFollowRedirects(true);
        httpConn.setRequestMethod("GET");
        httpConn.setRequestProperty("User-Agent",
        "<em>Opera/9.80 (Windows NT 6.1; WOW64; U; ru) Presto/2.10.289 Version/12.02</em>");
        httpConn.connect();

        response = httpConn.getResponseCode();    
        if (response == HttpURLConnection.HTTP_OK) {
            in = httpConn.getInputStream();  

        }
    }
    catch (IOException e) {
        runOnUiThread(new Runnable() { public void run() {
        Toast toast = Toast.makeText(getApplicationContext(),"Проблема с соединением", Toast.LENGTH_SHORT);
        toast.show();
        }});
    } catch (Exception e) {
        runOnUiThread(new Runnable() { public void run() {
        Toast toast = Toast.makeText(getApplicationContext(),"Проблема с соединением", Toast.LENGTH_SHORT);
        toast.show();
        }});
    }
    return in; 
    }

    /**
     * Reads the whole body as UTF-8 in 3000-character chunks. An I/O error, or a status other
     * than 200, returns an empty string.
     */
    public String DownloadText(String URL) throws UnsupportedEncodingException
    {
    int BUFFER_SIZE = 3000; 
    InputStream in = null;
    try {
        in = OpenHttpConnection(URL);
    }catch (IOException e1) {
        e1.printStackTrace(); 
        return "";
    }
    catch (Exception e) {
        runOnUiThread(new Runnable() { public void run() {
        Toast toast = Toast.makeText(getApplicationContext(),"Проблема с соединением", Toast.LENGTH_SHORT);
        toast.show();
        }});
    }
    if (in == null) return "";

    InputStreamReader isr = new InputStreamReader(in, "UTF-8");

    int charRead; 
    String str = ""; 
    char[] inputBuffer = new char[BUFFER_SIZE]; 
    try {
        while ((charRead = isr.read(inputBuffer))>0)
        { 
        //---convert the chars to a String---
        String readString = String.copyValueOf(inputBuffer, 0, charRead);
        // Chunks are joined by string concatenation, with a fresh buffer for each read.
        str += readString;  
        inputBuffer = new char[BUFFER_SIZE];
        }
        in.close();          
    } 
    catch (IOException e) { 
        e.printStackTrace(); 
        return "";
    } catch (Exception e) {
        // Any other read error shows a toast and keeps whatever had been read so far.
        runOnUiThread(new Runnable() { public void run() {
        Toast toast = Toast.makeText(getApplicationContext(),"Проблема с соединением", Toast.LENGTH_SHORT);
        toast.show();
        }});
    }
    return str; 
    }

}
