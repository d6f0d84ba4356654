package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

/**
 * Display the more like this list for both videos and audios.
 *
 */
public final class ViewMoreLikeThis extends AppView implements ResponseHandler {
	private Category category = new Category( "null", "More Like This");
	private ArrayList videoList, // list of video content
					 audioList;// list of audio content
	private TitledListView list;
	private ListItem videoChoice, audioChoice;
	private int tabHeight;
	private View resultsPanel;
	private ContentRowView resultsBox; // object for more like this
	
	/* 
	 * Display the media title, a watch again button, the rating and the related content lists
	 */
	public ViewMoreLikeThis(final Media media) {
		super();
		
		moduleIndex = app.MENU_CLIPS;
		step = 1;
		View vPanel = new View(0, 0, getContentWidth(), 0);
		vPanel.autoSize = 2;
		
		// display title of the video
		Widget t = new BackdropPanel(media.toString(), getContentWidth());
		vPanel.addChild(t);
		
		// display a button to allow users to watch the video
		TextButton watchAgain = new TextButton(app.getString("CLIP_WATCH_AGAIN"));
		watchAgain.setPosition(2, t.height+1);
		watchAgain.listener = new ActionHandler() {
			private final Media playing;
			
			{ playing = media; } 
			
			public final void onAction(Widget widget) {
				app.playContent(playing);
			}
		};
		vPanel.addChild(watchAgain);
		
		// display rating
		RatingView ratingView = new RatingView(media, 0, t.height + watchAgain.height+2, getContentWidth(), 16, 38);
		vPanel.addChild(ratingView);
		
		vPanel.focusDescendant(ratingView);
		addChild(vPanel);
		
		addChild(classifyRange(0, vPanel.height+1, getContentWidth(),
				getContentHeight()-vPanel.height-1));
		
		focusDescendant(list);
	}
	
	/**
	 * Create the two-level list
	 * @return the panel holding the list and its results
	 */
	private View classifyRange(int x, int y, int w, int h) {
		View panel = new View(x, y, w, h);
		
		list = new TitledListView("", 0, 0, w, 34) {
			private final ViewMoreLikeThis outer;
			{outer=ViewMoreLikeThis.this;}

			public final int handleKey(int keyCode) {
				Widget child;
				if ((child = getFocusedChild()) == null) {
					return keyCode;
				}
				switch (keyCode) {
					case Canvas.LEFT: {
						// Step 1 shows the video results and step 2 the audio results; only a
						// change of step triggers a refresh.
						if (outer.step == 2) {
							outer.step = 1;
							outer.refreshChoice();
						}
						// Returning -9999 instead of the key swallows LEFT/RIGHT even when the
						// step is already at that end, so these keys never reach the enclosing
						// view.
						return -9999;
					}
					case Canvas.RIGHT: {
						if (outer.step == 1) {
							outer.step = 2;
							outer.refreshChoice();
						}
						return -9999;
					}
					default: { return keyCode; }
				}
			}
		};

		// Both tabs are built: the video tab (step 1) and the audio tab (step 2).
		{
			videoChoice = new ListItem(ListItem.videoIcon, 40);
			videoChoice.countText = "";
			list.addItem(videoChoice);
			audioChoice= new ListItem(ListItem.audioIcon, 40);
			audioChoice.countText = "";
			list.addItem(audioChoice);
		}
			
		// The title row is 34 pixels high plus a 1-pixel gap; for example, h = 200 gives tabHeight
		// 165 with the results panel starting at y = 35.
		tabHeight = h-34-1;
		resultsPanel = new View(0, 35, w, tabHeight);
		resultsBox = new ContentRowView(0, 0, resultsPanel.getContentWidth(),
				resultsPanel.getContentHeight());
		resultsPanel.addChild(resultsBox);
	
		panel.addChild(list);
		panel.addChild(resultsPanel);

		list.revealItem(step==1 ? videoChoice : audioChoice);
		
		return panel;
	}
	
	/*
	 * Request the more like this data for the given media.
	 */
	public final void open(Media media) {
		userAgent.fetchMoreLikeThis(this, media);
	}
	
	private void refreshChoice() {
		ContentRowView box = null;
		ArrayList content = null;
		if (step == 1) {
			list.revealItem(videoChoice);
			list.setTitle(app.getString("SEARCH_VIDEO_LIKE_THIS"));
			box = resultsBox;
			content = videoList;
		} else {
			if (audioChoice != null) list.revealItem(audioChoice);
			list.setTitle(app.getString("SEARCH_AUDIO_LIKE_THIS"));
			box = resultsBox;
			content = audioList;
		}
		box.setItems(content);
	}
	
	public final int handleKey(int keyCode) {
		return super.handleKey(keyCode);
	}
	
	/**
	 * Called when data is retrieved. Parse the response into
	 * Media information and place it in ArrayList.
	 */
	public final void handleResponse(int action, byte[] data, Object state, Object errorObj) {
		try {
			// A failed request is only logged here. Case 20 still runs, so the lists are rebuilt
			// empty, the counts are zeroed and the dialog is dismissed.
			if (data == null) {
				Log.error("Action "+action+" failed: "+(errorObj==null?"":errorObj.toString()));
			}
			
			switch (action) {
				case 20: {
					// Children are replaced on every response, so a repeated response does not
					// append duplicates to the category.
					category.items = new ArrayList();
					if (data != null) {
						String s = new String(data);
						Log.info(s);
						try {
							// Lines are read only when getStatusCode returns 1. A parse exception is
							// caught here so the counts, refresh and dismissal below still run.
							if (MetadataParser.getStatusCode(s) == 1) {
								String lines[] = MetadataParser.splitRecords(s);
	 	
								for (int i=0; i<lines.length; i++) {
									String fields[] = MetadataParser.splitFields(lines[i]);
									Media media = new Media(fields, 32);
									if (app.alwaysAllowRate) {
										media.rated = false;	
									}
									media.category = category;
									category.add(media);
								}
							}
						} catch (Exception e) {
							Log.error(e.getMessage(), e);
						}
					}
	
					videoList = category.filterByType(33);
					audioList = category.filterByType(34);
	
					if (videoChoice != null) {
						videoChoice.setCount(videoList.size, false);
					}
					if (audioChoice != null) {
						audioChoice.setCount(audioList.size, false);
					}
	
					refreshChoice();
	
					// Results get focus only when videos were found, whatever the current step;
					// otherwise the list keeps it.
					if (videoList.size > 0) {
						focusDescendant(resultsBox);
					} else {
						focusDescendant(list);
					}
					app.dismissDialog();
					break;
				}
				
			}
		} catch (Exception e) {
			Log.error("Exception onActionResponse(ViewMoreLikeThis): "+e.getMessage(), e);
		}		
	}
}
