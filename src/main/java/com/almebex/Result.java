/*
 * Shows a list of songs or authors scraped from a web page whose URL arrives in the launching
 * Intent, and opens the next screen when a row is tapped. On resume, if nothing is loaded yet and
 * the network is up, a background thread downloads the page over HTTP GET. It cuts the page into
 * row chunks with regular expressions and builds one Order per chunk, holding an author name, a
 * song title and a link. It then posts returnRes to the UI thread, which copies the orders into
 * the adapter and closes the progress dialog. The CHOISE extra sets the search type, which decides
 * whether a tapped row opens another Result for an author's songs or opens Text2, in some cases
 * after recording the pick in a recent list kept in default shared preferences.
 */
package com.almebex;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Result extends ListActivity implements OnItemClickListener {

	/**
	 * Intent extra keys: RES carries the URL of the page to download, CHOISE carries the search
	 * type, one of the By constants below.
	 */
	public static final String RES = "res";
	public static final String CHOISE = "choise";
	/**
	 * Search types passed in CHOISE. The adapter's click handler branches on ByAuthor, ByLetter
	 * and ByAuthorsSong and treats any other value as a list of songs to record and open.
	 */
	public static final int BySong = 0;
	public static final int ByAuthor = 1;
	public static final int ByAuthorsSong = 2;
	public static final int ByPhrase = 3;
	public static final int ByTOP = 4;
	public static final int ByLetter = 5;
	
	boolean CanConnect = true;
	String StringForWrite = "";
	/**
	 * URL of the page to parse, read from the RES extra in onResume.
	 */
	String htmlReference;
	/**
	 * Order being filled by getOrders. It is replaced with a fresh Order after each chunk is
	 * added, so every list entry is a distinct object.
	 */
	Order currentOrder = new Order();
	
	Intent intent = new Intent();
	
	/**
	 * Value of the schemeSize preference. getView looks only at its first character to pick the
	 * row layout.
	 */
	String SizeofCell = "";
	String pageText = "";
	/**
	 * Search type from the CHOISE extra, defaulting to 0 (BySong).
	 */
	int TypeOfSearch = 0;
	int ord = 1;
	
	/**
	 * m_orders starts as the adapter's backing list, but getOrders points it at a new list. The
	 * adapter's own list is therefore filled only through add in returnRes.
	 */
	private OrderAdapter m_adapter;
	private ProgressDialog m_ProgressDialog = null;
	private List<Order> m_orders = null;
	
	ListView list;
	
	Thread thread;
	boolean startTable = false;
	boolean firstlyName = false;
	private Runnable viewOrders;
	/**
	 * Left null, so the download thread is placed in the default thread group.
	 */
	private ThreadGroup thgroup = null;
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		
 		// CreateScreen must run first because it creates m_adapter. Otherwise setListAdapter would
 		// receive null.
 		CreateScreen();
 		setListAdapter(this.m_adapter);
 		list = getListView();
 		
 		getListView().setFastScrollEnabled(true);
  		getListView().setCacheColorHint(Color.TRANSPARENT);
 		// Row taps go to the adapter's onItemClick, not to this activity's.
 		list.setOnItemClickListener(m_adapter);
	}
	
	/**
	 * Reads the row-size preference, creates the empty order list and its adapter, and tints the
	 * screen background.
	 */
	public void CreateScreen() {
		final SharedPreferences app_preferences =
				PreferenceManager.getDefaultSharedPreferences(this);
				
		LinearLayout layout = (LinearLayout) findViewById(R.id.result);
		
		// The default "0" selects the dark row layout.
		SizeofCell = app_preferences.getString("schemeSize", "0");
	
		this.m_orders = new ArrayList<Order>();
		this.m_adapter = new OrderAdapter(this, R.layout.rowsdark, (ArrayList<Order>) m_orders);
		
		// The colour matrix keeps 70% of red, 30% of green and 30% of blue and leaves alpha
		// unchanged, which tints the background drawable red.
		float array[] = { 	0.7f, 0, 0, 0, 0,
		                  	0, 0.3f, 0, 0, 0,
		                  	0, 0, 0.3f, 0, 0,
		                  	0, 0, 0, 1, 0 };
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(array);
		
		Drawable d = getResources().getDrawable(R.drawable.back);
		d.setColorFilter(filter);
		layout.setBackgroundDrawable(d);
	}
	
	public void onResume() {
		super.onResume();
		
		// A non-empty list means results are already loaded, and a live thread means they are
		// still loading, so resuming the activity does not download again.
		if (m_orders.size()==0 && (thread == null || !thread.isAlive())){
			// The page URL and search type come from the launching Intent.
			htmlReference = getIntent().getExtras().getString(RES);
			TypeOfSearch = getIntent().getExtras().getInt(CHOISE, 0);
			
			Display display = getWindowManager().getDefaultDisplay();
// получаем параметры экрана
			int width = display.getWidth();
			int height = display.getHeight();
// проверяем в какую сторону экран шире
			if (width < height) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			
			
			viewOrders = new Runnable(){
				public void run() {
					try{
						getOrders();
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}catch(Exception e){
						// A failed load still ends: returnRes shows what was parsed and closes the dialog.
						runOnUiThread(returnRes);
					}
				}
			};
			
			ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();
			// A connection is tried only when an active network exists and is both available and
			// connected. With no active network, netInfo is null.
			CanConnect = (netInfo != null) && netInfo.isAvailable() && netInfo.isConnected();
			 		
			if (CanConnect){
				thread =  new Thread(thgroup, viewOrders, "MagentoBackground");
				thread.start();
				// The dialog is created after the thread starts. The worker reaches returnRes only
				// through runOnUiThread, which posts to the UI thread that is still inside
				// onResume, so m_ProgressDialog is assigned before returnRes can dismiss it.
				m_ProgressDialog = ProgressDialog.show(Result.this, "Подождите...", "Загружаем список ...", true);
				m_ProgressDialog.setContentView(R.layout.progress);
				// Cancelling the dialog only closes it. The download thread keeps running and
				// still posts returnRes.
				m_ProgressDialog.setCancelable(true);
				TextView tv = (TextView)m_ProgressDialog.findViewById(R.id.prog_text);
				tv.setText(R.string.loadlist);
			}else {
				ShowToast(R.string.checon);
				// With no network the activity shows the toast and closes instead of loading.
				finish();
			}
		}
	}
	
	/**
	 * Shows a long toast at the bottom of the screen using the custom_toast layout and the given
	 * string resource. Called from a worker thread, it shows the toast on the UI thread.
	 */
	public void ShowToast(final int viewId) {
		// Toast views must be built on the UI thread, so a call from the worker reposts itself
		// there and returns.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() { public void run() { ShowToast(viewId); } });
			return;
		}
	    LayoutInflater inflater = getLayoutInflater();
	    View layout = inflater.inflate(R.layout.custom_toast,
	                                   (ViewGroup) findViewById(R.id.toast_layout_root));

	    TextView text = (TextView) layout.findViewById(R.id.text_toast);
	    text.setText(viewId);

	    Toast toast = new Toast(getApplicationContext());
	    toast.setGravity(Gravity.BOTTOM, 0, 0);
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setView(layout);
	    toast.show();
	}
	
	/**
	 * Runs on the UI thread after a load or a failed load. It fills the adapter, reports "ready"
	 * or "nothing" and closes the progress dialog.
	 */
	private Runnable returnRes = new Runnable() {
		public void run() {
			if((m_orders != null) && m_orders.size() > 0){
			    m_adapter.notifyDataSetChanged();
			    // Each order is copied through add into the adapter's own list, which is a
			    // different list from the one m_orders now points to.
			    for(int i=0; i<m_orders.size(); i++){
			    	m_adapter.add(m_orders.get(i));
			    }
	    		ShowToast(R.string.ready);
			} else ShowToast(R.string.nothing);
            m_ProgressDialog.dismiss();
            m_adapter.notifyDataSetChanged();
         }
	};
	 	
	private void getOrders() {
		try {
			
			// If the download fails, pageText stays as it was, initially empty, and the parsing
			// below finds no chunks.
			pageText = DownloadText(htmlReference);
				
		} catch (Exception e) {
    		ShowToast(R.string.checon);
}
		
		m_orders = new ArrayList<Order>();

		// Each chunk runs from "tr>" to the nearest following "b-favorite-over". (?s) lets the dot
		// cross newlines, and the lazy .*? stops at the first end marker, so each row becomes its
		// own chunk.
		Pattern p=Pattern.compile("(?s)tr>(.*?)b-favorite-over");
		String song = "", name = "";
		
		ArrayList<String> tempList = new ArrayList<String>();
		
		Matcher m = p.matcher(pageText);
  		while (m.find()) {
  			tempList.add(m.group());
  		}
  		
  		for (String a : tempList) {
  			// Inside a chunk, matches of st">…</a> alternate: the first fills name, the next fills
  			// song, and then both are stored and cleared. The two values persist across chunks, so
  			// a chunk with a single match leaves its name to pair with the next chunk's first
  			// match.
  			Pattern p0=Pattern.compile("(?s)st\">(.*?)</a>");
  			Matcher m0 = p0.matcher(a);
  			while (m0.find()){
  				if(name.contentEquals("")) {
  	  				name = m0.group();
  	  			}
  	  			else if (song.contentEquals("")){
  	  				song = m0.group();
  	  				// substring(4, length-4) strips the 4-character prefix st"> and the
  	  				// 4-character suffix </a>. For example, st">Abc</a> has 11 characters and
  	  				// gives substring(4, 7), which is "Abc".
  	  				name = name.substring(4, name.length()-4);
  	  				song = song.substring(4, song.length()-4);
  	  				
  	  				currentOrder.setName(name);
		  			currentOrder.setSong(song);
		  			name = "";
		  			song = "";
  	  			}
  			}
  			// The title is quoted, so any regex metacharacter in it matches literally.
  			String pat = Pattern.quote(currentOrder.getSong());
  			// Matches from an <a tag up to "> immediately followed by the current title.
  			Pattern p1=Pattern.compile("(?s)<a[^<]+?\">"+pat);
  			Matcher m1 = p1.matcher(a);
  			
  			while (m1.find()){
  				String str = m1.group();
  				// Drops the first 9 characters and the last 17 plus the title length: the title,
  				// the two characters "> and 15 more before them. A 60-character match for a
  				// 10-character title gives substring(9, 33). If several links match, the last one
  				// sets the ref.
  				str = str.substring(9, str.length()-17 - currentOrder.getSong().length());
  				currentOrder.setRef(str);
  			}
  			
  			// One Order is added per chunk, even when that chunk supplied no name, title or link.
  			m_orders.add(currentOrder);
  			currentOrder = new Order();
  		}

		runOnUiThread(returnRes);
	}
	
	/**
	 * Returns the response stream only for HTTP 200. Any other status, or an exception during the
	 * request, gives null after a toast. A malformed URL or a non-HTTP scheme throws IOException
	 * instead.
	 */
	private InputStream OpenHttpConnection(String urlString)
	        throws IOException {
	    InputStream in = null;
	    int response = -1;

	    URL url = new URL(urlString);
	    URLConnection conn = url.openConnection();
	    
	    if (!(conn instanceof HttpURLConnection))
	        throw new IOException("Not an HTTP connection");
	    
	    try{
	        HttpURLConnection httpConn = (HttpURLConnection) conn;
	        httpConn.setAllowUserInteraction(false);
	        httpConn.setInstanceFollowRedirects(true);
	        httpConn.setRequestMethod("GET");
	        httpConn.setRequestProperty("User-Agent", "<em>Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36</em>");
	        
	        httpConn.connect();
	        response = httpConn.getResponseCode();
	        if (response == HttpURLConnection.HTTP_OK) {
	            in = httpConn.getInputStream();
	        }
	    }
	    catch (Exception ex)
	    { 
    		ShowToast(R.string.checon);
	    }
	    return in;
	}

	/**
	 * Reads the whole response as UTF-8 text, appending up to 15000 characters per read. An
	 * IOException while opening returns an empty string. An IOException while reading discards
	 * everything read so far and also returns an empty string.
	 */
	public String DownloadText(String URL) throws UnsupportedEncodingException   {
		int BUFFER_SIZE = 15000;
	    InputStream in = null;
	    try {
	        in = OpenHttpConnection(URL);
	    } catch (IOException e1) {
	        e1.printStackTrace();
	        return "";
	    }
		catch (Exception e) 
		{ 
    		ShowToast(R.string.checon);
		}
	    // A status other than 200 gives no stream, and so an empty page.
	    if (in == null) return "";
		InputStreamReader isr = new InputStreamReader(in, "utf8");
	    int charRead;
	    String str = "";
	    char[] inputBuffer = new char[BUFFER_SIZE];          
	    try {
	        // read returns -1 at the end of the stream, which ends the loop. With a non-empty
	        // buffer it does not return 0.
	        while ((charRead = isr.read(inputBuffer))>0)
	        {                    
	            //---convert the chars to a String---
	            String readString = String.copyValueOf(inputBuffer, 0, charRead);                    
	            str += readString;
	            inputBuffer = new char[BUFFER_SIZE];
	        }
	        in.close();
	    } catch (IOException e) {
	        str = "";
	    }
		catch (Exception ex) { 
    		ShowToast(R.string.checon);
		}
	    return str;             
	}
	
