/*
 * Runs a puzzle game inside one activity that swaps a single surface between a main menu page and
 * the game page. onCreate loads saved settings, builds the game view from them and starts the
 * first online records request. Background work and ad callbacks reach the UI through AppHandler
 * messages, which end in refresh(Bundle). Child activities return their choice as the result code,
 * handled in onActivityResult. saveConfig always pulls the latest game state and max score from
 * the game view before it writes SharedPreferences, so every save point also captures the current
 * puzzle.
 */
package com.torvitra.puzzlechristmas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.torvitra.puzzlechristmas.score.Record;
import com.torvitra.puzzlechristmas.score.RecordTransport;
import com.torvitra.puzzlechristmas.utils.AppUtils;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * onHandle is the ad-library callback; it only queues a message, so the callback may come from any
 * thread.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface {
	
	public static final String APP_PACKAGE = "com.torvitra.puzzlechristmas";
	
	private final int DEFAULT_PUBLI_NETWORK = 1;
	private final int DEFAULT_INTERSTITIAL = 0;
	
	private final String ADMOB_BANNER_ID = "";
	private final String ADMOB_INTERTITIAL_ID = "";
	private final String ADMOB_POPUP_ID = "";
	
	/**
	 * These are the values the page field takes; it starts at -1 so the first refresh always
	 * inflates a layout.
	 */
	public final static int PAGE_MAIN_MENU = 0;
	public final static int PAGE_GAME = 1;
	
	/**
	 * Passed as the score when nothing is being submitted; any negative score makes onGetRecords
	 * skip the score parameters.
	 */
	public final static int RETURN_NONE = -1;
	
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    public final static int REQUEST_MIDA=2;
    public final static int REQUEST_GAME_SCORE=3;
    public final static int REQUEST_NAME=4;
    public final static int REQUEST_IDIOMA=5;
    public final static int REQUEST_VOTAR=6;
    
    public final static String SETTING_PLAYER_NAME="com.torvitra.puzzlechristmas.player";
    public final static String SETTING_PARTIDA="com.torvitra.puzzlechristmas.partida";
    public final static String SETTING_MAX_SCORE="com.torvitra.puzzlechristmas.maxscore";
    public final static String SETTING_IDIOMA="com.torvitra.puzzlechristmas.idioma";
    public final static String SETTING_CONTADOR_PARTIDES="com.torvitra.puzzlechristmas.partides";
    public final static String SETTING_GOOGLE_PLAY_VOTED="com.torvitra.puzzlechristmas.votat";
    public final static String SETTING_MIDA="com.torvitra.puzzlechristmas.mida";
    public final static String SETTING_AUDIO="com.torvitra.puzzlechristmas.audio";
    public final static String SETTING_MY_RECORD="com.torvitra.puzzlechristmas.myrecord";
    public final static String SETTING_TAMANY="com.torvitra.puzzlechristmas.tamany";
    public final static String SETTING_UUID="com.torvitra.puzzlechristmas.uuid";
    
	/**
	 * Result codes from the vote activity; VOTAR and JA_HE_VOTAT both stop further vote prompts.
	 */
	public final static int GOOGLE_PLAY_VOTAR = 1;
	public final static int GOOGLE_PLAY_UN_ALTRE_DIA = 2;
	public final static int GOOGLE_PLAY_JA_HE_VOTAT = 3;
    
	public final static String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.torvitra.puzzlechristmas";
	
	/**
	 * Result codes from the name activity; only REQUEST_NAME_OK stores the returned name.
	 */
	public final static int REQUEST_NAME_OK = 7;
	public final static int REQUEST_NAME_CANCEL = 8;
	
	/**
	 * Each language id indexes CODI_IDIOMES and IDIOMES_DRAWABLE, so all three must keep the same
	 * order.
	 */
	public static final int IDIOMA_CATALA=0;
	public static final int IDIOMA_ESPANYOL=1;
	public static final int IDIOMA_ANGLES=2;
	public final static int IDIOMA_ITALIA =3;
	public final static int IDIOMA_FRANCES = 4;
	public final static int IDIOMA_ALEMANY = 5;
	public final static int IDIOMA_PORTUGUES = 6;
	
	public final String CODI_IDIOMES[] = {"CA", "ES", "EN", "IT", "FR", "DE", "PT"};
	public final String CODI_DIFICULTAT[] = {"MF", "FA", "MI", "DI", "MD", "EX"};
	
	public final int IDIOMES_DRAWABLE[] =
	{
		R.drawable.idioma_ca,
		R.drawable.idioma_es,
		R.drawable.idioma_en,
		R.drawable.idioma_it,
		R.drawable.idioma_fr,
		R.drawable.idioma_de,
		R.drawable.idioma_pt
	};
	
	public final static String RECORDS_URL = "http://www.records.example/recordsweb2";
	
	public final static int MAX_SCORES=5;
    
    /**
     * Result codes from the score activity; only RECORD_SAVE submits the score.
     */
    public final static int RECORD_SAVE = 1;
    public final static int RECORD_DONT_SAVE = 0;
    
	private LinearLayout surface = null;
	private LinearLayout publiSurfaceTop = null;
	private LinearLayout publiSurfaceBottom = null;
	private MainActivity activity = null;
	private GameView gameView = null;
	private AppHandler handler = null;
	private SharedPreferences settings = null;
	private Gson json = null;
	private AppParams appParams = null;
	private boolean appFocused = false;
	
	/**
	 * Index of the chosen puzzle size; it selects the label in refreshMainMenu's options and is
	 * part of the records code.
	 */
	private int mida = 2;
	private int page = -1;
	private int partides = 0;
	/**
	 * JSON of the saved game from the game view; null means there is nothing to continue and the
	 * Continue button is hidden.
	 */
	private String partida = null;
	private int idioma = 0;
	private boolean audio = true;
	private String name = null;
	private long maxScore = 0;
	
	/**
	 * Written by the records thread and read by the menu; records is never left null once a
	 * request finishes.
	 */
	private Record[] records = null;
	private Record currentRecord = null;
	private Record myRecord = null;
	
	private boolean googlePlayVoted = false;
	private UUID userUUID = null;
	
	/**
	 * Session id from the last records response, sent back with the next request.
	 */
	private String sessionIdRecords = null;
	/**
	 * True while a records request runs; the menu shows the progress panel instead of the list.
	 */
	private boolean recordsWorking = false;
    
	
	/**
	 * Lookup table of dp to pixels for 0 to MAX_SIZES-1, filled once in initSizes.
	 */
	public int[] sizeInPx = null;
	private float SCALE = 0;
	private final int MAX_SIZES = 200;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        
        activity = this;
        
        // Must run before anything calls getPixels, which reads sizeInPx and SCALE.
        initSizes(getResources().getDisplayMetrics().density);
		
		// Only fields marked with @Expose are read or written, so Record and RecordTransport
		// parsing depends on those annotations.
		json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// The default is English unless the device language is one of the codes tested below; it
		// applies only when no language has been saved yet.
		int idiomaDefecte = MainActivity.IDIOMA_ANGLES;
		String idiomaActual = StringUtils.toLowerCase(getResources().getConfiguration().locale.getLanguage());
		if (idiomaActual.equals("es"))
			idiomaDefecte = IDIOMA_ESPANYOL;
		else
			if (idiomaActual.equals("ca"))
				idiomaDefecte = IDIOMA_CATALA;
			else
				if (idiomaActual.equals("it"))
					idiomaDefecte = IDIOMA_ITALIA;
				else
					if (idiomaActual.equals("pt"))
						idiomaDefecte = IDIOMA_PORTUGUES;
					else
						if (idiomaActual.equals("fr"))
							idiomaDefecte = IDIOMA_FRANCES;
					else
						if (idiomaActual.equals("en"))
							idiomaDefecte = IDIOMA_ANGLES;
		
		settings = getPreferences(MODE_PRIVATE);
		mida = settings.getInt(SETTING_MIDA, 0);
		idioma = settings.getInt(SETTING_IDIOMA, idiomaDefecte);
		audio = settings.getBoolean(SETTING_AUDIO, true);        
        partides = settings.getInt(SETTING_CONTADOR_PARTIDES, 0);
		googlePlayVoted = settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED, false);
        partida = settings.getString(SETTING_PARTIDA, null);
        name = settings.getString(SETTING_PLAYER_NAME, null);
        // The max score is kept as an int in preferences even though the field is a long;
        // saveConfig casts it back.
        maxScore = settings.getInt(SETTING_MAX_SCORE, 0);
        
        String strUUID = settings.getString(SETTING_UUID, null);
		
        // The UUID is generated once and persisted, so every records request from this install
        // sends the same idUser.
        if (strUUID == null)
		{
        	userUUID = UUID.randomUUID();
			settings.edit().putString(SETTING_UUID, userUUID.toString()).commit();
		}
		else
		{
			userUUID = UUID.fromString(strUUID);
		}
        
        surface = (LinearLayout)findViewById(R.id.surface);
        publiSurfaceTop = (LinearLayout)findViewById(R.id.publicitatSurfaceTop);
        publiSurfaceBottom = (LinearLayout)findViewById(R.id.publicitatSurfaceBottom);
        
        handler = new AppHandler(this);
        
        // The ad parameters must all be set before init() is called.
        appParams = new AppParams(this, getPackageName());
        appParams.setDefaultBanner(AppParams.SHOW_MY_PUBLI, ADMOB_BANNER_ID);
        appParams.setDefaultInterstitial(AppParams.SHOW_MY_PUBLI, ADMOB_INTERTITIAL_ID);
        appParams.setDefaultPopup(AppParams.SHOW_MY_PUBLI, ADMOB_POPUP_ID, 10, 600);
        appParams.setDefaultPosition(AppParams.POSITION_BOTTOM);
        appParams.setSurface(publiSurfaceTop, publiSurfaceBottom);        
        appParams.setLanguage(StringUtils.toLowerCase(CODI_IDIOMES[idioma]));
        
        appParams.setId("YOUR_APP_ID");
        appParams.setDeveloper("ExampleSoft");
        appParams.setSelfPromotion(getIntent().getStringExtra("SELF_PROMOTION"));
        
        appParams.init();
        
        // Applies the saved or default locale; it also calls saveConfig while gameView is still
        // null, which updateGameData tolerates.
        changeIdioma();
        
		// The saved game JSON is passed only when one exists, so the game view either resumes it
		// or starts fresh.
		Properties properties = new Properties();
        properties.setProperty("game.size", String.valueOf(mida));
        properties.setProperty("game.maxScore", String.valueOf(maxScore));
        if (partida != null)
        	properties.setProperty("game.jsonSaved", partida);
		
		gameView = new GameViewPuzzlet(this, properties);
		gameView.setAudio(audio);
		
		// The first fetch sends no score (RETURN_NONE) and only loads the list.
		onGetRecords("getRecords", null, RETURN_NONE);
		// page is still -1 here, so refresh inflates the main menu layout.
		this.refresh(PAGE_MAIN_MENU);
		
        if (name == null)
        	openRequestNameActivity();
	}
    
    /**
     * PubliInterface answers; this app always reports no upgrade, no new package and no promotion.
     */
    public boolean needUpgrade() { return false; }
    public boolean upgradeAvailable() { return false; }
    public boolean newPackage(String appName) { return false; }
    public boolean promoteApp(String appName) { return false; }
    
    public boolean showPopupPubli() {
    	return appParams.showPopup();
    }
    
    public Gson getJson() {
    	return json;
	}
	
	/**
	 * Rounds to the nearest pixel; for example, with density 2.0, dp 10 gives (int)(20 + 0.5) =
	 * 20, and with density 1.5, dp 3 gives (int)(4.5 + 0.5) = 5. The table is built only on the
	 * first call.
	 */
	private void initSizes(Float scale) {
		SCALE = scale;
		if (sizeInPx == null) {
			sizeInPx = new int[MAX_SIZES];
			for (int cont1 = 0; cont1 < MAX_SIZES; cont1++)
				sizeInPx[cont1] = (int)(cont1 * SCALE + 0.5f);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		appFocused = true;
		
		if ((page == PAGE_GAME) && (gameView != null))
			gameView.refresh();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		appFocused = false;
		
		// The game is paused only when it is on screen; the settings are saved on every pause.
		if ((page == PAGE_GAME) && (gameView != null))
			gameView.pause();
		saveConfig();
	}
	
    public boolean isInFront() { return appFocused; }
    
	@Override
	public void onDestroy() {
		appParams.destroy();
		System.gc();
	    super.onDestroy();
	}
    
    /**
     * The max score is copied before the score activity opens so later saves persist it.
     */
    public void onGameEnd() {
		maxScore = gameView.getMaxScore();
		activity.openGameScoreActivity();
    }
	
	/**
	 * Back on the menu hands exit to the ad library; back in the game saves the game state and
	 * returns to the menu. Either way the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (page == PAGE_MAIN_MENU)
	    		appParams.exit();
	    	else
	    		if (page == PAGE_GAME){
		    		updateGameData(gameView);
	    			refresh(PAGE_MAIN_MENU);
	    		}
	        return true;
	    }
	    else
	    	res = super.onKeyDown(keyCode, event);
	    
	    return res;
	}
    
	@Override
	public void finish() {
		// saveConfig runs before gameView.finish() so the game state is read while the view is
		// still live.
		saveConfig();
		gameView.finish();
		super.finish();
	}
	
	/**
	 * The work is posted to the handler, so refresh(Bundle) later runs on the handler's thread; an
	 * empty value is left out of the bundle.
	 */
	public void onHandle(AppParams sender, String action, String value) {
		
		Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        if (StringUtils.isNotEmpty(value))
        	bundle.putString("value", value);
        message.setData(bundle);
        handler.sendMessage(message);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Android's RESULT_OK is -1, so this branch handles the non-negative result codes that
		// carry a choice; for example, picking the fourth size returns 3, which becomes mida.
		if (resultCode != Activity.RESULT_OK) {
			if (requestCode==REQUEST_MIDA) {
				mida = resultCode;
				
				refresh();
			}
			else if (requestCode==REQUEST_IDIOMA) {
				setIdioma(resultCode);
				
				refresh();
			}
			else if (requestCode==REQUEST_GAME_SCORE) {
				// A non-empty returned name replaces and stores the player name; an empty one
				// submits the score as noname without changing the saved name.
				if (resultCode==RECORD_SAVE) {
					String playerName = data.getStringExtra("NAME");
					if (StringUtils.isNotEmpty(playerName)) {
						name = playerName;
						this.savePlayerName();
					}
					else
						playerName = "noname";
					
					onGetRecords("addRecord", playerName, gameView.getScore());
				}
				
				// Saved before returning to the menu, so the max score and game state from
				// onGameEnd are persisted.
				saveConfig();
				
				this.refresh(PAGE_MAIN_MENU);
			}
			else if (requestCode==REQUEST_NAME) {
				if (resultCode==REQUEST_NAME_OK) {
					String playerName = data.getStringExtra("NAME");
					if (StringUtils.isNotEmpty(playerName)) {
						name = playerName;
						this.savePlayerName();
					}
				}
			}
			else if (requestCode == REQUEST_VOTAR) {
				if ((resultCode == GOOGLE_PLAY_VOTAR) || (resultCode == GOOGLE_PLAY_JA_HE_VOTAT))
					googlePlayVoted = true;
			}
		}
	}
	
	/**
	 * The size is appended so each size has its own leaderboard and stored personal record; for
	 * example, mida 1 gives puzzlechristmas1.
	 */
	public String getCodiRecord() {
		return "puzzlechristmas" + mida;
	}
	
	/**
	 * Runs the records request on a new thread: it clears the shared results, has the menu show
	 * progress, posts the action with the player, size code and user id, parses the reply, and
	 * finally asks for a redraw. accio is the server action, for example getRecords or addRecord.
	 */
	public void onGetRecords(String accio, String name, long score) {
		new Thread(new Runnable() {
			public void run() {
				
				// Clearing first and posting REFRESH makes the menu show the progress panel while
				// the request runs.
				recordsWorking = true;
				records = null;
				currentRecord = null;

				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("action", "REFRESH");
				message.setData(bundle);
				handler.sendMessage(message);
				
				ErrorEx error = new ErrorEx();
				
				String url = FileUtils.concatFolder(RECORDS_URL, "apis");
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", accio);
				// 20 rows are requested, which matches the +20 label refreshRecord uses for
				// positions beyond the list.
				params.put("rows", 20);
				if (name != null)
					params.put("name", name);
				else
					params.put("name", "noname");
				// the score is sent encoded, together with its checksum
				if (score >= 0) {
					params.put("sco", CriptUtils.bookCript(String.valueOf(score), new ErrorEx()));
					params.put("crc", CriptUtils.md5Cript(String.valueOf(score)));
				}
				params.put("game", getCodiRecord());
				params.put("idUser", userUUID.toString());
				
				// The stored session id is sent with the request; errors are collected in error
				// instead of being thrown.
				HttpURLConnection conn = HttpUtils.requestUrlConnection(url, HttpUtils.METHOD_POST, HttpUtils.encodeParams(params), null, sessionIdRecords, 5000, error);
				
				String sessionIdRes = HttpUtils.getSessionId(conn);
				// A response without a session id keeps the previous one.
				if (!StringUtils.isEmpty(sessionIdRes))
					sessionIdRecords = sessionIdRes;
				
				InputStream inputStream = HttpUtils.getInputStream(conn, url, error);
				String transportJSON = null;
				// The body is read only when a stream exists and no error has been recorded yet.
				if (inputStream != null) {
					if (error.getError() == null) {
						transportJSON = StreamUtils.inputStreamToString(inputStream, "utf-8", error);
					}
				}
				HttpUtils.disconnect(conn, error);
				
				RecordTransport recordTransport = null;
				
				// Any parse failure is recorded in error and leaves recordTransport null, so the
				// records below stay empty.
				if (transportJSON != null) {
					try {
						recordTransport = json.fromJson(transportJSON, RecordTransport.class);
					}
					catch (JsonSyntaxException e) {
						error.setError("JSON_ERROR",
								"DESCRIPTION: " + "Error de serialització",
								"CODE: " + "SYNTAX_ERROR",
								"EXCEPTION: " + e.getMessage());
					}
				    catch (JsonIOException e) {
				    	error.setError("JSON_ERROR",
				        			"DESCRIPTION: " + "Error de serialització",
				        			"CODE: " + "SYNTAX_ERROR",
				        			"EXCEPTION: " + e.getMessage());
				    }
					catch (IllegalArgumentException e) {
				    	error.setError("JSON_ERROR",
				    			"DESCRIPTION: " + "Error de serialització",
				    			"CODE: " + "SYNTAX_ERROR",
				    			"EXCEPTION: " + e.getMessage());
				    }
					catch (Exception e) {
				    	error.setError("JSON_ERROR",
				    			"DESCRIPTION: " + "Error de serialització",
				    			"CODE: " + "SYNTAX_ERROR",
							"EXCEPTION: " + e.getMessage());
				    }
				}
				
				if ((error.getError() == null) && (recordTransport != null)) {
					records = recordTransport.getRecords();
					currentRecord = recordTransport.getRecord();
					// The server's record for this user replaces the stored personal record when
					// it has at least as many points, ties included, and is saved under the
					// current size's key.
					if ((currentRecord != null) && ((myRecord==null) || (currentRecord.getPunts() >= myRecord.getPunts()))){
						myRecord = currentRecord;
						saveRecord(myRecord);
					}
				}
				
				// An empty array, not null, lets the menu show the empty-list line once
				// recordsWorking is false.
				if (records == null)
					records = new Record[0];
				
				recordsWorking = false;
				// The menu is redrawn through the handler only when the game page is not showing.
				if (page != PAGE_GAME)
					onHandle(null, "REFRESH", null);
			}
		}).start();
		
		
	}
	
	/**
	 * Returns null both when nothing was stored and when the stored JSON fails to parse.
	 */
	private Record initMyRecord(String jsonRecord) {
		Record record = null;
		
		if (jsonRecord != null) {
			try {
				record = json.fromJson(jsonRecord, Record.class);
			}
			catch (JsonSyntaxException e) {

			}
		    catch (JsonIOException e) {

		    }
			catch (IllegalArgumentException e) {

		    }
			catch (Exception e) {

		    }
		}
		
		return record;
	}
	
	/**
	 * Re-inflating the current page makes its resource strings load in the new locale.
	 */
	private void setIdioma(int id) {
		idioma = id;
		changeIdioma();
		
		this.changePage(this.page);
	}
	
	/**
	 * Sets the JVM default locale and updates the base context resources so later getString calls
	 * use the chosen language; the choice is then saved.
	 */
	private void changeIdioma() {
		String lang = StringUtils.toLowerCase(CODI_IDIOMES[idioma]);
		
		appParams.setLanguage(lang);
		Locale locale = new Locale(lang);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config, null);
	    
	    saveConfig();
	}
	
	/**
	 * When the view's max score beats the stored one, it is adopted and the view's current score
	 * is submitted; for example, stored 100 and view 120 gives maxScore 120 and one addRecord
	 * request. The saved game JSON is refreshed on every call.
	 */
	private void updateGameData(GameView view) {
		if (view != null) {
			if (maxScore < view.getMaxScore()){
				maxScore = view.getMaxScore();
				onGetRecords("addRecord", name, view.getScore());
			}
			partida = view.getJsonGame();
		}
	}
	
	/**
	 * Calls updateGameData first so the values written include the latest game state and max
	 * score.
	 */
	private void saveConfig() {
		updateGameData(gameView);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SETTING_IDIOMA, this.idioma);
		editor.putInt(SETTING_MIDA, this.mida);
		editor.putBoolean(SETTING_AUDIO, this.audio);
		editor.putInt(SETTING_MAX_SCORE, (int)this.maxScore);
		editor.putString(SETTING_PLAYER_NAME, this.name);
		editor.putInt(SETTING_CONTADOR_PARTIDES, this.partides);
		editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED, this.googlePlayVoted);
		// A null game is not written, so the previously stored game stays in preferences.
		if (this.partida != null)
			editor.putString(SETTING_PARTIDA, this.partida);
		editor.commit();
	}
	
	public void savePlayerName() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SETTING_PLAYER_NAME, this.name);
		editor.commit();
	}
	
	/**
	 * Stored under SETTING_MY_RECORD plus the records code, so each size keeps its own entry; a
	 * null record or failed serialization stores null.
	 */
	private void saveRecord(Record record) {
		String jsonRecord = null;
		if (record != null) {
			try {
				jsonRecord = activity.getJson().toJson(record);
			}
			catch (Exception e) {
			}
		}
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MainActivity.SETTING_MY_RECORD + "_" + getCodiRecord(), jsonRecord);
		editor.commit();
	}
	
	/**
	 * Opens the installed app when it can be launched; otherwise, or when it is this app, it opens
	 * the market page for the package.
	 */
	private void openPackage(String appName) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(appName);
		if ((intent == null) || (activity.getPackageName().equals(appName))) {
			String url = "market://details?id=" + appName;
			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		}
		
		startActivity(intent);
	}
	
	/**
	 * Only the main menu has a layout; the game page leaves the surface empty for refreshGame to
	 * add the game view.
	 */
	public void changePage(int page) {
		
		this.page = page;
		
    	int layoutId = -1;
    	if (page == PAGE_MAIN_MENU)
    		layoutId = R.layout.page_main_menu;
    	
    	surface.removeAllViews();
        if (layoutId != -1)
        	LayoutInflater.from(activity.getApplicationContext()).inflate(layoutId, surface, true);
    }
	
	private void openUrl(String url) {
		if (url != null) {
			if (!StringUtils.copy(url, 4).equalsIgnoreCase("http"))
				url = "http://" + url;
			
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	/**
	 * The chosen index comes back as the result code in onActivityResult.
	 */
	public void openComboActivity(int requestCode, String caption, String subcaption, boolean showCancelButton, String[] stringsArray) {
		Intent intent = new Intent(activity, ComboActivity.class);

		intent.putExtra("CAPTION", caption);
		intent.putExtra("SUBCAPTION", subcaption);
		intent.putExtra("STRINGS", stringsArray);
		intent.putExtra("SHOW_CANCEL_BUTTON", showCancelButton);
		
		startActivityForResult(intent, requestCode);
    }
    
	public void openRequestNameActivity() {
    	
    	Intent intent = new Intent(activity, RequestNameActivity.class);

    	intent.putExtra("NAME", name);
			
    	activity.startActivityForResult(intent, MainActivity.REQUEST_NAME);
    }
    
    /**
     * Nothing opens when there is no game view; the score is sent as an int.
     */
    public void openGameScoreActivity() {
    	
    	Intent intent = new Intent(activity, GameScoreActivity.class);

    	if (gameView != null) {
    		intent.putExtra("SCORE", (int)gameView.getScore());
    		intent.putExtra("NAME", name);

    		activity.startActivityForResult(intent, MainActivity.REQUEST_GAME_SCORE);
    	}
    }
    
    public void openVotaGooglePlay() {
    	
    	Intent intent = new Intent(activity, GooglePlayVoteActivity.class);
    	
    	activity.startActivityForResult(intent, MainActivity.REQUEST_VOTAR);
    }
    
    /**
     * The placeholders in the share text are replaced with the store link and the app name before
     * sharing.
     */
    private void shareToSocialApps() {
    	String msg = getResources().getString(R.string.share);
		msg = StringUtils.substString(msg, "#LINK#", GOOGLE_PLAY, (byte)1, 0, true);
		msg = StringUtils.substString(msg, "#APP_NAME#", getResources().getString(R.string.app_name), (byte)1, 0, true);
		
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), msg);
    }
    
    /**
     * Values inside the table come from sizeInPx; others, including negative dp, use the same
     * rounding formula directly.
     */
    public int getPixels(int dp) {
    	int pixels = 0;
		if ((dp >= 0) && (dp < MAX_SIZES))
			pixels = sizeInPx[dp];
		else
			pixels = (int)(dp * SCALE + 0.5f);
		
		return pixels;
	}
    
    /**
     * Listeners are attached again on each refresh because changePage may have inflated new views;
     * a button missing from the current layout is skipped.
     */
    private void refreshBottomPanel() {
    	
    	ImageView btnName = (ImageView) findViewById(R.id.btnName);
    	if (btnName != null) {
    		btnName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openRequestNameActivity();
				}
			});
    	}
    	
    	ImageView btnLanguage = (ImageView) findViewById(R.id.btnLanguage);
    	if (btnLanguage != null) {
    		final String[] options = {
					getResources().getString(R.string.idioma_catala),
					getResources().getString(R.string.idioma_espanyol),
					getResources().getString(R.string.idioma_english),
					getResources().getString(R.string.idioma_italiano),
					getResources().getString(R.string.idioma_français),
					null,
					getResources().getString(R.string.idioma_portugues),
					};
			
			// The flag icon is chosen by the current language index.
			btnLanguage.setImageResource(IDIOMES_DRAWABLE[idioma]);
			btnLanguage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openComboActivity(REQUEST_IDIOMA,
							getResources().getString(R.string.idioma), null,
							true, options);
				}
			});
    	}
    	
    	
    	ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
    	if (btnShare != null) {
    		btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareToSocialApps();
				}
			});
    	}
    	
    	ImageView btnApps = (ImageView) findViewById(R.id.btnApps);
    	if (btnApps != null) {
    		btnApps.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					appParams.showInterstitial(AppParams.SHOW_MY_PUBLI);
				}
			});
    	}
    	
    	ImageView btnAudio = (ImageView) findViewById(R.id.btnAudio);
    	if (btnAudio != null) {
    		if (audio)
    			btnAudio.setImageResource(R.drawable.audio);
    		else
    			btnAudio.setImageResource(R.drawable.audio2);
    		btnAudio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Redrawing the panel swaps the audio icon; the new setting reaches
					// preferences on the next saveConfig.
					audio = !audio;
					refreshBottomPanel();
					if (gameView != null)
	    				gameView.setAudio(audio);
				}
			});
    	}
    }
    
    /**
     * Inflates one record line and fills it. The line is highlighted first when its position
     * matches the current server record, then when name and points match the stored personal
     * record; otherwise rows alternate between two grey shades by cont1 parity.
     */
    private void refreshRecord(LinearLayout recordSurface, Record record, int cont1) {
    	
    	int[] COLORS = {Color.rgb(237, 237, 237), Color.rgb(248, 248, 248)};
    	
		LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
		
		// the ids are cleared after use so the next inflated line can be found
		LinearLayout lineSurface = (LinearLayout) findViewById(R.id.lineSurface);
		if (lineSurface != null) {
			if ((currentRecord != null) && (currentRecord.getPosicio() == cont1 + 1))
				lineSurface.setBackgroundColor(Color.argb(34, 191, 0, 0));
    		else
    			if ((myRecord != null) && (myRecord.getPunts() == record.getPunts()) && (myRecord.getNom().equals(record.getNom())))
    				lineSurface.setBackgroundColor(Color.argb(85, 191, 0, 0));
    			else
    				lineSurface.setBackgroundColor(COLORS[cont1 % 2]);
			lineSurface.setId(0);
		}
		TextView idRecord = (TextView)findViewById(R.id.idRecord);
		if (idRecord != null) {
			// cont1 is zero-based, so 0 shows #1; a position past the requested 20 rows shows +20.
			if (cont1 >= 20)
    			idRecord.setText("+20");
    		else
    			idRecord.setText("#" + NumberToString.toString(cont1 + 1));
			idRecord.setId(0);
		}
		TextView nomRecord = (TextView)findViewById(R.id.nomRecord);
		if (nomRecord != null) {
			nomRecord.setText(record.getNom());
			nomRecord.setId(0);
		}
		TextView scoreRecord = (TextView)findViewById(R.id.scoreRecord);
		if (scoreRecord != null) {
			scoreRecord.setText(NumberToString.toString(record.getPunts()));
			scoreRecord.setId(0);
		}
    }
    
    private void refreshMainMenu() {
    	
    	EditText eMida = (EditText)findViewById(R.id.eMida);
    	if (eMida != null) {
    		eMida.setTextColor(Color.BLACK);
    		
    		// The labels are indexed by mida, so this list must stay in the same order as the size
    		// result codes.
    		final String[] options = {getResources().getString(R.string.tamany_3x3),
						getResources().getString(R.string.tamany_4x4),
						getResources().getString(R.string.tamany_5x5),
						getResources().getString(R.string.tamany_auto)
						};
			eMida.setText(options[mida]);
			eMida.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openComboActivity(REQUEST_MIDA,
							getResources().getString(R.string.mida), null,
							true, options);
				}
			});
    	}
		
		LinearLayout btnPlay = (LinearLayout)findViewById(R.id.btnPlay);
		LinearLayout btnContinue = (LinearLayout)findViewById(R.id.btnContinue);
		if ((btnPlay != null) && (btnContinue != null)) {
			btnPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A new game never carries saved JSON; the old view is finished before it is
					// replaced.
					Properties properties = new Properties();
					properties.setProperty("game.size", String.valueOf(mida));
					properties.setProperty("game.maxScore", String.valueOf(maxScore));
					properties.remove("game.jsonSaved");
					
					if (gameView != null)
						gameView.finish();
					
					gameView = new GameViewPuzzlet(activity, properties);
					gameView.setAudio(audio);
					
					partides++;
					
					// The vote prompt appears on games 5, 15, 25 and so on, until the user has
					// voted.
					if (!googlePlayVoted && ((partides % 10) == 5))
    					openVotaGooglePlay();
					
					// Clearing the saved game hides Continue until the game view saves again.
					partida = null;
					refresh(PAGE_GAME);
				}
			});
			
	    	if (partida != null) {
	    		btnContinue.setVisibility(View.VISIBLE);
	    		btnContinue.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						refresh(PAGE_GAME);
					}
				});
	    	}
	    	else {
	    		btnContinue.setVisibility(View.GONE);
	    	}
		}
		
		LinearLayout btnPubliInfo = (LinearLayout)findViewById(R.id.btnPubliInfo);
		if (btnPubliInfo != null) {
			btnPubliInfo.setVisibility(View.GONE);
			
    		// The debug info button is shown only for one specific player name.
    		if ((name != null) && name.equalsIgnoreCase("devtester"))
    			btnPubliInfo.setVisibility(View.VISIBLE);
    		
    		btnPubliInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					appParams.showVariables();
				}
			});
		}
		
		// The personal record is reloaded for the current size on every menu refresh, so changing
		// size changes the highlight.
		String recordJSON = settings.getString(SETTING_MY_RECORD + "_" + getCodiRecord(), null);
		myRecord = initMyRecord(recordJSON);
		
    	
		// A local reference is taken because the records thread may replace the field during the
		// redraw.
		Record[] refreshRecords = records;
    	LinearLayout recordSurface = (LinearLayout)findViewById(R.id.recordSurface);
    	LinearLayout progressSurface = (LinearLayout)findViewById(R.id.progressSurface);
    	if ((recordSurface != null) && (progressSurface != null)) {
    		if (recordsWorking) {
    			progressSurface.setVisibility(View.VISIBLE);
    			recordSurface.setVisibility(View.GONE);
    		}
    		else {
    			progressSurface.setVisibility(View.GONE);
    			recordSurface.setVisibility(View.VISIBLE);
    			
	    		recordSurface.removeAllViews();
	
	    		if ((refreshRecords == null) || (refreshRecords.length == 0)) {
	    			
	    			LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
	    			
	    			TextView nomRecord = (TextView)findViewById(R.id.nomRecord);
	    			if (nomRecord != null) {
	    				nomRecord.setText(this.getResources().getString(R.string.listEmpty));
	    				nomRecord.setId(0);
	    			}
	    		}
	    		else {
	    			for (int cont1 = 0; cont1 < refreshRecords.length; cont1++)
	    				refreshRecord(recordSurface, refreshRecords[cont1], cont1);
	    			
	    			// With no server record, the stored personal record is used; when its position
	    			// lies beyond the list, an extra line is appended at that position.
	    			if (currentRecord == null)
	    				currentRecord = myRecord;
	    			if ((currentRecord != null) && (currentRecord.getPosicio() > refreshRecords.length))
	    				refreshRecord(recordSurface, currentRecord, currentRecord.getPosicio() - 1);
	    		}
    		}
    	}

    }
    
    /**
     * The game view is added only when it has no parent yet; any exception from adding it is
     * ignored.
     */
    private void refreshGame() {
    	try {
    		if (gameView.getParent() == null)
    			surface.addView(gameView);
		} catch (Exception e) { }
    }
    
    /**
     * The layout is rebuilt only on a page change, but the bottom panel and page content are
     * refreshed every time.
     */
    public void refresh(int newPage) {
    	
    	if (page != newPage)
    		changePage(newPage);
    	
    	this.refreshBottomPanel();
    	
    	if (newPage == PAGE_MAIN_MENU)
    		refreshMainMenu();
    	else
    		if (newPage == PAGE_GAME)
    			refreshGame();
    }
    
    public void refresh() {
    	refresh(page);
    }
    
    /**
     * Dispatches the actions posted by onHandle and the records thread; an ad library action
     * finishes the activity.
     */
    public void refresh(Bundle bundle) {
    	String action = null;
    	if (bundle != null)
    		action = bundle.getString("action");
    	
		if (action != null) {
			if (action.equals("REFRESH"))
				this.refresh();
			else
				if (action.equals("INIT_PUBLICITAT")) {
					appParams.initPublicitat();
					refreshBottomPanel();
				}
				else
					if (action.equals("INTERTITIAL_COMPLITED")) {
						finish();
					}
		}
    }
}
