/*
 * Drives the whole MIDlet from static state: startup reads the required JAD properties and builds
 * the user agent, then login, a step-wise content load and icon loading move the app from the
 * splash screen to the home view. The content lists, channel maps, favourite categories,
 * navigation history and login flags are static fields shared with the views and the dialog
 * callbacks. Record stores keep the MSISDN, the subscriber id, the version and a content cache
 * whose first four records hold fixed responses and whose later records hold per-category data
 * behind a 16-byte id header. Dialog helpers build AppDialog instances whose button handlers call
 * back into login, purchase, playback and exit.
 */
package com.ixletor.j2me;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.data.BuyContent;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.data.Subscription;
import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.QPMFont;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.MediaItem;
import unnamed.Widget;
import unnamed.BitmapFont;
import unnamed.HomeScreen;
import unnamed.HelpScreen;
import unnamed.TextView;
import unnamed.SplashScreen;
import unnamed.ViewMoreLikeThis;
import unnamed.ScrollBar;
import unnamed.ServicesView;
import unnamed.SubscriptionView;
import unnamed.ChannelPlayerView;
import unnamed.SearchView;
import unnamed.ActionHandler;
import unnamed.HomeView;
import unnamed.Log;
import unnamed.MediaPlayerView;
import unnamed.MainMenu;
import unnamed.SlidingView;
import unnamed.ChannelListView;
import unnamed.RequestManager;
import unnamed.StackLayout;
import unnamed.TextButton;
import unnamed.PlayerScreen;

public class app extends QPMMIDlet {

	/**
	 * Each service flag is one bit of onOffState: bit 0 is tested here, bit 1 by radioDisabled and
	 * bit 2 by clipDisabled, and a cleared bit means the service is disabled.
	 */
	public static boolean tvDisabled() {
		if((onOffState & (1 << 0)) == 0) {
			return true;
		}
		return false;
	}
	public static boolean radioDisabled() {
		if((onOffState & (1 << 1)) == 0){
			return true;
		}
		return false;
	}
	public static boolean clipDisabled() {
		if((onOffState & (1 << 2)) == 0){
			return true;
		}
		return false;
	}

	/**
	 * Starts as 7, binary 111, so all three services begin enabled; clearing bit 1 (value 5) makes
	 * only radioDisabled true. The search methods test the whole value against 0, so they skip
	 * their lookups only when every bit is clear.
	 */
	public static int onOffState = (1 << 0)|(1 << 1)|(1 << 2);
	public static final String RS_SUBSCRIBE_ID = "app_subscribe_id";
	public static final String RS_MSISDN = "app_msisdn";
	public static final String RS_CONFIGURATION = "app_configuration";
	public static final String RS_TV_ICONS = "app_tv_icons";
	public static final String RS_RADIO_ICONS = "app_radio_icons";
	public static final String RS_CONTENT_CACHE = "app_content_cache";
	public static final String RS_RADIO_LARGE_ICONS = "app_radio_large_icons";
	public static final String RS_CATEGORY_ICONS = "app_category_icons";
	/**
	 * Holds both the base icon store names and their "_fr" variants, the suffix
	 * getLanguageSuffixForRS returns for a French locale.
	 */
	public static final String[] RS_ALL_ICONS = new String[]{
		RS_TV_ICONS,
		RS_RADIO_ICONS,
		RS_RADIO_LARGE_ICONS,
		RS_CATEGORY_ICONS,
		RS_TV_ICONS + "_fr",
		RS_RADIO_ICONS + "_fr",
		RS_RADIO_LARGE_ICONS + "_fr",
		RS_CATEGORY_ICONS + "_fr"};
	/**
	 * These cache positions are RecordStore record ids, which start at 1 in a new store, hence the
	 * + 1; saveToCache writes to them only after createEmptyRecords has added four empty records,
	 * so ids 1 to 4 exist.
	 */
	public static final int RS_CACHE_ID_TV_CHANNEL_LIST = 0 + 1;
	public static final int RS_CACHE_ID_RADIO_CATEGORY_LIST = 1 + 1;
	public static final int RS_CACHE_ID_CHANNEL_MAPPING = 2 + 1;
	public static final int RS_CACHE_ID_CATEGORY_LIST = 3 + 1;

	/**
	 * The number of level-1 records in RS_CONTENT_CACHE
	 */
	public static final int RS_CACHE_LEVEL1_RECORD_LENGTH = 4; // must be compatible with RS_CACHE_ID_CATEGORY_LIST

	/**
	 * The first record index which stores content list by category for a category id
	 */
	public static final int RS_CACHE_LEVEL2_START_INDEX = RS_CACHE_LEVEL1_RECORD_LENGTH+1;


	public static final String AGREEMENT_RESOURCE_NAME = "/agreement.txt";
	public static final String HELP_RESOURCE_NAME = "/help.xml";

	/**
	 * Filled by the constructor from /messages.properties and read by getString.
	 */
	private static Hashtable messages = null;

	/**
	 * Colours are 0xAARRGGBB values with a fully opaque alpha byte.
	 */
	public static final int ORANGE = 0xFFFF8040;
	public static final int DARK_BLUE = 0xFF205080;
	public static final int BLUE = 0xFF055AB4;
	public static final int LIGHT_BLUE = 0xFFCCDCEC;
	public static final int YELLOW = 0xFFFFF300;
	public static final int BROWN = 0xFF995C00;
	public static final int WHITE = 0xFFFFFFFF;
	public static final int BLACK = 0xFF000000;
	public static final int DARK_GRAY = 0xFF555555;
	public static final int GRAY = 0xFF808080;
	public static final int LIGHT_GRAY = 0xFFD0D0D0;

	public static QPMFont fontDefaultPlain = null;
	public static QPMFont fontDefaultBold = null;
	public static QPMFont fontStandard;

	public static Image logo = null;

	/**
	 * Resets the static login, list and category state, so a new instance starts with nothing
	 * loaded; the message table is read here, before onStartApp makes its first getString call,
	 * and the fonts and logo image are loaded before the first view is created.
	 */
	public app() {
		QPMCanvas.setFullRepaint(false);
		loginSuccess = false;
		loadSuccess = false;
		loginRetryCount = 0;
		tvList = null;
		radioList = null;
		clipList = null;
		channelIndexList = null;
		contentPendingForIcon = null;
		recommendCategory = null;
		favouriteCategory = null;
		popularCategory = null;
		paidClipCategory = null;

		userAgent = null;
		history = new Stack();

		// load string from messages.properties file.
		messages = loadMessages("/messages.properties");

		configuration = AppConfiguration.load();

		fontDefaultPlain = new BitmapFont(Font.STYLE_PLAIN);
		fontDefaultBold = new BitmapFont(Font.STYLE_BOLD);
		fontStandard = new BitmapFont(Font.STYLE_PLAIN);
		logo = QPMMIDlet.loadImage("/images/rogers.png");
	}

	public static QPMMIDlet getMIDlet() {
		return QPMMIDlet.midlet;
	}

	public static QPMCanvas getCanvas() {
		return canvas;
	}

	public static String getProperty(String key) {
		return QPMMIDlet.midlet.getAppProperty(key);
	}


	/**
	 * Tries the stored value first; when none is stored, a WAP header setting yields an empty
	 * string instead of a device lookup, and a null left at the end also becomes empty, so callers
	 * get a non-null string.
	 */
	public static String getMsisdn() {
		String msisdn = null;
		//First is loading from saved record store
		if((msisdn = loadMsisdn()) == null) {
			//If is null then we got from the device settings
			if(userAgent.isWapHeaderOn()){
				msisdn = "";
			}else{
				msisdn = getMsisdnFromDevice();
			}
		}
		if(msisdn == null) {
			msisdn = "";
		}
		return msisdn;
	}

	/**
	 * Reads the JAD property MSISDN; if absent, the JAD property MSISDN_PROPERTY_STRING is used as
	 * the name of a system property to read. The result can be null.
	 */
	public static String getMsisdnFromDevice() {
		String msisdn = QPMMIDlet.midlet.getAppProperty("MSISDN");
		if (msisdn == null) {
			String msisdnName = QPMMIDlet.midlet.getAppProperty("MSISDN_PROPERTY_STRING");
			if (msisdnName != null) {
				msisdn = System.getProperty(msisdnName);
			}
		}
		if (msisdn == null) {
			msisdn = QPMMIDlet.midlet.getAppProperty("MSISDN");
		}
		return msisdn;
	}

	/**
	 * Falls back to a fixed device name when the JAD has no Device-Name property.
	 */
	public static String getDeviceName() {
		String deviceName = QPMMIDlet.midlet.getAppProperty("Device-Name");
		if (deviceName == null) {
			deviceName = "SamsungA706";
		}
		return deviceName;
	}

	/**
	 * The JAD property Application-Local overrides the platform locale from microedition.locale.
	 */
	public static String getLocale() {
		String local = getProperty("Application-Local");
		if(local == null){
			local = System.getProperty("microedition.locale");
		}
		return local;
	}

	/**
	 * Keeps the first two characters of the locale: "fr-CA" gives "_fr", while any "en" locale, in
	 * any case, gives an empty suffix so the base store names are used. A locale shorter than two
	 * characters makes substring throw.
	 */
	public static String getLanguageSuffixForRS() {
		String lang = getLocale().substring(0,2);
		if(lang.equalsIgnoreCase("en")){
			return "";
		}
		return "_" + lang;
	}

	public static String getNetwork() {
		String network = QPMMIDlet.midlet.getAppProperty("NETWORK");
		if(network == null){
			network = "HSDPA";
		}
		Log.debug("Network: " + network);
		return network;
	}

	/**
	 * Only the exact locale "fr-CA" gets the French form: price "4.99" with perMonth true becomes
	 * "4,99 $/mois", and any other locale gives "$4.99/month"; with perMonth false the suffix is
	 * dropped.
	 */
	public static String getPriceString(String price, boolean perMonth) {
		String priceString;
		if(getLocale().equals("fr-CA")){
			priceString = price.replace('.', ',') + " $" + (perMonth ? "/mois" : "");
		} else {
			priceString = "$" + price + (perMonth ? "/month" : "");
		}
		return priceString;
	}

