package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Subscription;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

/**
 * Display the plan (contains a subscription list and a paid clips list)
 *
 */
public final class ServicesView extends AppView {
	/*
	 * Initialisation Variables
	 */
	private static final String[] tabNames = {
		app.getString("SERVICE_SUBSCRIPTION"),
		app.getString("SERVICE_PAID_PER_USE")
	};
	private int tabIndex = 0;
	private TitledListView tabList;
	private ListItem[] tabChoices;
	private SlidingView contentView;
	private int contentHeight;

	private ArrayList[] tabLists;
	
	public ServicesView() {
		super();
		
		moduleIndex  = app.MENU_SERVICE;
		tabLists = new ArrayList[tabNames.length];
		tabChoices = new ListItem[tabNames.length];

		tabList = new TitledListView("", 0, 0, getContentWidth(), 18) {
			private final ServicesView outer;
			{outer=ServicesView.this;}

			public final int handleKey(int keyCode) {
				Widget child;
				if ((child = getFocusedChild()) == null) {
					return keyCode;
				}
				switch (keyCode) {
					case Canvas.LEFT: {
						// Bounds checks keep tabIndex within 0 and tabChoices.length-1.
						if (outer.tabIndex > 0) {
							outer.tabIndex--;
							outer.refreshTab();
						}
						return -9999;
					}
					case Canvas.RIGHT: {
						if (outer.tabIndex < outer.tabChoices.length-1) {
							outer.tabIndex++;
							outer.refreshTab();
						}
						return -9999;
					}
					default: { return keyCode; }
				}
			}
		};

		for (int i=0; i<tabChoices.length; i++) {
			// Each tab is at least 40 pixels wide, or its text width plus 16 when that is larger.
			tabChoices[i] = new ListItem(tabList, tabNames[i], Math.max(40, app.fontDefaultPlain.stringWidth(tabNames[i])+16));
			tabList.addItem(tabChoices[i]);
		}

		// Content sits below the 18-pixel tab row.
		contentHeight = getContentHeight()-18;
		contentView   = new SlidingView(0, 18, getContentWidth(), contentHeight);
		contentView.layoutManager = new StackLayout(2, 0);
		
		addChild(tabList);
		addChild(contentView);		
	}


	/**
	 * Get paid clip / subscription info from the user agent
	 */
	public final void setFocused(boolean focused) {
		// True only on a change from unfocused to focused, so each time the view gains focus it
		// returns to the first tab.
		boolean focus = (!this.focused && focused);
		super.setFocused(focused);

		// when newly focused
		// go back to the first tab
		if (focus) {
			tabIndex = 0;
			refreshTab();
		}
	}


	/**
	 * Store the tabList into array.
	 * @param tabList subscription or paidclips
	 */
	public final void setTabList(ArrayList tabList) {
		// The list is stored under the tab selected when it arrives, then the tab is redrawn.
		tabLists[tabIndex] = tabList;
		refreshTab();
	}
	
	/**
	 * Based on the tab index display the summary page.
	 * If the tab's content isn't loaded yet, request it.
	 */
	public final void refreshTab() {
		tabList.revealItem(tabChoices[tabIndex]);
		
		// Null means not loaded: a loading dialog is shown, the list is requested and the method
		// returns. An empty list counts as loaded.
		if (tabLists[tabIndex] == null) {
			String message;
			if (tabIndex == 0) {
				message = app.getString("SERVICE_SUBSCRIPTION");
				app.showLoadingServiceListMessage(message, app.getString("DIALOG_LOAD_SERVICE_LIST_TEXT"));
				userAgent.fetchSubscriptionList();
			} else if (tabIndex == 1) {
				message = app.getString("SERVICE_PAID_PER_USE");
				app.showLoadingServiceListMessage(message, app.getString("DIALOG_LOAD_PAID_CLIP_LIST_TEXT"));
				userAgent.fetchPaidClipList();
			}
			return;
		}

		// The first build has no scroll bar. If the content overflows, it is rebuilt with the bar
		// so the right padding makes room for the bar's width.
		if (rebuildContent(false) == true) {
			rebuildContent(true);
		}
		contentView.onShow();
		contentView.scrollTo(0, 0);
		
		Widget child;
		if ((child=contentView.findFirstFocusable()) != null) {
			focusDescendant(child);
		}
		// The first focusable content child is focused before the tab row, which is focused last.
		focusDescendant(tabList);
	}
	

