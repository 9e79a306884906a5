/*
 * Fetches per-app advertising settings from a remote server and uses them to place a banner, show
 * interstitials and counted popups from AdMob, AppLovin, AppBrain or the in-house
 * InterstitialActivity, and to ask the user to upgrade or switch package. The host activity must
 * implement PubliInterface. init() runs the server query on a background thread, fills the params
 * map, then reports INIT_PUBLICITAT through onHandle. initPublicitat() then reads params to build
 * the views and ad objects. showPopup, showInterstitial and exit() depend on the state set there:
 * chosen networks, counters, loaded ads and serverUrl. A separate extra map holds typed values
 * that callers store and read back.
 */
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.locale.LocaleUtils;
import cat.lib.math.RandomEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AppParams
{
	/**
	 * Network codes returned by getAdvertiserId and compared in the show methods; when a requested
	 * network is not ready, the check methods fall back to ADMOB, then APP_LOVIN, then MY_PUBLI.
	 */
	public final static int SHOW_NONE = 0;
	public final static int SHOW_ADMOB = 1;
	public final static int SHOW_APP_LOVIN = 2;
	public final static int SHOW_MY_PUBLI = 3;
	public final static int SHOW_APP_BRAIN = 4;
	/**
	 * Reported to callers as the publiJdkVersion entry of params at the end of init.
	 */
	private final String PUBLI_JDK_VERSION = "v1.0.34";

	/**
	 * Banner placement codes; initPublicitat maps the server's position text TOP or BOTTOM to
	 * these and uses DEFAULT_POSITION for any other value.
	 */
	public final static int POSITION_TOP = 0;
	public final static int POSITION_BOTTOM = 1;

	/**
	 * The two servers init tries in random order; each request goes to the apis path under the
	 * chosen one.
	 */
	final static String FIRST_URL = "http://www.ads-server.example/publicitat2";
	final static String SECOND_URL = "http://ads.ads-server.example/publicitat2";
	final static String WEB = "http://publi.ads-server.example/web/mobile";
	/**
	 * Encoded values passed through CriptUtils.bookUncript in init to build a third server address
	 * and its servlet path; they are used only when neither listed server answered and the
	 * signature is not a debug one.
	 */
	public final static String ANTILLADRE_SERVLET = "548627571625";
	public final static String ANTILLADRE = "547730573627188497497627553583580628479007579573010056479569100578497627553583209571569545573015573240";

	private ViewGroup surfaceTop = null;
	private ViewGroup surfaceBottom = null;
	private Gson json = null;
	/**
	 * Same object as this; anonymous callbacks use it to reach getActivity and to pass this
	 * instance to onHandle.
	 */
	private AppParams owner = null;
	/**
	 * Must also be an Activity, because nearly every method casts it to one for context,
	 * preferences, dialogs and startActivity.
	 */
	private PubliInterface activity = null;
	private SharedPreferences settings = null;
	/**
	 * Values are mostly Strings, but init stores firstTime as a Boolean; getParam turns non-String
	 * values into text.
	 */
	private Map params = null; // String variables a emmagatzemar i mostrar
	private Map extra = null; // Per a emmagatzemar altres dades que no son mostrar com a paràmetres
	private String packageName = null; // Nom del paquet que ha d'estar fent servir l'aplicació. Si es troba diferent ens carreguem l'aplicació
	/**
	 * Decoded by setId; init marks the run as fake when it differs from packageName.
	 */
	private String realPackageName = null; 
	private ErrorEx serverError = null;
	private String lang = null;  // Idioma en que volem
	private String country = null; // Pais en que volem
	/**
	 * Left null when every server fails; MY_PUBLI interstitials and popups are skipped while it is
	 * null.
	 */
	private String serverUrl = null; // Url valid del servidor
	/**
	 * Sent with every getHttpService request and replaced whenever a response carries a new one,
	 * so the fallback requests in init reuse the same session.
	 */
	private String sessionId; // Identificador de la sessió
	/**
	 * Preference keys are prefixed with the host package name in the constructor.
	 */
	private String SETTINGS_FIRST_TIME = null; // Nom de la variable que emmagatzema la configuració del firstTime
	private String SETTINGS_FAKE_COUNTER = null; // Nom de la variable que emmagatzema el comptador de fakes
	/**
	 * Set on the first showPopup call and after each popup turn; showPopup compares its age with
	 * popupTime to force the next popup.
	 */
	private Date lastPopup = null; // Data del ultim popup que hem mostrat
	
	/**
	 * Guards the one-time setup in initPublicitat; later calls only rerun the version and package
	 * checks.
	 */
	private boolean initialitzed = false; // Indica si s'ha inicialitzat o no
	private AdView admobView = null;
	private PubliView myPubliView = null;
	private AppBrainBanner appBrainView = null;
	private InterstitialAd interstitialAdmob = null;
	private InterstitialAd popupAdmob = null;
	/**
	 * Set once AppBrain.initApp has run; until then APP_BRAIN interstitials and popups drop to the
	 * final branches of the show methods.
	 */
	private boolean interstitialAppBrainInitialized = false;
	
	// Aquestes son les dades per defecte que es farian servir si no existeix la app      
	private int DEFAULT_BANNER_NETWORK = SHOW_MY_PUBLI; 
	/**
	 * bannerNetwork and the other live fields below copy these values once, at construction;
	 * setDefault* later changes only the DEFAULT_* fields, which initPublicitat() passes on as
	 * fallbacks.
	 */
	private int DEFAULT_INTERSTITIAL_NETWORK = SHOW_MY_PUBLI;
	private int DEFAULT_POPUP_NETWORK = SHOW_MY_PUBLI;
	private int DEFAULT_POSITION = POSITION_TOP;
	/**
	 * Unless the server or setDefaultPopup says otherwise, a popup comes every five showPopup
	 * calls or once 240 seconds have passed.
	 */
	private int DEFAULT_POPUP_COUNTER = 5;
	private int DEFAULT_POPUP_TIME = 4 * 60; // 4 minuts
	/**
	 * The literal none is not empty, so initPublicitat() hands it to AdMob as an id instead of
	 * falling back to another id.
	 */
	private String DEFAULT_BANNER_ID = "none";
	private String DEFAULT_INTERTITIAL_ID = "none";	
	private String DEFAULT_POPUP_ID = "none";	
	/**
	 * Each dialog is shown at most once per instance, even though initPublicitat can run many
	 * times.
	 */
	private boolean showedNewPackageDialog = false;
	private boolean showedUpgradeVersionDialog = false;
	private boolean showedAvailableVersionDialog = false;
	private boolean firstTime = true;
	/**
	 * Set by a popup turn and cleared by the next showPopup call; while it is set,
	 * showInterstitial shows nothing.
	 */
	private boolean lastPopupHasShowed = false; // Comprova si hem mostrat un popup en el interstacial
	/**
	 * Stored count of non-debug runs judged fake; once it passes 10, init opens realPackageName
	 * and finishes the activity.
	 */
	private int fakeCounter = 0;
	private Vector promoteApps = null; // Conte tots els promote apps als que mostrar
	/**
	 * -1 means nothing is left to promote; showPromoteApp walks forward through the list once and
	 * does not wrap.
	 */
	private int promoteIndex = -1; // Indica el promote app que hem de mostrar
	
	// Variables que es reben des de la web d'administració
	int bannerNetwork = DEFAULT_BANNER_NETWORK; // Si es important que el valor per defecte sigui el mateix que DEFAULT_BANNER_NETWORK
	int interstitialNetwork = DEFAULT_INTERSTITIAL_NETWORK; // Si es important que el valor per defecte sigui el mateix que DEFAULT_INTERSTITIAL_NETWORK
	int popupNetwork = DEFAULT_POPUP_NETWORK;
	int popupCounter = DEFAULT_POPUP_COUNTER; // Indica que cada cuanta vegada cliquem en el intertitial mostrem un popup de la xarxa
	int popupTime = DEFAULT_POPUP_TIME; // Temps en segons que volem esperar entre popup i popup
	/**
	 * Column indexes into each MESSAGES row; column 0 holds the upper-case ISO language code the
	 * dialogs match against.
	 */
	private final int MESSAGE_LANGUAGE = 0;
	private final int MESSAGE_TITLE = 1;
	private final int MESSAGE_UPGRADE = 2;
	private final int MESSAGE_REPLACE = 3;
	private final int MESSAGE_OK = 4;
	private final int MESSAGE_UPGRADE_AVAILABLE = 5;
	private final int MESSAGE_CANCEL = 6;
	
	// Es el missatge en el idioma que fa servir l'aplicació
	private final String MESSAGES[][] = {
		{"EN", "Notice", "To run, you must upgrade the latest version of this application", "To run, this version must be replaced", "Go to a Google Play", "Is available a new version of this application, do you want to upgrade it?", "Cancel"}, 
	    {"CA", "Avís", "Per a poder utilitzar aquesta aplicació has de descarregar l'última versió", "Per a poder utilitzar aquesta aplicació has de substituir-la per una de nova", "Anar a Google Play", "Hi ha disponible una nova versió d'aquesta aplicació, vols actualitzar-la ?", "Cancelar"},
	    {"ES", "Aviso", "Para poder funcionar debe descargar la última versión de esta aplicación", "Para poder funcionar debe sustituir esta versión por otra más reciente", "Ir a Google Play", "Está disponible una nueva versión de esta aplicación, ¿ deseas actualizarla ?", "Cancelar"},
	    {"FR", "Délai", "Pour fonctionner, vous devez télécharger la dernière version", "Pour exécuter cette version doit être remplacé", "Accéder à Google Play", "disponible une nouvelle version de cette application, voulez-vous améliorer?", "Annuler"},
	    {"IT", "Avviso", "Per funzionare è necessario scaricare l\'ultima versione", "Per eseguire questa versione deve essere sostituito", "Vai a Google Play", "disponibile una nuova versione di questa applicazione, vuoi aggiornare?", "Cancellare"},
	    {"PT", "Aviso", "Para funcionar você deve baixar a versão mais recente", "Para executar esta versão deve ser substituído", "Vá para Google Play", "disponível uma nova versão deste aplicativo, você quer atualizar?", "Cancelar"},
	};
	
	// ...................................................
	// Contructors
	// ...................................................
	
	public 	AppParams(PubliInterface activity, String packageName)
	{
		// Reads the stored firstTime flag and fake counter from the activity's private
		// preferences, which requires activity to be an Activity. init and then initPublicitat
		// must be called afterwards to load and apply the settings.
		super();
		this.packageName = packageName;
		this.activity = activity;
		owner = this;
		
		// Obtenim la configuració que estem emmagatzemant 
		SETTINGS_FAKE_COUNTER = ((Activity)activity).getPackageName() + ".publi.fakeCounter";
		SETTINGS_FIRST_TIME = ((Activity)activity).getPackageName() + ".publi.firstTime";
		// getPreferences is scoped to the calling activity, so the stored flag and counter belong
		// to this activity class.
		settings = ((Activity)activity).getPreferences(Context.MODE_PRIVATE);
		firstTime = settings.getBoolean(SETTINGS_FIRST_TIME, true);
		fakeCounter = settings.getInt(SETTINGS_FAKE_COUNTER, 0);
		
		// Incialitzem el contenidor en que tindrem tots els paràmetres
		json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		params = new HashMap();
		extra = new HashMap();
		
		// Creem ja el contenidor d'error que ens farà falta
		serverError = new ErrorEx();
	}
	
	/**
	 * Runs the whole server exchange on a new thread, so the caller returns at once. Results land
	 * in params, serverUrl and promoteApps, and completion is signalled by onHandle with
	 * INIT_PUBLICITAT, so initPublicitat should wait for that signal.
	 */
	public void init()
	{
		Thread thread = new Thread(new Runnable() {
			public void run() {
			    String url = null;
			    String data = null;
			    PubliTransport pub = null;
			    // The signing certificate text decides debug mode; a debug build skips the
			    // third-server fallback and the fake handling.
			    String signature = getSignature((Context)activity);
			    boolean isDebug = detectIsDebug(signature);
			    boolean isFake = false;
				ErrorEx error = new ErrorEx();

				// Comprovem que no estiguin buidos els servidors
			    if (StringUtils.isEmpty(FIRST_URL) || StringUtils.isEmpty(SECOND_URL))
			    	isFake = true;
			    
			    // Comprovem que el package passat sigui el correste
			    if (!StringUtils.equals(realPackageName, packageName, true))
			    	isFake = true;
			    
			    // Connectem amb el servidor de publicitat
			    Map args = new HashMap();
			    args.put("package", packageName);
			    args.put("action", "getApp");
			    // The server is told about a first run until a reply has been parsed successfully,
			    // after which the stored flag turns false.
			    if (firstTime)
			    	args.put("firstTime", "T");
	
			    // Busquem el servidor que no faci servir, si ho fem inversament pot perllongar el delay
			    int type = RandomEx.random(2);
			    if (type == 0)
			        serverUrl = FIRST_URL;
			    else
				    serverUrl = SECOND_URL;
			    url = FileUtils.concatFolder(serverUrl, "apis");
			    data = getHttpService(url, args, error);
			    
			    // On failure the other listed server is tried with the same arguments; params
			    // records which server answered and which were offline, for showVariables.
			    if (error.getError() != null)
			    {
			    	params.put("server 1 offline", url);
			    	error.clearErrors(); 
			    	if (type == 0)
			            serverUrl = SECOND_URL;
					else
					    serverUrl = FIRST_URL;
				    url = FileUtils.concatFolder(serverUrl, "apis");
				    data = getHttpService(url, args, error);
				    if (error.getError() != null)
				    {
				    	params.put("server 2 offline", url);
				    	serverUrl = null;
				    } else
				    	params.put("server 2", url);
			    } else
			    	params.put("server 1", url);

			    // Si no tenim mode debug i no hem trobat el servidor anar a la pàgina web
			    if (!isDebug && error.getError() != null) 
			    {
			    	error.clearErrors();
			    	serverUrl = CriptUtils.bookUncript(ANTILLADRE, error);
			    	url = FileUtils.concatFolder(serverUrl, CriptUtils.bookUncript(ANTILLADRE_SERVLET, error));
				    data = getHttpService(url, args, error);
				    if (error.getError() != null)
				    {
				    	params.put("server 3 offline", url);
				    	serverUrl = null;
				    } else
				    	params.put("server 3", url);				    				    
			    }
			    // data is null when the servers failed, and the run is recorded as an error; a
			    // reply Gson cannot map leaves pub null and puts the exception text in
			    // serverError.
			    if (data != null)
			    {
			    	try 
			    	{
						pub = json.fromJson(data, PubliTransport.class);
					} 
						catch (JsonSyntaxException e) 
					{
						serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					} 
						catch (JsonIOException e) 
					{
						serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					} 
						catch (IllegalArgumentException e)
					{
						serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					}
						catch (Exception e)
					{
						serverError.setError("JSON_ERROR", "DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage());
					}
					if (pub != null)
					{
				    	// publiNetwork is a colon-separated list read by position: banner network,
				    	// banner id, interstitial network, interstitial id. For example
				    	// ADMOB:abc:APPLOVIN:xyz gives banner=ADMOB, bannerId=abc,
				    	// intertitial=APPLOVIN, intertitialId=xyz. An empty value falls back to
				    	// the text error.
				    	String pnet = StringUtils.notEmpty(pub.getPubliNetwork(), "error");
				    	String bannerNetwork = StringUtils.getParam(pnet, ':', 0);
				    	String bannerId = StringUtils.getParam(pnet, ':', 1);
				    	String interstitialNetwork = StringUtils.getParam(pnet, ':', 2);
				    	String interstitialId = StringUtils.getParam(pnet, ':', 3);
				    	
				    	// getNetwork matches its base case against these key names; the ids are
				    	// stored only when present, so initPublicitat can fall back to its
				    	// arguments.
				    	params.put("banner", bannerNetwork);
				    	if (StringUtils.isNotEmpty(bannerId))
				    		params.put("bannerId", bannerId);
				    	
				    	params.put("intertitial", interstitialNetwork);
				    	if (StringUtils.isNotEmpty(interstitialId))
				    		params.put("intertitialId", interstitialId);
				    	
						params.put("newPackage", pub.getPackage());	
						params.put("upgradeVersion", NumberToString.toString(pub.getVersio()));		
			    		// Server variables are added after the fixed keys, so a variable with the
			    		// same name, such as banner, replaces them.
			    		addVariables(pub.getVariables());
			    		// firstTime is saved as false only after a usable reply, so failed runs
			    		// keep reporting a first run.
			    		firstTime = false;
				        SharedPreferences.Editor editor = settings.edit();
				        editor.putBoolean(SETTINGS_FIRST_TIME, firstTime);
				        editor.commit();
					} else // Datos erroneos
						params.put("error", "Datos erróneos");					
			    } else // Servidor no encontrado 
					params.put("error", "Servidor no encontrado");

			    params.put("publiJdkVersion", PUBLI_JDK_VERSION);
				params.put("appVersion", "v" + String.valueOf(getAppVersion()));	
			    // Stored as a Boolean rather than a String; getParam returns it through toString.
			    params.put("firstTime", firstTime);
				params.put("owner", "@2014 Demo Studio SL");
			    params.put("signature", signature);
			    params.put("isDebug", NumberToString.toStringTrueFalse(isDebug));
			    // Keeps a developer value that came from the server variables or from
			    // setDeveloper; otherwise stores a fixed default.
			    if (!params.containsKey("developer"))
			    	params.put("developer", "Demo Studio");
			    
			    // Each non-debug fake run raises and stores the counter. On the eleventh, if a
			    // real package was decoded, init opens that package and closes the activity.
			    if (!isDebug && isFake)
			    {
			    	params.put("isFake", "true");
			    	fakeCounter++;
				    SharedPreferences.Editor editor = settings.edit();
				    editor.putInt(SETTINGS_FAKE_COUNTER, fakeCounter);
				    editor.commit();	
				    
				    if (fakeCounter > 10 && StringUtils.isNotEmpty(realPackageName))
				    {
				        openPackage((Activity)activity, realPackageName, true);
				    	((Activity)activity).finish();
				    }
			    }
			    
			    // Obtenim els possibles promote apps que tenim
			    promoteApps = new Vector();
			    promoteIndex = -1;
			    for (int i=0; i<10; i++)
			    {
			    	String name = "promoteApp";
			    	if (i > 0)
			    		name += String.valueOf(i);
			    	String promoteApp = (String)params.get(name);
			    	
				    if (StringUtils.isNotEmpty(promoteApp))
				    {
				    	Intent trobat = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(promoteApp);
				    	if (trobat == null)
				    	{
				    	    if (!activity.promoteApp(promoteApp))
				    		    promoteApps.add(promoteApp);
				    	}
				    }
			    }
			    if (promoteApps.size() > 0)
				    promoteIndex = 0;
			    
				// Comuniquem quan hem acabat
			    if (activity != null)
			    	activity.onHandle(owner, "INIT_PUBLICITAT", null);
			}
		});
		thread.start();		
	}
	
	/**
	 * Posts args form-encoded to url with a 5000 timeout, sending sessionId and updating it from
	 * the response. Returns the body as UTF-8 text, or null when connecting or opening the stream
	 * sets error. The connection is always passed to HttpUtils.disconnect.
	 */
	private String getHttpService(String url, Map args, ErrorEx error)
	{
		HttpURLConnection connection = null;
		String data = null;
		InputStream in = null;
		
		connection = HttpUtils.requestUrlConnection(url, HttpUtils.METHOD_POST, HttpUtils.encodeParams(args), null, sessionId, 5000, error);
	    String newSessionId = HttpUtils.getSessionId(connection);
	    if (!StringUtils.isEmpty(newSessionId))
	    	sessionId = newSessionId;
	    in = HttpUtils.getInputStream(connection, url, error);
		if (in != null && error.getError() == null)
	    {
			data = StreamUtils.inputStreamToString(in, "utf-8", error);
	    }
	    HttpUtils.disconnect(connection, error);
	    
	    return data;
	}
	
	/**
	 * Parses name=value lines, split on the platform line separator, into params. Names and values
	 * are trimmed and blank names are skipped, so the line popupCounter = 3 stores popupCounter ->
	 * 3.
	 */
	private void addVariables(String variables)
	{
		if (StringUtils.isNotEmpty(variables))
	    {
			String[] vars = variables.split(System.getProperty("line.separator"));
			if (vars != null && vars.length > 0)
			{
				String name = null;
				String value = null;
			
				for (int i=0; i<vars.length; i++)
				{
					name = StringUtils.getParam(vars[i], '=', 0).trim();
					value = StringUtils.getParam(vars[i], '=', 1).trim();
				
					if (StringUtils.isNotEmpty(name))
	    				params.put(name, value);	
				}
			}									
	    }
	}

	/**
	 * True when StringUtils.stringPos finds debug in the signature text from getSignature; Android
	 * debug keystores put Android Debug in the certificate subject.
	 */
	private boolean detectIsDebug(String signature)
	{
		return StringUtils.stringPos(signature, "debug", 0, false) != -1;
	}
	
	/**
	 * Builds one [subject, SN=serial] entry per signing certificate of this package, so two
	 * certificates give two bracketed entries back to back. A certificate or package lookup
	 * failure returns what was built so far, possibly an empty string.
	 */
	private String getSignature(Context context)
	{
		String res = "";
		X509Certificate cert = null;
		byte[] rawCert = null;
		InputStream certStream = null;
		
		try 
		{
		    // Without GET_SIGNATURES, PackageInfo.signatures is not filled in.
		    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures)
		    {
		    	rawCert = signature.toByteArray();
		    	certStream = new ByteArrayInputStream(rawCert);

		    	CertificateFactory certFactory = CertificateFactory.getInstance("X509");
		        cert = (X509Certificate) certFactory.generateCertificate(certStream);
		        res += "[" + cert.getSubjectDN() + ", SN=" + cert.getSerialNumber() + "]";
		    }
		}
			catch(CertificateException e) {}
			catch (PackageManager.NameNotFoundException e) {}

		return res;
	}
	
	// ...................................................
	// Dialegs
	// ...................................................
	
	private void openDialog(int message, String packageName, final boolean openIfExist)
	{
		// Blocking notice. The OK button opens packageName and then cancels the dialog, and any
		// cancel finishes the activity, so the app closes either way. Texts come from the MESSAGES
		// row for the default locale, or the English row when none matches; for example a German
		// locale gives DE, which matches no row.
		String idioma = StringUtils.toUpperCase(LocaleUtils.getISO1Language(Locale.getDefault()));
		int index = -1;
		
		for (int i=0; index == -1 && i<MESSAGES.length; i++)
		{
			if (MESSAGES[i][MESSAGE_LANGUAGE].equals(idioma))
				index = i;
		}
		if (index == -1)
			index = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);	
		builder.setTitle(MESSAGES[index][MESSAGE_TITLE]);
		builder.setMessage(MESSAGES[index][message]);
		builder.setCancelable(true);
		builder.setPositiveButton(MESSAGES[index][MESSAGE_OK], new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
				openPackage((Activity)activity, packageName, openIfExist);
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				((Activity)activity).finish();
			}		
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Optional notice. OK opens this package's store page (openIfExist is false), and Cancel or
	 * back only closes the dialog, leaving the app running.
	 */
	private void openYesNoDialog(int message, final String packageName)
	{
		String idioma = StringUtils.toUpperCase(LocaleUtils.getISO1Language(Locale.getDefault()));
		int index = -1;
		
		for (int i=0; index == -1 && i<MESSAGES.length; i++)
		{
			if (MESSAGES[i][MESSAGE_LANGUAGE].equals(idioma))
				index = i;
		}
		if (index == -1)
			index = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);	
		builder.setTitle(MESSAGES[index][MESSAGE_TITLE]);
		builder.setMessage(MESSAGES[index][message]);
		builder.setCancelable(true);
		builder.setPositiveButton(MESSAGES[index][MESSAGE_OK], new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
				openPackage((Activity)activity, packageName, false);
				dialog.cancel();
			}
		});		
		builder.setNegativeButton(MESSAGES[index][MESSAGE_CANCEL], new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}		
		});		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// ...................................................
	// Funcions de implementacions
	// ...................................................

	private String getAdmobErrorDescription(int error)
	{
		// Turns AdMob load error codes into names for the status entries in params; any other code
		// reads UNKNOW_ERROR.
		return error == AdRequest.ERROR_CODE_INTERNAL_ERROR ? "INTERNAL_ERROR" :
			error == AdRequest.ERROR_CODE_INVALID_REQUEST? "INVALID_REQUEST" : 
		    error == AdRequest.ERROR_CODE_NETWORK_ERROR ? "NETWORK_ERROR" : 
		    error == AdRequest.ERROR_CODE_NO_FILL ? "NO_FILL" : "UNKNOW_ERROR";
	}
	
	/**
	 * Creates an AdMob interstitial that records its state in params under name: Loading...,
	 * loaded, error (code): NAME, or closed. It loads a new ad each time one is closed, so a later
	 * isLoaded check can succeed again.
	 */
	private InterstitialAd createAdmobIntertitial(final String name, String id)
	{
		params.put(name, "Loading...");
		final InterstitialAd interstitial = new InterstitialAd((Activity)activity);
		interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
			public void onAdLoaded()
			{
				params.put(name, "loaded");
			}
			public void onAdFailedToLoad(int errorCode)
			{
				params.put(name, "error (" + errorCode + "): " + getAdmobErrorDescription(errorCode));
			}
			public void onAdClosed()
			{
				params.put(name, "closed");
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		});
		interstitial.setAdUnitId(id);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	    return interstitial;
	}
	
	// ...................................................
	// Consultar
	// ...................................................
	
	public Map getParams()
	{
		return params;
	}
	
	/**
	 * Never returns null. A missing key or null params gives an empty string, and non-String
	 * values such as the Boolean firstTime come back through toString.
	 */
	public String getParam(String param)
	{
		Object value = null;
		
		if (params != null)
			value = params.get(param);
		return value == null ? "" : value instanceof String ? (String)value : value.toString();
	}
	
	/**
	 * versionCode of the host package, or -1 when activity is null or the package lookup fails.
	 */
	public int getAppVersion()
	{
		int res = -1;
        try 
 		{
 			PackageManager pManager = null;
 			String appPackageName = null;
 			PackageInfo pInfo = null;
 		  
 			if (activity != null)
 			{
 				appPackageName = ((Activity)activity).getPackageName();
 				pManager = ((Activity)activity).getPackageManager();
 				pInfo = pManager.getPackageInfo(appPackageName, 0);
 				if (pInfo != null)
 					res = pInfo.versionCode;
 			}
 		} 
 			catch (PackageManager.NameNotFoundException e) {}
 		
        return res;
	}
	
	/**
	 * upgradeVersion comes from the version in the server reply; when absent it falls back to 0.
	 */
	public int getUpgradeVersion()
	{
		return params == null ? 0 : StringToNumber.intValue((String)params.get("upgradeVersion"), 0);
	}
	
	/**
	 * lastVersion arrives only as a server variable; initPublicitat offers an optional upgrade
	 * when it is greater than the app version.
	 */
	public int getLastVersion()
	{
		return params == null ? 0 : StringToNumber.intValue((String)params.get("lastVersion"), 0);
	}
	
	public String getNewPackage()
	{
		return params == null ? null : (String)params.get("newPackage");
	}

	public String getPubliNetwork()
	{
		return params == null ? null : (String)params.get("publiNetwork");
	}
	
	String getSessionId()
	{
		return sessionId;
	}
	
	void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
	
	PubliInterface getActivity()
	{
		return activity;
	}

	/**
	 * Reads the isDebug text stored by init, so it returns false until init has finished.
	 */
	public boolean isDebug()
	{
		boolean debug = false;
		
		if (params != null)
		{
			String isDebug = (String)params.get("isDebug");		
			debug = StringToNumber.booleanValue(isDebug, false);
		}
		return debug;
	}
	
	/**
	 * isFake is stored only for non-debug fake runs; when absent, this returns false.
	 */
	public boolean isFake()
	{
		return params == null ? false : StringToNumber.booleanValue((String)params.get("isFake"), false);
	}
	
	public String getServerUrl()
	{
		return serverUrl;
	}
	
	public int getPopupCounter()
	{
		return popupCounter;
	}
	
	public String getDeveloper()
	{
		return params == null ? null : (String)params.get("developer");
	}
	
	/**
	 * When true, showInterstitial shows nothing and only reports completion.
	 */
	public boolean isSelfPromotion()
	{
		return params == null ? false : StringToNumber.booleanValue((String)params.get("selfPromotion"), false);
	}
	
	// ...................................................
	// Configurar els paràmetres per defecte
	// ...................................................
	
	public void setId(String id)
	{
		// init compares this decoded value with the constructor's package name, so setId must run
		// before init to take part in that check; decoding errors are discarded.
		realPackageName = CriptUtils.bookUncript(id, new ErrorEx());
	}
	
	public void setDefaultBanner(int network, String id)
	{
		// These defaults act only through initPublicitat() and as parse fallbacks; the live
		// network fields keep their construction-time values until initPublicitat assigns them.
		DEFAULT_BANNER_NETWORK = network;
		DEFAULT_BANNER_ID = id;
	}
	
	public void setDefaultInterstitial(int network, String id)
	{
		DEFAULT_INTERSTITIAL_NETWORK = network;
		DEFAULT_INTERTITIAL_ID = id;	
	}
	
	public void setDefaultPopup(int network, String id, int counter, int time)
	{
		// counter is the popup interval in showPopup calls, and time is the number of seconds
		// after which the next call forces a popup; a negative time turns the timer off.
		DEFAULT_POPUP_NETWORK = network;
		DEFAULT_POPUP_ID = id;	
		DEFAULT_POPUP_COUNTER = counter;
		DEFAULT_POPUP_TIME = time;	
	}
	
	public void setDefaultPosition(int position)
	{
		// Used only when the server's position value is neither TOP nor BOTTOM, including when it
		// is absent.
		this.DEFAULT_POSITION = position;
	}
	
	public void setSurface(ViewGroup surfaceTop, ViewGroup surfaceBottom)
	{
		// initPublicitat() reads these fields, so this must be called before that overload.
		this.surfaceTop = surfaceTop;
		this.surfaceBottom = surfaceBottom;
	}
	
	public void setLanguage(String lang)
	{
		// Stored in lower case because getNetwork compares it with key segments using equals, so
		// those segments must be lower case to match; a PubliView that already exists is updated
		// as well.
		this.lang = StringUtils.toLowerCase(lang);
		
		params.put("language", this.lang);
		if (myPubliView != null)
			myPubliView.setLanguage(this.lang);
	}
	
	public void setCountry(String country)
	{
		// Lower-cased for the same equals comparison in getNetwork.
		this.country = StringUtils.toLowerCase(country);
		
		params.put("country", this.country);
	}
	
	public void setPopupCounter(int popupCounter)
	{
		// Overwritten by initPublicitat and by every popup turn in showPopup, which rereads the
		// popupCounter param.
		this.popupCounter = popupCounter;
	}
	
	public void setDeveloper(String developer)
	{
		params.put("developer", developer);
	}
	
	public void setSelfPromotion(String selfPromotion)
	{
		// An empty value is stored as false, so isSelfPromotion always reads a definite answer.
		if (StringUtils.isEmpty(selfPromotion))
			selfPromotion = "false";
		params.put("selfPromotion", selfPromotion);
	}
	
	// ...................................................
	// Consultar / Configurar extres
	// ...................................................
	
	public boolean getBooleanExtra(String key, boolean defaultValue)
	{
		// The typed getters return the stored value only when its boxed type matches exactly. A
		// value put as short is stored as a Short, so getIntExtra on that key returns the default.
		boolean res = defaultValue;
		
		if (extra != null)
		{
			Object object = extra.get(key);
			if (object != null && object instanceof Boolean)
				res = (Boolean)object;
		}
		return res;
	}
	
	public boolean getBooleanExtra(String key)
	{
		return getBooleanExtra(key, false);
	}
	
	public String getStringExtra(String key, String defaultValue)
	{
		String res = defaultValue;
		
		if (extra != null)
		{
			Object object = extra.get(key);
			if (object != null && object instanceof String)
				res = (String)object;
		}
		return res;
	}
	
	public String getStringExtra(String key)
	{
		return getStringExtra(key, null);
	}
	
	public int getIntExtra(String key, int defaultValue)
	{
		int res = defaultValue;
		
		if (extra != null)
		{
			Object object = extra.get(key);
			if (object != null && object instanceof Integer)
				res = (Integer)object;
		}
		return res;
	}
	
	public int getIntExtra(String key)
	{
		return getIntExtra(key, 0);
	}
	
	public float getFloatExtra(String key, float defaultValue)
	{
		float res = defaultValue;
		
		if (extra != null)
		{
			Object object = extra.get(key);
			if (object != null && object instanceof Float)
				res = (Float)object;
		}
		return res;
	}
	
	public float getFloatExtra(String key)
	{
		return getFloatExtra(key, 0);
	}
	
	public long getLongExtra(String key, long defaultValue)
	{
		long res = defaultValue;
		
		if (extra != null)
		{
			Object object = extra.get(key);
			if (object != null && object instanceof Long)
				res = (Long)object;
		}
		return res;
	}
	
	public long getLongExtra(String key)
	{
		return getLongExtra(key, 0L);
	}
	
	public double getDoubleExtra(String key, double defaultValue)
	{
		double res = defaultValue;
		
		if (extra != null)
		{
			Object object = extra.get(key);
			if (object != null && object instanceof Double)
				res = (Double)object;
		}
		return res;
	}
	
	public double getDoubleExtra(String key)
	{
		return getDoubleExtra(key, 0);
	}
	
	public void putExtra(String key, String value)
	{
		// Each overload boxes to its own wrapper type, which decides which get*Extra can read it
		// back; a later put under the same key replaces the earlier value whatever its type.
		if (extra != null)
			extra.put(key, value);
	}
	
	public void putExtra(String key, boolean value)
	{
		if (extra != null)
			extra.put(key, value);
	}
	
	public void putExtra(String key, short value)
	{
		if (extra != null)
			extra.put(key, value);
	}
	
	public void putExtra(String key, int value)
	{
		if (extra != null)
			extra.put(key, value);
	}
	
	public void putExtra(String key, long value)
	{
		if (extra != null)
			extra.put(key, value);
	}
	
	public void putExtra(String key, float value)
	{
		if (extra != null)
			extra.put(key, value);
	}
	
	public void putExtra(String key, double value)
	{
		if (extra != null)
			extra.put(key, value);
	}

	// ...................................................
	// Diferent maneres de determinar les publicitats
	// ...................................................
	
	public int getAdvertiserId(String advertiserName, int defaultAdvertiserId)
	{
	    // Maps a network name to a SHOW_* code, ignoring case and accepting it with or without an
	    // underscore. null, DEFAULT and any unknown text, including the empty string from
	    // getParam, give defaultAdvertiserId.
	    int advertiserid = defaultAdvertiserId;
	    if (advertiserName == null) 
	    	advertiserid = defaultAdvertiserId;
	    else if (advertiserName.equalsIgnoreCase("ADMOB"))
	    	advertiserid = SHOW_ADMOB;
	    else if (advertiserName.equalsIgnoreCase("AD_MOB"))
	    	advertiserid = SHOW_ADMOB;
	    else if (advertiserName.equalsIgnoreCase("MYPUBLI"))
	    	advertiserid = SHOW_MY_PUBLI;
	    else if (advertiserName.equalsIgnoreCase("MY_PUBLI"))
	    	advertiserid = SHOW_MY_PUBLI;
	    else if (advertiserName.equalsIgnoreCase("APPBRAIN"))
	    	advertiserid = SHOW_APP_BRAIN;
	    else if (advertiserName.equalsIgnoreCase("APP_BRAIN"))
	    	advertiserid = SHOW_APP_BRAIN;
	    else if (advertiserName.equalsIgnoreCase("APPLOVIN"))
	    	advertiserid = SHOW_APP_LOVIN;
	    else if (advertiserName.equalsIgnoreCase("APP_LOVIN"))
	    	advertiserid = SHOW_APP_LOVIN;
	    else if (advertiserName.equalsIgnoreCase("NONE"))
	    	advertiserid = SHOW_NONE;
	    else if (advertiserName.equalsIgnoreCase("DEFAULT"))
	    	advertiserid = defaultAdvertiserId;
		    	
		return advertiserid;
	}
	
	/**
	 * Finds the params key that best fits type for the current hour, language and country. Keys
	 * have the form type_hour_lang_country, and the later parts are optional. Each part present
	 * must equal the current value or all and adds one point; an empty part is ignored. At 14h
	 * with lang ca, banner_14h_ca scores 3, banner scores 1 and banner_9h is rejected, so
	 * banner_14h_ca wins.
	 */
	public String getNetwork(String type)
	{
        Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
        calendar.setTime(new Date());   // assigns calendar to given date 
        String requieredHour = NumberToString.toString(calendar.get(Calendar.HOUR_OF_DAY)) + "h";
        // lang and country stay null until setLanguage and setCountry run; until then only keys
        // with no such segment, or with all, can match.
        String requieredCountry = country;
        String requieredLang = lang;
        
        String bestParam = null;
        int numVarsBestParam = 0;
        Set keys = params.keySet();
        String[] subParams;
        String paramKey;
        String paramHour;
        String paramLang;
        String paramCountry;
        boolean validParam;
        int numVars;
        for (Iterator i = keys.iterator(); i.hasNext();) { 
        	String key = (String)i.next();
        	if (key != null)
        	{
	        	// The choosed_ entries written below split into choosed first, so they never match
	        	// a type themselves.
	        	subParams = key.split("_");
	        	paramKey = null;
	        	paramHour = null;
	        	paramLang = null;
	        	paramCountry = null;
	        	if (subParams.length > 0)
	        		paramKey = subParams[0];
	        	if (subParams.length > 1)
	        		paramHour = subParams[1];
	        	if (subParams.length > 2)
	        		paramLang = subParams[2];
	        	if (subParams.length > 3)
	        		paramCountry = subParams[3];
	        	
	        	if (paramKey != null && paramKey.equals(type))
	        	{
	        		// Anem a veure si es adeqüe
	        		validParam = true; // Suposarem que pasa fins que no se demositri el contrari
	        		numVars = 1;
	        		if (StringUtils.isNotEmpty(paramHour))
	        		{
	        			if (paramHour.equals(requieredHour) || paramHour.equals("all"))
	        				numVars++;
	        			else
	        				validParam = false;	        				
	        		}
	        		if (StringUtils.isNotEmpty(paramLang))
	        		{
	        			if (paramLang.equals(requieredLang) || paramLang.equals("all"))
	        				numVars++;
	        			else
	        				validParam = false;	        				
	        		}
	        		if (StringUtils.isNotEmpty(paramCountry))
	        		{
	        			if (paramCountry.equals(requieredCountry) || paramCountry.equals("all"))
	        				numVars++;
	        			else
	        				validParam = false;	        				
	        		}    		
	        		// Strictly greater keeps the first key met among equal scores, in HashMap
	        		// iteration order.
	        		if (numVars > numVarsBestParam && validParam)
	        		{
	        			bestParam = key;
	        			numVarsBestParam = numVars;
	        		}
	        	}	
        	}
        }
        // Returns the winning key name, not its value, and also records it as choosed_type;
        // callers pass it to getParam to get the network name.
        if (StringUtils.isNotEmpty(bestParam))
        	params.put("choosed_" + type, bestParam);
		return bestParam; // Si hem trobat una versió adequada la farem servir
	}
	
	// ...................................................
	// Mostrar els banners
	// ...................................................

	public void initPublicitat(int DEFAULT_BANNER, int DEFAULT_INTERSTITIAL, int DEFAULT_POPUP, String BANNER_ID, String INTERTITIAL_ID, String POPUP_ID, ViewGroup surfaceTop, ViewGroup surfaceBottom)
	{
		// Inicialitzem
	    if (!initialitzed)
	    {
	    	// On the first call only, reads the server params, builds the banner and the AdMob
	    	// interstitial and popup, and starts the AppBrain and AppLovin SDKs. Every call then
	    	// checks for a required upgrade, an optional upgrade or a replacement package. It adds
	    	// views, so run it on the UI thread after INIT_PUBLICITAT. The flag is set before the
	    	// work, so a second call never repeats setup.
	    	initialitzed = true;
	    	
	    	// Obtenim les dades
			String positionStr = getParam("position");
			String popupCounterStr = getParam("popupCounter");
			String popupTimeStr = getParam("popupTime");
			// getNetwork may return null; getParam turns that into an empty string, and
			// getAdvertiserId then falls back to the given default.
			String bannerStr = getParam(getNetwork("banner"));
			String intertitialStr = getParam(getNetwork("intertitial"));
			String popupStr = getParam(getNetwork("popup"));
			String bannerIdStr = getParam("bannerId");
			String intertitialIdStr = getParam("intertitialId");
			String popupIdStr = getParam("popupId");
			
			// Interpretem els paràmetres
			int position;
			// getParam never returns null, so a missing position reaches the last branch and uses
			// DEFAULT_POSITION.
			if (positionStr == null)
				position = POSITION_TOP;
			else if (positionStr.equalsIgnoreCase("TOP"))
				position = POSITION_TOP;
			else if (positionStr.equalsIgnoreCase("BOTTOM"))
				position = POSITION_BOTTOM;
			else
				position = DEFAULT_POSITION;
			popupCounter = StringToNumber.intValue(popupCounterStr, DEFAULT_POPUP_COUNTER);
			popupTime = StringToNumber.intValue(popupTimeStr, DEFAULT_POPUP_TIME);
			// With promote apps waiting, a counter of 1 makes the very next showPopup call a popup
			// turn.
			if (promoteApps != null && promoteApps.size() > 0)
			{
				popupCounter = 1; // Si existeixen promote apps llavors animem el popup a que surti
			}
			bannerNetwork = getAdvertiserId(bannerStr, DEFAULT_BANNER);
			interstitialNetwork = getAdvertiserId(intertitialStr, DEFAULT_INTERSTITIAL);
			popupNetwork = getAdvertiserId(popupStr, DEFAULT_POPUP);

			// Afegim el contingut
			if (surfaceTop != null)
			    surfaceTop.removeAllViews();
			if (surfaceBottom != null)
			    surfaceBottom.removeAllViews();
			
			// Obtenim el surface
			ViewGroup surface = surfaceTop;
			if (position == POSITION_BOTTOM && surfaceBottom != null)
			{
				surface = surfaceBottom;
				if (surfaceTop != null)
					surfaceTop.setVisibility(View.GONE);
			} else if (surfaceBottom != null)
				surfaceBottom.setVisibility(View.GONE);
			
			if (surface != null)
			{	
				// Fem visible el surface
				surface.setVisibility(View.VISIBLE);
				
				// Mostrem el banner si correspon
				if (bannerNetwork == SHOW_NONE)
					surface.setVisibility(View.GONE); // Si no hem de mostrar res llavors ho amaguem
				else if (bannerNetwork == SHOW_ADMOB)
				{
					// The server's bannerId wins and the argument is the fallback; the same value
					// may also feed the interstitial id below.
					if (StringUtils.isEmpty(bannerIdStr))
						bannerIdStr = BANNER_ID;
					admobView = new AdView((Activity)activity);
					admobView.setAdUnitId(bannerIdStr);
					admobView.setAdSize(AdSize.SMART_BANNER);
			    	surface.addView(admobView);
				    AdRequest adRequest = new AdRequest.Builder().build();
				    admobView.loadAd(adRequest);
				} else if (bannerNetwork == SHOW_MY_PUBLI)
				{
			    	myPubliView = new PubliView(this);
			    	myPubliView.setLanguage(lang);
			    	surface.addView(myPubliView);
					myPubliView.start();
				} else if (bannerNetwork == SHOW_APP_BRAIN) 
				{
					appBrainView = new AppBrainBanner((Activity)activity);
					surface.addView(appBrainView);
					appBrainView.requestAd();
				}
			}
			
			// Inicialitzem l'Admob per realitzar l'intertitial i el popup
			if (StringUtils.isEmpty(intertitialIdStr))
				intertitialIdStr = INTERTITIAL_ID;
			if (StringUtils.isEmpty(intertitialIdStr))
				intertitialIdStr = bannerIdStr;
			if (StringUtils.isNotEmpty(intertitialIdStr))
			{
				interstitialAdmob = createAdmobIntertitial("AdmobInterstitialStatus", intertitialIdStr);	
			}
			if (StringUtils.isEmpty(popupIdStr))
				popupIdStr = POPUP_ID;
			if (StringUtils.isEmpty(popupIdStr))
				popupIdStr = intertitialIdStr;
			if (StringUtils.isNotEmpty(popupIdStr))
			{
				popupAdmob = createAdmobIntertitial("AdmobPopupStatus", popupIdStr);
			}					
			
			// AppBrain i AppLovin
			AppBrain.initApp((Activity)activity);
			interstitialAppBrainInitialized = true;
			AppLovinSdk.initializeSdk((Activity)activity);
	    }

	    // Controlem si tenim un paquet nou, i/o una nova versió i
	    if (activity != null)
	    {
		    // Checks run in priority order: a required upgrade hides the optional one, which hides
		    // the new-package case. A true result from the matching PubliInterface callback skips
		    // the built-in dialog.
		    String newPackage = getNewPackage();
		    // Example: server version 12 with app versionCode 10 opens the blocking dialog, which
		    // leads to this app's own store page.
		    if (getUpgradeVersion() > getAppVersion()) 
		    {
		    	// Cal fer un upgrade !!
		    	if (!activity.needUpgrade() && !showedUpgradeVersionDialog)
		    	{
		    		showedUpgradeVersionDialog = true;
			    	openDialog(MESSAGE_UPGRADE, packageName, false);
		    	}
		    } else if (getLastVersion() > getAppVersion())
		    {
		    	// Hem d'encunziar la nova versió de l'application
		    	if (!activity.upgradeAvailable() && !showedAvailableVersionDialog)
		    	{
		    		showedAvailableVersionDialog = true;
		    		openYesNoDialog(MESSAGE_UPGRADE_AVAILABLE, packageName);		    		
		    	}
		    } else if (StringUtils.isNotEmpty(newPackage)) 
		    {
		    	// When the new package is installed, it is launched and this activity finishes;
		    	// otherwise a blocking dialog leads to its store page. Once the dialog has been
		    	// shown, or when the callback returned true, the else branch calls
		    	// activity.newPackage once more.
		    	if (!activity.newPackage(newPackage) && !showedNewPackageDialog)
		    	{
		    		showedNewPackageDialog = true;
		            Intent trobat = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(newPackage);
		    		if (trobat == null) // L'application no està instal·lada, descarregar-la
		    			openDialog(MESSAGE_REPLACE, newPackage, true); // L'activity activada ja s'encarrega de la descarrega i el tancament
		    		else 
		    		{ // L'activity existeix i podem anar directament a ella
		    			openPackage((Activity)activity, newPackage, true);
						((Activity)activity).finish();
		    		}
		    	} else 
		    		activity.newPackage(newPackage);
		    }
	    }
	}

	public void initPublicitat()
	{
		// Uses the DEFAULT_* values and the surfaces given to setSurface.
		initPublicitat(DEFAULT_BANNER_NETWORK, DEFAULT_INTERSTITIAL_NETWORK, DEFAULT_POPUP_NETWORK, DEFAULT_BANNER_ID, DEFAULT_INTERTITIAL_ID, DEFAULT_POPUP_ID, surfaceTop, surfaceBottom);
	}

	// ...................................................
	// Altres
	// ...................................................
	
	public String getParamsAsString()
	{
        // One key = value line per params entry, in HashMap order.
        StringBuilder res = new StringBuilder();
        Map.Entry pairs;
        for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) 
        {
        	pairs = (Map.Entry)it.next();
        	res.append(pairs.getKey()).
        	    append(" = ").append(pairs.getValue()).append("\n");
    	}
		return res.toString();
	}
	
	public String getExtraAsString()
	{
        // Null extra values print as empty text.
        StringBuilder res = new StringBuilder();
        Map.Entry pairs;
        for (Iterator it = extra.entrySet().iterator(); it.hasNext(); ) 
        {
        	pairs = (Map.Entry)it.next();
        	Object object = pairs.getValue();
        	String value = "";
        	if (object != null)
        		value = object.toString();
        	res.append(pairs.getKey()).
        	    append(" = ").append(value).append("\n");
    	}
		return res.toString();
	}
	
	public void showVariables()
	{
		// Debug aid that shows every params entry, including the server status and choosed_
		// entries, in a dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);	
		builder.setTitle("Variables");
		builder.setMessage(getParamsAsString());
		builder.setCancelable(true);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showExtra()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);	
		builder.setTitle("Extra");
		builder.setMessage(getExtraAsString());
		builder.setCancelable(true);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	public void destroy()
	{
		// Releases the AdMob banner and the PubliView; meant for the activity's teardown.
		if (admobView != null)
			admobView.destroy();
		if (myPubliView != null)
			myPubliView.free();
	}

	public void showHomePage()
	{
		// Opens InterstitialActivity with TYPE 0 and the current language and server.
		Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
		intent.putExtra("LANG", lang);
		intent.putExtra("SERVER", serverUrl);
		intent.putExtra("TYPE", 0);
		((Activity)owner.getActivity()).startActivity(intent);
	}
	
	/**
	 * Keeps the requested network when it can show now. An AdMob request with no loaded ad, or an
	 * AppLovin request with no ready ad, falls back to AdMob if loaded, else AppLovin if ready,
	 * else MY_PUBLI. For example, ADMOB requested with AdMob not loaded and AppLovin ready gives
	 * APP_LOVIN. MY_PUBLI, APP_BRAIN and NONE pass through unchanged.
	 */
	private int checkInterstitialNetwork(int network)
	{
		boolean error = false;
		
		if (network == AppParams.SHOW_ADMOB && (interstitialAdmob == null || !interstitialAdmob.isLoaded()))
			error = true;
		else if (network == AppParams.SHOW_APP_LOVIN && !AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity))
			error = true;

		// Si la xarxa demanada no està disponible, busquem una alternativa
		if (error)
		{
			if (interstitialAdmob != null && interstitialAdmob.isLoaded())
				network = AppParams.SHOW_ADMOB;
			else if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity))
				network = AppParams.SHOW_APP_LOVIN;
			else		
				network = AppParams.SHOW_MY_PUBLI;
		}		
		return network;
	}
	
	/**
	 * When handleOnComplited is true, one INTERTITIAL_COMPLITED is sent through onHandle on each
	 * path. For AdMob and AppLovin it is sent after the ad closes, for MY_PUBLI and AppBrain right
	 * after starting, and at once when nothing can be shown.
	 */
	private void showInterstitial(int intertitialNetwork, boolean handleOnComplited)
	{
		intertitialNetwork = checkInterstitialNetwork(intertitialNetwork);

		// Nothing is shown right after a popup turn or in self-promotion mode, but completion is
		// still reported.
		if (lastPopupHasShowed || isSelfPromotion())
		{ 
			// No mostrem el intertitial un cop ja s'ha mostrat el popup
			if (handleOnComplited)
			    activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
		} else if (intertitialNetwork == AppParams.SHOW_ADMOB) 
		{
			if (interstitialAdmob != null && interstitialAdmob.isLoaded())
			{
				// Replaces the listener from createAdmobIntertitial so that closing the ad reports
				// completion.
				interstitialAdmob.setAdListener(new com.google.android.gms.ads.AdListener() {
					public void onAdLoaded()
					{
					}
					public void onAdFailedToLoad(int errorCode)
					{
					}
					public void onAdClosed()
					{
						if (handleOnComplited)
						    activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
					}
				});
				interstitialAdmob.show();					
			} else if (handleOnComplited)
				activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
		} else if (intertitialNetwork == AppParams.SHOW_MY_PUBLI && serverUrl != null)
		{
			Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
			intent.putExtra("LANG", lang);
			intent.putExtra("SERVER", serverUrl);
			intent.putExtra("TYPE", 1);
			((Activity)owner.getActivity()).startActivity(intent);	
			if (handleOnComplited)
			    activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
		} else if (intertitialNetwork == AppParams.SHOW_APP_BRAIN && interstitialAppBrainInitialized) 
		{
			// Mostrem el InterstitialAd de Appbrain
			AppBrain.getAds().showInterstitial((Context)activity);
			if (handleOnComplited)
			    activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
		} else if (intertitialNetwork == AppParams.SHOW_APP_LOVIN)
		{
			// Mostrem el AppLovinInterstitialAd
			if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity))
			{
			    final AppLovinSdk instance = AppLovinSdk.getInstance((Activity)activity);
			 
			    final AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(instance, (Activity)activity);
			    adDialog.setAdDisplayListener(new AppLovinAdDisplayListener()
			    {
			        @Override public void adDisplayed(final AppLovinAd appLovinAd) 
			        {
			        }
			        @Override public void adHidden(final AppLovinAd appLovinAd) 
			        {
			        	if (handleOnComplited)
			        	    activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
			        }
			    });
			    adDialog.show();
			} else if (handleOnComplited)
				activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
		} else	if (handleOnComplited)
		    activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
	}
	
	public void showInterstitial(int intertitialNetwork)
	{
		// The public overloads never report completion; only exit() does.
		showInterstitial(intertitialNetwork, false);
	}
	
	public void showInterstitial()
	{
		showInterstitial(interstitialNetwork, false);
	}
	
	// ...................................................
	// Mostrar un i altre banner/popup
	// ...................................................
	
	private int checkPopupNetwork(int network)
	{
		// Same fallback order as checkInterstitialNetwork, but judged on the popup AdMob object.
		boolean error = false;
		
		if (network == AppParams.SHOW_ADMOB && (popupAdmob == null || !popupAdmob.isLoaded()))
			error = true;
		else if (network == AppParams.SHOW_APP_LOVIN && !AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity))
			error = true;

		// Si la xarxa demanada no està disponible, busquem una alternativa
		if (error)
		{
			if (popupAdmob != null && popupAdmob.isLoaded())
				network = AppParams.SHOW_ADMOB;
			else if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity))
				network = AppParams.SHOW_APP_LOVIN;
			else		
				network = AppParams.SHOW_MY_PUBLI;
		}
		return network;
	}
	
	/**
	 * Counts calls and shows a popup every popupCounter calls, or once popupTime seconds have
	 * passed since the last one. With counter 5 and time 240, calls 1 to 4 return false and call 5
	 * shows. A call 300 s after the last popup sets the counter to 0, so the decrement makes it -1
	 * and the popup shows at once. A popup turn first tries the next promote app and shows a
	 * network ad only when none was shown.
	 */
	public boolean showPopup(int popupNetwork)
	{
		boolean res = false;
		Date now;
		long diff;

	    if (lastPopup != null)
	    {
	    	now = new Date();
	    	diff = (now.getTime() - lastPopup.getTime()) / 1000;
	    	if (popupTime >= 0 && diff >= popupTime)
	    		popupCounter = 0;
	    } else
	    	lastPopup = new Date();
	    // Cleared on every call, so only the call right after a popup turn blocks
	    // showInterstitial.
	    lastPopupHasShowed = false;
	    popupCounter--;
	    if (popupCounter <= 0)
	    {
	    	// Obtenim el contador per defecte = 5 = Cada cinc clicks mostrar publicitat
	    	String popupCounterStr = getParam("popupCounter");	    	
	    	// The counter restarts from the server value, not from setPopupCounter or the
	    	// promote-app value of 1.
	    	popupCounter = StringToNumber.intValue(popupCounterStr, DEFAULT_POPUP_COUNTER);
	    	lastPopupHasShowed = true;
	    	
	    	// Decidir que fem
	    	boolean showPopup = true;
	    	if (promoteIndex != -1)
	    	{ // Primer mostrarem els promote apps
	    		if (showPromoteApp())
	    			showPopup = false;
	    	}
	    	if (showPopup)
	    	{
		    	// Mostrem el PopUp
	    		int tmpPopupNetwork = checkPopupNetwork(popupNetwork);
		    	// An AdMob popup that is not loaded shows nothing, but the turn still counts as
		    	// shown.
		    	if (tmpPopupNetwork == AppParams.SHOW_ADMOB)
		    	{
		    		if (popupAdmob != null && popupAdmob.isLoaded())
		    			popupAdmob.show();
		    	} else if (tmpPopupNetwork == AppParams.SHOW_MY_PUBLI && serverUrl != null)
		    	{
					Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
					intent.putExtra("LANG", lang);
					intent.putExtra("SERVER", serverUrl);
					intent.putExtra("TYPE", 1);
					((Activity)owner.getActivity()).startActivity(intent);	
		    	} else if (tmpPopupNetwork == AppParams.SHOW_APP_BRAIN && interstitialAppBrainInitialized) 
		    	{
		    		// Mostrem el PopupAd de Appbrain
					AppBrain.getAds().showInterstitial((Context)activity);
		    	} else if (tmpPopupNetwork == AppParams.SHOW_APP_LOVIN)
				{
					// Mostrem el AppLovinInterstitialAd
					if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity))
					    AppLovinInterstitialAd.show((Activity)activity);
				}
	    	}
		    // Returns true for every popup turn, even when no network could show anything.
		    res = true;
	        lastPopup = new Date();
	    }
	    return res;
	}

	public void showPopupForce() 
	{
		// A counter of 0 becomes -1 after the decrement, so this call always takes a popup turn.
		popupCounter = 0;
		showPopup(popupNetwork);
	}
	
	public boolean showPopup()
    {
		return showPopup(popupNetwork);
	}
	
	/**
	 * Opens InterstitialActivity with TYPE 2 for a package that is not installed here; an
	 * installed or empty name returns false without showing anything.
	 */
	public boolean showPromoteApp(String promoteApp)
	{
		boolean res = false;
		
		if (StringUtils.isNotEmpty(promoteApp))
	    { 
			Intent trobat = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(promoteApp);
			if (trobat == null)
			{
				Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
				intent.putExtra("LANG", lang);
				intent.putExtra("SERVER", serverUrl);
				intent.putExtra("TYPE", 2);
				intent.putExtra("PACKAGE", promoteApp);
				((Activity)owner.getActivity()).startActivity(intent);	
				res = true;
			}
	    }
		return res;
	}
	
	public boolean showPromoteApp()
	{
		// Takes the next queued package and moves the index on; after the last one promoteIndex
		// becomes -1, so each package is offered only once. An entry installed in the meantime is
		// used up but returns false.
		if (promoteApps != null && promoteIndex != -1 && promoteIndex < promoteApps.size())
		{
			String trobat = (String)promoteApps.get(promoteIndex);
			promoteIndex++;
			if (promoteIndex >= promoteApps.size())
			    promoteIndex = -1;
			
			if (StringUtils.isNotEmpty(trobat))
			    return showPromoteApp(trobat);
		}
		return false;
	}
	
	public void exit()
	{
		// Shows the configured interstitial and reports INTERTITIAL_COMPLITED when done, so the
		// host can react in onHandle.
		showInterstitial(interstitialNetwork, true);
	}
	
	// ...................................................
	// Obtenir imatges
	// ...................................................
	
	public Drawable getHttpImage(String url, String id, ErrorEx error)
	{
	    // Downloads an image with a 5000 timeout and decodes it with Drawable.createFromStream
	    // under the name id. Memory or decode failures are written to error, and null is returned.
	    HttpURLConnection connection = null;
		Drawable drawable = null;
		InputStream in = null;
		
		connection = HttpUtils.requestUrlConnection(url, 0, null, null, null, 5000, error);
		
		if (error.getError() == null)
		{
		    in = HttpUtils.getInputStream(connection, url, error);
			if (in != null && error.getError() == null)
			{
			    try
			    {
			    	drawable = Drawable.createFromStream(in, id);
			    } 
			        catch (OutOfMemoryError e) 
			    {
			    	error.setError("OUT_OF_MEMORY", "CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + e.getMessage());
			    }
			        catch (Exception e)
			    {
			    	error.setError("UNKNOW_ERROR", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + e.getMessage());
			    }
			} 
		}
		connection.disconnect();
		return drawable;
	}

	// ...................................................
	// Interficie implementadas
	// ...................................................
	
	public void openUrl(Activity activity, String url)
	{
		if (activity != null && url != null)
		{
			if (!StringUtils.copy(url, 0, 4).equalsIgnoreCase("http"))
				url = "http://" + url;
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			activity.startActivity(intent);
		}
	}
	
	public void openUrl(String url)
	{
		openUrl((Activity)activity, url);
	}
	
	/**
	 * When openIfExist is true and packageName is installed, launches it with SELF_PROMOTION=true;
	 * otherwise opens its store page through a market details URI. A request for this app's own
	 * package always goes to the store. Returns false after starting an activity, and true only
	 * when the name is null.
	 */
	public boolean openPackage(Activity activity, String packageName, boolean openIfExist)
	{
		boolean res = true;
		
		if (packageName != null)
		{
			String currentPackageName = activity.getApplicationContext().getPackageName();
			if (StringUtils.equals(currentPackageName, packageName, false))
				openIfExist = false; // Estem intentan obrit la mateixa página, millor anar a descarregar el paquet
			
	        Intent intent = null;
	        if (openIfExist)
	            intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
	        if (intent == null)
	            intent = new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("market://details?id=" + packageName));
	        else
	        	intent.putExtra("SELF_PROMOTION", "true"); // Per afegir un missatge si es per self-promotion
	        activity.startActivity(intent);
	        
			res = false;
		}
		return res;
	}
	
	public boolean openPackage(String packageName, boolean openIfExist)
	{
		return openPackage((Activity)activity, packageName, openIfExist);
	}

	public boolean openPackage(Activity activity, String packageName)
	{
		// Launches the package when it is installed, otherwise opens the store.
		return openPackage(activity, packageName, true);
	}
	
	public boolean openPackage(String packageName)
	{
		return openPackage((Activity)activity, packageName, true);
	}
}
