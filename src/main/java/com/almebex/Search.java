/*
 * Provides the search screen: a text field with autocomplete from built-in artist and song lists,
 * three radio buttons that pick a search mode, and buttons that start the search. PerformSearch
 * turns the typed text into a request address and starts Result with that address and the mode in
 * radioChoiseFlag, which the radio buttons, autocomplete picks and the single-letter path all
 * write. A custom popup menu, built once in onCreate and toggled by the Menu key, opens the
 * chords, top list, metronome and tuner screens, shows help, or flips a preference. Default shared
 * preferences hold the "Like" flag that hides the star button and the "schemeSize" toggle.
 */
package com.almebex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Both interfaces route to onClick (buttons and radio buttons) and MenuItemSelectedEvent (custom
 * menu entries), so one instance serves as every listener.
 */
public class Search extends Activity implements View.OnClickListener, CustomMenu.OnMenuItemSelectedListener {

	 /**
	  * Artist names; onItemClick treats a picked suggestion found here as an author search, and
	  * anything else as a song search.
	  */
	 static final String[] POPULAR = new String[] {"Кино","Песни у костра","Песни из кино и мультфильмов","ДДТ","Сплин","Король и Шут","Сектор Газа","Ария","Розенбаум","Люмен","Любэ","Звери","Би-2","Трубецкой","Пилот","Чиж","Круг","Земфира","Чайф","Аквариум","Гражданская Оборона","Noize MC","Танцы Минус","Машина Времени","Высоцкий","Трофим","Beatles","Nirvana","Metallica","Воскресение","Алиса","Ленинград","Браво","Мумий Тролль","Ночные Снайперы","Макаревич","Борзов","Жуки","Пикник","Митяев","Лепс","Смысловые Галлюцинации","Scorpions","Тараканы","Rammstein","Linkin Park","Red Hot Chili Peppers","Green Day","Animal Jazz","Боярский Михаил","Бутусов","Ласковый Май","Антонов","Avril Lavigne","System Of A Down","Газманов","Несчастный Случай","Окуджава","Визбор","Кипелов","Бутырка","Многоточие","Тальков","Queen","Pink Floyd","Sting","Limp Bizkit","Ногу Свело","Led Zeppelin","Deep Purple","Offspring","Bon Jovi","Aerosmith","Шуфутинский ","Muse","Sum 41","Slipknot","Blink 182","Roxette","Bob Dylan","James Blunt"
     };
	 static final String[] SONGS = new String[] {"Алюминиевые огурцы","Восьмиклассница","Группа крови","Когда твоя девушка больна","Мама анархия","Пачка сигарет","Последний герой","Город которого нет","Если б я был султан","Если у вас нету тети","Луч солнца золотого","На Тихорецкую","Песенка про зайцев","Выхода нет","Это всё","Как на войне","А мы не ангелы парень","Батарейка","Звезда по имени солнце","Дед Максим","Мое сердце","Серебро","В платье белом","Видели ночь","Никто не услышит","Березы","Ты неси меня река","Осенняя","Просвистела","Рюмка водки на столе","Я свободен","В последнюю осень","Владимирский централ","Все идет по плану","Мурка","Город золотой","Позови меня тихо по имени","Город-Сказка","17 лет","Полковнику никто не пишет","Ваше Благородие","Шнурок","Свобода","Сид и Ненси","Smells Like Teen Spirit","Орбит без сахара","Дождь","Ветер","Районы Кварталы","На поле танки грохотали","Однажды мир прогнется под нас","Гоп Стоп","Бонни и Клайд","Зачем топтать мою любовь","Хочешь","Youre beautiful","Этот город","Давай за","Вальс Бостон","Дым сигарет с ментолом","Комбат","Оранжевое настроение","Хали-гали, паратрупер","Поворот","Stairway To Heaven","Белые розы"
     };
	 
private CustomMenu mMenu;	
 
/**
 * Sized to hold POPULAR followed by SONGS; onCreate fills it in that order before it backs the
 * autocomplete adapter, and PerformSearch scans it as well.
 */
String[] SUMMARY = new String[POPULAR.length + SONGS.length];