public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
}

	/**
	 * Works like DownloadText but reads 3000 characters at a time and also prints the stack trace
	 * of a read error.
	 */
	public String DownloadText2(String URL) throws UnsupportedEncodingException   {
		int BUFFER_SIZE = 3000;
	    InputStream in = null;
	    try {
	        in = OpenHttpConnection(URL);
	    } catch (IOException e1) {
	        e1.printStackTrace();
	        return "";
	    }
		catch (Exception e) { 
    		ShowToast(R.string.checon);
		}
	    if (in == null) return "";
		InputStreamReader isr = new InputStreamReader(in, "utf8");
	    int charRead;
	    String str = "";
	    char[] inputBuffer = new char[BUFFER_SIZE];
	    try {
	        while ((charRead = isr.read(inputBuffer))>0)
	        {                    
	            //---convert the chars to a String---
	            String readString = String.copyValueOf(inputBuffer, 0, charRead);                    
	            str += readString;
	            inputBuffer = new char[BUFFER_SIZE];
	        }
	        in.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	        str = "";
	    }
		catch (Exception ex) { 
    		ShowToast(R.string.checon);
		}
	    return str;             
	}
	
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		new AlertDialog.Builder(this).setMessage("Are you sure you want to exit?");
	}
	
	/**
	 * Renders Orders as rows and handles taps. items is the same list given to ArrayAdapter, so
	 * orders added through add are reachable here by position.
	 */
	private class OrderAdapter extends ArrayAdapter<Order>
	implements OnItemClickListener{

		private ArrayList<Order> items;

		public OrderAdapter(Context context, int textViewResourceId, ArrayList<Order> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
					// Only a new view is inflated and styled; a recycled convertView keeps the
					// layout it was built with. A first character of '0' selects rowsdark and '1'
					// selects rows.
					if (SizeofCell.charAt(0)=='0') {
						LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.rowsdark, null);
						v.setBackgroundResource(R.xml.cornered_red);
					} else if (SizeofCell.charAt(0)=='1') {
						LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						v = vi.inflate(R.layout.rows, null);
						v.setBackgroundResource(R.xml.cornered_red);
					}
			}
			Order o = items.get(position);
			if (o != null) {
				TextView tt = (TextView) v.findViewById(R.id.toptext);
				TextView bt = (TextView) v.findViewById(R.id.bottomtext);
				
				// The top line shows the song title and the bottom line shows the author name.
				if (tt != null) {
					tt.setText(o.getSong());
				}
				
				if(bt != null){
						bt.setText(o.getName());
				}

			}
			return v;
		}
		/**
		 * Routes a tap by search type. Author and letter lists open another Result that lists
		 * songs for the row's link, and a song-by-author list opens Text2 directly. Any exception
		 * here is caught and ignored, so a failed tap does nothing.
		 */
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				Context context = getApplicationContext();
				Order o = items.get(position);
				String Reference = o.getRef();
				   
				Intent intent = new Intent();
				if (TypeOfSearch == ByAuthor) {
					intent.setClass(context, Result.class);
					intent.putExtra(RES, Reference);
   					intent.putExtra(CHOISE, ByAuthorsSong);
					startActivity(intent);
				}
				else if (TypeOfSearch == ByLetter) {
					intent.setClass(context, Result.class);
					intent.putExtra(RES, Reference);
   					intent.putExtra(CHOISE, ByAuthorsSong);
					startActivity(intent);
				}
				else if (TypeOfSearch == ByAuthorsSong) {
					intent.setClass(context, Text2.class);
					intent.putExtra(Text2.REF, Reference);
					startActivity(intent);
				}
				else {
				
				// Every other search type records the pick in a recent list before opening the
				// text.
				final SharedPreferences app_preferences =
						PreferenceManager.getDefaultSharedPreferences(getContext());
					// All nine slots are read before any write. Shifting them down therefore
					// cannot overwrite a value that has not been moved yet.
					String song1 = app_preferences.getString("song1", "");
					String ref1 = app_preferences.getString("ref1", "");
					
					String song2 = app_preferences.getString("song2", "");
					String ref2 = app_preferences.getString("ref2", "");
					
					String song3 = app_preferences.getString("song3", "");
					String ref3 = app_preferences.getString("ref3", "");

					String song4 = app_preferences.getString("song4", "");
					String ref4 = app_preferences.getString("ref4", "");
					
					String song5 = app_preferences.getString("song5", "");
					String ref5 = app_preferences.getString("ref5", "");
					
					String song6 = app_preferences.getString("song6", "");
					String ref6 = app_preferences.getString("ref6", "");
					
					String song7 = app_preferences.getString("song7", "");
					String ref7 = app_preferences.getString("ref7", "");
					
					String song8 = app_preferences.getString("song8", "");
					String ref8 = app_preferences.getString("ref8", "");
					
					String song9 = app_preferences.getString("song9", "");
					String ref9 = app_preferences.getString("ref9", "");
					
					// When slot 1 holds an entry, each slot n moves to n+1 and slot 9 moves to
					// song0/ref0. For example, with song1=A and song2=B, after the shift song2=A
					// and song3=B, and song1 is then overwritten with the new pick.
					if (song1 != "") {
    					Editor editor = app_preferences.edit();
    		            editor.putString("song2", song1);
    		            editor.commit();
    		            editor.putString("ref2", ref1);
    		            editor.commit();
    		            
    		            editor = app_preferences.edit();
    		            editor.putString("song3", song2);
    		            editor.commit();
    		            editor.putString("ref3", ref2);
    		            editor.commit();
    		            
    		            editor = app_preferences.edit();
    		            editor.putString("song4", song3);
    		            editor.commit();
    		            editor.putString("ref4", ref3);
    		            editor.commit();
    		            
    		            editor = app_preferences.edit();
    		            editor.putString("song5", song4);
    		            editor.commit();
    		            editor.putString("ref5", ref4);
    		            editor.commit();
    		             
    		            editor = app_preferences.edit();
    		            editor.putString("song6", song5);
    		            editor.commit();
    		            editor.putString("ref6", ref5);
    		            editor.commit();
    		             
    		            editor = app_preferences.edit();
    		            editor.putString("song7", song6);
    		            editor.commit();
    		            editor.putString("ref7", ref6);
    		            editor.commit();
    		             
    		            editor = app_preferences.edit();
    		            editor.putString("song8", song7);
    		            editor.commit();
    		            editor.putString("ref8", ref7);
    		            editor.commit();
    		             
    		            editor = app_preferences.edit();
    		            editor.putString("song9", song8);
    		            editor.commit();
    		            editor.putString("ref9", ref8);
    		            editor.commit();
    		             
    		            editor = app_preferences.edit();
    		            editor.putString("song0", song9);
    		            editor.commit();
    		            editor.putString("ref0", ref9);
    		            editor.commit();
					}

	        		Editor editor = app_preferences.edit();
	        		// For the search types that reach this branch, the stored label is the title,
	        		// a space, then the author: title "X" by "Y" is saved as "X Y".
	        		if (TypeOfSearch != ByAuthorsSong)
	        			editor.putString("song1", o.getSong() + " " + o.getName());
	        		else  {
	        			editor.putString("song1", o.getSong());
	        		}
			            editor.commit();
			            editor.putString("ref1", Reference);
			            editor.commit();
					
					intent.setClass(context, Text2.class);
					intent.putExtra(Text2.REF, Reference);
					startActivity(intent);
				}
			} catch(Exception e){}
	    }
	}

	/**
	 * Orders entries by author name, ignoring case.
	 */
	public class OrderCompare implements Comparator<Order>{
		public int compare(Order lhs, Order rhs) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
}
