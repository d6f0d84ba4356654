/*
 * Shows a media item's title, a watch-again button and a rating row above a tab strip whose two
 * tabs share one grid of related videos or related audio. handleResponse takes the reply to action
 * 20, parses its rows into Media entries of moreLikeCategory, splits them by types 33 and 34,
 * updates both tab counts and fills the grid for selectedTab. Keys 2 and 5 on the strip flip
 * selectedTab between 1 and 2 and refill the grid through reloadRelated.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.util.ArrayList;

public final class MoreLikeThisView extends AppView implements ResponseHandler {

	/**
	 * Each parsed Media is given this category, and both related lists are filtered out of it.
	 */
	private Category   moreLikeCategory = new Category("null", "More Like This");
	private ArrayList  relatedVideos;
	private ArrayList  relatedAudio;
	private TabStrip   resultsList;
	private TabItem    videoAdapter;
	private TabItem    audioAdapter;
	private int        listHeight;
	private View       bottomView;
	private ItemGrid relatedPanel;

	public MoreLikeThisView(Media media) {
		viewId = 3;
		// Must be set before buildLayout, which selects the tab for this value.
		selectedTab = 1;
		View topView;
		(topView = new View(0, 0, getContentWidth(), 0)).sizeMode = 2;
		Component titleItem = new TitleText(media.toString(), getContentWidth());
		topView.addChild(titleItem);
		TextButton watchAgain;
		(watchAgain = new TextButton(app.getString("CLIP_WATCH_AGAIN"))).setPosition(2, titleItem.height + 1);
		watchAgain.action = new ButtonAction() {

			// The anonymous action keeps its own reference to the media for playContent.
			private final Media target = media;

			public final void onItemAction(Component item) {
				app.playContent(target);
			}
		};
		topView.addChild(watchAgain);
		RateView rateView = new RateView(media, 0, titleItem.height + watchAgain.height + 2, getContentWidth(), 16, 38);
		topView.addChild((Component) rateView);
		topView.focusDescendant((Component) rateView);
		addChild((Component) topView);
		addChild((Component) buildLayout(0, topView.height + 1, getContentWidth(), getContentHeight() - topView.height - 1));
		// The rate view is focused inside the header, but the tab strip gets this view's focus.
		focusDescendant((Component) resultsList);
	}

	private View buildLayout(final int x, final int y, final int width,
			final int height) {
		final View container = new View(x, y, width, height);
		this.resultsList = new TabStrip("", 0, 0, width, 34) {

			private final MoreLikeThisView owner = MoreLikeThisView.this;

			// Keys 2 and 5 are consumed with -9999 even when that tab is already selected; any
			// other key, or any key while nothing is focused, goes back to the caller.
			public final int handleInput(final int key) {
				Component focused;
				if ((focused = this.getFocusedChild()) == null) {
					return key;
				}
				switch (key) {
				case 2:
					if (owner.selectedTab == 2) {
						owner.selectedTab = 1;
						MoreLikeThisView.reloadRelated(owner);
					}
					break;
				case 5:
					if (owner.selectedTab == 1) {
						owner.selectedTab = 2;
						MoreLikeThisView.reloadRelated(owner);
					}
					break;
				default:
					return key;
				}
				return -9999;
			}
		};
		TabStrip strip;
		TabItem tab;
		// Both adapters are created: the video tab (1) and the audio tab (2).
		{
			this.videoAdapter = new TabItem(TabItem.videoIcon, 40);
			this.videoAdapter.countText = "";
			strip = this.resultsList;
			tab = this.videoAdapter;
			strip.addTab(tab);
			audioAdapter = new TabItem(TabItem.audioIcon, 40);
			audioAdapter.countText = "";
			strip = this.resultsList;
			tab = audioAdapter;
		}
		// This adds the audio tab, since strip and tab still hold it from the block above.
		strip.addTab(tab);
		// 34 px for the strip plus a 1 px gap, which is why bottomView starts at y 35.
		listHeight = height - 34 - 1;
		bottomView = new View(0, 35, width, listHeight);
		this.relatedPanel = new ItemGrid(0,
				0, this.bottomView.getContentWidth(),
				this.bottomView.getContentHeight());
		this.bottomView.addChild(this.relatedPanel);
		container.addChild(this.resultsList);
		container.addChild(this.bottomView);
		resultsList.selectTab(selectedTab == 1 ? videoAdapter
				: audioAdapter);
		return container;
	}

	public final void openMedia(final Media media) {
		AppView.navigator.showMedia(this, media);
	}

	/**
	 * Both branches fill the same grid; only the tab, the title and the source list differ.
	 */
	private void refreshRelatedList() {
		ContentSelector dest;
		ArrayList src;
		if (selectedTab == 1) {
			resultsList.selectTab(videoAdapter);
			resultsList.setTitle(app
					.getString("SEARCH_VIDEO_LIKE_THIS"));
			dest = relatedPanel;
			src = relatedVideos;
		} else {
			resultsList.selectTab(audioAdapter);
			resultsList.setTitle(app
					.getString("SEARCH_AUDIO_LIKE_THIS"));
			dest = relatedPanel;
			src = relatedAudio;
		}
		dest.setItems(src);
	}

	public final int handleInput(final int key) {
		return super.handleInput(key);
	}

	public final void handleResponse(final int action, final byte data[], final Object object, final Object obj2) {
		try {
			// A failed action is logged but still handled, so action 20 rebuilds the lists from an
			// empty category.
			if (data == null) {
				Log.warn("Action " + action + " failed: "
						+ (obj2 == null ? "" : obj2.toString()));
			}
			switch (action) {
			case 20:
				moreLikeCategory.items = new ArrayList();
				if (data != null) {
					final String str;
					Log.debug(str = new String(data));
					try {
						final int status;
						// Rows are read only on status 1, and a parse error keeps the rows added
						// before it.
						if ((status = MetadataParser.parseStatus(str)) == 1) {
							final String rows[] = MetadataParser.splitRows(str);
							for (int i = 0; i < rows.length; i++) {
								final Media media = new Media(
										MetadataParser.splitFields(rows[i]), 32);
								// With alwaysAllowRate set, each result is marked as not yet
								// rated.
								if (app.alwaysAllowRate) {
									media.rated = false;
								}
								media.category = moreLikeCategory;
								moreLikeCategory.add(media);
							}
						}
					} catch (final Exception ex) {
						Log.error(ex.getMessage(), ex);
					}
				}
				relatedVideos = moreLikeCategory.filterByType(33);
				relatedAudio = moreLikeCategory.filterByType(34);
				if (videoAdapter != null) {
					videoAdapter.setCount(relatedVideos.size,
							false);
				}
				if (audioAdapter != null) {
					audioAdapter.setCount(relatedAudio.size,
							false);
				}
				refreshRelatedList();
				// Focus goes to the grid only if related videos exist, whichever tab is selected.
				if (relatedVideos.size > 0) {
					focusDescendant((Component) relatedPanel);
				} else {
					focusDescendant((Component) resultsList);
				}
				app.dismissDialog();
				break;
			default:
			}
		} catch (Exception e) {
			Log.error("Exception onActionResponse(ViewMoreLikeThis): "
					+ e.getMessage(), e);
		}
	}

	/**
	 * Lets the strip's key handler refresh the grid after it changes selectedTab.
	 */
	public static void reloadRelated(MoreLikeThisView view) {
		view.refreshRelatedList();
	}
}