	/**
	 * Reused handle; each block re-fetches the radio button it needs before use, so its value
	 * between calls means nothing.
	 */
	RadioButton Choise;
	AutoCompleteTextView textView;
	/**
	 * Search mode passed to Result as the CHOISE extra; set by radio clicks, autocomplete picks,
	 * and overwritten with ByLetter for one-character searches.
	 */
	int radioChoiseFlag = 0;
	EditText SearchField;
	/**
	 * Shared by MenuItemSelectedEvent; the chords entry reuses it as-is, while the other entries
	 * replace it with a fresh Intent first.
	 */
	Intent intent = new Intent();
	LinearLayout layout; 
	/**
	 * Text color for the radio buttons, set to white before the buttons are styled and reapplied
	 * by Refresh.
	 */
	int textcol = 0;
	String GetHistory = "";
	Button SearchButton;

	SharedPreferences app_preferences;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// loadMenuItems runs here so mMenu exists before onKeyDown or onPause can touch it.
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
   loadMenuItems();
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);  
		// SUMMARY gets POPULAR first, then SONGS at offset POPULAR.length, so no slots are left
		// empty.
		for (int i = 0; i < POPULAR.length; i++) {
		      SUMMARY[i] = POPULAR[i];
		    }
		for (int i = 0; i < SONGS.length; i++) {
		      SUMMARY[POPULAR.length + i] = SONGS[i];
		    }
        layout = (LinearLayout) findViewById (R.id.Main);
        textView = (AutoCompleteTextView)findViewById(R.id.EditText01);
        // Long-pressing the field opens the letter menu from onCreateContextMenu.
        registerForContextMenu (textView);
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.row2light, SUMMARY);
    	textView.setAdapter(adapter);
    	
    	 textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 		   @Override
 		   public void onItemClick(AdapterView<?> parent,
 		     View view, int position, long id) {
 			  // SUMMARY holds the same String objects as POPULAR and SONGS, and a suggestion is
 			  // compared with the POPULAR entries by reference; a match checks only RadioButton02
 			  // and sets author mode.
 			  String chosenString = parent
 		      .getItemAtPosition(position).toString();
      		  boolean exist = false;
      		 for (int i = 0; i < POPULAR.length; i++) {
      			if((POPULAR[i] == chosenString) && !exist){exist = true;
    			    Choise = (RadioButton) findViewById(R.id.RadioButton01);
      				Choise.setChecked(false);
      				Choise = (RadioButton) findViewById(R.id.RadioButton02);
      				Choise.setChecked(true);
      				Choise =  (RadioButton) findViewById (R.id.RadioButton03);
      				Choise.setChecked(false);
      				radioChoiseFlag=Result.ByAuthor;}
     		 }
      		// No artist match means song mode, mirroring what a click on RadioButton01 does.
      		if(!exist) {
      			 Choise = (RadioButton) findViewById(R.id.RadioButton01);
      				Choise.setChecked(true);
      				Choise = (RadioButton) findViewById(R.id.RadioButton02);
      				Choise.setChecked(false);
      				Choise =  (RadioButton) findViewById (R.id.RadioButton03);
      				Choise.setChecked(false);
      				radioChoiseFlag=Result.BySong;
      		}
      			
 		  }
 		  });
		{layout.setBackgroundColor(0xff903030);
		// The resource set next replaces the solid color as background; onResume later swaps in a
		// tinted copy of the same drawable.
		textcol = Color.WHITE;
		layout.setBackgroundResource(R.drawable.back);}
		
        // Same view id as textView, so SearchField and textView are the same widget under two
        // types.
        SearchField = (EditText)findViewById(R.id.EditText01);
        SearchButton = (Button)findViewById(R.id.NameSearch);
        SearchButton.setOnClickListener(this);
        
        // SearchButton is reassigned, so after this line it refers to the star button, not
        // NameSearch.
        SearchButton = (Button)findViewById(R.id.Star);
        SearchButton.setOnClickListener(this);
        
        SearchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                  switch (keyCode) {
                  case KeyEvent.KEYCODE_ENTER:
                     // Enter starts the search on key-down only, so one press does not search
                     // twice on the matching key-up.
                     PerformSearch();
                    break;
                  default:
                    break;
                  }
                }
               // Returning false lets the EditText still handle the key itself.
               return false;
            }
        });
   
      	Display display = getWindowManager().getDefaultDisplay(); 
      	int height = display.getHeight();
      
      		Choise = (RadioButton)findViewById(R.id.RadioButton01);
      		// Larger text only on wide screens over 500 pixels tall: 1280x720 qualifies, 720x1280
      		// fails the width check, 800x480 fails the height check.
      		if((height>500)&&(display.getWidth()>height)) Choise.setTextSize(40);
			// RadioButton01 starts checked and the other two unchecked, matching the song-mode
			// branch used elsewhere.
			Choise.setChecked(true);
			Choise.setTextColor(textcol);
			Choise.setOnClickListener(this);
			Choise = (RadioButton)findViewById(R.id.RadioButton02);
			if((height>500)&&(display.getWidth()>height))  Choise.setTextSize(40);
			Choise.setTextColor(textcol);
			Choise.setChecked(false);
			Choise.setOnClickListener(this);
			Choise =  (RadioButton) findViewById (R.id.RadioButton03);
			if((height>500)&&(display.getWidth()>height))  Choise.setTextSize(40);
			Choise.setChecked(false);
			Choise.setTextColor(textcol);
			Choise.setOnClickListener(this);
			
	}
	
	/**
	 * Reapplies textcol to all three radio buttons, so a color change takes effect without
	 * rebuilding the views.
	 */
	public void Refresh(){
		
		Choise = (RadioButton)findViewById(R.id.RadioButton01);
		Choise.setTextColor(textcol);
		Choise = (RadioButton)findViewById(R.id.RadioButton02);
		Choise.setTextColor(textcol);
		Choise =  (RadioButton) findViewById (R.id.RadioButton03);
		Choise.setTextColor(textcol);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // A "Like" value starting with '1' (written when the star is tapped) hides the star; the
        // default "0" keeps it visible.
        if ((app_preferences.getString("Like", "0").charAt(0) == '1'))
        	((Button)findViewById(R.id.Star)).setVisibility(View.INVISIBLE);

        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
       {layout.setBackgroundColor(0xff903030);
       // Color matrix keeping half the red, a fifth of green and blue, and full alpha: a pixel of
       // (200,200,200) becomes (100,40,40), a darker red tint.
       float[] colorTransform = {
				0.5f,0f,0f,0f,0f,
				0f,.2f,0f,0f,0f,
				0f,0f,.2f,0f,0f,
				0f,0f,0f,1f,0f };
ColorFilter filter = new ColorMatrixColorFilter(colorTransform);
        textcol = Color.WHITE;
        Refresh();
        // The tint is applied to a freshly loaded drawable, which replaces the background set in
        // onCreate.
        Drawable background=getResources().getDrawable(R.drawable.back);
       background.setColorFilter(filter);
        layout.setBackgroundDrawable(background);
       }

		
	}
	
    @Override
    public void onClick(View mBut) {
        switch (mBut.getId()) {
        // The three radio cases check one button, clear the other two by hand, and set the
        // matching mode: song, author or phrase.
        case R.id.RadioButton01: 
			Choise = (RadioButton)findViewById(R.id.RadioButton01);
			Choise.setChecked(true);
			Choise = (RadioButton)findViewById(R.id.RadioButton02);
			Choise.setChecked(false);
			Choise =  (RadioButton) findViewById (R.id.RadioButton03);
			Choise.setChecked(false);
			radioChoiseFlag=Result.BySong;
			
			break;
        case R.id.RadioButton02:
			Choise = (RadioButton)findViewById(R.id.RadioButton01);
			Choise.setChecked(false);
			Choise = (RadioButton)findViewById(R.id.RadioButton02);
			Choise.setChecked(true);
			Choise =  (RadioButton) findViewById (R.id.RadioButton03);
			Choise.setChecked(false);
			radioChoiseFlag=Result.ByAuthor;
			break;
        case R.id.RadioButton03:
			Choise = (RadioButton)findViewById(R.id.RadioButton01);
			Choise.setChecked(false);
			Choise = (RadioButton)findViewById(R.id.RadioButton02);
			Choise.setChecked(false);
			Choise =  (RadioButton) findViewById (R.id.RadioButton03);
			Choise.setChecked(true);
			radioChoiseFlag=Result.ByPhrase;
			break;
        // The search button takes the same path as pressing Enter in the field.
        case R.id.NameSearch: PerformSearch(); break;
        case R.id.Buy:
        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.amdmdonate"));
         		startActivity(i);
        break;
        case R.id.Star:
    	// After opening the market page, "Like" is stored as "1", so the next onResume hides the
    	// star.
    	Intent star = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.amdmdonate"));
    	startActivity(star);
    	
    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);	
    	editor = app_preferences.edit();
    	editor.putString("Like", "1");
    	// commit writes synchronously, so the flag is saved before this activity can pause.
    	editor.commit();
        	break;
        default: break;
       }
    }
    
    /**
     * Builds the request from the field text: three or more characters are URL-encoded onto the
     * search address; exactly one character switches to letter mode and picks an alphabet index
     * page; other lengths keep the bare search address with the current mode.
     */
    public void PerformSearch(){
    	String defAdress = "http://www.amdm.ru/search/?q=";
        String request = defAdress;
        Intent intent = new Intent();
        Choise = (RadioButton)findViewById(R.id.RadioButton01);
        String name = SearchField.getText().toString();
        if(SearchField.length() >= 3){
        		 request = request + URLEncoder.encode(SearchField.getText().toString());
        } else	if(name.length() == 1) { radioChoiseFlag = Result.ByLetter;
       	 			request = "http://www.amdm.ru/chords/";
        			name = name.toLowerCase();
        			switch (name.charAt(0)){
        			case 'а' : request = request + "1/"; break;
        			case 'б' : request = request + "2/";break;
        			case 'в' : request = request + "3/";break;
        			case 'г' : request = request + "4/";break;
        			case 'д' : request = request + "5/";break;
        			case 'е' : request = request + "6/";break;
        			case 'ж' : request = request + "7/";break;
        			case 'з' : request = request + "8/";break;
        			case 'и' : request = request + "9/";break;
        			case 'к' : request = request + "10/";break;
        			case 'л' : request = request + "11/";break;
        			case 'м' : request = request + "12/";break;
        			case 'н' : request = request + "13/";break;
        			case 'о' : request = request + "14/";break;
        			case 'п' : request = request + "15/";break;
        			case 'р' : request = request + "16/";break;
        			case 'с' : request = request + "17/";break;
        			case 'т' : request = request + "18/";break;
        			case 'у' : request = request + "19/";break;
        			case 'ф' : request = request + "20/";break;
        			case 'х' : request = request + "21/";break;
        			case 'ц' : request = request + "22/";break;
        			case 'ч' : request = request + "23/";break;
        			case 'ш' : request = request + "24/";break;
        			case 'щ' : request = request + "25/";break;
        			case 'э' : request = request + "26/";break;
        			case 'ю' : request = request + "27/";break;
        			case 'я' : request = request + "28/";break;
        			case 'a' : request = request + "29/";break;
        			case 'b' : request = request + "30/";break;
        			case 'c' : request = request + "31/";break;
        			case 'd' : request = request + "32/";break;
        			case 'e' : request = request + "33/";break;
        			case 'f' : request = request + "34/";break;
        			case 'g' : request = request + "35/";break;
        			case 'h' : request = request + "36/";break;
        			case 'i' : request = request + "37/";break;
        			case 'j' : request = request + "38/";break;
        			case 'k' : request = request + "39/";break;
        			case 'l' : request = request + "40/";break;
        			case 'm' : request = request + "41/";break;
        			case 'n' : request = request + "42/";break;
        			case 'o' : request = request + "43/";break;
        			case 'p' : request = request + "44/";break;
        			case 'q' : request = request + "45/";break;
        			case 'r' : request = request + "46/";break;
        			case 's' : request = request + "47/";break;
        			case 't' : request = request + "48/";break;
        			case 'u' : request = request + "49/";break;
        			case 'v' : request = request + "50/";break;
        			case 'w' : request = request + "51/";break;
        			case 'x' : request = request + "52/";break;
        			case 'y' : request = request + "53/";break;
        			case 'z' : request = request + "54/";break;
        			default : request = request + "0/";
        			break;}} 
        	// name is cleared when it is shorter than two characters or equals a SUMMARY entry
        	// ignoring case; the loop ends on a match by setting i to SUMMARY.length.
        	if (name.length()<2) name = "";
        	for(int i=0;i<SUMMARY.length;i++){
        			if (name.equalsIgnoreCase(SUMMARY[i])){ name=""; i= SUMMARY.length;}}        		
        intent.setClass(this, Result.class);
        // Result receives the address under RES and the mode under CHOISE; the search goes to
        // Result, not to this screen.
        intent.putExtra(Result.RES,request);
        intent.putExtra(Result.CHOISE,radioChoiseFlag);
        startActivity(intent);}        	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			                          View v,
			                          ContextMenu.ContextMenuInfo menuInfo) {
	  // All letter items share the field's id, so onContextItemSelected tells them apart only by
	  // title.
	  menu.add(0, v.getId(), 0, "А");
	  menu.add(0, v.getId(), 0, "Б");
	  menu.add(0, v.getId(), 0, "В");
	  menu.add(0, v.getId(), 0, "Г");
	  menu.add(0, v.getId(), 0, "Д");
	  menu.add(0, v.getId(), 0, "Е");
	  menu.add(0, v.getId(), 0, "Ж");
	  menu.add(0, v.getId(), 0, "З");
	  menu.add(0, v.getId(), 0, "И");
	  menu.add(0, v.getId(), 0, "К");
	  menu.add(0, v.getId(), 0, "Л");
	  menu.add(0, v.getId(), 0, "М");
	  menu.add(0, v.getId(), 0, "Н");
	  menu.add(0, v.getId(), 0, "О");
	  menu.add(0, v.getId(), 0, "П");
	  menu.add(0, v.getId(), 0, "Р");
	  menu.add(0, v.getId(), 0, "С");
	  menu.add(0, v.getId(), 0, "Т");
	  menu.add(0, v.getId(), 0, "У");
	  menu.add(0, v.getId(), 0, "Ф");
	  menu.add(0, v.getId(), 0, "Х");
	  menu.add(0, v.getId(), 0, "Ц");
	  menu.add(0, v.getId(), 0, "Ч");
	  menu.add(0, v.getId(), 0, "Ш");
	  menu.add(0, v.getId(), 0, "Щ");
	  menu.add(0, v.getId(), 0, "Э");
	  menu.add(0, v.getId(), 0, "Ю");
	  menu.add(0, v.getId(), 0, "Я"); 
	}

	@Override
	  public boolean onContextItemSelected(MenuItem Mitem) {
	    // Each letter title is one character, so a pick puts that letter in the field; searching
	    // it later takes the single-letter index path.
	    if(Mitem.getTitle().length() == 1)
	    textView.setText(Mitem.getTitle());
	    return true;
	  }
	
	/**
	 * Ids for the custom menu entries, starting at Menu.FIRST; loadMenuItems and
	 * MenuItemSelectedEvent must use the same constants.
	 */
	public static final int MENU_ITEM_1 = Menu.FIRST;
	public static final int MENU_ITEM_2 = Menu.FIRST + 1;
	public static final int MENU_ITEM_3 = Menu.FIRST + 2;
	public static final int MENU_ITEM_4 = Menu.FIRST + 3;
	public static final int MENU_ITEM_5 = Menu.FIRST + 4;
	public static final int MENU_ITEM_6 = Menu.FIRST + 5;
	public static final int MENU_ITEM_9 = Menu.FIRST + 8;




	@Override
	public void MenuItemSelectedEvent(CustomMenuItem selection) {
		
		// Dispatches on the id given to the entry in loadMenuItems.
		switch (selection.getId()) {
		case MENU_ITEM_1: {
			intent.setClass(this, Accords.class);
			startActivity(intent);
		};
		break;
		
		case MENU_ITEM_3: {
		infoDialog alert = new infoDialog(this, getString(R.string.helpme));
		 alert.setTitle(R.string.tip);
			// The custom title layout is requested before show.
			alert.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
			alert.setCancelable(true);
			alert.show();}
		break;
		case MENU_ITEM_4: {
			intent = new Intent();
			intent.setClass(this, Result.class);
			intent.putExtra(Result.RES, "http://www.amdm.ru/chords/top_songs.php");
			// The top list goes to Result like a search, with ByTOP as the mode instead of a radio
			// choice.
			intent.putExtra(Result.CHOISE, Result.ByTOP);
			startActivity(intent);}
		break;
		case MENU_ITEM_5: {
			intent = new Intent();
			intent.setClass(this, Metronom.class);
			// Metronom gets "0" under its RES key.
			intent.putExtra(Metronom.RES, "0");
			startActivity(intent);}
		break;
		case MENU_ITEM_6: {
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String scheme1 = app_preferences.getString("schemeSize", "0");
			// Flips "schemeSize" between "0" and "1" and shows a toast naming the new state; any
			// stored value not starting with '0' counts as "1".
			if(scheme1.charAt(0) == '0'){
						           	
			   	editor = app_preferences.edit();
				editor.putString("schemeSize", "1");
				editor.commit();
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.bc, Toast.LENGTH_SHORT);
				toast.show();}
			else {editor = app_preferences.edit();
				editor.putString("schemeSize", "0");
				editor.commit();
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.sc, Toast.LENGTH_SHORT);
				toast.show();}}
		break;
		case MENU_ITEM_9: {
			intent = new Intent();
			intent.setClass(this, SimpleGuitarTunerActivity.class);
			startActivity(intent);}
		break;
		}
		
	}

	/**
	 * Shared preferences editor, taken fresh from edit() before each write in onClick and
	 * MenuItemSelectedEvent.
	 */
	SharedPreferences.Editor editor;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Default key handling runs first, and its answer is returned, so keys such as volume stay
		// the system's. The Menu key also toggles the custom menu and counts as consumed.
		boolean handled = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			doMenu();
		}
		return handled || keyCode == KeyEvent.KEYCODE_MENU;
	}

	/**
	 * Builds the six menu entries, four per row in both orientations, hiding the menu after a
	 * selection.
	 */
	private void loadMenuItems() {
		mMenu = new CustomMenu(this, this, getLayoutInflater());

		mMenu.setHideOnSelect(true);
		mMenu.setItemsPerLineInPortraitOrientation(4);
		mMenu.setItemsPerLineInLandscapeOrientation(4);

		ArrayList<CustomMenuItem> menuItems = new ArrayList<CustomMenuItem>();

		CustomMenuItem cmi = new CustomMenuItem();
		
		cmi.setCaption(getString(R.string.acc));
		cmi.setImageResourceId(R.drawable.accords);
		cmi.setId(MENU_ITEM_1);
		
		menuItems.add(cmi);
		
		cmi = new CustomMenuItem();
		cmi.setCaption(getString(R.string.desc));
		cmi.setImageResourceId(R.drawable.info);
		cmi.setId(MENU_ITEM_3);
		
		menuItems.add(cmi);
		
		cmi = new CustomMenuItem();
		cmi.setCaption(getString(R.string.rank));
		cmi.setImageResourceId(R.drawable.top);
		cmi.setId(MENU_ITEM_4);
		
		menuItems.add(cmi);
		
		cmi = new CustomMenuItem();
		cmi.setCaption(getString(R.string.metro));
		cmi.setImageResourceId(R.drawable.metro);
		cmi.setId(MENU_ITEM_5);
		
		menuItems.add(cmi);
		
	      cmi = new CustomMenuItem();
	      
		cmi.setCaption(getString(R.string.cs));
		cmi.setImageResourceId(R.drawable.size);
		cmi.setId(MENU_ITEM_6);

		menuItems.add(cmi);
		
		cmi = new CustomMenuItem();
		cmi.setCaption(getString(R.string.tune));
		cmi.setImageResourceId(R.drawable.tuner);
		cmi.setId(MENU_ITEM_9);

		menuItems.add(cmi);

		// Items are set only while the menu is hidden; an exception from setMenuItems is shown in
		// a dialog with its message instead of ending the activity.
		if (false == mMenu.isShowing()) {
			try {
				mMenu.setMenuItems(menuItems);
			} catch (Exception e) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle("!");
				alert.setMessage(e.getMessage());
				alert.show();
			}
		}
	}

	/**
	 * Returns SearchText unchanged.
	 */
	public String GetRequest(String SearchText){
		return SearchText;
	}
	
	/**
	 * Toggles the popup, anchored to the Main layout.
	 */
	private void doMenu() {
		if (mMenu.isShowing()) {
			mMenu.hide();
		}

		else {
			mMenu.show(findViewById(R.id.Main));
		}
	}

	@Override
	public void onPause()
	{
		// The popup is hidden before the activity pauses, so it does not stay on screen over
		// another activity.
		if (mMenu.isShowing()) {
			mMenu.hide();
		}
		super.onPause();
	}
}
