/*
 * Builds query-string requests for a content server and turns the server's delimited text replies
 * into application state and dialogs. Each public request method puts a server action and its
 * parameters in front of a shared suffix made by buildRequestSuffix. It then sends the request
 * through sendRequest with a numeric response id, and that id selects the case in handleResponse.
 * The subscriber id, session id and cached suffix are shared fields that login replies update.
 * Requests that carry sessionId must follow a successful login: until then the field is null and
 * is sent as the text "null". The static flags are cleared by login and set while its combined
 * reply is handled.
 */
package com.ixletor.j2me;

import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.data.Subscription;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.util.ArrayList;

import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.Log;
import unnamed.MetadataParser;
import unnamed.RatingView;
import unnamed.RequestManager;
import unnamed.ResponseHandler;

/**
 * Most request methods pass this object as the handler, so their replies come back to
 * handleResponse. The methods that take a handler argument send their replies to that handler
 * instead.
 */
public final class AppUserAgent extends RequestManager implements ResponseHandler
{
	/**
	 * These values are copied into baseParams when it is built. Changing one later has no effect
	 * on requests until buildBaseParams runs again.
	 */
	public String appId = "1001";
	public String appVersion = "1.0";
	public String operatorId = "3";
	/**
	 * The default "OFF" makes login compare the stored phone number with the SIM. setWapHeader can
	 * replace it, and isWapHeaderOn tests it.
	 */
	private String wapHeader = "OFF";

	/**
	 * Set by loadSubscriberId, by saveSubscriberId's callers from login replies, or cleared when
	 * the record store is missing. While it is non-null, buildRequestSuffix appends it to every
	 * request.
	 */
	private String subscriberId = null;
	private String msisdn = null;
	/**
	 * Only reply cases 1 and 2 and the subscribe section of the combined login set this. Requests
	 * made before that concatenate null as text.
	 */
	private String sessionId = null;

	/**
	 * Cached common suffix. buildRequestSuffix fills it only when it is null, while
	 * buildBaseParams always rebuilds it and also appends the stored subscriber id.
	 */
	private String baseParams;
	/**
	 * Every request method overwrites this field with the path it is about to send.
	 * applySubscribeResult also reuses it for the activation link.
	 */
	private String requestParams;

	/**
	 * Static and shared by all instances. login clears all three, the handling of response 100
	 * sets them, and the end of case 100 reads them to choose between success, retry and a fresh
	 * login.
	 */
	public static boolean versionUpdateRequired = false;
	public static boolean activationRequired = false;
	public static boolean inactiveProfile = false;

	/**
	 * Creates the user agent for communication with the server.
	 */
	public AppUserAgent(final String baseUrl, final int serviceType, final String username, final String password)
	{
		// All connection settings are passed to RequestManager unchanged. No state of this class
		// is set up here.
		super(baseUrl, serviceType, username, password);
	}

	/**
	 * Opens the store without creating it, so a missing store raises RecordStoreNotFoundException
	 * and leaves the field null. Any other failure keeps whatever value the field held before. The
	 * field is updated as a side effect, and its value is returned.
	 */
	public final String loadSubscriberId()
	{
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("app_subscribe_id", false);
			// Record id 1 is read because RMS gives the first added record id 1, and
			// saveSubscriberId only ever adds that one record. The bytes are decoded with the
			// default encoding, which is the same one getBytes uses when saving.
			subscriberId = new String(recordStore.getRecord(1));

			Log.debug("subscriberId(" + subscriberId + ") loaded.");
		} catch (final RecordStoreNotFoundException e) {
			subscriberId = null;
			Log.debug(e.getMessage());
		} catch (final Exception e) {
			Log.error(e.getMessage(), e);
		} finally {
			// Closing in finally releases the store on both the success path and the error paths.
			// A failure while closing is only logged.
			try {
				if (null != recordStore) {
					recordStore.closeRecordStore();
				}
			} catch (final Exception e) {
				Log.error(e.getMessage(), e);
			}
		}

