/*
 * Screen that shows a list of channels or category contents in a grid pager under a search bar,
 * and fetches their icons one at a time. The int constructor shows one of the app's prebuilt
 * lists; the Category constructor shows the category's items at once, or requests them and builds
 * the screen when handleResponse gets request 9 or 28. Icon loading shares state through
 * app.contentPendingForIcon and app.iconLoadingFrameCounter. queueNextIcon picks the next content
 * without an icon, update counts frames until the delay is reached and then fetches it, and a
 * request 10 response queues the next one.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.util.ArrayList;

public final class ChannelListView extends AppView implements ResponseHandler
{

	/**
	 * Set once a parsed response contains Media; nothing shown clears it. While it is set,
	 * handleKey passes keys on to channel key handling.
	 */
	public boolean hasMedia = false;

	private SearchBar header;
	private GridPager listView;
	
	public ArrayList items;

	public ChannelListView( int type ) {
		
		header = new SearchBar(getContentWidth());
		int y = header.height + 1;
		// The list starts 1 px below the search bar, is 8 px narrower than the content area and
		// fills the rest of the height less 1 px.
		listView = new GridPager(0, y, getContentWidth() - 8, getContentHeight() - y - 1);
		listView.alignment = Painter.HCENTER;
		
		moduleIndex = type;
		
		switch ( type ) {
		case 1:
			listView.setItems( app.tvList );
			items = app.tvList;
			queueNextIcon();
			break;
		case 2:
			listView.setItems( app.radioList );
			items = app.radioList;
			queueNextIcon();
			break;
		case 3:
			listView.setItems( app.clipList );
			items = app.clipList;
			queueNextIcon();
			break;			
		// For any other type items stays null and the list stays empty, so queueNextIcon, which
		// reads items, is not called here.
		default:
			break;
		}

		addChild(header);
		addChild(listView);
		
		focusDescendant(listView);
	}
	
	public ChannelListView(Category content) {
		
		// Every category screen uses the radio module index.
		moduleIndex = app.MENU_RADIO;
		
		header = new SearchBar(getContentWidth());
		int y = header.height + 1;
		listView = new GridPager(0, y, getContentWidth() - 8, getContentHeight() - y - 1);
		listView.alignment = Painter.HCENTER;

		items = content.items;
		// With no items yet, no children are added here; refresh adds them when the response
		// arrives.
		if (items != null && items.size != 0) {
			refresh();
		} else {
			request(this, content);
		}
	}

	/**
	 * Shows a cached category's contents, or asks the server for them; CategoryView uses it too.
	 */
	static void request(ResponseHandler handler, Category content) {
		
			// With a cached category, the cached bytes are handed to the handler at once, and the
			// server is asked with request 28 only if that left the category without items.
			if ( app.isCachedCategory(content) ) {
				
				// The loading message is shown on both paths; ChannelListView's handleResponse
				// dismisses it after refreshing.
				app.showLoadingMessage(app.getString("DIALOG_INFO_TITLE"),
						app.getString("RETRIEVING_DATA"), true);
				
				byte[] data = app.loadCategoryContentFromCache(
					content.getId(), 5);
				// Cached bytes are parsed as a request 9 response, so the handler does not write them
				// back to the cache.
				if (data != null)
					handler.handleResponse(9, data, content, null);
					
				// Read after the handler ran, since parsing the cached data is what fills
				// content.items.
				ArrayList items = content.items;
				if (items == null || items.size == 0) {
					// nothing usable in the cache, ask the server for fresh content
					app.userAgent.fetchSubContentList(handler,
							28,
							content);
				}
				
			} else {
	
				app.showLoadingMessage(app.getString("DIALOG_INFO_TITLE"),
						app.getString("RETRIEVING_DATA"), true);
	
				app.userAgent.fetchSubContentList(handler, 9,
						content);
			}
	}
	
	private void refresh() {
		
		// All children are removed first so that a second refresh does not add the header and list
		// twice.
		removeAllChildren();
		listView.setItems(items);
		queueNextIcon();
		
		addChild(header);
		addChild(listView);

		focusDescendant(listView);
	}
	
	private void queueNextIcon() {
		// Only one content waits for its icon at a time, and while one is pending no other is
		// chosen. Otherwise the first item in list order whose icon is still null is picked.
		if ( app.contentPendingForIcon == null ) {
			int n = items.size;
			for ( int i = 0; i < n; i++ ) {
				Content content = (Content)items.get(i);
				if ( content.getIcon() == null ) {
					app.contentPendingForIcon = content;
					break;
				}
			}
		}
		
		if ( app.contentPendingForIcon != null ) {
			// The counter restarts so that update waits the full delay before fetching.
			app.iconLoadingFrameCounter = 0;
		}		
	}	
	
	/**
	 * Parses a request 9 or 28 response into the category's contents and tells whether any Media
	 * was among them; CategoryView uses it too.
	 */
	static boolean parseContents(int requestId, byte[] data, Category category) {
		boolean hasMedia = false;
				ArrayList contents = new ArrayList();
				String response = new String(data);
				Log.debug(response);
				try {
					// Records are parsed only when the status code is 1; otherwise the category
					// ends up with an empty list.
					if (MetadataParser.getStatusCode(response) == 1) {
						// only a fresh server response is written to the cache
						if (28 == requestId)
							app.saveCategoryContentToCache(category.getId(), data);
						String[] contentInfoList = MetadataParser.splitRecords(response);
						for (int i = 0; i < contentInfoList.length; i++) {
							String[] contentInfo = MetadataParser.splitFields(contentInfoList[i]);
							Content content = null;
							// Field 3 is the record type: 48 builds a Category from fields 0 and 2
							// with content type 50, and any other value builds a Media from the
							// whole record.
							int contentType = Integer.parseInt(contentInfo[3]);
							if (contentType == 48) {
								content = new Category(contentInfo[0], contentInfo[2]);
								content.category = category;
								content.contentType = 50;
								contents.add(content);
							} else {
								content = new Media(contentInfo, 16);
								content.category = category;
								if (app.alwaysAllowRate) {
									((Media)content).rated = false;
								}
								contents.add(content);
								hasMedia = true;
							}
						}
					}
				} catch (Exception e_) {
					// A failing record stops parsing, but the contents added before it are still
					// stored below.
					Log.error(e_.getMessage(), e_);
				}

				// The category's items are always replaced, by an empty list if nothing was
				// parsed.
				category.items = contents;
		return hasMedia;
	}

	public final void handleResponse(int requestId, byte[] data, Object request,
			Object extraInfo) {
		try {

			// A null response is only logged here. Cases 9, 28 and 10 handle null themselves.
			if (data==null)
				Log.error("Action " + requestId
						+ " failed: "
						+ (extraInfo == null ? "" : extraInfo.toString()));

			switch (requestId) {
			case 9:
			case 28: {
				Category category = (Category) request;
				// With null data nothing is parsed, yet items is still read from the category and
				// the screen is refreshed and the dialog dismissed.
				if (data != null && parseContents(requestId, data, category))
					hasMedia = true;
				items = category.items;
				// hasMedia never goes back to false, so a media list parsed earlier keeps the
				// channel index list being rebuilt.
				if (hasMedia)
					app.channelIndexList = app.createRadioChannelIndexList(items);
				
				refresh();
				app.dismissDialog();
				break;
			}
			case 10: {
				Content content = (Content) request;
				
				if (data != null) {
					content.setIcon(data);
					
					String typeStr;
					// The type name is only used in the log line.
					if ( content.contentType == 17 ) {
						typeStr = "TV";
					} else if ( content.contentType == 18 ) {
						typeStr = "Radio";
					} else {
						typeStr = "Category";
					}					
					Log.debug(typeStr + " contentId=" + content.getId()
							+ ", icon=" + data.length);
					
					queueNextIcon();
					
				} else {
					Log.error("Missing contentId=" + content.getId()
							+ ", response=null");
					// The next icon is queued even after a failure, so loading goes on; the failed
					// content still has a null icon and can be picked again.
					queueNextIcon();
				}

				break;
			}
			}

		} catch (Exception e_) {
			Log.error("Exception onActionResponse(ViewChannel): "
					+ e_.getMessage(), e_);
		}
	}
	
	public final void update() {
		
		try {
			
			if ( app.contentPendingForIcon != null ) {
				app.iconLoadingFrameCounter++;
				// With a delay of 3, the fetch goes out on the third update after queueNextIcon
				// reset the counter.
				if ( app.iconLoadingFrameCounter == app.delayBetweenIconLoading ) {
					Content c = app.contentPendingForIcon;
					// Cleared before the fetch, so nothing else is picked until the icon response
					// calls queueNextIcon.
					app.contentPendingForIcon = null;
					AppView.userAgent.fetchContentIconFor(this, c);
				}
			}
			
			super.update();
			
		} catch (Exception e_) {
			Log.error("Exception onNextFrame: "
					+ e_.getMessage(), e_);
		}
	}
	
	public final int handleKey(int key) {
		
		// The superclass handles the key first, and its result is what channel key handling may
		// change.
		int action = super.handleKey(key);
		
		if (hasMedia) 
			action = AppView.handleChannelKey(action);
		
		return action;
	}	
	
}