	/**
	 * Plan summary page (contain current subscription list with details)
	 * Store the list data into contentView.
	 */
	private boolean rebuildContent(boolean addScrollBar) {
		// remove children object
		contentView.removeAllChildren();

		// if adding scroll bar
		// create a scrollbar object
		// set the padding and attach the scroll bar
		if (addScrollBar) {
			ScrollBar scrollBar = new ScrollBar();
			contentView.setPadding(2, 2, 1, scrollBar.width);
			contentView.addSlider(scrollBar);
			contentView.hideWhenFits = false;
		} else {
			contentView.clearChildren();
			contentView.setPadding(2, 2, 1, 1);
		}

		// resize
		contentView.onShow();
		contentView.scrollTo(0, 0);
		
		// depending on the tab index
		// add content based on the previously described methods
		if (tabIndex == 0) {
			addSubscriptions();
		} else if (tabIndex == 1) {
			addPaidClips();
		}
		
		// if the content is taller than the view
		// return true
		if (contentView.measuredHeight > contentView.height) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Display subscription info to plan page
	 */
	private void addSubscriptions() {		
		if (tabLists[0] != null) {
			int n = tabLists[0].size,
				subscribedCount = 0,
				otherCount = 0;

			// subscribedCount > 1 selects the plural heading.
			for (int i=0; i<n; i++) {
				Subscription subscription;
				if ((subscription=(Subscription)tabLists[0].get(i)).subscribed == true) {
					subscribedCount++;
				} else {
					otherCount++;
				}
			}
	
			TextView textView;
			View view;

			// If user has existing subscriptions
			if (subscribedCount > 0) {
				textView = new TextView(app.getString("SERVICE_CURRENT_SUBSCRIPTION")+" "+
									  app.getString(subscribedCount>1 ? "SERVICE_PLANS_ARE" : "SERVICE_PLAN_IS"), contentView.getContentWidth()-4);
				textView.x = 4;
				contentView.addChild(textView);
				for (int i=0; i<n; i++) {
					Content channel;
					if ((channel=(Subscription)tabLists[0].get(i)).subscribed) {
						contentView.addChild(new BackdropPanel(channel.name, contentView.getContentWidth()));
					}
				}
			// if user have no existing subscriptions
			} else {
				textView = new TextView(app.getString("SERVICE_NO_SUBSCRIPTION"), contentView.getContentWidth()-4);
				textView.x = 4;
				contentView.addChild(textView);
			}
	
			if (otherCount > 0) {
				// The change-plan heading appears only above existing plans; with none, the
				// no-subscription text already precedes the offers.
				if (subscribedCount > 0) {
					textView = new TextView(app.getString("SERVICE_CHANGE_PLAN"), contentView.getContentWidth()-4);
					textView.x = 4;
					contentView.addChild(textView);
				}

				for (int i=0; i<n; i++) {
					Subscription subscription;
					if ((subscription=(Subscription)tabLists[0].get(i)).subscribed == false) {
						contentView.addChild(SubscriptionView.createDivider(contentView.getContentWidth(), 7));
						view = SubscriptionView.buildSubscriptionRow(subscription, contentView.getContentWidth(), null);
						contentView.addChild(view);
					}
				}
			}
		}
	}

	
	/**
	 * Display paid clips list to plan page.
	 * If there are paid clips, list them below a heading,
	 * otherwise show a message.
	 */
	private void addPaidClips() {		
		if (tabLists[1] != null) {
			TextView textView;
			View view;
			if (tabLists[1].size > 0) {
				textView = new TextView(app.getString("SERVICE_PAID_CLIPS_TEXT"), contentView.getContentWidth()-4);
				textView.x = 4;
				contentView.addChild(textView);
	
				contentView.addChild(SubscriptionView.createDivider(contentView.getContentWidth(), 7));
	
				// Rows start below the heading and divider and fill the remaining height; for
				// example, content height 200 and measuredHeight 40 give 160.
				int n = contentView.measuredHeight;
				ContentRowView rowView = new ContentRowView(0, n, contentView.getContentWidth(), contentView.getContentHeight()-n);
				rowView.setItems(tabLists[1]);
				view = rowView;
			} else {
				textView = new TextView(app.getString("SERVICE_NO_PAID_CLIPS_TEXT"), contentView.getContentWidth()-4);
				textView.x = 4;
				view = textView;
			}
	
			contentView.addChild(view);
		}
	}
}