	public static boolean isLoadSuccess() {
		return loadSuccess;
	}

	public static boolean isLoginSuccess() {
		return loginSuccess;
	}

	/**
	 * The JAD property DEBUG sets the log level and DEBUG_TRACE, compared with ON without regard
	 * to case, switches tracing; both are applied before the rest of startup logs anything.
	 */
	public void onStartApp() {
		// make DEBUG level configurable via JAD
		String debugLevel = getAppProperty("DEBUG");
		if (null != debugLevel) {
			Log.setLevel(debugLevel);
		}

		boolean debugTraceEnabled = false;
		String debugTrace = getAppProperty("DEBUG_TRACE");
		if(null != debugTrace && debugTrace.equalsIgnoreCase("ON")){
			debugTraceEnabled = true;
		}
		Log.setTrace(debugTraceEnabled);

		// Opens and at once closes an HTTP connection and an RTSP player aimed at localhost; any
		// exception is only logged, so startup goes on whatever the platform does with these
		// requests.
		try {
			Connector.open("http://localhost").close();
			Manager.createPlayer("rtsp://localhost/a.3gp").close();
		} catch (Exception e) {
			Log.debug(e.toString());
		}

		// Flashes the backlight for 100 ms every 5 seconds in an endless loop; nothing in this
		// class stops the thread, and an interrupt only prints the stack trace before the loop
		// goes on.
		Thread thread = new Thread() {
			public final void run() {
				while (true) {
					// keep the backlight on
					Display.getDisplay(getMIDlet())
							.flashBacklight(100);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();

		// get required parameters and make sure they are set
		String appId = getAppProperty("Application-Id");
		if(appId == null) {
			throw new RuntimeException("Application-Id" + "\" has to be set in jad file");
		}

		String appVersion = getAppProperty("Application-Version");
		if(appVersion == null) {
			throw new RuntimeException("Application-Version" + "\" has to be set in jad file");
		}

		String operatorId = getAppProperty("Operator-Id");
		if(operatorId == null){
			throw new RuntimeException("\"Operator-Id\" has to be set in jad file");
		}
		String serverUrl = getAppProperty("Server-Url");
		if (serverUrl == null) throw new RuntimeException("\"Server-Url\" has to be set in jad file");
		String userAgentString = getAppProperty("User-Agent");
		if (userAgentString == null)
				throw new RuntimeException("\"User-Agent\" has to be set in jad file");
		initialFreeMemory = Runtime.getRuntime().freeMemory();
		// Memory handed to the user agent is the free memory beyond 800 KB, capped at 256 KB and
		// never negative: 1,000,000 bytes free gives 1,000,000 - 819,200 = 180,800; 500,000 free
		// gives 0; 2,000,000 free gives the cap of 262,144.
		final int TEXT_BUFFER_SIZE = 800 * 1024;
		final int IMAGE_BUFFER_SIZE = 256 * 1024;
		final int releaseMemory = Math.max(0, Math.min((int) (initialFreeMemory - TEXT_BUFFER_SIZE), IMAGE_BUFFER_SIZE));
		userAgent = new AppUserAgent(userAgentString, releaseMemory, serverUrl, "GET");
		userAgent.appId = appId;
		userAgent.appVersion = appVersion;
		userAgent.operatorId = operatorId;

		String wapHeader = getAppProperty("Wap-Header");
		if(null != wapHeader) {
			userAgent.setWapHeader(wapHeader);
		}

		// The static canvas and user agent on AppView are assigned before the splash screen, the
		// first view, is created and shown with the version-check message.
		AppView.canvas = canvas;
		AppView.userAgent = userAgent;
		SplashScreen.setMessage(getString("SPLASH_CHECKING_FOR_NEW_VERSION"));
		canvas.setCurrentView(new SplashScreen(true));
	}

	/**
	 * Chooses among three paths: with no stored subscriber id it subscribes; when no WAP header is
	 * used and the stored MSISDN differs from the SIM one, it drops the saved subscription, stores
	 * the device MSISDN, rebuilds the base parameters and subscribes again; otherwise it logs in
	 * with the stored subscriber id.
	 */
	public static void login() {
		if (userAgent.loadSubscriberId() == null) {
			userAgent.subscribe();
		} else if(!userAgent.isWapHeaderOn() && !msisdnMatchesSim()){
			clearSavedSubscription();
			saveMsisdn(getMsisdnFromDevice());
			userAgent.buildBaseParams();
			userAgent.subscribe();
		} else {
			SplashScreen.setMessage(getString("SPLASH_LOGIN"));
			userAgent.loginWithSubscriberId();
		}
	}

	/**
	 * Runs the loading steps in a fixed order: TV list, radio list, channel mapping, channel
	 * index, clip list, then the personal categories. Each step first tries its cached record and
	 * returns as soon as it has to start a network fetch, so the later steps wait for another call
	 * of load; a step is skipped once its list is set, which lets repeated calls move forward. A
	 * disabled service skips its step.
	 */
	public static void load() {
		if(!app.tvDisabled() && (tvList == null)){
			//load from cache record store file
			AppUserAgent.cacheResponseList(loadFromRS(RS_CONTENT_CACHE, RS_CACHE_ID_TV_CHANNEL_LIST),
					4);

			// loadFromRS gives null when the cache store is missing, and that is still handed to
			// cacheResponseList; tvList is tested again afterwards to decide whether the fetch is
			// needed.
			if (tvList == null) {
				userAgent.fetchChannelList(4, 17);
				return;
			}
		}
		if(!app.radioDisabled() && (radioList == null)){
			//load from cache record store file
			AppUserAgent.cacheResponseList(loadFromRS(RS_CONTENT_CACHE, RS_CACHE_ID_RADIO_CATEGORY_LIST),
					24);

			if (radioList == null) {
				userAgent.fetchChannelList(24, 50);
				return;
			}
		}
		// channelContentMap is created with the class, so an empty map is the state that triggers
		// the cached read and then, if still empty, the mapping fetch.
		if (channelContentMap == null || channelContentMap.size() == 0) {
			//load from cache record store file
			AppUserAgent.cacheResponseList(loadFromRS(RS_CONTENT_CACHE, RS_CACHE_ID_CHANNEL_MAPPING),
					27);

			if (channelContentMap.size() == 0) {
				//not yet cached in RS
				userAgent.fetchChannelMapping();
				return;
			}
		}
		// Built from tvList only after the mapping step and only once; later changes to tvList do
		// not rebuild it.
		if (channelIndexList == null) {
			channelIndexList = buildChannelIndexList();
		}
		if (clipList == null) {
			//load from cache record store file
			AppUserAgent.cacheResponseList(loadFromRS(RS_CONTENT_CACHE, RS_CACHE_ID_CATEGORY_LIST),
					8);

			if (clipList == null) {
				userAgent.fetchChannelList(8, 48);
				return;
			}
		}
		// the recommend list is not loaded from the cache
		if (recommendCategory == null) {
			// The three categories are created together with the id "null" and the recommend list
			// is fetched; recommendCategory being set is what marks this step done, so the fetch
			// starts only once.
			recommendCategory = new Category("null", "My Recommend");
			favouriteCategory = new Category("null", "My Favourites");
			paidClipCategory = new Category("null", "My Paid Clips");
			userAgent.fetchRecommendList();
			return;
		}
		// Every list needed is present at this point, so icon loading begins and the splash screen
		// goes away.
		loadIcons();
		SplashScreen.dismiss();
	}

	/**
	* save a response byte array into local RMS storage file
	*/

	public static void saveToCache(int cacheId, byte[] data) {
		// Opening without create only probes for the store; if it is missing, four empty records
		// are made first so that setRecord on ids 1 to 4 in saveToRS finds a record to replace.
		try {
			RecordStore.openRecordStore(RS_CONTENT_CACHE, false).closeRecordStore();
		} catch (RecordStoreNotFoundException e) {
			// if RS_CONTENT_CACHE record store is not there, create one with predefined field number
			createEmptyRecords(RS_CONTENT_CACHE, RS_CACHE_LEVEL1_RECORD_LENGTH);
		} catch (RecordStoreException e) {
			// log the RMS error and still try to save
			Log.error(e.getMessage(), e);
		}
		//save current response data to the specified position
		saveToRS(RS_CONTENT_CACHE, data, cacheId);
	}

	/**
	 * Builds MediaItem items from tvList, keyed by the parsed channelNumber. A non-numeric
	 * number throws NumberFormatException. The scan from the end finds the last entry with a
	 * smaller number, which decides between appending and shifting. getMediaByChannelNumber stops
	 * at the first entry not below the wanted number, so it expects this list in ascending order.
	 * The result is empty when TV is disabled.
	 */
	private static ArrayList buildChannelIndexList() {
		// Insertion by channel number: numbers 5, 2, 9, 2 give 5 appended; 2 finds no smaller
		// entry (pos -1), so the list grows, entries shift right and 2 goes to slot 0, giving 2,5;
		// 9 follows 5 and is appended; the second 2 again lands at slot 0, ahead of the first.
		// Among equal numbers the later one comes first, and getMediaByChannelNumber returns it.
		ArrayList indexed = new ArrayList();
		if(!app.tvDisabled()){
			for (int i=0, size=tvList.size; i<size; i++) {
				Media media = (Media)tvList.get(i);
				int number = Integer.parseInt(media.channelNumber);
				int pos = -1;
				for (int j=indexed.size - 1; j>=0; j--) {
					MediaItem entry = (MediaItem)indexed.get(j);
					if (entry.index < number) {
						pos = j;
						break;
					}
				}
				if (pos == indexed.size - 1) {
					indexed.add(new MediaItem(number, media));
				} else {
					// Growing the list by a copy of the last entry makes room, and the loop then
					// moves the entries from pos+1 onward one slot right before the new entry is
					// written at pos+1.
					indexed.add(indexed.get(indexed.size - 1));
					for (int j=indexed.size - 1; j>pos + 1; j--) {
						indexed.set(j, indexed.get(j - 1));
					}
					indexed.set(pos + 1, new MediaItem(number, media));
				}
			}
		}
		return indexed;
	}

	/**
	 * Applies the same ordered insertion to the list passed in and returns the result without
	 * storing it; with radio disabled the result is empty.
	 */
	public static ArrayList createRadioChannelIndexList(ArrayList list) {
		ArrayList indexed = new ArrayList();
		if(!app.radioDisabled()){
			for (int i=0, size=list.size; i<size; i++) {
				Media media = (Media)list.get(i);
				int number = Integer.parseInt(media.channelNumber);
				int pos = -1;
				for (int j=indexed.size - 1; j>=0; j--) {
					MediaItem entry = (MediaItem)indexed.get(j);
					if (entry.index < number) {
						pos = j;
						break;
					}
				}
				if (pos == indexed.size - 1) {
					indexed.add(new MediaItem(number, media));
				} else {
					indexed.add(indexed.get(indexed.size - 1));
					for (int j=indexed.size - 1; j>pos + 1; j--) {
						indexed.set(j, indexed.get(j - 1));
					}
					indexed.set(pos + 1, new MediaItem(number, media));
				}
			}
		}
		return indexed;
	}

	/**
	 * Compares the category's id with the ids of the favourite items; favouriteCategory has to be
	 * set, which load does in its last step.
	 */
	public static boolean isFavourite(Category category) {
		String id = category.getId();
		ArrayList items = favouriteCategory.items;
		for (int i=0, size=items.size; i<size; i++) {
			Content media = (Content)items.get(i);
			if (media.getId().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts from content type 17, so the search order is TV, radio, then clips, and the frame
	 * counter is reset.
	 */
	public static void loadIcons() {
		loadIconsForState(17);
		iconLoadingFrameCounter = 0;
	}

	/**
	 * A new search starts only when no content is already waiting for its icon; the counter is
	 * reset whenever one is waiting, including one found earlier.
	 */
	public static void loadIcons(Content media) {
		if (contentPendingForIcon == null) {
			loadIconsForState(media.contentType);
		}
		if (contentPendingForIcon != null) {
			iconLoadingFrameCounter = 0;
		}
	}

	/**
	 * Picks which list to search first by content type and stops at the first list holding an item
	 * without an icon, which becomes contentPendingForIcon: type 18 searches radio, clips, TV; 48
	 * and 49 search clips, TV, radio; 50 searches radio then clips; other types search nothing.
	 * When no icon is missing, the field keeps its earlier value.
	 */
	public static void loadIconsForState(int mediaType) {
		if (mediaType == 17) {
			if (!hasPendingTvIcon()) {
				if (!hasPendingRadioIcon()) {
					hasPendingClipIcon();
				}
			}
		} else if (mediaType == 18) {
			if (!hasPendingRadioIcon()) {
				if (!hasPendingClipIcon()) {
					hasPendingTvIcon();
				}
			}
		} else if (mediaType == 48 || mediaType == 49) {
			if (!hasPendingClipIcon()) {
				if (!hasPendingTvIcon()) {
					hasPendingRadioIcon();
				}
			}
		} else if (mediaType == 50) {
			if (!hasPendingRadioIcon()) {
				hasPendingClipIcon();
			}
		}
		if (contentPendingForIcon != null) {
			iconLoadingFrameCounter = 0;
		}
	}

	/**
	 * Each of these searches returns false at once for a disabled service and otherwise marks the
	 * first item with a null icon; the service's list must already be loaded when the service is
	 * enabled.
	 */
	private static boolean hasPendingTvIcon() {
		if(tvDisabled()){
			return false;
		}

		for (int i=0, size=tvList.size; i<size; i++) {
			Content media = (Content)tvList.get(i);
			if (media.getIcon() == null) {
				contentPendingForIcon = media;
				return true;
			}
		}
		return false;
	}

	private static boolean hasPendingRadioIcon() {
		if(radioDisabled()){
			return false;
		}

		for (int i=0, size=radioList.size; i<size; i++) {
			Content radio = (Content)radioList.get(i);
			if (radio.getIcon() == null) {
				contentPendingForIcon = radio;
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the same search over a caller's list, gated by the radio flag, and marks the first item
	 * lacking an icon.
	 */
	public static boolean loadIcons(ArrayList list) {
		if(radioDisabled()){
			return false;
		}

		for (int i=0, size=list.size; i<size; i++) {
			Content radio = (Content)list.get(i);
			if (radio.getIcon() == null) {
				contentPendingForIcon = radio;
				return true;
			}
		}
		return false;
	}

	private static boolean hasPendingClipIcon() {
		if(clipDisabled()){
			return false;
		}

		for (int i=0, size=clipList.size; i<size; i++) {
			Content clip = (Content)clipList.get(i);
			if (clip.getIcon() == null) {
				contentPendingForIcon = clip;
				return true;
			}
		}
		return false;
	}

	/**
	 * While the player controls are shown, the first pause is swallowed and only sets
	 * isFlipClosePaused; later pauses reach the superclass. Within this class the flag is only
	 * ever set, so after one skipped pause every further one goes through.
	 */
	public void onPauseApp() {
		View currentView = canvas.currentView;
		if (currentView instanceof MediaPlayerView) {
			MediaPlayerView playerView = (MediaPlayerView)currentView;
			if (playerView.isControlsVisible()) {
				if (!isFlipClosePaused) {
					// skip the first pause while the player controls are visible
					isFlipClosePaused = true;
					return;
				}
			}
		}
		super.onPauseApp();
	}

	/**
	 * Hides the player controls and flushes the canvas before the superclass restarts, then pauses
	 * playback and requests a fresh URL for the current media, which shows a cancellable loading
	 * dialog.
	 */
	public void onRestartApp() {
		View currentView = canvas.currentView;
		if (currentView instanceof MediaPlayerView) {
			MediaPlayerView playerView = (MediaPlayerView)currentView;
			if (playerView.isControlsVisible()) {
				playerView.setControlsVisible(false);
			}
		}
		canvas.flush();
		super.onRestartApp();
		// resume playing after the interruption
		resumeMediaAfterInterrupt();
	}
	/**
	 * If there is video playing, then it will be force pause
	 *
	 */
	public static void myPause(){
		// Acts only when the current view is a player view; the canvas is flushed before the
		// shared player from MediaPlayerView is paused.
		View currentView = canvas.currentView;
		if(currentView instanceof MediaPlayerView) {
			canvas.flush();
			MediaPlayer mp = MediaPlayerView.getPlayer();
			mp.pause();
		}
	}

	/**
	 * If pause video when lcd down with sound, then call this when lcd open
	 * if current view is media player view then resume sound or video
	 */
	public static void myResume(){
		// Resumes through MediaPlayer only when a player view is current, after flushing the
		// canvas.
		View currentView = canvas.currentView;
		if(currentView instanceof MediaPlayerView){
			canvas.flush();
			MediaPlayer.resumePlayback();
		}
	}

	/**
	 * Called before leaving a view: it calls pausePlayback on the current player view and does
	 * nothing on other views.
	 */
	public static void closeMedia() {
		View currentView = canvas.currentView;
		if (currentView instanceof MediaPlayerView) {
			canvas.flush();
			MediaPlayerView playerView = (MediaPlayerView)currentView;
			playerView.pausePlayback();
		}
	}

	public static void pauseMedia() {
		pauseMedia(false);
	}

	/**
	 * Acts only while the player is started, unless ignoreStatus is true.
	 */
	public static void pauseMedia(boolean ignoreStatus) {
		// With ignoreStatus false, a player that has not started is left alone; the call goes to
		// suspendPlayback, not to pausePlayback as in closeMedia.
		View currentView = canvas.currentView;
		if (currentView instanceof MediaPlayerView) {
			Content media = MediaPlayerView.getPlayer().media;
			if (ignoreStatus || MediaPlayer.isStarted()) {
				canvas.flush();
				MediaPlayerView playerView = (MediaPlayerView)currentView;
				playerView.suspendPlayback();
			}
		}
	}

	/**
	 * Resumes through the player view's onFlipClose; the Close and Cancel buttons of the info and
	 * exit dialogs call this.
	 */
	public static void resumeMedia() {
		View currentView = canvas.currentView;
		if (currentView instanceof MediaPlayerView) {
			canvas.flush();
			MediaPlayerView playerView = (MediaPlayerView)currentView;
			playerView.onFlipClose();
		}
	}

	/**
	 * The media is read after pausePlayback and passed to getUrl, so a new URL is requested for
	 * the same media behind a loading dialog.
	 */
	public static void resumeMediaAfterInterrupt() {
		View currentView = canvas.currentView;
		if (currentView instanceof MediaPlayerView) {
			canvas.flush();
			MediaPlayerView playerView = (MediaPlayerView)currentView;
			playerView.pausePlayback();
			Media media = MediaPlayerView.getPlayer().media;
			getUrl(media);
		}
	}

	/**
	 * Returns the player only when the current view is a player view and the player reports video;
	 * otherwise null.
	 */
	public static MediaPlayer getPlayingVideo() {
		AppView currentView = (AppView)canvas.currentView;
		MediaPlayer player = null;
		if (currentView != null && currentView instanceof MediaPlayerView) {
			player = MediaPlayerView.getPlayer();
			if (player != null && player.isVideo()) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Resets the retry counter so a later failure again allows the full number of retries, then
	 * starts the load steps.
	 */
	public static void onLoginSuccess() {
		loginSuccess = true;
		loginRetryCount = 0;
		SplashScreen.setMessage(getString("SPLASH_LOADING"));
		load();
	}

	/**
	 * Replaces the root view with a home screen and shows the home view.
	 */
	public static void onLoadSuccess() {
		loadSuccess = true;
		canvas.rootView = new HomeScreen();
		canvas.setCurrentView(new HomeView());
	}

	/**
	 * The dialog title is the exception's class name without its package: java.io.IOException
	 * gives IOException.
	 */
	public static void showExceptionMessage(Throwable e) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		String name = e.getClass().getName();
		int idx = name.lastIndexOf('.');
		AppDialog exceptionDialog = new AppDialog(name.substring(idx + 1), e.getMessage(), okButton);
		exceptionDialog.setDefaultButton(okButton);
		showDialog(exceptionDialog);
	}

	public static void showInfoMessage(String title, String text) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		AppDialog dialog = new AppDialog(title, text, okButton);
		dialog.setDefaultButton(okButton);
		showDialog(dialog);
	}

	/**
	 * Cancel stops the active request and then shows an info message under the same title in place
	 * of this dialog.
	 */
	public static void showLoadingServiceListMessage(final String title, String text) {
		TextButton cancelButton = new TextButton(getString("DIALOG_BUTTON_CANCEL"));
		cancelButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				RequestManager.cancelActive(true);
				showInfoMessage(title,getString("DIALOG_SERVICE_LIST_CANCELLED"));
			}
		};
		AppDialog dialog = new AppDialog(title, text, cancelButton);
		dialog.setDefaultButton(cancelButton);
		showDialog(dialog);
	}
	/**
	 * A non-cancellable dialog has no buttons; the cancellable one stops the active request when
	 * Cancel is pressed.
	 */
	public static void showLoadingMessage(String title, String text, boolean cancellable) {
		AppDialog dialog;
		if (cancellable) {
			TextButton cancelButton = new TextButton(getString("DIALOG_BUTTON_CANCEL"));
			cancelButton.listener = new ActionHandler() {
				public final void onAction(Widget component) {
					RequestManager.cancelActive(true);
				}
			};
			dialog = new AppDialog(title, text, cancelButton);
			dialog.setDefaultButton(cancelButton);
		} else {
			dialog = new AppDialog(title, text);
		}
		showDialog(dialog);
	}

	/**
	 * Media is paused just before the dialog appears, and the Close button resumes it.
	 */
	public static void showContentInfoDialog(String info) {
		TextButton closeButton = new TextButton(getString("DIALOG_BUTTON_CLOSE"));
		closeButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				resumeMedia();
			}
		};
		// Text taller than half the canvas goes into a scrolling panel of half-canvas height,
		// widened by the scrollbar from ScrollBar. With a 320-pixel canvas, the limit is 160
		// pixels. Shorter text gets a panel sized to the text.
		SlidingView descriptionPanel = new SlidingView(0, 0, AppDialog.getDialogContentWidth(), 100);
		Widget text = new TextView(info, fontDefaultPlain, AppDialog.getDialogContentWidth());
		AppDialog dialog;
		// In the scrolling case the panel, not the Close button, is made the default, and the
		// scrollbar width is reserved as right padding.
		if (text.height > (canvas.screenHeight >> 1)) {
			ScrollBar scrollBar = new ScrollBar();
			SlidingView panel = new SlidingView(0, 0, AppDialog.getDialogContentWidth() + scrollBar.width, canvas.screenHeight >> 1);
			panel.paddingRight = scrollBar.width;
			panel.addSlider(scrollBar);
			panel.hideWhenFits = false;
			panel.addChild(text);
			dialog = new AppDialog(getString("DIALOG_INFO_TITLE"), panel, closeButton, null);
			dialog.setDefaultButton(panel);
		} else {
			descriptionPanel.height = text.height;
			descriptionPanel.addChild(text);
			descriptionPanel.autoSize = 0;
			dialog = new AppDialog(getString("DIALOG_INFO_TITLE"), descriptionPanel, closeButton, null);
			dialog.setDefaultButton(closeButton);
		}
		pauseMedia();
		showDialog(dialog);
	}

	/**
	 * Subscribe replaces this dialog with a non-cancellable processing message and starts the
	 * purchase for the subscription and media; Cancel has no listener set here. The body stacks
	 * the prompt, a divider, the title in bold, the name, the monthly price and a second divider.
	 */
	public static void showConfirmSubscribeDialog(final Subscription subscription, final Media media) {
		TextButton subscribeButton = new TextButton(getString("DIALOG_BUTTON_SUBSCRIBE"));
		subscribeButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				showLoadingMessage(getString("DIALOG_INFO_TITLE"), getString("DIALOG_PROCESSING_SUBSCRIPTION"),
						false);
				userAgent.purchaseSubscription(subscription, media);
			}
		};
		TextButton cancelButton = new TextButton(getString("DIALOG_BUTTON_CANCEL"));
		View view = new View(0, 0, AppDialog.getDialogContentWidth(), 0);
		view.layoutManager = new StackLayout();
		view.autoSize = 2;
		view.addChild(new TextView(getString("DIALOG_SUBSCRIBE_TEXT"), fontDefaultPlain, AppDialog.getDialogContentWidth()));
		view.addChild(AppDialog.createDivider(6, 6));
		view.addChild(new TextView(subscription.title, fontDefaultBold, AppDialog.getDialogContentWidth()));
		view.addChild(new TextView(subscription.name, fontDefaultPlain, AppDialog.getDialogContentWidth()));
		final String priceString = getPriceString(subscription.price, true);
		view.addChild(new TextView(priceString, fontDefaultBold, AppDialog.getDialogContentWidth()));
		view.addChild(AppDialog.createDivider(12, 2));
		AppDialog dialog = new AppDialog(getString("DIALOG_SUBSCRIBE_CONFIRM"), view, subscribeButton, cancelButton);
		dialog.setDefaultButton(subscribeButton);
		showDialog(dialog);
	}

	public static void showAgreementDialog() {
		showAgreementDialog(true);
	}

	/**
	 * The first showing focuses Review; Review opens the EULA link and shows the dialog again with
	 * firstTime false, so Accept is then the default. A failed platform request is ignored and the
	 * dialog still comes back. Accept subscribes and Decline exits; the JAD property EULA-Url wins
	 * over the link in the messages.
	 */
	public static void showAgreementDialog(final boolean firstTime) {
		TextButton acceptButton = new TextButton(getString("DIALOG_BUTTON_ACCEPT"));
		acceptButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				userAgent.subscribe();
			}
		};
		TextButton declineButton = new TextButton(getString("DIALOG_BUTTON_DECLINE"));
		declineButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				exitApp();
			}
		};
		View view = new View(0, 0, AppDialog.getDialogContentWidth(), 0);
		view.layoutManager = new StackLayout(2, 2);
		view.autoSize = 2;
		String eulaUrl = QPMMIDlet.midlet.getAppProperty("EULA-Url");
		if (eulaUrl == null) eulaUrl = getString("DIALOG_EULA_URL");
		final String url = eulaUrl;
		TextButton reviewButton = new TextButton(getString("DIALOG_BUTTON_REVIEW"));
		reviewButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				try {
					getMIDlet().platformRequest(url);
				} catch (ConnectionNotFoundException e) {
				}
				showAgreementDialog(false);
			}
		};
		view.addChild(new TextView(getString("DIALOG_EULA_TEXT_1"), fontDefaultPlain, AppDialog.getDialogContentWidth()));
		view.addChild(reviewButton);
		view.addChild(new TextView(getString("DIALOG_EULA_TEXT_2"), fontDefaultPlain, AppDialog.getDialogContentWidth()));
		AppDialog dialog = new AppDialog(getString("DIALOG_TITLE_END_USER_LICENSE_AGREEMENT"), view, acceptButton, declineButton);
		if (firstTime) {
			dialog.setDefaultButton(reviewButton);
		} else {
			dialog.setDefaultButton(acceptButton);
		}
		showDialog(dialog);
	}

	/**
	 * Content type 96 selects the graphics title and texts and any other type the ringtone ones;
	 * in both branches the URL is taken from previewUrl.
	 */
	public static void showBuyOrPreviewDialog(final BuyContent media, final boolean isPurchase) {
		String title;
		String text;
		final String url;
		if (isPurchase) {
			if (media.contentType == 96) {
				title = getString("DIALOG_TITLE_GRAPHICS");
				text = getString("DIALOG_START_BUY_GRAPHICS");
			} else {
				title = getString("DIALOG_TITLE_RINGTONE");
				text = getString("DIALOG_START_BUY_RINGTONE");
			}
			url = media.previewUrl;
		} else {
			if (media.contentType == 96) {
				title = getString("DIALOG_TITLE_GRAPHICS");
				text = getString("DIALOG_START_PREVIEW_GRAPHICS");
			} else {
				title = getString("DIALOG_TITLE_RINGTONE");
				text = getString("DIALOG_START_PREVIEW_RINGTONE");
			}
			url = media.previewUrl;
		}
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		okButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				try {
					dismissDialog();
					getMIDlet().platformRequest(url);
				} catch (ConnectionNotFoundException e) {
					Log.error(e.toString(), e);
				}
			}
		};
		TextButton cancelButton = new TextButton(getString("DIALOG_BUTTON_CANCEL"));
		// The dialog shows only title and text and times out after 3; any key dismisses it and
		// opens the URL, and -9999 is returned for the key.
		AppDialog dialog = new AppDialog(title, text) {
			public final int handleKey(int keyCode) {
				try {
					app.dismissDialog();
					app.getMIDlet().platformRequest(url);
				} catch (ConnectionNotFoundException e) {
				}
				// key consumed
				return -9999;
			}
		};
		dialog.setTimeout(3);
		dialog.setDefaultButton(okButton);
		showDialog(dialog);
	}

	/**
	 * A forced update shows a buttonless dialog where any key opens the download URL and exits,
	 * with a timeout of 3; otherwise Download opens the URL and exits while Continue goes on with
	 * onLoginSuccess as after a normal login.
	 */
	public static void showNewVersionDialog(final String url, String text, final boolean forced) {
		TextButton downloadButton = new TextButton(getString("DIALOG_BUTTON_DOWNLOAD"));
		downloadButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				try {
					getMIDlet().platformRequest(url);
				} catch (ConnectionNotFoundException e) {
				}
				exitApp();
			}
		};
		TextButton continueButton;
		ActionHandler buttonAction;
		if(forced) {
			continueButton = new TextButton(getString("DIALOG_BUTTON_QUIT"));
			buttonAction = new ActionHandler() {
				public final void onAction(Widget component) {
					exitApp();
				}
			};
		} else {
			continueButton = new TextButton(getString("DIALOG_BUTTON_CONTINUE"));
			buttonAction = new ActionHandler() {
				public final void onAction(Widget component) {
					onLoginSuccess();
				}
			};
		}
		continueButton.listener = buttonAction;

		AppDialog dialog;
		if(forced) {
			dialog = new AppDialog(getString("DIALOG_TITLE_NEW_VERSION"), text) {
				public final int handleKey(int keyCode) {
					try {
						app.getMIDlet().platformRequest(url);
					} catch (ConnectionNotFoundException e) {
					}
					QPMMIDlet.exitApp();
					// key consumed
					return -9999;
				}
			};
			dialog.setTimeout(3);
		} else {
			dialog = new AppDialog(getString("DIALOG_TITLE_NEW_VERSION"), text, downloadButton,
					continueButton);
		}
		dialog.setDefaultButton(downloadButton);
		showDialog(dialog);
	}

	/**
	 * Counts failed logins since the last success; loginRetry compares it with maxLoginRetries and
	 * onLoginSuccess resets it.
	 */
	private static int loginRetryCount;
	private static int maxLoginRetries = 3;
	private static boolean loginSuccess;
	private static boolean loadSuccess;

	/**
	 * The counter is raised before the test, so with a limit of 3 the first and second failures
	 * offer Retry and the third shows the exit dialog. Retry repeats the step given by type: 1
	 * subscribes, 2 logs in with the subscriber id, 100 calls login; any other type makes Retry do
	 * nothing.
	 */
	public static void loginRetry(final int type) {
		loginRetryCount ++;
		if (loginRetryCount < maxLoginRetries) {
			TextButton retryButton = new TextButton(getString("DIALOG_BUTTON_RETRY"));
			retryButton.listener = new ActionHandler() {
				public final void onAction(Widget component) {
					if (type == 1) {
						userAgent.subscribe();
					} else if (type == 2) {
						userAgent.loginWithSubscriberId();
					} else if(type == 100) {
						userAgent.login();
					}
				}
			};
			TextButton quitButton = new TextButton(getString("DIALOG_BUTTON_QUIT"));
			quitButton.listener = new ActionHandler() {
				public final void onAction(Widget component) {
					exitApp();
				}
			};
			AppDialog dialog = new AppDialog(getString("DIALOG_TITLE_LOGIN"), getString("DIALOG_TEXT_RETRY"),
					retryButton, quitButton);
			dialog.setDefaultButton(retryButton);
			dialog.setTimeout(5);
			showDialog(dialog);
		} else {
			showExitDialog(1);
		}
	}

	/**
	 * Reason 1 uses the login-failed text, 2 the load-failed text and anything else an empty lead;
	 * the message quotes the same timeout value, 3, that is set on the dialog, and the dialog's
	 * listener exits the app.
	 */
	public static void showExitDialog(int reason) {
		String text = "";
		if (reason == 1) {
			text = getString("LOGIN_FAILED");
		} else if (reason == 2) {
			text = getString("LOAD_FAILED");
		}
		int timeout = 3;
		AppDialog exitDialog = new AppDialog(getString("DIALOG_TITLE_APP_NAME"), text + ", " +
				getString("DIALOG_TITLE_APP_NAME") + " " +
				getString("DIALOG_TEXT_FAILED_EXIT_IN_1") + " " +
				timeout + " " +
				getString("DIALOG_TEXT_FAILED_EXIT_IN_2"));
		exitDialog.setTimeout(timeout);
		exitDialog.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				exitApp();
			}
		};
		showDialog(exitDialog);
	}

	/**
	 * The quit argument only chooses whether Quit or Cancel has focus; Quit calls logoff when
	 * logged in and exitApp otherwise, and Cancel resumes media.
	 */
	public static void showConfirmExitDialog(boolean quit) {
		TextButton cancelButton = new TextButton(getString("DIALOG_BUTTON_CANCEL"));
		cancelButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				resumeMedia();
			}
		};
		TextButton quitButton = new TextButton(getString("DIALOG_BUTTON_QUIT"));
		quitButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				if(isLoggedIn()) {
					userAgent.logoff();
				}else{
					exitApp();
				}
			}
		};
		AppDialog confirmExitDialog = new AppDialog(getString("DIALOG_TITLE_CONFIRM_EXIT"), getString("DIALOG_TEXT_CONFIRM_EXIT"),
				quitButton, cancelButton);
		confirmExitDialog.setDefaultButton(quit ? quitButton : cancelButton);
		showDialog(confirmExitDialog);
	}

	/**
	 * OK clears the saved subscriber id and MSISDN, stores the device MSISDN and logs in again;
	 * retry only chooses which button has focus.
	 */
	public static void showMismatchExitDialog( boolean retry) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		okButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				clearSavedSubscription();
				saveMsisdn(getMsisdnFromDevice());
				userAgent.login();
			}
		};
		TextButton quitButton = new TextButton(getString("DIALOG_BUTTON_QUIT"));
		quitButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				exitApp();
			}
		};
		AppDialog confirmExitDialog = new AppDialog(getString("DIALOG_TITLE_SETUP"), getString("DIALOG_TEXT_MISS_MATCH_EXIT"),
				okButton, quitButton);
		confirmExitDialog.setDefaultButton(retry ? okButton : quitButton);
		showDialog(confirmExitDialog);
	}

	/**
	 * Deletes only the subscriber id and MSISDN stores, and only those listRecordStores reports; a
	 * RecordStoreException ends the loop and is printed.
	 */
	public static void clearSavedSubscription() {
		try {
			String[] stores = RecordStore.listRecordStores();
			for (int i=0; i<stores.length; i++) {
				String storeName;
				if(stores[i].equals(RS_SUBSCRIBE_ID)){
					storeName = RS_SUBSCRIBE_ID;
				} else if(stores[i].equals(RS_MSISDN)){
					storeName = RS_MSISDN;
				} else {
					continue;
				}
				RecordStore.deleteRecordStore(storeName);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * OK opens the activation URL and exits whether or not the request succeeded; Quit logs off
	 * first when logged in.
	 */
	public static void showActivationDialog(final String url, final boolean retry) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		okButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				try {
					getMIDlet().platformRequest(url);
				}
				catch (ConnectionNotFoundException e) {
				}
				exitApp();
			}
		};
		TextButton quitButton = new TextButton(getString("DIALOG_BUTTON_QUIT"));
		quitButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				if(isLoggedIn()) {
					userAgent.logoff();
				}else{
					exitApp();
				}
			}
		};
		AppDialog confirmExitDialog = new AppDialog(getString("DIALOG_TITLE_SETUP"), getString("DIALOG_TEXT_ACTIVATION"),
				okButton, quitButton);
		confirmExitDialog.setDefaultButton(retry ? okButton : quitButton);
		showDialog(confirmExitDialog);
	}

	/**
	 * OK clears the saved subscription but, unlike the mismatch dialog, stores no new MSISDN
	 * before logging in.
	 */
	public static void showInactiveProfileDialog(boolean retry) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		okButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				clearSavedSubscription();
				userAgent.login();
			}
		};
		TextButton quitButton = new TextButton(getString("DIALOG_BUTTON_QUIT"));
		quitButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				exitApp();
			}
		};
		AppDialog confirmExitDialog = new AppDialog(getString("DIALOG_TITLE_SETUP"), getString("DIALOG_TEXT_REACTIVATE"),
				okButton, quitButton);
		confirmExitDialog.setDefaultButton(retry ? okButton : quitButton);
		showDialog(confirmExitDialog);
	}

	/**
	 * The current overlay is hidden and its area added to the clip before the canvas is flushed,
	 * so the dialog takes the place of any open menu.
	 */
	public static void showDialog(AppDialog dialog) {
		hideMenu();
		canvas.flush();
		canvas.setFocusedView(dialog);
	}

	/**
	 * Only hides the focused overlay; canvas.focusedView still refers to it, and
	 * showingDialogOrMenu counts it as gone because it checks visible too.
	 */
	public static void dismissDialog() {
		Widget overlay = canvas.focusedView;
		if(overlay != null){
			overlay.visible = false;
			canvas.flush();
		}
	}

	/**
	 * Stack of earlier views for goBack; saveToHistory decides what is pushed and goBack pops.
	 */
	private static Stack history;

	public static void clearHistory() {
		history.removeAllElements();
	}

	/**
	 * Only views with moduleIndex from 0 to MENU_SEARCH are kept, player and subscription views
	 * are skipped, and the view already on top is not pushed again.
	 */
	public static void saveToHistory(AppView view) {
		if (view.moduleIndex <= MENU_SEARCH && !(view instanceof MediaPlayerView) &&
				!(view instanceof SubscriptionView) && view != getLastInHistory()) {
			history.push(view);
		}
	}

	public static View getLastInHistory() {
		if (history.isEmpty()) return null;
		return (View)history.peek();
	}

	/**
	 * Back on the home view asks to confirm exit; elsewhere media is closed and the previous view
	 * restored, or a new home view is shown when the stack is empty.
	 */
	public static void goBack() {
		if (canvas.currentView instanceof HomeView) {
			showConfirmExitDialog(true);
		} else {
			closeMedia();
			AppView view;
			if (history.empty()) {
				view = new HomeView();
				canvas.setCurrentView(view);
			} else {
				view = (AppView)history.pop();
				canvas.setCurrentView(view);
			}
		}
	}

	/**
	 * check whether there is a dialog or menu on screen
	 */
	public static boolean showingDialogOrMenu() {
		// True only while a focused overlay exists and is visible.
		Widget overlay = canvas.focusedView;
		if (overlay != null && overlay.visible) return true;
		return false;
	}

	/**
	 * Adds the menu's area to the canvas clip and then focuses it; unlike showDialog it neither
	 * hides the current overlay nor flushes.
	 */
	public static void showContentMenu(AppContentMenu menu) {
		canvas.unionClip(menu.getAbsoluteX(), menu.getAbsoluteY(), menu.width, menu.height);
		canvas.setFocusedView(menu);
	}

	/**
	 * The canvas is flushed and media paused before the main menu takes focus.
	 */
	public static void showMenu() {
		Log.debug("ShowMenu() called.");
		canvas.flush();
		pauseMedia();
		Log.debug("Pause Media called.");
		canvas.setFocusedView(new MainMenu());
	}

	/**
	 * Hides the focused overlay, dialog or menu alike, and adds its area to the clip; nothing
	 * happens when none is focused.
	 */
	public static void hideMenu() {
		Widget overlay = canvas.focusedView;
		if (overlay != null) {
			overlay.visible = false;
			canvas.unionClip(overlay.getAbsoluteX(), overlay.getAbsoluteY(), overlay.width, overlay.height);
		}
	}

	/**
	 * Shows a cancellable loading dialog, then asks the user agent for the media's URL.
	 */
	public static void getUrl(Media media) {
		showLoadingMessage(getString("DIALOG_INFO_TITLE"), getString("RETRIEVING_DATA"), true);
		userAgent.fetchContentUrl(media);
	}

	/**
	 * Finds the media by id in the list that matches its type and opens a player at that index,
	 * saving the current view first: type 17 searches tvList, type 18 the radio list or the
	 * media's category, types 33 and 34 the category. When no id matches, or the type is another
	 * value, nothing happens.
	 */
	public static void playContent(Media media) {
		ArrayList items;
		switch (media.contentType) {
			case 17:
				items = app.tvList;
				for (int i=0; i<items.size; i++) {
					Media item = (Media)items.get(i);
					if (item.getId().equals(media.getId())) {
						// A channel found through search got its URL on the search result.
						item.url = media.url;
						saveToHistory((AppView)canvas.currentView);
						canvas.setCurrentView(new ChannelPlayerView(items, i));
						break;
					}
				}
				break;
			case 18:
				// A category named RadioShortcut sends the lookup to the full radio list instead
				// of the category's own items.
				if(media.getCategory() != null && media.getCategory().name.equals("RadioShortcut")){
					items = radioList;
				}else{
					items = ((Category)media.getCategory()).items;
				}
				for (int i=0, size=items.size; i<size; i++) {
					Media item = (Media)items.get(i);
					if (item.getId().equals(media.getId())) {
						saveToHistory((AppView)canvas.currentView);
						canvas.setCurrentView(new ChannelPlayerView(items, i));
						break;
					}
				}
				break;
			case 33:
			case 34:
				Category category = (Category)media.getCategory();
				// Categories built in load are given the literal id "null"; this reference
				// comparison with the literal picks those whose getId returns that literal, and
				// they use all their items, while other categories are filtered to the media's
				// type.
				items = category.getId() == "null" ? category.items : category.filterByType(media.contentType);
				for (int i=0, size=items.size; i<size; i++) {
					Content item = (Content)items.get(i);
					if (item.getId().equals(media.getId())) {
						saveToHistory((AppView)canvas.currentView);
						canvas.setCurrentView(new PlayerScreen(items, i));
						break;
					}
				}
				break;
		}
	}

	/**
	 * The current view is saved before the subscription view opens; saveToHistory never pushes a
	 * SubscriptionView, so goBack from it returns to the saved view.
	 */
	public static void purchaseContent(Media media, ArrayList items, boolean paidClip, String msisdn) {
		saveToHistory((AppView)canvas.currentView);
		SubscriptionView view = new SubscriptionView(media, items, paidClip, msisdn);
		canvas.setCurrentView(view);
	}

	/**
	 * OK does nothing without media; with media it first goes back from the purchase screen, marks
	 * the media purchased, then fetches its URL or plays it at once when a URL is already set.
	 */
	public static void showPurchaseSuccessDialog(String title, String text, final Media media) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		okButton.listener = new ActionHandler() {
			public final void onAction(Widget component) {
				if (media != null) {
					goBack();
					media.purchased = true;
					if (media.url == null) {
						app.getUrl(media);
					} else {
						app.playContent(media);
					}
				}
			}
		};
		AppDialog dialog = new AppDialog(title, text, okButton);
		dialog.setDefaultButton(okButton);
		showDialog(dialog);
	}

	public static void showChannelSelectDialog() {
	}

	/**
	 * Keeps the last three digits: typing 1, 2, 3, 4 gives 1, 12, 123, then 1234 % 1000 = 234. The
	 * title pads to three digits, so 7 shows as 007.
	 */
	public static void showChannelInputDialog(int number) {
		final int channel = number % 1000;
		String title = getString("DIALOG_TEXT_CHANNEL") + " ";
		if (channel < 10) {
			title += "00";
		} else if (channel < 100) {
			title += "0";
		}
		title += channel;
		// Each digit key opens a new dialog with the longer number instead of changing this one;
		// keys not handled below renew the timeout of 2.
		AppDialog dialog = new AppDialog(getString("DIALOG_TITLE_GO_TO_CHANNEL"), title) {
			public final void setFocused(boolean visible) {
				setTimeout(2);
				super.setFocused(visible);
			}
			public final int handleKey(int keyCode) {
				switch (keyCode) {
					case -1001:
					case -6:
						app.dismissDialog();
						keyCode = -9999;
						break;
					case -7:
						app.dismissDialog();
						app.showMenu();
						keyCode = -9999;
						break;
					// digit keys '0' to '9' extend the channel number
					case Canvas.KEY_NUM0:
					case Canvas.KEY_NUM1:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM3:
					case Canvas.KEY_NUM4:
					case Canvas.KEY_NUM5:
					case Canvas.KEY_NUM6:
					case Canvas.KEY_NUM7:
					case Canvas.KEY_NUM8:
					case Canvas.KEY_NUM9:
						app.showChannelInputDialog(channel * 10 + (keyCode - Canvas.KEY_NUM0));
						keyCode = -9999;
						break;
					default:
						setTimeout(2);
				}
				return super.handleKey(keyCode);
			}
			// The lookup uses the unpadded number, 7 rather than 007, as the key into
			// channelContentMap; a hit fetches the list for the mapped category id, a miss shows
			// the not-found dialog.
			public final void onAction(Widget component) {
				Log.debug("Channel " + channel + " selected.");
				String selected = Integer.toString(channel);
				if (app.channelContentMap.containsKey(selected)) {
					String catId = (String)app.channelContentMap.get(selected);
					app.userAgent.fetchContentSiblingList(catId);
				} else {
					app.showChannelNotFoundDialog(selected);
				}
				super.onAction(component);
			}
		};
		dialog.setTimeout(2);
		canvas.setFocusedView(dialog);
	}

	/**
	 * Puts the typed channel number between two message parts, with OK as the default button.
	 */
	public static void showChannelNotFoundDialog(String channel) {
		TextButton okButton = new TextButton(getString("DIALOG_BUTTON_OK"));
		AppDialog dialog = new AppDialog(getString("DIALOG_CHANNEL_TITLE"), getString("DIALOG_CHANNEL_TEXT_1") + " " +
				channel + " " +
				getString("DIALOG_CHANNEL_TEXT_2"), okButton);
		dialog.setDefaultButton(okButton);
		canvas.setFocusedView(dialog);
	}

	/**
	 * A More Like This view on top of history is first left through goBack, so repeated searches
	 * do not pile up; the new view opens, and the loading dialog and lookup run only while some
	 * service bit in onOffState is set.
	 */
	public static void search(Media media) {
		AppView view = (AppView)getLastInHistory();
		if (view != null && view instanceof ViewMoreLikeThis) {
			goBack();
		}
		view = new ViewMoreLikeThis(media);
		canvas.setCurrentView(view);
		if(onOffState != 0){
			showLoadingMessage(getString("DIALOG_MORE_CONTENT_TITLE"), getString("DIALOG_MORE_CONTENT_TEXT"), true);
			((ViewMoreLikeThis)view).open(media);
		}
	}

	/**
	 * Switches to a search view, saving the current one, unless one is already showing; null or
	 * blank text only opens the view.
	 */
	public static void search(String text) {
		AppView view = (AppView)canvas.currentView;
		if (!(view instanceof SearchView)) {
			saveToHistory(view);
			view = new SearchView();
			canvas.setCurrentView(view);
		}
		if (text != null && text.trim().length() > 0) {
			if(onOffState != 0){
				showLoadingMessage(getString("DIALOG_SEARCH_TITLE"), getString("DIALOG_SEARCH_TEXT"), true);
				((SearchView)view).search(text);
			}
		}
	}

	/**
	 * With addToEnd the current favourites are appended after the given ones and the given list
	 * becomes the category's list: [C] with existing [A,B] gives [C,A,B]. Otherwise, for each
	 * given item, the last entry with its id is removed from the current list, and an empty list
	 * changes nothing. The home view refreshes in both cases.
	 */
	public static void updateFavouriteView(ArrayList favourites,boolean addToEnd) {
		if(addToEnd) {
			ArrayList items = favouriteCategory.items;
			for(int i=0; i<items.size; i++){
				favourites.add(items.get(i));
			}
			favouriteCategory.items = favourites;
		}else{
			if(favourites.size > 0){
				int favouritesLength = favourites.size;
				String[] ids = new String[favouritesLength];
				for(int i=0; i<favourites.size; i++){
					ids[i] = ((Content)favourites.get(i)).getId();
				}
				ArrayList items = favouriteCategory.items;
				for(int favourite = favouritesLength-1; favourite >= 0; favourite--){
					for (int i=items.size-1; i>=0; i--) {
						if(((Content)items.get(i)).getId().equals(ids[favourite])){
							items.remove(i);
							break;
						}
					}
				}
				favouriteCategory.items = items;
			}
		}
		HomeView.refreshFavourites();
	}

	/**
	 * Replaces the favourites list outright and refreshes the home view.
	 */
	public static void updateFavouriteView(ArrayList favourites) {
		favouriteCategory.items = favourites;
		HomeView.refreshFavourites();
	}

	/**
	 * Only a current services view gets the new tabs; in any other view the list is dropped.
	 */
	public static void updateMyService(ArrayList subscriptions) {
		View currentView = canvas.currentView;
		if (currentView instanceof ServicesView) {
			ServicesView view = (ServicesView)currentView;
			view.setTabList(subscriptions);
		}
	}

	/**
	 * Returns -1 with no current view, else its moduleIndex; the view must be an AppView.
	 */
	public static int getMenuIndex() {
		View currentView;
		return ((currentView = canvas.currentView) == null) ? -1 : ((AppView)currentView).moduleIndex;
	}

	/**
	 * Exit only asks for confirmation and leaves media playing; every other index closes media
	 * first, and an unknown index stops there. Home clears history; TV, radio and clips save the
	 * current view only when it is the home view; search saves views up to the clips module and
	 * services and help up to the search module, never a player view.
	 */
	public static void gotoModule(int moduleIndex) {
		if (moduleIndex == MENU_EXIT) {
			showConfirmExitDialog(true);
			return;
		}
		AppView currentView = (AppView)canvas.currentView;
		closeMedia();
		switch (moduleIndex) {
			default:
				return;
			case MENU_HOME:
				clearHistory();
				canvas.setCurrentView(new HomeView());
				break;
			case MENU_TV:
				if (currentView instanceof HomeView) {
					saveToHistory(currentView);
				}
				canvas.setCurrentView(new ChannelListView(1));
				break;
			case MENU_RADIO:
				if (currentView instanceof HomeView) {
					saveToHistory(currentView);
				}
				canvas.setCurrentView(new ChannelListView(2));
				break;
			case MENU_CLIPS:
				if (currentView instanceof HomeView) {
					saveToHistory(currentView);
				}
				canvas.setCurrentView(new ChannelListView(3));
				break;
			case MENU_SEARCH:
				if (currentView.moduleIndex <= MENU_CLIPS && !(currentView instanceof MediaPlayerView)) {
					saveToHistory(currentView);
				}
				canvas.setCurrentView(new SearchView());
				break;
			case MENU_SERVICE:
				if (currentView.moduleIndex <= MENU_SEARCH && !(currentView instanceof MediaPlayerView)) {
					saveToHistory(currentView);
				}
				canvas.setCurrentView(new ServicesView());
				break;
			case MENU_HELP:
				if (currentView.moduleIndex <= MENU_SEARCH && !(currentView instanceof MediaPlayerView)) {
					saveToHistory(currentView);
				}
				canvas.setCurrentView(new HelpScreen());
				break;
		}
	}

	/**
	 * Dials through a tel: request; a failure is shown in the exception dialog.
	 */
	public static void call(String number) {
		try {
			getMIDlet().platformRequest("tel:" + number);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			showExceptionMessage(e);
		}
	}

	/**
	 * Parses key=value lines: a key starts at the first byte after line breaks, the split is the
	 * last '=' on the line, and the pair is stored when a line break follows, so "K=a=b" gives key
	 * "K=a" and value "b". A last line with no break after it is not stored, and "\r\n" works
	 * because the second break is skipped while looking for the next key.
	 */
	private static Hashtable loadMessages(String resourceName) {
		Hashtable messages = new Hashtable();

		String resourceText = QPMMIDlet.loadResourceText(resourceName);
		byte[] bytes = resourceText.getBytes();

		int keyStart = 0;
		int keyEnd = 0;
		boolean keyName = true;
		for(int i=0; i<bytes.length; i++) {
			if(keyName) {
				if(bytes[i] != '\n' && bytes[i] != '\r') {
					keyName = false;
					keyStart = i;
				}
			} else {
				if(bytes[i] == '=') {
					keyEnd = i;
				} else if(bytes[i] == '\n' || bytes[i] == '\r') {
					messages.put(new String(bytes, keyStart, keyEnd - keyStart),
							new String(bytes, keyEnd + 1, i - keyEnd - 1));
					keyName = true;
				}
			}
		}

		return messages;
	}

	/**
	 * @return the value with given key. "&lt;MISSING&gt;" will be returned if key doesn't exist.
	 */
	public static String getString(String key) {
		// The table is filled by the constructor, so lookups need the app instance to have been
		// built.
		String value = (String)messages.get(key);
		if(null == value) {
			value = "<MISSING>";
			Log.error("String value for [" + key + "] is missing.");
		}
		return value;
	}

	/**
	 * Each sound player is created from its MIDI resource on first use and kept for later calls.
	 */
	private static Player openSoundPlayer;
	private static Player focusedSoundPlayer;
	private static Player remindSoundPlayer;

	/**
	 * The first call creates the player, starts it and then closes the resource stream; later
	 * calls start the same player again. Nothing sounds while sound is disabled in the
	 * configuration.
	 */
	public static void playOpenSound() {
		if(configuration.soundEnabled){
			try {
				if (null == openSoundPlayer) {
					InputStream in =
						getMIDlet().getClass().getResourceAsStream("/midi/UI_swoosh.mid");
					openSoundPlayer = Manager.createPlayer(in, "audio/midi");
					openSoundPlayer.start();
					in.close();
				} else {
					openSoundPlayer.start();
				}
			} catch (IOException|MediaException e) {
				Log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Same lazy pattern as playOpenSound, with its own player and resource, also gated by the
	 * sound setting.
	 */
	public static void playFocusedSound() {
		if(configuration.soundEnabled) {
			try {
				if (null == focusedSoundPlayer) {
					InputStream in =
						getMIDlet().getClass().getResourceAsStream("/midi/UI_select.mid");
					focusedSoundPlayer = Manager.createPlayer(in, "audio/midi");
					focusedSoundPlayer.start();
					in.close();
				} else {
					focusedSoundPlayer.start();
				}
			} catch (IOException|MediaException e) {
				Log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Plays regardless of the sound setting; on reuse the volume is set to 100 before starting,
	 * while the first play keeps the new player's volume.
	 */
	public static void playRemindSound() {
		try {
			if (null == remindSoundPlayer) {
				InputStream in =
					getMIDlet().getClass().getResourceAsStream("/midi/UI_browse.mid");
				remindSoundPlayer = Manager.createPlayer(in, "audio/midi");
				remindSoundPlayer.start();
				in.close();
			} else {
				MediaPlayer.setVolume(remindSoundPlayer, 100);
				remindSoundPlayer.start();
			}
		} catch (IOException|MediaException e) {
			Log.error(e.getMessage(), e);
		}
	}

	/**
	 * The order of these values matters: saveToHistory and gotoModule keep only views with
	 * moduleIndex up to MENU_SEARCH or MENU_CLIPS, so modules 0 to 4 can enter history.
	 */
	public static final int MENU_HOME = 0;
	public static final int MENU_TV = 1;
	public static final int MENU_RADIO = 2;
	public static final int MENU_CLIPS = 3;
	public static final int MENU_SEARCH = 4;
	public static final int MENU_SERVICE = 5;
	public static final int MENU_HELP = 6;
	public static final int MENU_EXIT = 7;
	public static final int MENU_PLAYER = 8;

	public static ArrayList tvList, radioList, clipList;
	public static ArrayList channelIndexList;

	/**
	 * Bit flags combined in userSubscriptions and tested by isSubscribed; SUB_BOTH is 3.
	 */
	public static final int SUB_RADIO = 1;
	public static final int SUB_CLIP = 2;
	public static final int SUB_BOTH = SUB_RADIO | SUB_CLIP;

	/**
	 * Values stored in categoryMap under a category id and compared by isCachedCategory and
	 * isAudioClipsCategory.
	 */
	public static final String CATE_CACHED = "0";
	public static final String CATE_AUDIO_CLIPS = "1";

	public static int userSubscriptions = 0;


	/**
	 * Walks the ascending channel index and stops at the first number not below channelNumber.
	 * The result is null unless that entry matches channelNumber exactly.
	 */
	public static Media getMediaByChannelNumber(int channelNumber) {
		Media media = null;
		// With index entries 2, 5, 9, a request for 6 stops at 9 and returns null, and a request
		// for 5 returns entry 5's media.
		for (int j=0, size=channelIndexList.size; j<size; j++) {
			MediaItem entry = (MediaItem)channelIndexList.get(j);
			if (entry.index < channelNumber) continue;
			if (entry.index == channelNumber) media = entry.media;
			break;
		}
		return media;
	}

	public static final Hashtable categoryMap = new Hashtable();
	public static final boolean IS_AUTOPLAY_ENABLED = true;
	private static boolean playingAllCategory;
	private static boolean playingNextClip;
	/**
	 * Set by onPauseApp when it skips a pause while the player controls are shown.
	 */
	public static boolean isFlipClosePaused = false;

	/**
	 * channelContentMap maps a channel number string to a category id for showChannelInputDialog;
	 * load treats an empty map as not yet loaded.
	 */
	public static final Hashtable channelContentMap = new Hashtable();
	public static final Hashtable contentChannelMap = new Hashtable();

	/**
	 * First item found without an icon by the search methods; loadIcons(Content) starts no new
	 * search while it is set.
	 */
	public static Content contentPendingForIcon;
	public static Category recommendCategory;
	public static Category favouriteCategory;
	public static Category popularCategory;
	public static Category paidClipCategory;
	public static boolean alwaysAllowRate = true;
	public static AppConfiguration configuration;
	public static AppUserAgent userAgent;
	public static int delayBetweenIconLoading = 2;
	/**
	 * Reset to 0 whenever an item is waiting for its icon.
	 */
	public static int iconLoadingFrameCounter = 0;

	/**
	 * Reads record 1 of the MSISDN store; a missing store, an empty store or any other error gives
	 * null, and an opened store is closed in every case.
	 */
	public static String loadMsisdn() {
		String msisdn = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RS_MSISDN, false);
			msisdn = new String(rs.getRecord(1));
			Log.debug("msisdn(" + msisdn + ") loaded.");
		} catch (RecordStoreNotFoundException e) {
			Log.debug(e.getMessage());

		} catch (Exception e) {
			Log.error(e.getMessage(), e);

		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException e1) {
				Log.debug(e1.getMessage());
			}
		}
		return msisdn;
	}
	/**
	 * Same pattern as loadMsisdn for the app_version store.
	 */
	public static String loadVersion() {
		String version = null;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("app_version", false);
			version = new String(rs.getRecord(1));
			Log.debug("version(" + version + ") loaded.");
		} catch (RecordStoreNotFoundException e) {
			Log.debug(e.getMessage());

		} catch (Exception e) {
			Log.error(e.getMessage(), e);

		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException e1) {
				Log.debug(e1.getMessage());
			}
		}
		return version;
	}
	/**
	 * Creates the store if needed, adds record 1 the first time and overwrites it later, then has
	 * the user agent rebuild its base parameters; any failure is only logged.
	 */
	public static void saveVersion(String version) {
		try {
			RecordStore rs = RecordStore.openRecordStore("app_version", true);
			byte[] buffer = version.getBytes();
			if(rs.getNumRecords() == 0) {
				rs.addRecord(buffer, 0, buffer.length);
			}else{
				rs.setRecord(1, buffer, 0, buffer.length);
			}
			rs.closeRecordStore();
			userAgent.buildBaseParams();
			Log.debug("version(" + version + ") saved.");
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	//delete the cached and saved record stores
	public void deleteRecords() {
		// Each store is deleted in its own try, so one failure does not stop the rest, and a
		// missing store is ignored. The subscriber id, version and "_fr" icon stores are not in
		// this list.
		try {
			RecordStore.deleteRecordStore(RS_CONTENT_CACHE);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
		try {
			RecordStore.deleteRecordStore(RS_MSISDN);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
		try {
			RecordStore.deleteRecordStore(RS_CONFIGURATION);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
		try {
			RecordStore.deleteRecordStore(RS_TV_ICONS);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
		try {
			RecordStore.deleteRecordStore(RS_RADIO_ICONS);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
		try {
			RecordStore.deleteRecordStore(RS_RADIO_LARGE_ICONS);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
		try {
			RecordStore.deleteRecordStore(RS_CATEGORY_ICONS);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	/**
	 * The MSISDN store holds one record: the first save adds record 1, later saves overwrite it,
	 * and the user agent then rebuilds its base parameters.
	 */
	public static void saveMsisdn(String msisdn) {
		try {
			RecordStore rs = RecordStore.openRecordStore(RS_MSISDN, true);
			byte[] buffer = msisdn.getBytes();
			if(rs.getNumRecords() == 0) {
				rs.addRecord(buffer, 0, buffer.length);
			}else{
				rs.setRecord(1, buffer, 0, buffer.length);
			}
			rs.closeRecordStore();
			userAgent.buildBaseParams();
			Log.debug("msisdn(" + msisdn + ") saved.");
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	/**
	 * Reports a mismatch only when both the stored and the SIM numbers are non-empty and differ; a
	 * missing stored number or an unreadable SIM number counts as a match.
	 */
	public static boolean msisdnMatchesSim() {
		final String cachedMsisdn = loadMsisdn();
		if (cachedMsisdn != null && !cachedMsisdn.equals("")) {
			final String simMsisdn = getMsisdnFromDevice();
			Log.debug("sim msisdn(" + simMsisdn + ") found.");
			if(null != simMsisdn && !simMsisdn.equals("") && !cachedMsisdn.equals(simMsisdn)){
				return false;
			}
		}

		return true;
	}

	/**
	 * Drops the whole content cache; a missing store is ignored.
	 */
	public static void clearContentCache() {
		try {
			RecordStore.deleteRecordStore(RS_CONTENT_CACHE);
		} catch (RecordStoreNotFoundException e) {
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the store or record cannot be read, an empty array when the record exists
	 * with no data, as the four placeholder records do, and otherwise the bytes; payloads over 256
	 * bytes are logged by size only.
	 */
	public static byte[] loadFromRS(String rsName, int recordIndex) {
		byte[] data = null;
		RecordStore rs = null;
		Log.debug("load from " + rsName + ", recordIndex=" + recordIndex);
		try {
			rs = RecordStore.openRecordStore(rsName, false);
			data = rs.getRecord(recordIndex);
			if(data == null){
				return new byte[0];
			}
			Log.debug(rsName + ((data.length > 256) ? (" (data size:" + data.length) : (" (" + new String(data))) + ") loaded");
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}
		return data;
	}

	/**
	 * An index above 0 replaces that existing record id, which fails and is logged if the record
	 * is absent; 0 or below appends a new record. The store is created when missing.
	 */
	public static void saveToRS(String rs_name, byte[] data, int index) {
		Log.debug("save to " + rs_name);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rs_name, true);
			//if previous record is there, do not grow it, just replace its content
			if(index > 0) {
				rs.setRecord(index, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			Log.debug(rs_name + ((data.length > 256) ? (" (data size:" + data.length) : (" (" + new String(data))) + ") saved");
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}
	}

	/**
	 * Adds count zero-length records from an array of null entries, which addRecord accepts with a
	 * length of 0; in a new store they get ids 1 to count.
	 */
	public static void createEmptyRecords(String rs_name, int count) {
		RecordStore rs = null;
		byte[][] data = new byte[count][];
		try {
			rs = RecordStore.openRecordStore(rs_name, true);
			for (int i = 0; i < data.length; i++) {
				rs.addRecord(data[i], 0, 0);
			}
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}
	}

	/**
	 * Searches RS_CONTENT_CACHE from startIndex for the record whose 16-byte header holds categoryId
	 * and returns the data after the header.
	 */
	public static byte[] loadCategoryContentFromCache(String categoryId, int startIndex) {
		// Level-1 records carry no 16-byte header, and reading one throws and ends the search with
		// null, so callers start at RS_CACHE_LEVEL2_START_INDEX. The scan takes ids as consecutive
		// up to getNumRecords and returns the first match.
		RecordStore rs = null;
		byte[] serializedData = null;
		try {
			rs = RecordStore.openRecordStore(RS_CONTENT_CACHE, false);
			int nRec = rs.getNumRecords();
			for (int i = startIndex; i <= nRec; i++) {
				byte[] data = rs.getRecord(i);
				// The header is padded with spaces, so trimming gives back the id: "123" is stored
				// as 123 followed by 13 spaces.
				String cateId = (new String(data, 0, 16)).trim();
				if (cateId.equals(categoryId)) {
					Log.debug("Found category(" + cateId + ")'s content from RS - " + RS_CONTENT_CACHE);
					serializedData = new byte[data.length - 16];
					System.arraycopy(data, 16, serializedData, 0, serializedData.length);
					break;
				}
			}
		} catch (RecordStoreNotFoundException e) {
			Log.warn(e.getMessage() + ": " + RS_CONTENT_CACHE);
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		} finally {
			try {
				if (null != rs) {
					rs.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return serializedData;
	}

	public static void saveCategoryContentToCache(String categoryId, byte[] response) {
		// the category id is stored in a 16-byte header padded with spaces
		byte[] cache = new byte[response.length + 16];
		// Ids longer than 16 characters keep only their first 16 bytes; the record is appended, so
		// an id already cached gets a second record.
		StringBuffer idHeader = new StringBuffer(categoryId);
		for (int i = idHeader.length(); i < 16; i++) {
			idHeader.append(' ');
		}
		System.arraycopy(idHeader.toString().getBytes(), 0, cache, 0, 16);
		System.arraycopy(response, 0, cache, 16, response.length);
		saveToRS(RS_CONTENT_CACHE, cache, -1); // add a new record
		Log.debug("Save category(" + categoryId + ")'s content to RS");
	}

	/**
	 * A null category throws; an id missing from categoryMap returns false.
	 */
	public static boolean isCachedCategory(Category category) {
		if (category == null)
			throw new NullPointerException();
		Object typeObj = categoryMap.get(category.getId());
		if (null == typeObj)
			return false;
		return ((String) typeObj).equals(app.CATE_CACHED);
	}

	/**
	 * Same lookup as isCachedCategory, matched against CATE_AUDIO_CLIPS.
	 */
	public static boolean isAudioClipsCategory(Category category) {
		if (category == null)
			throw new NullPointerException();
		Object typeObj = categoryMap.get(category.getId());
		if (null == typeObj)
			return false;
		return ((String) typeObj).equals(app.CATE_AUDIO_CLIPS);
	}

	/**
	 * Category and position of the clip being auto-played; autoPlayNext advances autoPlayIndex and
	 * clears the category at the end.
	 */
	private static Category autoPlayCategory;
	private static int autoPlayIndex;

	/**
	 * Finds the media by identity, not by id; if absent, index stays at items.size and nothing
	 * starts. A found media turns off play-all mode before starting.
	 */
	public static void autoPlayStart(Media media) {
		Category category = (Category)media.getCategory();
		ArrayList items = category.items;
		int index = items.size;
		for (int i=0, size=items.size; i<size; i++) {
			if (items.get(i) == media) {
				index = i;
				break;
			}
		}
		if (index < items.size) {
			setPlayingAllCategory(false);
			autoPlayStart(category, index);
		}
	}

	/**
	 * Non-Media items are skipped without changing the auto-play state; otherwise the position is
	 * recorded, the current media closed and the URL fetched.
	 */
	public static void autoPlayStart(Category category, int index) {
		Object item = category.items.get(index);
		if (item instanceof Media) {
			Media media = (Media)item;
			autoPlayCategory = category;
			autoPlayIndex = index;
			closeMedia();
			getUrl(media);
		}
	}

	/**
	 * Moves on only while a category is set and next-clip playback is on: with 3 items and index
	 * 1, the next call plays index 2 and the one after returns false. Any false result clears the
	 * category.
	 */
	public static boolean autoPlayNext() {
		if (autoPlayCategory != null && isPlayingNextClip()) {
			ArrayList items = autoPlayCategory.items;
			if (items != null) {
				autoPlayIndex ++;
				if (autoPlayIndex < items.size) {
					closeMedia();
					getUrl((Media)items.get(autoPlayIndex));
					return true;
				}
			}
		}
		autoPlayCategory = null;
		return false;
	}

	public static boolean isPlayingAllCategory() {
		return playingAllCategory;
	}

	public static void setPlayingAllCategory(boolean playingAllCategory) {
		app.playingAllCategory = playingAllCategory;
	}

	public static boolean isPlayingNextClip() {
		return playingNextClip;
	}

	public static void setPlayingNextClip(boolean playingNextClip) {
		app.playingNextClip = playingNextClip;
	}

	/**
	 * XOR with 0x20 gives 0 only for streaming type 0x20, which checks the clip bit; every other
	 * type checks the radio bit. With userSubscriptions 1, a 0x20 stream is not subscribed and
	 * other types are.
	 */
	public static boolean isSubscribed(Media media) {
		int clipType = media.getStreamingType() ^ 0x20;
		return(clipType == 0) ? ((userSubscriptions & SUB_CLIP) != 0) : ((userSubscriptions & SUB_RADIO) != 0);
	}

	/**
	 * Hiding and showing the canvas go through the same paths as pausing and restarting the app.
	 */
	public void onCanvasHide() {
		onPauseApp();
	}

	public void onCanvasShow() {
		onRestartApp();
	}

	/**
	 * Reads the same flag as isLoginSuccess, set by onLoginSuccess.
	 */
	public static boolean isLoggedIn() {
		return loginSuccess;
	}
}
