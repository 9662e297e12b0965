/*
 * Lists saved .html and .txt files in a numbered list and opens the chosen one in Text2. onResume
 * clears and rebuilds two parallel lists, item for the labels shown and path for full file paths.
 * It fills them by scanning the app's files directory and then each storage volume's amdm folder.
 * List taps and the context menu's Open go through Open(position), while Delete removes the file
 * and the matching entry from both lists, so a position indexes the same file in each.
 */
package com.almebex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Downloaded extends ListActivity
	{
	
	private ArrayList<String> item = null;
	private ArrayList<String> path = null;
	ListView listView;
	TextView myPath;

	ArrayAdapter<String> fileList;
	/**
	 * Reset to 1 on each onResume and incremented once per listed file across every folder
	 * scanned, so numbering continues from one folder to the next.
	 */
	int counter = 1;
	int textcol;
	
	
	
	public void onCreate(Bundle savedInstanceState) 
		{
		item = new ArrayList<String>();
		path = new ArrayList<String>();
		super.onCreate(savedInstanceState);
		
		
		// Applies the lr and rl transition animations as this screen opens.
		overridePendingTransition(R.anim.lr, R.anim.rl);
		
		
		setContentView(R.layout.downloaded);
		getListView().setFastScrollEnabled(true);
		
		LinearLayout linkl = (LinearLayout) findViewById(R.id.download);
		linkl.setBackgroundColor(Color.TRANSPARENT);
		textcol = 0;
		LinearLayout layout = (LinearLayout) findViewById(R.id.download);
		layout.setBackgroundColor(0xff903030);
		textcol = Color.WHITE;
		
		myPath = (TextView) findViewById(R.id.path);
		myPath.setTextColor(textcol);
		
		listView = getListView();
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setFastScrollEnabled(true);
		registerForContextMenu(listView);
		// If the scan throws, a short toast shows the R.string.empty message. onResume, which runs
		// after onCreate, rescans and sets the adapter either way.
		try 
			{
			getDir(getFilesDir().getAbsolutePath());
			}
		catch(Exception e)
			{
			Context context = getApplicationContext();
        	CharSequence text = getString(R.string.empty);
        	int duration = Toast.LENGTH_SHORT;

        	Toast toast = Toast.makeText(context, text, duration);
        	toast.show();
			
			}
		
		
	
        // Same filter as in Accords: red at half, green and blue at a fifth, alpha kept, applied
        // to the back drawable used as the background.
        ColorFilter cf = new ColorMatrixColorFilter(new float[] {
        		
        		0.5f, 0.0f, 0.0f, 0.0f, 0,
        		0.0f, 0.2f, 0.0f, 0.0f, 0,
        		0.0f, 0.0f, 0.2f, 0.0f, 0,
        		0.0f, 0.0f, 0.0f, 1.0f, 0
        	});
        
        Drawable down = getResources().getDrawable(R.drawable.back);
        down.setColorFilter(cf);
        layout.setBackgroundDrawable(down);
			
		}
	
	
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		menu.setHeaderTitle(item.get(info.position));
		// Both entries share one item id, so onContextItemSelected tells them apart by comparing
		// titles with the localized strings.
		menu.add(0, v.getId(), 0, R.string.open);
		menu.add(0, v.getId(), 0, R.string.delete);

	}
	
	
	
	public boolean onContextItemSelected(MenuItem Mitem) 
	{
		boolean delete;
		AdapterView.AdapterContextMenuInfo info =
			 (AdapterView.AdapterContextMenuInfo)Mitem.getMenuInfo();

		int position=info.position;
		if (Mitem.getTitle().toString().equals(getString(R.string.open)))
		{
			Open(position);
		}
		else if (Mitem.getTitle().toString().equals(getString(R.string.delete)))
		{
			// The list entries are removed whether or not the file delete succeeds, and only
			// success shows the toast. Remaining labels keep their old numbers until the next
			// onResume.
			File file = new File(path.get(position));
			delete = file.delete();
			item.remove(position);
			path.remove(position);
			// fileList was built over item, so removing from item and notifying refreshes the
			// rows.
			fileList.notifyDataSetChanged();
			if (delete)
    		{
    			Context context = getApplicationContext();
    			CharSequence text = getString(R.string.deleted);
    			int duration = Toast.LENGTH_SHORT;
    			Toast toast = Toast.makeText(context, text, duration);
    			toast.show();
    		}
    		
		}
		else
		{
			// Unknown titles return false so the framework handles the item.
			return false;
		}
		
		return true;
	}
	
	
	
	public void onResume() 
    	{
    	
    	super.onResume();
    	item.clear();
		path.clear();
		counter = 1;
		getDir(getFilesDir().getAbsolutePath());
		
		File f = new File("/storage");
		File[] dirFiles = f.listFiles();
		
		// Also look for saved files in an "amdm" folder on each storage volume.
		for(int i=0; dirFiles != null && i < dirFiles.length; i++)
		{
			try
			{
				// A volume without an amdm folder gives a null listing, which getDir skips. The
				// catch ignores any other failure, so one volume cannot stop the scan.
				getDir(dirFiles[i].getAbsolutePath()+"/amdm/");
			}
			catch (Exception ex)
			{
				
			}
		}
		
		// A new adapter over item is set after each rebuild.
		fileList = new OrderAdapter2(this, R.layout.row2dark, item); 
		
		setListAdapter(fileList);
    	
    	}
	
	
	
	private void getDir(String dirPath)
	{
		File f = new File(dirPath);
		File[] files = f.listFiles();
		
		if(files == null)
		{	
			return;
		}

		// Sorts by name with String.compareTo, which is case-sensitive, so "Zed.txt" lists before
		// "abc.txt".
		Arrays.sort( files, new Comparator<File>()
		{
			
		public int compare(File f1, File f2) 
			{
			return f1.getName().compareTo(f2.getName());
			}
		});
		
		for(int i=0; i < files.length; i++)
		{
			
		File file = files[i];
			
			// Matches ".html" or ".txt" anywhere in the name and skips last.html in any letter
			// case. A matching directory is searched recursively, and a matching file adds its
			// path.
			if((file.getName().contains(".html")|| file.getName().contains(".txt")) && !file.getName().equalsIgnoreCase("last.html"))
			{
				if(file.isDirectory())
				{
					getDir(file.getPath());
				}
				else
				{
					path.add(file.getPath());
				}
			};
			if(!file.isDirectory())
			{
				String Name="";
				
				// Strip ".html" or ".txt" from the file name. A name too short for that, which is
				// never listed, leaves an empty label.
				if(file.getName().charAt(file.getName().length() - 1)=='l')
				{
			 		// "song.html" ends in 'l' and loses 5 characters, giving "song"; "tab.txt"
			 		// loses 4, giving "tab".
			 		Name = file.getName().substring(0, Math.max(0, file.getName().length() - 5));
				}
				else
				{
					Name = file.getName().substring(0, Math.max(0, file.getName().length() - 4));
				}
				// Same test as above, so each file that added a path also adds one label here,
				// such as "3. song".
				if((file.getName().contains(".html")|| file.getName().contains(".txt")) && !file.getName().equalsIgnoreCase("last.html"))
				{
					item.add(counter+". "+Name);
					counter++;
				}
			}
		}
		
	}
	
	
	
	protected void onListItemClick(ListView l, View v, int position, long id) 
		{
		Open(position);
		}
	
	
	
	public void Open(int position)
	{
		File file = new File(path.get(position));
		// Directories are ignored. Files open in Text2, which gets the absolute path in the REF
		// extra.
		if(!file.isDirectory())
			{
			Context context = getApplicationContext();
			
			Intent i = new Intent(); 
			
			i.setClass(context, Text2.class);
			i.putExtra(Text2.REF, file.getAbsolutePath());
			
			startActivity(i);
			} 
	}
	
	
	
	/**
	 * Row adapter for item that inflates row2dark with a cornered_red background when no recycled
	 * row is given, then puts the label in rowtext.
	 */
	private class OrderAdapter2 extends ArrayAdapter<String> implements AdapterView.OnItemClickListener
		{

        private ArrayList<String> items;
		

        public OrderAdapter2(Context context, int textViewResourceId, ArrayList<String> items) 
        	{
                
        	super(context, textViewResourceId, items);
            this.items = items;

        	}
         
		public View getView(int position, View convertView, ViewGroup parent) 
			{
            
			View v = convertView;
            if (v == null) 
            	{
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row2dark, null);
                v.setBackgroundResource(R.xml.cornered_red);
                }
            
            String o = items.get(position);
            if (o != null) 
                {
                TextView tt = (TextView) v.findViewById(R.id.rowtext);
               
                if (tt != null) 
                	{
                    tt.setText(o);
                  	}

                }

            return v;
             	
        	}
		
		/**
		 * Opens the tapped entry through the same Open used for list clicks.
		 */
		public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
			Open(position);
			}
        
		}
	
	}
