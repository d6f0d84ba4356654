/*
 * A search screen with a query bar, a strip of result-type tabs filtered by app settings, and a
 * pane that shows results for the selected tab. search starts a new ResultsData and requests only
 * the first pending type. Each reply to handleResponse is parsed into a list, stored, shown as a
 * count on its tab, and followed by a request for the next pending type, so types are fetched one
 * at a time in tab order. refreshSelection and updateResults rebuild the pane for whichever tab is
 * selected, and replies carrying an older ResultsData are ignored.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.BuyContent;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class SearchView extends AppView implements ResponseHandler {
	/**
	 * Per-query state as arrays indexed by tab position; index marks the slot being fetched, and
	 * the next setList writes into it.
	 */
	private class ResultsData {
		public String query;
		private int[] types;
		private ArrayList[] lists;
		private int[] counts;
		public int index = 0;

		ResultsData(String _query) {
			query = _query;
			// This filter must keep the same entries as the fill loop in classifyRange, so that
			// types[j] matches items[j] and tab positions line up.
			types = new int[items.length];
			for (int j = 0, i = 0; i < resultTypes.length; i++) {
				// Clips disabled drops positions 0 and 1, TV disabled drops 2, radio disabled
				// drops 3; positions 4 and 5 are always kept.
				if ((!app.tvDisabled() || i != 2) && (!app.radioDisabled() || i != 3) && (!app.clipDisabled() || i >= 2)) {
					types[j++] = resultTypes[i];
				}
			}
			lists = new ArrayList[types.length];
			counts = new int[types.length];
		}

		public final void setList(ArrayList _list) {
			lists[index] = _list;
			counts[index] = 0;
			// Types whose high nibble is 32 hold Category folders, and their count is the sum of
			// the folders' item counts; two folders with 3 and 5 items give 8. Other types count
			// list entries.
			if ((types[index] & 0xf0) == 32) {
				for (int i = 0, count = lists[index].size; i < count; i++) {
					counts[index] += ((Category) lists[index].get(i)).items.size;
				}
			} else {
				counts[index] = lists[index].size;
			}
		}

		public final ArrayList getList(int _index) {
			return lists[_index];
		}

		/**
		 * Finds the first tab with no list yet and sets index to it as a side effect. It returns 0
		 * once every slot is filled, which ends the request chain in handleResponse.
		 */
		public final int nextPendingType() {
			for (int i = 0; i < types.length; i++) {
				if (lists[i] == null) {
					index = i;
					return types[i];
				}
			}
			return 0;
		}

		public final int getType(int _index) {
			return types[_index];
		}

		public final int currentType() {
			return types[index];
		}

		public final int getCount(int _index) {
			// -1 means not fetched yet, which keeps it apart from a fetched result with 0 entries.
			return lists[_index] == null ? -1 : counts[_index];
		}
	}

	/**
	 * These three arrays run in parallel by position: icon, title and type code. Type code 17 is
	 * at position 2 and 18 at position 3.
	 */
	private static final Image[] icons = { ListItem.videoIcon, ListItem.audioIcon, ListItem.tvIcon, ListItem.radioIcon, ListItem.wallpaperIcon, ListItem.ringtoneIcon };
	private static final String[] resultTitles = { app.getString("SEARCH_VIDEO_RESULTS"), app.getString("SEARCH_AUDIO_RESULTS"), app.getString("SEARCH_TV_RESULTS"), app.getString("SEARCH_RAIDO_RESULTS"), app.getString("SEARCH_GRAPHICS_RESULTS"), app.getString("SEARCH_RINGTONE_RESULTS") };
	private static final int[] resultTypes = { 33, 34, 17, 18, 96, 112 };

	private SearchBar tabBar;
	private TitledListView resultsList;
	private RelayoutView resultsPane;
	private int paneHeight;
	private int selectedIndex;
	private String[] itemTitles;
	private ListItem[] items;
	private ResultsData resultsData;

	public SearchView() {
		moduleIndex = app.MENU_SEARCH;
		selectedIndex = 0;
		this.step = 1;

		tabBar = new SearchBar(getContentWidth());
		addChild(tabBar);

		// The results area sits 1 pixel below the tab bar and leaves a 1-pixel margin at the
		// bottom.
		int top = tabBar.height + 1;
		int height = getContentHeight() - top - 1;
		addChild(classifyRange(0, top, getContentWidth(), height));
		focusDescendant(tabBar);
	}

	/**
	 * The tab count comes from bits 0 to 2 of app.onOffState. A cleared bit removes one tab, and a
	 * cleared bit 2 removes two. With all bits set there are 6 tabs; with only bit 2 clear there
	 * are 4. When the count is 0, a bare view is returned and no tab strip or arrays are created.
	 */
	private View classifyRange(int x, int y, int width, int height) {
		View view = new View(x, y, width, height);
		int count = icons.length;
		for (int i = 0; i < 3; i++) {
			if ((app.onOffState & (1 << i)) == 0) {
				count--;
				if (i == 2) {
					count--;
				}
			}
		}
		if (count == 0) {
			return view;
		}
		items = new ListItem[count];
		itemTitles = new String[count];

		// The 34-pixel tab strip; this subclass handles left and right to switch tabs.
		resultsList = new TitledListView("", 0, 0, width, 34) {
			private final SearchView searchView;

			{
				searchView = SearchView.this;
			}

			// With no focused child the key is returned untouched for others to handle.
			public final int handleKey(int key) {
				Widget focus = getFocusedChild();
				if (focus == null) {
					return key;
				}
				switch (key) {
					case Canvas.LEFT:
						// Left and right move between tabs within bounds. They are consumed even at
						// either end.
						if (searchView.selectedIndex > 0) {
							searchView.selectedIndex--;
							searchView.refreshSelection();
						}
						key = -9999;
						break;
					case Canvas.RIGHT:
						if (searchView.selectedIndex < searchView.items.length - 1) {
							searchView.selectedIndex++;
							searchView.refreshSelection();
						}
						key = -9999;
						break;
					default:
				}
				return key;
			}
		};
		// Tab heights are indexed by the original type position, not the filtered one, and depend
		// on whether the screen is narrower than 240 pixels.
		int[] itemHeights = AppView.canvas.screenWidth < 240 ? new int[]{40, 40, 40, 39, 40, 40} : new int[]{44, 44, 45, 45, 44, 44};
		for (int nextIndex = 0, i = 0; i < icons.length; i++) {
			if ((!app.tvDisabled() || i != 2) && (!app.radioDisabled() || i != 3) && (!app.clipDisabled() || i >= 2)) {
				items[nextIndex] = new ListItem(icons[i], itemHeights[i]);
				items[nextIndex].countText = "";
				resultsList.addItem(items[nextIndex]);
				itemTitles[nextIndex] = resultTitles[i];
				nextIndex++;
			}
		}

		// The pane starts at y=35, below the 34-pixel strip plus a 1-pixel gap, and takes the rest
		// of the height.
		paneHeight = height - 34 - 1;
		resultsPane = new RelayoutView(0, 35, width, paneHeight);
		resultsPane.layoutManager = new StackLayout(2, 1);

		view.addChild(resultsList);
		view.addChild(resultsPane);
		resultsList.revealItem(items[0]);
		return view;
	}

	/**
	 * Tab counts are cleared and the first tab is selected before the new query's data is created.
	 */
	public final void search(String _query) {
		if (tabBar != null) {
			tabBar.setText(_query);
		}

		for (int i = 0; i < items.length; i++) {
			items[i].countText = "";
		}
		selectedIndex = 0;
		resultsList.revealItem(items[selectedIndex]);
		// A fresh object per query. handleResponse drops responses carrying an older one.
		resultsData = new ResultsData(_query);
		// Only the first type is requested here. handleResponse requests the rest in turn.
		userAgent.fetchSearchResult(this, 12, resultsData.query, resultsData.nextPendingType(), resultsData);
	}

	private void refreshSelection() {
		resultsList.revealItem(items[selectedIndex]);
		if (resultsData != null) {
			// step takes the low nibble of the tab's type: 33 gives 1 and 112 gives 0.
			step = resultsData.getType(selectedIndex) & 0xf;
			resultsList.setTitle(itemTitles[selectedIndex]);
			// Two passes: the pane is first built without a scroll bar, and it is rebuilt with one
			// only if the content turns out taller than the pane.
			if (updateResults(false)) {
				updateResults(true);
			}
		}
	}

	/**
	 * Rebuilds the pane for the selected tab and returns whether the content needs a scroll bar,
	 * which is computed only for folder types. An unfetched or empty list leaves the pane empty.
	 */
	private boolean updateResults(boolean _addScrollBar) {
		resultsPane.removeAllChildren();
		if (resultsData == null) {
			return false;
		}

		if (_addScrollBar) {
			ScrollBar scrollBar = new ScrollBar();
			resultsPane.paddingRight = scrollBar.width;
			resultsPane.addSlider(scrollBar);
		} else {
			resultsPane.clearChildren();
			resultsPane.paddingRight = 1;
		}
		resultsPane.onShow();
		resultsPane.scrollTo(0, 0);

		boolean giveScrollBar = false;
		int maxChildren = 0;
		ArrayList row = resultsData.getList(selectedIndex);
		if (row != null && row.size > 0) {
			int type = resultsData.getType(selectedIndex);
			if ((type & 0xf0) == 32) {
				for (int j = 0, k = row.size; j < k; j++) {
					Category category = (Category) row.get(j);

					MenuItem rowHeader = new MenuItem(category, resultsPane.getContentWidth(), 16, 2);
					ArrayList rowList = category.items;
					// Each row is 17 pixels tall with at most 3 visible, minus 1; a folder with 5
					// items gives 17*3-1 = 50.
					ContentRowView rowView = new ContentRowView(0, 16, resultsPane.getContentWidth(), (17 * Math.min(rowList.size, 3)) - 1);
					rowView.setItems(rowList);
					if (rowList.size > maxChildren) {
						maxChildren = rowList.size;
					}
					resultsPane.addChild(new ChannelView(rowHeader, rowView) {
						private final SearchView searchView;

						{
							searchView = SearchView.this;
						}

						// While a folder row is focused, the tab badge shows that folder's item
						// count; handleKey restores the tab total.
						public final void setFocused(boolean _focused) {
							super.setFocused(_focused);
							if (_focused) {
								Category category = (Category) channelPanel.data;
								searchView.items[searchView.selectedIndex].setCount(category.items.size, false);
							}
						}
					});
				}
			} else {
				PagerView pager = null;
				// A high nibble of 16 gets a grid pager and types 96 and 112 get a content row;
				// any other type adds nothing. Both are 8 pixels narrower than the pane.
				if ((type & 0xf0) == 16) {
					pager = new GridPager(0, 0, resultsPane.getContentWidth() - 8, paneHeight);
				} else if (type == 96 || type == 112) {
					pager = new ContentRowView(0, 0, resultsPane.getContentWidth() - 8, paneHeight);
				}
				if (pager != null) {
					pager.alignment = Painter.HCENTER;
					pager.setItems(row);
					resultsPane.addChild(pager);
				}
			}
			// The height is fixed to paneHeight after children are added, with autoSize off and a
			// scroll step of 17 to match the row height.
			resultsPane.height = paneHeight;
			resultsPane.autoSize = 0;
			resultsPane.step = 17;
			resultsPane.onShow();
			focusDescendant(resultsList);

			Widget panel = resultsPane.getChild(0);
			if (panel != null && panel instanceof ChannelView) {
				((ChannelView) panel).openPanel();
			}

			if ((type & 0xf0) == 32) {
				// Four folders with at most 5 items estimate 17*4 + 17*3 - 1 = 118 pixels; a
				// scroll bar is needed if that exceeds the pane height.
				giveScrollBar = ((17 * row.size) + (17 * Math.min(3, maxChildren))) - 1 > resultsPane.height;
			}
		}

		return giveScrollBar;
	}

	public final int handleKey(int _key) {
		// After super handles the key, up and down with the tab list focused restore the tab's
		// total count.
		int retVal = super.handleKey(_key);
		switch (_key) {
			case Canvas.UP:
			case Canvas.DOWN:
				if (resultsData != null && resultsList.focused) {
					items[selectedIndex].setCount(resultsData.getCount(selectedIndex), false);
				}
				break;
		}
		return retVal;
	}

	public final void handleResponse(int _command, byte[] _data, Object _param1, Object _param2) {
		try {
			// With no data the type's slot stays unset, the chain of requests stops, and only
			// dismissDialog runs for command 12.
			if (_data == null) {
				Log.error("Action " + _command + " failed: " + (_param2 == null ? "" : _param2.toString()));
			}
			switch (_command) {
				case 12: {
					ArrayList newList = new ArrayList();
					if (_data != null) {
						String data = new String(_data);
						Log.debug(data);
						try {
							// Only status 1 is parsed. Any other status, or a parse exception,
							// still stores an empty list so the chain moves on.
							int result = MetadataParser.getStatusCode(data);
							if (result == 1) {
								String[] records = MetadataParser.splitRecords(data);
								Category lastChannel = null;
								for (int i = 0; i < records.length; i++) {
									String[] entry = MetadataParser.splitFields(records[i]);
									// The record layout depends on the type now being fetched.
									switch (resultsData.currentType()) {
										case 17:
										case 18: {
											// Field 3 is a number OR-ed into contentType, and
											// field 5 equal to "1" marks the item as subscribed.
											// Every channel result joins one category created on
											// the first record.
											int type = Integer.parseInt(entry[3]);
											if (lastChannel == null) {
												lastChannel = new Category("null", "Channel Search Result");
											}
											Media media = new Media(entry[0], entry[2]);
											Content info = media;
											media.setDetails(entry[1]);
											info.contentType = 0x10 | type;
											info.subscribed = entry[5].equals("1");
											info.category = lastChannel;
											lastChannel.add(info);
											newList.add(info);
											break;
										}
										case 33:
										case 34: {
											int type = Integer.parseInt(entry[3]);
											// A subtype 48 record is a folder. Later media records
											// join the nearest earlier folder whose id equals
											// field 1, and a media record with no matching folder
											// is left out of the list. Only folders are added to
											// newList, so the Category cast holds.
											if (type == 48) {
												Category folder = new Category(entry[0], entry[2]);
												folder.contentType = type;
												newList.add(folder);
												break;
											}
											Content info = new Media(entry[0], entry[2]);
											info.contentType = 0x20 | type;
											info.subscribed = entry[5].equals("1");
											for (int j = newList.size - 1; j >= 0; j--) {
												Category folder = (Category) newList.get(j);
												if (folder.getId().equals(entry[1])) {
													info.category = folder;
													folder.add(info);
													break;
												}
											}
											break;
										}
										case 96: {
											// Purchase records fill id, details, title, price and
											// preview URL from fields 0 to 4.
											BuyContent info = new BuyContent(96, entry[0]);
											info.details = entry[1];
											info.title = entry[2];
											info.price = entry[3];
											info.previewUrl = entry[4];
											newList.add(info);
											break;
										}
										case 112: {
											BuyContent info = new BuyContent(112, entry[0]);
											info.details = entry[1];
											info.title = entry[2];
											info.price = entry[3];
											info.previewUrl = entry[4];
											newList.add(info);
											break;
										}
										default:
											break;
									}
								}
							}
						} catch (Exception ex) {
							Log.error(ex.getMessage(), ex);
						}
						ResultsData resultsData = (ResultsData) _param1;
						// A reply for an older query does not change the view or dismiss the
						// dialog.
						if (resultsData == this.resultsData) {
							resultsData.setList(newList);
							items[resultsData.index].setCount(resultsData.getCount(resultsData.index), false);
							// The pane is rebuilt only when the type that arrived is the visible
							// tab. Focus moves into the results if there are any, otherwise back
							// to the tab strip.
							if (resultsData.index == selectedIndex) {
								refreshSelection();
								if (newList.size > 0) {
									focusDescendant(resultsPane);
								} else {
									focusDescendant(resultsList);
								}
							}
							// Requests the next unfetched type with the same query and
							// ResultsData, so replies arrive in order, one after another.
							int type = resultsData.nextPendingType();
							if (type != 0) {
								userAgent.fetchSearchResult(this, _command, resultsData.query, type, resultsData);
							}
							app.dismissDialog();
						}
						break;
					}
					app.dismissDialog();
					return;
				}
				default:
					return;
			}
		} catch (Exception ex) {
			Log.error("Exception onActionResponse(ViewSearch): " + ex.getMessage(), ex);
		}
	}
}