		return subscriberId;
	}

	/**
	 * Creates the store if needed and writes the current subscriberId as its only record. On any
	 * failure it returns early from the catch, so the base parameters are not rebuilt.
	 */
	private void saveSubscriberId()
	{
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("app_subscribe_id", true);
			final byte[] data = subscriberId.getBytes();
			// An empty store gets addRecord, which produces record 1. Later saves overwrite record
			// 1 in place, so the store never holds more than one id.
			if (0 == recordStore.getNumRecords()) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}

			Log.debug("subscriberId(" + subscriberId + ") saved.");
		} catch (final Exception e) {
			Log.error(e.getMessage(), e);
			return;
		} finally {
			try {
				if (null != recordStore) {
					recordStore.closeRecordStore();
				}
			} catch (final Exception e) {
				Log.error(e.getMessage(), e);
			}
		}

		// base params carry the saved id, so they are built again with the new one
		buildBaseParams();
	}

	public final void login()
	{
		// reset base params for building requestParams 
		buildBaseParams();

		// The check is skipped when the WAP header is on. Otherwise a stored number that differs
		// from the SIM discards the saved subscription and stores the device's number before the
		// request is built.
		if (!isWapHeaderOn() && !app.msisdnMatchesSim()) {
			app.clearSavedSubscription();
			app.saveMsisdn(app.getMsisdnFromDevice());

			// refresh base params with new phone number
			buildBaseParams();
		}

		// The flags are cleared before sending, so the end of case 100 only sees values set by
		// this reply.
		versionUpdateRequired = false;
		inactiveProfile = false;
		activationRequired = false;

		// Response id 100 routes the combined version check, subscription and configuration reply
		// to case 100.
		requestParams = "init?action=100" + buildRequestSuffix();
		Log.debug("Optimized Login... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 100, requestParams, null);
	}

	/**
	 * Uses the same session endpoint as loginWithSubscriberId but leaves out the explicit
	 * subscriberId, and its reply is handled as case 1. The suffix still adds the subscriber id
	 * when one is held.
	 */
	public final void subscribe()
	{
		requestParams = "session?action=0" + buildRequestSuffix();
		Log.debug("Subscribing... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 1, requestParams, null);
	}

	/**
	 * The reply is handled as case 2. If no id is held, the literal text "null" is sent as the
	 * subscriberId.
	 */
	public final void loginWithSubscriberId()
	{
		requestParams = "session?action=0&subscriberId=" + subscriberId + buildRequestSuffix();
		Log.debug("Logging in... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 2, requestParams, null);
	}

	/**
	 * The reply is handled by case 3, which exits the application even when the response is null.
	 */
	public final void logoff()
	{
		requestParams = "session?action=2" + buildRequestSuffix() + "&sessionId=" + sessionId;
		Log.debug("Logging off... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 3, requestParams, null);
	}

	/**
	 * Called only from reply cases 1 and 2 once a session exists. Case 11 applies the returned
	 * configuration and then reports login success whether or not parsing worked.
	 */
	private void fetchConfiguration()
	{
		requestParams = "config?action=1" + buildRequestSuffix() + "&sessionId=" + sessionId;
		Log.debug("getConfiguration... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 11, requestParams, null);
	}

	/**
	 * The reply, case 27, fills channelContentMap and contentChannelMap, which case 26 and
	 * fetchContentSiblingList later depend on for channel numbers.
	 */
	public final void fetchChannelMapping()
	{
		requestParams = "content?action=20&cType=2" +
				buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getChannelMapping... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 27, requestParams, null);
	}

	/**
	 * The action argument is only the local response id. The server action is always 1, and only
	 * the content type varies. handleResponse has cases for ids 4, 5, 8 and 24.
	 */
	public final void fetchChannelList(final int action, final int contentType)
	{
		requestParams = "content?action=1&cType=" +
				contentType + buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getChannelList... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, action, requestParams, null);
	}

	/**
	 * The category is sent as the cookie, so the caller's handler gets it back with the reply.
	 */
	public final void fetchSubContentList(final ResponseHandler handler, final int action, final Category category)
	{
		int contentType = category.contentType;

		// audio clips are requested with their own content type
		if (app.isAudioClipsCategory(category)) {
			contentType = 34;
		}

		requestParams = "content?action=5&contentId=" +
				category.getId() + "&cType=" +
				contentType + buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getSubContentList... (" + baseUrl + requestParams + ")");
		sendRequest(handler, false, action, requestParams, category);
	}

	/**
	 * Shows a loading dialog before sending. The id is sent as the cookie because case 26 uses it
	 * to find the channel number to play once the sibling list arrives.
	 */
	public final void fetchContentSiblingList(final String id)
	{
		requestParams = "content?action=19" +
				"&contentId=" + id +
				"&cType=2" +
				buildRequestSuffix() +
				"&sessionId=" + sessionId;

		Log.debug("getContentSiblingList... (" + baseUrl + requestParams + ")");
		app.showLoadingMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("RETRIEVING_DATA"), true);
		sendRequest(this, false, 26, requestParams, id);
	}

	public final void fetchContentInfo(final Content content)
	{
		// Check content type
		int cType = content.contentType;
		// A streaming type of 48 replaces the content type in the query, so such content is asked
		// for as type 48 whatever its own contentType holds.
		if (content.getStreamingType() == 48) {
			cType = 48;
		}

		requestParams = "content?action=3" +
				"&cType=" + cType +
				"&contentId=" + content.getId() +
				buildRequestSuffix() +
				"&sessionId=" + sessionId;

		Log.debug("getContentInfo... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 6, requestParams, content);
	}

	/**
	 * The reply, case 7, either starts playback or offers a purchase. media is the cookie that
	 * case uses.
	 */
	public final void fetchContentUrl(final Media media)
	{
		final Content category = media.getCategory();
		requestParams = "content?action=4" +
				"&cType=" + media.contentType +
				"&contentId=" + media.getId() +
				(category == null || category.getId().equals("null") ? "" : "&categoryId=" + category.getId()) +
				"&network=" + app.getNetwork() +
				buildRequestSuffix() +
				"&sessionId=" + sessionId;

		Log.debug("getContentUrl... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 7, requestParams, media);
	}

	/**
	 * Uses the same query as fetchContentIconSized, but without the largeIcon parameter, and
	 * always replies to case 10 here.
	 */
	public final void fetchContentIcon(final Content content)
	{
		requestParams = "image?action=1" +
				"&cType=" + content.contentType +
				"&contentId=" + content.getId() +
				buildRequestSuffix() +
				"&sessionId=" + sessionId;

		Log.debug("getContentIcon... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 10, requestParams, content);
	}

	public final void fetchContentIconFor(final ResponseHandler handler, final Content content)
	{
		// The false argument makes the query carry "&largeIcon=false" explicitly.
		fetchContentIconSized(handler, content, false);
	}

	public final void fetchContentIconSized(final ResponseHandler handler, final Content content, final boolean large)
	{
		requestParams = "image?action=1" +
				"&cType=" + content.contentType +
				"&contentId=" + content.getId() +
				buildRequestSuffix() +
				"&largeIcon=" + large +
				"&sessionId=" + sessionId;

		Log.debug("getContentIcon... (" + baseUrl + requestParams + ")");
		sendRequest(handler, false, 10, requestParams, content);
	}

	/**
	 * Uses response id 25 and sends no content type. The caller's handler receives the content as
	 * the cookie.
	 */
	public final void fetchAudioMetaData(final ResponseHandler handler, final Content content)
	{
		requestParams = "content?action=18" +
				"&contentId=" + content.getId() +
				buildRequestSuffix() +
				"&sessionId=" + sessionId;

		Log.debug("getAudioMetaData... (" + baseUrl + requestParams + ")");
		sendRequest(handler, false, 25, requestParams, content);
	}

	/**
	 * The reply goes to the given handler with response id 20 and a null cookie, so that handler
	 * cannot tell from the cookie which content was asked for.
	 */
	public final void fetchMoreLikeThis(final ResponseHandler handler, final Content content)
	{
		final Content category = content.getCategory();
		requestParams = "content?action=14" +
				"&cType=" + content.contentType +
				"&contentId=" + content.getId() +
				(category == null || category.getId().equals("null") ? "" : "&categoryId=" + category.getId()) +
				buildRequestSuffix() +
				"&sessionId=" + sessionId;

		Log.debug("getMoreLikeThisResult... (" + baseUrl + requestParams + ")");
		sendRequest(handler, false, 20, requestParams, null);
	}

	/**
	 * The keyword is concatenated into the query unchanged. The caller chooses the response id,
	 * the content type and the cookie.
	 */
	public final void fetchSearchResult(final ResponseHandler handler, final int action, final String keyword, final int contentType, final Object params)
	{
		requestParams = "content?action=6" +
				"&keyword=" + keyword + "&cType=" +
				contentType + buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getSearchResult... (" + baseUrl + requestParams + ")");
		sendRequest(handler, false, action, requestParams, params);
	}

	/**
	 * Replies are handled by case 13, which stores the parsed clips on paidClipCategory and
	 * refreshes the service view.
	 */
	public final void fetchPaidClipList()
	{
		requestParams = "content?action=7" +
				buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getPaidClipList... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 13, requestParams, null);
	}

	/**
	 * Replies are handled by case 14. purchaseSubscription also calls this after a successful
	 * subscription that has no media.
	 */
	public final void fetchSubscriptionList()
	{
		requestParams = "content?action=8" +
				buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getSubscriptionList... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 14, requestParams, null);
	}

	/**
	 * The plan id comes from the subscription. The media is the cookie, so case 15 can set the
	 * clip's url from the reply.
	 */
	public final void purchaseClip(final Subscription subscription, final Media media)
	{
		final Content category = media.getCategory();
		requestParams = "content?action=9" +
				"&subscriptionPlan=" + subscription.getId() +
				"&cType=" + media.contentType +
				"&contentId=" + media.getId() +
				(category == null || category.getId().equals("null") ? "" : "&categoryId=" + category.getId()) +
				buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("purchaseClip... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 15, requestParams, media);
	}

	/**
	 * Media is optional. When it is null, no content parameters are sent, the cookie is null, and
	 * case 16 then fetches the subscription list again after success.
	 */
	public final void purchaseSubscription(final Subscription subscription, final Media media)
	{
		String params = "";
		if (null != media) {
			final Content category = media.getCategory();
			params = "&cType=" + media.contentType +
					"&contentId=" + media.getId() +
					(category == null || category.getId().equals("null") ? "" : "&categoryId=" + category.getId());
		}

		requestParams = "content?action=10" +
				"&subscriptionPlan=" + subscription.getId() +
				params +
				buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("purchaseSubscription... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 16, requestParams, media);
	}

	/**
	 * Case 17 rebuilds recommendCategory from the reply.
	 */
	public final void fetchRecommendList()
	{
		requestParams = "content?action=11" +
				buildRequestSuffix() + "&sessionId=" + sessionId;

		Log.debug("getRecommendList... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 17, requestParams, null);
	}

	public final void submitRate(final RatingView rateForm, final int rate)
	{
		// The form's data must be a Media, or the cast throws. The form itself is the cookie, so
		// case 21 can update that media and redraw the form.
		app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_RATE_RATING"));

		final Media media = (Media) rateForm.data;
		requestParams = "content?action=15" +
				"&cType=" + media.contentType +
				"&contentId=" + media.getId() +
				"&rateValue=" + rate +
				buildRequestSuffix() +
				"&sessionId=" + this.sessionId;

		Log.debug("submitRate... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, 21, requestParams, rateForm);
	}

	/**
	 * Encodes each item as "contentType,id", separated by spaces. For example, two items of type
	 * 32 with ids "a1" and "b2" give "32,a1 32,b2". An empty list sends a single space. Adding
	 * uses server action 16 and response id 22, removing uses 17 and 23.
	 */
	private void updateFavourites(final ArrayList contentList, final boolean addFavourite)
	{
		String items = " ";

		final int count = contentList.size;
		if (count > 0) {
			items = "";

			for (int i = 0; i < count; i++) {
				final Content content = (Content) contentList.get(i);
				items += (0 == i ? "" : " ") + content.contentType + "," + content.getId();
			}
		}

		requestParams = "content?action=" +
				(addFavourite ? 16 : 17) +
				"&items=" + items +
				buildRequestSuffix() +
				"&sessionId=" + this.sessionId;

		Log.debug((addFavourite ? "addToFavourites" : "removeFromFavourites") + "... (" + baseUrl + requestParams + ")");
		sendRequest(this, false, addFavourite ? 22 : 23, requestParams, contentList);
	}

	public final void setFavourite(final Content content, final boolean addFavourite)
	{
		// A one-element list is used so that the reply cases 22 and 23 always receive an ArrayList
		// as their cookie.
		final ArrayList contentList = new ArrayList();
		contentList.add(content);

		updateFavourites(contentList, addFavourite);
	}

	/**
	 * Send the request.
	 */
	private Runnable sendRequest(final ResponseHandler handler, final boolean synchronous, final int actionId, final String paramString, final Object cookie)
	{
		// Every request in this class is asynchronous and passes 45000, the result of 180000 / 4,
		// as the last argument. No caller here uses the returned Runnable.
		return super.request(handler, synchronous, actionId, paramString, cookie, 180000 / 4);
	}

	/**
	 * The first field decides where the update data starts. If it is longer than one character, it
	 * is itself the URL. If it is exactly "1", the URL is at index 1. Any other one-character
	 * value means no update. For example, fields ["1", url, "2.0", "1"] show a forced update
	 * dialog and return false, while "0" as the last field returns true. Any exception also
	 * returns false.
	 */
	private static boolean applyVersionCheck(final String response)
	{
		boolean continueProcessing = true;

		try {
			final String[] fields = MetadataParser.splitFields(response);

			int versionFieldIdx = -1;
			if (fields[0].length() > 1) {
				versionFieldIdx = 0;
			} else if (fields[0].equals("1")) {
				versionFieldIdx = 1;
			}

			if (versionFieldIdx >= 0) {
				// The post-increments walk three consecutive fields: URL, version string and force
				// flag.
				final String versionUrl = fields[versionFieldIdx ++];
				final String versionString = fields[versionFieldIdx ++];
				final String versionForce = fields[versionFieldIdx];

				// The flag is set even for an optional update, so case 100 will not call
				// onLoginSuccess after this reply.
				versionUpdateRequired = true;
				continueProcessing = !versionForce.equals("1");
				app.showNewVersionDialog(versionUrl, versionString, !continueProcessing);
			}
		} catch (final Exception ex) {
			continueProcessing = false;
			Log.error(ex.toString(), ex);
		}

		return continueProcessing;
	}

	/**
	 * Process the subscribe response
	 */
	private boolean applySubscribeResult(final String response)
	{
		// Status 1 takes the subscriber id, session id and phone number from fields 1 to 3. Status
		// 8 takes only an id and asks for activation. Status 9 marks the profile inactive. Any
		// other parsed status still returns true. A parse failure or a missing field returns
		// false.
		boolean continueProcessing = true;

		try {
			final String[] nameValuePairs = MetadataParser.splitFields(response);
			final int statusCode = Integer.parseInt(nameValuePairs[0]);
			if (statusCode == 1) {
				subscriberId = nameValuePairs[1];
				sessionId = nameValuePairs[2];
				// Saving the id also rebuilds baseParams, so later requests carry the new
				// subscriber id.
				saveSubscriberId();
				msisdn = nameValuePairs[3];
				app.saveMsisdn(msisdn);
			} else if (statusCode == 8) { //account pending for activation
				// A status 8 reply with only the status field changes nothing and still returns
				// true.
				if (nameValuePairs.length > 1) {
					subscriberId = nameValuePairs[1];
					saveSubscriberId();

					Log.debug("Subscribe success.(subscriberId=" + subscriberId + " but missing msisdn");
					// The activation link combines the Server-Url application property with
					// session action 1 and the new id.
					requestParams = "session?action=1&subscriberId=" + subscriberId + buildRequestSuffix();
					app.showActivationDialog(app.getProperty("Server-Url") + requestParams, true);
					activationRequired = true;

					continueProcessing = true;
				}
			} else if (statusCode == 9) { //inactive profile
				inactiveProfile = true;
				continueProcessing = true;
			}
		} catch (final Exception ex) {
			continueProcessing = false;
			Log.error(ex.toString(), ex);
		}

		return continueProcessing;
	}

	/**
	 * Applies the server configuration and the category lists of the login response.
	 */
	private boolean applyLoginConfig(final String loginResponse, final String categoryResponse)
	{
		// loginResponse fields are status, config stamp, width, height, max items and an optional
		// on/off state. categoryResponse fields are two comma-separated category lists and a
		// subscription count. The configuration is saved only after every field parses. A status
		// other than 1 returns true without changing anything.
		boolean continueProcessing = true;

		try {
			final String[] nameValuePairs = MetadataParser.splitFields(loginResponse);
			final int statusCode = Integer.parseInt(nameValuePairs[0]);
			if (statusCode == 1) {
				// check server config
				if (nameValuePairs[1].compareTo(app.configuration.configDate) > 0) {
					Content.clearIconCache();
					app.clearContentCache();
					app.configuration.configDate = nameValuePairs[1];
				}

				app.configuration.width = Integer.parseInt(nameValuePairs[2]);
				app.configuration.height = Integer.parseInt(nameValuePairs[3]);
				app.configuration.maxItems = Integer.parseInt(nameValuePairs[4]);

				// A reply with only five fields leaves the on/off state at 7.
				app.onOffState = nameValuePairs.length > 5 ? Integer.parseInt(nameValuePairs[5]) : 7;

				final String[] categoryArray = MetadataParser.splitFields(categoryResponse);
				// The first list is tagged "0" and the second "1". A name that appears in both
				// lists keeps "1", because the second call overwrites the first.
				putCategoryEntries(app.categoryMap, categoryArray[0], "0");
				putCategoryEntries(app.categoryMap, categoryArray[1], "1");

				// userSubscriptions
				app.userSubscriptions = Integer.parseInt(categoryArray[2]);

				AppConfiguration.save(app.configuration);
				continueProcessing = true;
			}
		} catch (final Exception ex) {
			continueProcessing = false;
			Log.error(ex.toString(), ex);
		}

		return continueProcessing;
	}

	/**
	 * Splits on commas and skips empty pieces. For example, "a,,b," maps a and b to the given
	 * type. A null string adds nothing. Existing keys are overwritten.
	 */
	private static void putCategoryEntries(final Hashtable categoryMap, final String categoryStr, final String type)
	{
		if (null == categoryStr) {
			return;
		}

		final int length = categoryStr.length();
		final char[] categoryChars = categoryStr.toCharArray();

		int startIdx = 0;
		for (int i = 0; i < length; i++) {
			if (categoryChars[i] == ',') {
				if (i > startIdx) {
					final String category = new String(categoryChars, startIdx, i - startIdx);
					categoryMap.put(category, type);
				}

				startIdx = i + 1;
			}
		}

		// last category
		if (length > startIdx) {
			final String category = new String(categoryChars, startIdx, length - startIdx);
			categoryMap.put(category, type);
		}
	}

	/**
	 * Callback with the server response of a request.
	 */
	public final void handleResponse(final int action, final byte[] response, final Object cookie, final Object ex)
	{
		// The outer try means that an exception from dialogs or follow-up requests is logged and
		// the current case is abandoned. A null response is only logged here, and each case then
		// treats it as a failure.
		try {
			if (null == response) {
				Log.error("Action " + action + " failed: " + (null == ex ? "" : ex.toString()));
			}

			boolean actionCompleted = false;

			switch (action) {
			// Standalone version check. A status 1 reply gives URL, version and force flag from
			// the first record. Any other result, including a null response or a parse error, goes
			// on to app.login().
			case 0: {
				String url = "";
				String version = "";
				boolean forceUpdate = false;

				if (null != response) {
					final String resultStr = new String(response);
					Log.debug(resultStr);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultStr);
						if (statusCode == 1) {
							final String[] nameValuePairs = MetadataParser.splitRecords(resultStr);
							final String[] entry = MetadataParser.splitFields(nameValuePairs[0]);

							url = entry[0];
							version = entry[1];
							forceUpdate = entry[2].equals("1");

							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.showNewVersionDialog(url, version, forceUpdate);
				} else {
					app.login();
				}
				break;
			}

			// Reply to subscribe. Status 1 gives subscriber id, session id and an optional phone
			// number, then chains to fetchConfiguration. Status 8 stores the id and shows the
			// activation dialog. Every other outcome asks the app to retry the login.
			case 1:
				if (null != response) {
					final String loginResponse = new String(response);
					Log.debug(loginResponse);

					try {
						final int statusCode = MetadataParser.getStatusCode(loginResponse);
						if (statusCode == 1) {
							final String[] entry = MetadataParser.splitRecords(loginResponse);
							final String[] nameValuePairs = MetadataParser.splitFields(entry[0]);

							subscriberId = nameValuePairs[0];
							sessionId = nameValuePairs[1];
							saveSubscriberId();

							if (nameValuePairs.length > 2) {
								msisdn = nameValuePairs[2];
								app.saveMsisdn(msisdn);
							}

							actionCompleted = true;
							Log.debug("Subscribe success.(subscriberId=" + subscriberId + ", sessionId=" + sessionId);

							fetchConfiguration();
						} else if (MetadataParser.getStatusCode(loginResponse) == 8) {
							final String[] entry = MetadataParser.splitRecords(loginResponse);
							final String[] nameValuePairs = MetadataParser.splitFields(entry[0]);

							if (nameValuePairs.length >= 1) {
								subscriberId = nameValuePairs[0];
								saveSubscriberId();
								actionCompleted = true;
							}

							if (actionCompleted) {
								Log.debug("Subscribe success.(subscriberId=" + subscriberId + " but missing msisdn");
								final String activationPath = "session?action=1&subscriberId=" + subscriberId + buildRequestSuffix();
								app.showActivationDialog(app.getProperty("Server-Url") + activationPath, true);
							} else {
								app.loginRetry(action);
								actionCompleted = true;
							}
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (!actionCompleted) {
					app.loginRetry(action);
				}
				break;

			// Reply to loginWithSubscriberId. Two or more fields mean subscriber id then session
			// id, while a single field is only the session id. Status 9 shows the inactive profile
			// dialog instead of retrying.
			case 2:
				if (null != response) {
					final String loginResponse = new String(response);
					Log.debug(loginResponse);

					try {
						final int statusCode = MetadataParser.getStatusCode(loginResponse);
						if (statusCode == 1) {
							final String[] entry = MetadataParser.splitRecords(loginResponse);
							final String[] nameValuePairs = MetadataParser.splitFields(entry[0]);

							if (nameValuePairs.length >= 2) {
								subscriberId = nameValuePairs[0];
								sessionId = nameValuePairs[1];
								saveSubscriberId();
							} else {
								sessionId = nameValuePairs[0];
							}

							if (nameValuePairs.length > 2) {
								msisdn = nameValuePairs[2];
								app.saveMsisdn(msisdn);
							}

							actionCompleted = true;

							Log.debug("Login success. (sessionId=" + sessionId);
							fetchConfiguration();
						} else if (MetadataParser.getStatusCode(loginResponse) == 8) {
							//account pending for activation
							// The activation link uses the subscriberId already held, because this
							// response carries none.
							final String activationPath = "session?action=1&subscriberId=" + subscriberId + buildRequestSuffix();
							app.showActivationDialog(app.getProperty("Server-Url") + activationPath, true);
							actionCompleted = true;
						} else if (MetadataParser.getStatusCode(loginResponse) == 9) {
							//inactive profile
							app.showInactiveProfileDialog(true);
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (!actionCompleted) {
					app.loginRetry(action);
				}
				break;

			// Runs for any response, including a failed one, so logging off always ends the
			// application.
			case 3:
				Log.debug("Logged off.");
				QPMMIDlet.exitApp();
				break;

			// The raw reply is stored in cache slot 1 before cacheResponseList parses it again, so
			// it is cached even if that parse fails. Success loads the next step, and failure
			// shows the exit dialog with argument 2.
			case 4:
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							app.saveToCache(1, response);
							actionCompleted = cacheResponseList(response, action);
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			// Unlike cases 4, 8 and 24, this list is not cached. Status 2 is treated as a valid
			// empty channel list.
			case 5:
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (1 == statusCode) {
							app.radioList = Media.parseChannelList(resultXml);
							actionCompleted = true;
						} else if (statusCode == 2) {
							app.radioList = new ArrayList();
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			// The description is field 1 of the first record. A missing reply, another status or a
			// parse error all show the unavailable message.
			case 6: {
				String contentDescription = null;
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							final String[] mediaArray = MetadataParser.splitRecords(resultXml);
							final String[] nameValuePairs = MetadataParser.splitFields(mediaArray[0]);
							contentDescription = nameValuePairs[1];
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (null != contentDescription) {
					app.showContentInfoDialog(contentDescription);
				} else {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_INFO_TEXT_INFO_UNAVAILABLE"));
				}
				break;
			}

			// Status 1 reads the subscription count from record 0 and the play URI from record 1.
			// A missing URI becomes status 2. Status 3 and 10 offer a purchase, with the third
			// argument false for 3 and true for 10, unless the whole category is playing.
			// statusCode starts at 0, so a null reply shows the unavailable message.
			case 7: {
				final Media media = (Media) cookie;
				int statusCode = 0;
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							String contentUri = null;
							final String[] mediaArray = MetadataParser.splitRecords(resultXml);

							// Get user subscriptions
							app.userSubscriptions = Integer.parseInt(MetadataParser.splitFields(mediaArray[0])[0]);

							final String[] uriFields = MetadataParser.splitFields(mediaArray[1]);
							// A two-field record is accepted only if its id matches the requested
							// media. A one-field record is taken as the URI directly.
							if (uriFields.length == 2) {
								if (media.getId().equals(uriFields[0])) {
									contentUri = uriFields[1];
								}
							} else if (uriFields.length == 1) {
								contentUri = uriFields[0];
							}

							if (null != contentUri) {
								if (app.isSubscribed(media)) {
									app.setPlayingNextClip(true);
								}

								app.dismissDialog();

								media.url = contentUri;
								app.playContent(media);
							} else {
								statusCode = 2;
							}
						} else if (statusCode == 3) {
							if (!app.isPlayingAllCategory()) {
								app.setPlayingNextClip(false);

								final ArrayList subscriptions = Subscription.parseList(resultXml);
								app.purchaseContent(media, subscriptions, false, extractPaymentInfo(resultXml));
							}
						} else if (statusCode == 10) {
							if (!app.isPlayingAllCategory()) {
								app.setPlayingNextClip(false);

								final ArrayList subscriptions = Subscription.parseList(resultXml);
								app.purchaseContent(media, subscriptions, true, extractPaymentInfo(resultXml));
							}
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				// Runs on every path, including after playContent started, so no dialog is left
				// open once the reply is handled.
				app.dismissDialog();

				if (statusCode == 7) {
					app.showInfoMessage(app.getString("SERVICE_PAID_PER_USE"), app.getString("DIALOG_PURCHASE_CLIP_UNAVAILABLE"));
				} else if (statusCode == 2 || statusCode == 0) {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_INFO_TEXT_MEDIA_UNAVAILABLE"));
				}
				break;
			}

			// Same flow as case 4, but stores the reply in cache slot 4 and fills the clip
			// categories.
			case 8:
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							app.saveToCache(4, response);
							actionCompleted = cacheResponseList(response, action);
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			// The TV and Radio labels for types 17 and 18 are used only in the log. loadIcons is
			// called even when the icon failed, so icon loading carries on.
			case 10: {
				final Content content = (Content) cookie;
				if (null != response) {
					content.setIcon(response);

					final String id;
					if (content.contentType == 17) { // tv
						id = "TV";
					} else if (content.contentType == 18) { // radio
						id = "Radio";
					} else {
						id = "Category";
					}

					Log.debug(id + " " + "contentId=" + content.getId() + ", " + "icon=" + response.length);
				} else {
					Log.error("Missing contentId=" + content.getId() + ", " + "response=null");
				}

				app.loadIcons(content);
				break;
			}

			// The fields are shifted one place compared with applyLoginConfig, because the status
			// is not inside this record. onLoginSuccess is called even when parsing failed, and
			// only the save is skipped.
			case 11:
				if (null != response) {
					final String configResponse = new String(response);
					Log.debug(configResponse);

					try {
						final int statusCode = MetadataParser.getStatusCode(configResponse);
						if (statusCode == 1) {
							final String[] entry = MetadataParser.splitRecords(configResponse);
							final String[] nameValuePairs = MetadataParser.splitFields(entry[0]);

							// check server config
							if (nameValuePairs[0].compareTo(app.configuration.configDate) > 0) {
								Content.clearIconCache();
								app.clearContentCache();

								app.configuration.configDate = nameValuePairs[0];
							}

							app.configuration.width = Integer.parseInt(nameValuePairs[1]);
							app.configuration.height = Integer.parseInt(nameValuePairs[2]);
							app.configuration.maxItems = Integer.parseInt(nameValuePairs[3]);

							app.onOffState = nameValuePairs.length > 4 ? Integer.parseInt(nameValuePairs[4]) : 7;
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					AppConfiguration.save(app.configuration);
				}

				app.onLoginSuccess();
				break;

			// The list starts empty, so a failed request still refreshes the service view, with no
			// clips.
			case 13: {
				ArrayList clips = new ArrayList();

				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							clips = Media.parseList(resultXml, app.paidClipCategory);
							app.paidClipCategory.items = clips;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				app.dismissDialog();
				app.updateMyService(clips);
				break;
			}

			// Same pattern as case 13: updateMyService always runs, with an empty list when the
			// reply fails.
			case 14: {
				ArrayList subscriptions = new ArrayList();
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							subscriptions = Subscription.parseList(resultXml);
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				app.dismissDialog();
				app.updateMyService(subscriptions);
				break;
			}

			// Status 1 with a clip sets the subscription count from record 0 and the clip URL from
			// record 1. Status 2 also counts as success but changes nothing. Status 5 has its own
			// external failure message.
			case 15: {
				final Media clip = (Media) cookie;
				int statusCode = 0;
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							actionCompleted = true;
							if (clip != null) {
								String[] nameValuePairs = null;
								final String[] mediaArray = MetadataParser.splitRecords(resultXml);

								nameValuePairs = MetadataParser.splitFields(mediaArray[0]);
								app.userSubscriptions = Integer.parseInt(nameValuePairs[0]);
								clip.url = MetadataParser.splitFields(mediaArray[1])[0];
							}
						} else if (statusCode == 2) {
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.showPurchaseSuccessDialog(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_PURCHASE_SUCCESS"), clip);
				} else if (statusCode == 5) {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_PURCHASE_FAILED_EXTERNALLY"));
				} else {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_PURCHASE_FAILED"));
				}
				break;
			}

			// Status 1 and 2 count as success. When there is no media, the subscription list is
			// requested again before the success dialog is shown.
			case 16: {
				int statusCode = 0;
				final Media subscribeMedia = (Media) cookie;
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							String[] nameValuePairs = null;
							final String[] mediaArray = MetadataParser.splitRecords(resultXml);

							nameValuePairs = MetadataParser.splitFields(mediaArray[0]);
							app.userSubscriptions = Integer.parseInt(nameValuePairs[0]);

							nameValuePairs = MetadataParser.splitFields(mediaArray[1]);
							if (subscribeMedia != null) {
								subscribeMedia.url = nameValuePairs[0];
							}

							actionCompleted = true;
						} else if (statusCode == 2) {
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					// Without media, the success dialog refers to the subscription itself, so the
					// list is refreshed here to show the new plan.
					if (subscribeMedia == null) {
						fetchSubscriptionList();
					}

					app.showPurchaseSuccessDialog(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_SUBSCRIPTION_SUCCESS"), subscribeMedia);
				} else if (statusCode == 5) {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_SUBSCRIPTION_FAILED_EXTERNALLY"));
				} else {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_SUBSCRIPTION_FAILED"));
				}
				break;
			}

			// Items are reset before parsing, so any failure leaves an empty recommendation list.
			// Each record becomes a Media of type 32 linked back to the category.
			case 17:
				app.recommendCategory.items = new ArrayList();
				if (null != response) {
					String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							final String[] mediaArray = MetadataParser.splitRecords(resultXml);

							for (int i = 0; i < mediaArray.length; i++) {
								final String[] nameValuePairs = MetadataParser.splitFields(mediaArray[i]);
								final Media media = new Media(nameValuePairs, 32);
								// With alwaysAllowRate, every item is marked unrated so it can be
								// rated again.
								if (app.alwaysAllowRate) {
									media.rated = false;
								}

								media.category = app.recommendCategory;
								app.recommendCategory.add(media);
							}

							actionCompleted = true;
						} else if (statusCode == 2) {
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			// Reset first, like case 17. Status 2 counts as success with no favourites.
			case 18:
				app.favouriteCategory.items = new ArrayList();
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							app.favouriteCategory.items = Category.parseList(resultXml, app.favouriteCategory);
							actionCompleted = true;
						} else if (statusCode == 2) {
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			// Same record handling as case 17, but it fills popularCategory.
			case 19:
				app.popularCategory.items = new ArrayList();
				if (null != response) {
					String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							final String[] mediaArray = MetadataParser.splitRecords(resultXml);

							for (int i = 0; i < mediaArray.length; i++) {
								final String[] nameValuePairs = MetadataParser.splitFields(mediaArray[i]);
								final Media media = new Media(nameValuePairs, 32);
								if (app.alwaysAllowRate) {
									media.rated = false;
								}

								media.category = app.popularCategory;
								app.popularCategory.add(media);
							}

							actionCompleted = true;
						} else if (statusCode == 2) {
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			// The vote count is stored as an absolute value and the media is marked rated. onShow
			// redraws the form with the new values only on success.
			case 21: {
				final RatingView rateForm = (RatingView) cookie;
				final Media updatedMedia = (Media) rateForm.data;
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							final String[] mediaArray = MetadataParser.splitRecords(resultXml);
							final String[] nameValuePairs = MetadataParser.splitFields(mediaArray[0]);

							updatedMedia.voteCount = Math.abs(Integer.parseInt(nameValuePairs[0]));
							updatedMedia.rating = Integer.parseInt(nameValuePairs[1]);
							updatedMedia.rated = true;
							actionCompleted = true;
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.dismissDialog();
					rateForm.onShow();
				} else {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_RATE_FAILED"));
				}
				break;
			}

			// Status 1 applies the list that was sent, as an add for id 22 and a removal for id
			// 23. Status 0 and 6 resync the view from the server's list in the reply but are still
			// reported as failures, and 6 has its own limit message.
			case 22:
			case 23: {
				int statusCode = 0;
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							final ArrayList processItems = (ArrayList) cookie;
							app.updateFavouriteView(processItems, action == 22);
							actionCompleted = true;
						} else if (statusCode == 0 || statusCode == 6) {
							final ArrayList updatedFav = Category.parseList(resultXml, app.favouriteCategory);
							app.updateFavouriteView(updatedFav);
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_FAVOURITE_SUCCESS"));
				} else if (statusCode == 6) {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_FAVOURITE_FAILED_LIMIT_REACHED"));
				} else {
					app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_FAVOURITE_FAILED"));
				}
				break;
			}

			// Same flow as case 4, but it uses cache slot 2 and the radio categories.
			case 24:
				if (null != response) {
					final String resultXml = new String(response);
					Log.debug(resultXml);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultXml);
						if (statusCode == 1) {
							app.saveToCache(2, response);
							actionCompleted = cacheResponseList(response, action);
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			case 26: {
				// sibling channels of the requested content, played by channel number
				Content shortcutCategory = null;
				// A missing reply only closes the loading dialog opened by
				// fetchContentSiblingList.
				if (null == response) {
					app.dismissDialog();
					break;
				}

				final String resultXml = new String(response);
				Log.debug(resultXml);

				try {
					if (MetadataParser.getStatusCode(resultXml) == 1) {
						final String[] mediaArray = MetadataParser.splitRecords(resultXml);
						final ArrayList channels = new ArrayList(mediaArray.length);

						for (int i = 0; i < mediaArray.length; i++) {
							final String[] nameValuePairs = MetadataParser.splitFields(mediaArray[i]);
							if (shortcutCategory == null) {
								// Field 1 of the first record names one category that all channels
								// in the list share.
								shortcutCategory = new Content(nameValuePairs[1], "RadioShortcut");
							}

							final Media media = new Media(nameValuePairs[0], nameValuePairs[2]);
							media.category = shortcutCategory;
							media.subscribed = nameValuePairs[5].equals("1");
							// Setting bit 0x10 on the reported type means a type field of "2"
							// becomes 18.
							media.contentType = 0x10 | Integer.parseInt(nameValuePairs[3]);
							media.setChannelNumber((String) app.contentChannelMap.get(nameValuePairs[0]));

							final int rateCount = Integer.parseInt(nameValuePairs[6]);
							// The sign of the count marks whether this user has rated. For
							// example, -3 gives rated false with 3 votes, and 4 gives rated true
							// with 4 votes.
							media.rated = rateCount > 0;
							media.voteCount = Math.abs(rateCount);
							media.rating = Integer.parseInt(nameValuePairs[7]);
							if (app.alwaysAllowRate) {
								media.rated = false;
							}

							channels.add(media);
						}

						app.channelIndexList = app.createRadioChannelIndexList(channels);
						app.radioList = channels;

						final String contentId = (String) cookie;
						final String channelNumber = (String) app.contentChannelMap.get(contentId);
						// A content id with no mapped channel passes null to parseInt. The
						// resulting NumberFormatException is only logged by the catch below.
						final Media channelMedia = app.getMediaByChannelNumber(Integer.parseInt(channelNumber));
						if (channelMedia != null) {
							app.closeMedia();
							app.getUrl(channelMedia);
							// Returning here skips the not-found dialog once playback of the
							// matching channel has been requested.
							return;
						}

						app.showChannelNotFoundDialog(channelNumber);
					}
				} catch (final Exception e) {
					Log.error(e.getMessage(), e);
				}
				break;
			}

			// Stores the reply in cache slot 3. cacheResponseList then fills the channel and
			// content maps in both directions.
			case 27:
				if (null != response) {
					final String resultStr = new String(response);
					Log.debug(resultStr);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultStr);
						if (statusCode == 1) {
							app.saveToCache(3, response);
							actionCompleted = cacheResponseList(response, action);
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				if (actionCompleted) {
					app.load();
				} else {
					app.showExitDialog(2);
				}
				break;

			case 100:
				// combined version check, login and configuration
				if (null != response) {
					final String resultStr = new String(response);
					Log.debug(resultStr);

					try {
						final int statusCode = MetadataParser.getStatusCode(resultStr);
						// Status 101 skips the version section and applies subscription and
						// configuration from sections 1 to 3.
						if (statusCode == 101) {
							Log.debug("101 - failed version check, but pass login and config");
							final String[] sections = MetadataParser.splitRecords(resultStr);
							if (applySubscribeResult(sections[1]) && applyLoginConfig(sections[2], sections[3])) {
								actionCompleted = true;
							}
						} else if (statusCode == 1) {
							Log.debug("1 - pass everything");
							final String[] sections = MetadataParser.splitRecords(resultStr);
							// A single section holds only version data, and completion is set
							// whatever that check returns. Otherwise && stops at the first false,
							// so a forced update never applies the subscription section.
							if (sections.length == 1) {
								applyVersionCheck(sections[0]);
								actionCompleted = true;
							} else if (applyVersionCheck(sections[0]) && applySubscribeResult(sections[1]) && applyLoginConfig(sections[2], sections[3])) {
								actionCompleted = true;
							}
						} else {
							Log.debug("statusCode:" + statusCode + "\n"
									+ "0   - failed everything\n"
									+ "103 - failed version check, pass login, but failed getConfig\n"
									+ "102 - pass version check and login, but failed getConfig");
						}
					} catch (final Exception e) {
						Log.error(e.getMessage(), e);
					}
				}

				// For example, success with activationRequired set does nothing more, because the
				// activation dialog is already shown. Failure while an update is pending also does
				// nothing. Success with an inactive profile clears the subscription and sends a
				// new combined login.
				if (actionCompleted && !versionUpdateRequired && !activationRequired && !inactiveProfile) {
					app.onLoginSuccess();
				} else if (!actionCompleted && !versionUpdateRequired) {
					app.loginRetry(action);
				} else if (actionCompleted && inactiveProfile) {
					app.clearSavedSubscription();
					buildBaseParams();
					login();
				}
				break;
			}
		} catch (final Exception e) {
			Log.error("Exception onActionResponse: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the last record. When it has exactly three fields, the middle one is returned, so [a,
	 * b, c] gives "b". Any other field count gives an empty string.
	 */
	private static String extractPaymentInfo(final String response) throws Exception
	{
		String[] arr;
		String c = "";

		arr = MetadataParser.splitRecords(response);
		arr = MetadataParser.splitFields(arr[arr.length - 1]);

		if (arr.length == 3) {
			c = arr[1];
		}

		return c;
	}

	/**
	 * Returns false for a null or empty reply and for unknown action ids. Status 1 parses the list
	 * for the id: TV channels, clip categories set to type 49, radio categories set to 50, or the
	 * channel maps. Status 2 sets empty lists for ids 4, 8 and 24 only.
	 */
	public static boolean cacheResponseList(final byte[] response, final int actionId)
	{
		if (null == response || response.length == 0) {
			return false;
		}

		boolean actionCompleted = false;
		final String resultXml = new String(response);
		Log.debug(resultXml);

		try {
			final int statusCode = MetadataParser.getStatusCode(resultXml);
			if (statusCode == 1) {
				final String[] mediaArray = MetadataParser.splitRecords(resultXml);

				switch (actionId) {
				case 4:
					app.tvList = Media.parseChannelList(resultXml);
					actionCompleted = true;
					break;

				case 8:
					app.clipList = Category.parseList(resultXml, null);
					for (int j = 0, count = app.clipList.size; j < count; j++) {
						final Category category = (Category) app.clipList.get(j);
						category.contentType = 49;
					}

					actionCompleted = true;
					break;

				case 24:
					app.radioList = Category.parseList(resultXml, null);
					for (int j = 0, count = app.radioList.size; j < count; j++) {
						final Category category = (Category) app.radioList.get(j);
						category.contentType = 50;
					}

					actionCompleted = true;
					break;

				case 27:
					// Field 0 is the channel number and field 1 the content id. The two maps are
					// filled in step so lookups work in both directions. A repeated key overwrites
					// the earlier entry.
					for (int i = 0; i < mediaArray.length; i++) {
						final String[] nameValuePairs = MetadataParser.splitFields(mediaArray[i]);

						// channel number, content id and content type
						app.channelContentMap.put(nameValuePairs[0], nameValuePairs[1]);
						app.contentChannelMap.put(nameValuePairs[1], nameValuePairs[0]);

						Log.debug("channel:" + nameValuePairs[0] + ", contente id:" + nameValuePairs[1] + ", type:" + nameValuePairs[2]);
					}

					actionCompleted = true;
					break;
				}
			} else if (statusCode == 2) {
				switch (actionId) {
				case 4:
					app.tvList = new ArrayList();
					actionCompleted = true;
					break;

				case 8:
					app.clipList = new ArrayList();
					actionCompleted = true;
					break;

				case 24:
					app.radioList = new ArrayList();
					actionCompleted = true;
					break;
				}
			}
		} catch (final Exception e) {
			Log.error(e.getMessage(), e);
		}

		return actionCompleted;
	}

	private String buildRequestSuffix()
	{
		// Built only when nothing is cached. After that, a changed phone number or locale reaches
		// requests only when buildBaseParams runs again.
		if (null == baseParams) {
			baseParams = "&appId=" +
					appId +
					"&appVersion=" +
					appVersion +
					"&opId=" +
					operatorId +
					"&deviceName=" +
					app.getDeviceName() +
					"&local=" +
					app.getLocale() +
					"&network=" +
					app.getNetwork() +
					"&msisdn=" +
					app.getMsisdn() +
					"&wapHeader=" +
					wapHeader;
		}

		// The current field is read on every call, so an id set after baseParams was built still
		// reaches the next request.
		if (null != subscriberId) {
			return baseParams + "&subscriberId=" + subscriberId;
		} else {
			return baseParams;
		}
	}

	public final void buildBaseParams()
	{
		String profileId = null;
		baseParams = "&appId=" +
				appId +
				"&appVersion=" +
				appVersion +
				"&opId=" +
				operatorId +
				"&deviceName=" +
				app.getDeviceName() +
				"&local=" +
				app.getLocale() +
				"&network=" +
				app.getNetwork() +
				"&msisdn=" +
				app.getMsisdn() +
				"&wapHeader=" +
				wapHeader;

		// Reads the stored id through loadSubscriberId, which also updates the field. A missing
		// record or an empty id adds no subscriberId parameter to baseParams.
		profileId = loadSubscriberId();
		if (null != profileId && !profileId.equals("")) {
			baseParams += "&subscriberId=" + profileId;
		}
	}

	public final void setWapHeader(final String header)
	{
		// A null header keeps the previous value, so wapHeader never becomes null and
		// isWapHeaderOn can always call equalsIgnoreCase.
		if (null == header) {
			return;
		}

		wapHeader = header;
	}

	public final boolean isWapHeaderOn()
	{
		// The comparison ignores case, so "on" and "On" also count as on.
		return wapHeader.equalsIgnoreCase("ON");
	}
}
