/*
 * Builds the home screen: a search bar on top, with a scrolling panel below it that stacks one
 * titled section per enabled content type (TV, radio, clips and a recommendation row). Each
 * section is a MenuItem title wrapping a grid of items. The first title created becomes the
 * initial focus target, and the search bar is used when no section is enabled. Key code 8 either
 * opens the full channel list for the focused title or, when the search bar holds a particular
 * text, reloads the app in another state. After every key, the focused title decides which icon
 * set is loaded.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;

public final class HomeView extends AppView {

    public HomeView() {
        moduleIndex = app.MENU_HOME;
        buildLayout();
    }

    private void buildLayout() {
        SlidingView scrollView;

        // The search bar's height is used below both to place the scroll panel directly beneath it
        // and to shrink that panel by the same amount.
        pinField = new SearchBar(getContentWidth());
        addChild(pinField);

        // scrollable panel
        scrollView = new SlidingView(0, pinField.height, getContentWidth(), getContentHeight() - pinField.height);

        // scroll bar
        ScrollBar scrollBar = new ScrollBar();
		// The right padding equals the slider's width so items leave room for it, and hideWhenFits
		// false keeps the slider shown even when the content fits.
		scrollView.addSlider(scrollBar);
		scrollView.paddingRight = scrollBar.width;
		scrollView.hideWhenFits = false;

		scrollView.layoutManager = new StackLayout(2, 1);
		RelayoutView group;
		PagerView grid;
		ChannelView category;
		// defaultItem is filled by the first enabled section, in the order TV, radio, clips,
		// recommend, and stays null when all of them are disabled.
		defaultItem = null;

		group = new RelayoutView(0, 0, scrollView.getContentWidth(), 0);
		group.layoutManager = new StackLayout(2, 1);

        // tv
        if (!app.tvDisabled()) {
            // Each enabled section gets a fresh group, so a disabled type adds nothing to the
            // panel.
            group = (new RelayoutView(0, 0, scrollView.getContentWidth(), 0));
            group.layoutManager = new StackLayout(2, 1);

            // title
            tvItem = new MenuItem(app.getString("HOME_TV"), scrollView.getContentWidth(), 16, 1);

            // The grid starts at y 18, just below the 16-pixel title, and is two pixels narrower
            // than the panel; TV always uses a fixed height of 42.
            grid = (new GridPager(0, 18, scrollView.getContentWidth() - 2, 42));
            grid.alignment = Painter.HCENTER;
			grid.setItems(app.tvList);

			category = new ChannelView(tvItem, grid, true);
			group.addChild(category);
			if (defaultItem == null) defaultItem = tvItem;

			category.onShow();

			// add group if it has children
			if (group.children.size > 0) scrollView.addChild(group);
        }

        // radio (height depends on number of channels)
		final int channelsPerRow = canvas.screenWidth > 176 ? 4 : 3;
		if (!app.radioDisabled()) {
		    group = (new RelayoutView(0, 0, scrollView.getContentWidth(), 0));
            group.layoutManager = new StackLayout(2, 1);

            // title
            radioItem = new MenuItem(app.getString("HOME_RADIO"), scrollView.getContentWidth(), 16, 1);

            // Example: on a 240-pixel screen channelsPerRow is 4, so 5 radio channels give a
            // height of 18 * 5 = 90, while 4 or fewer give 42.
            grid = (new GridPager(0, 18, scrollView.getContentWidth() - 2, app.radioList.size > channelsPerRow ? 18 * 5 : 42));
            grid.alignment = Painter.HCENTER;
			grid.setItems(app.radioList);

			category = new ChannelView(radioItem, grid, true);
			group.addChild(category);
			if (defaultItem == null) defaultItem = radioItem;

			category.onShow();

		    // add group if it has children
		    if (group.children.size > 0) scrollView.addChild(group);
		}

		// clips
		if (!app.clipDisabled()) {
		    group = (new RelayoutView(0, 0, scrollView.getContentWidth(), 0));
            group.layoutManager = new StackLayout(2, 1);

            // title
            clipsItem = new MenuItem(app.getString("HOME_CLIPS"), scrollView.getContentWidth(), 16, 1);

            grid = (new GridPager(0, 18, scrollView.getContentWidth() - 2, app.clipList.size > channelsPerRow ? 18 * 5 : 42));
            grid.alignment = Painter.HCENTER;
			grid.setItems(app.clipList);

			category = new ChannelView(clipsItem, grid);
			group.addChild(category);
			if (defaultItem == null) defaultItem = clipsItem;

			category.onShow();

		// add group if it has children
		if (group.children.size > 0) scrollView.addChild(group);
		}

        // we recommend
        if (!app.clipDisabled()) {
            // The recommendation section is also governed by clipDisabled and uses a
            // ContentRowView of fixed height 51 at y 16.
            group = new RelayoutView(0, 0, scrollView.getContentWidth(), 0);
            group.layoutManager = new StackLayout(2, 1);
            group.setTextColor(-1);

            final MenuItem title = new MenuItem(app.getString("HOME_WE_RECOMMEND"), scrollView.getContentWidth(), 16, 0);
            grid = new ContentRowView(0, 16, scrollView.getContentWidth() - 2, 51);
			grid.alignment = Painter.HCENTER;
			grid.setItems(app.recommendCategory.items);
            category = new ChannelView(title, grid);
			group.addChild(category);

			if (defaultItem == null) defaultItem = title;

			category.onShow();

		// add group if it has children
		if (group.children.size > 0) scrollView.addChild(group);
        }
		
		addChild(scrollView);
		// The scroll view is kept so update can call onShow on it after each base update.
		contentPanel = scrollView;

        onShow();
		// Focus is set last, once every section exists, so it can target defaultItem.
		resetFocus();
    }

	/**
	 * Reloads the shared favourites pager from app.favouriteCategory and, if its focused child is
	 * a ChannelView that is not itself focused, asks it to show its channel panel; does nothing
	 * while favouriteList is null.
	 */
	public static void refreshFavourites() {
		if (favouriteList != null) {
			favouriteList.setItems(app.favouriteCategory.items);

            ChannelView focusedGroup;
            if ((focusedGroup = (ChannelView) favouriteList.getFocusedChild()) != null && !((Widget) focusedGroup).focused) {
                focusedGroup.showChannelPanel();
            }
		}

	}

    private void resetFocus() {
        pinField.setText("");

        if (defaultItem == null) {
            focusDescendant(pinField);
        } else {
            focusDescendant(defaultItem);
        }
    }

    public final int handleKey(final int keyCode) {
        int result;

        // When the search bar is focused, its text is compared with a fixed string; a match makes
        // 7 the target state, otherwise the current state is kept.
        if (keyCode == 8) {
            if (((Widget) pinField).focused) {
                int newState = app.onOffState;
                String onOffString = pinField.getText(); 
                if (onOffString.equals("j5n4s0i2m5")) newState = 7;

                // Only a real change of state reloads: cached lists are cleared, a loading splash
                // is shown, loading restarts, and -9999 is returned without passing the key on.
                if (app.onOffState != newState) {
                    app.onOffState = newState;
                    app.tvList = null;
                    app.radioList = null;
                    app.channelIndexList = null;
                    app.clipList = null;

                    SplashScreen.setMessage(app.getString("SPLASH_LOADING"));

                    AppView.canvas.setCurrentView(new SplashScreen(false));
                    app.onLoginSuccess();

                    return -9999;
                }
            } else {
                // Otherwise a focused title is saved in history and ChannelListView opens with 1,
                // 2 or 3 for TV, radio or clips, and the key still reaches the superclass.
                if (tvItem != null && ((Widget) tvItem).focused) {
                    app.saveToHistory(this);
                    AppView.canvas.setCurrentView(new ChannelListView(1));
                } else if (radioItem != null && ((Widget) radioItem).focused) {
                    app.saveToHistory(this);
                    AppView.canvas.setCurrentView(new ChannelListView(2));
                } else if (clipsItem != null && ((Widget) clipsItem).focused) {
                    app.saveToHistory(this);
                    AppView.canvas.setCurrentView(new ChannelListView(3));
                }
            }
        }

        result = super.handleKey(keyCode);

        // Runs after the superclass has moved focus, so the icon state follows the newly focused
        // title; with no title focused the icons are left unchanged.
        int targetIconState;
        if (tvItem != null && ((Widget) tvItem).focused) {
            targetIconState = 17;
        } else if (radioItem != null && ((Widget) radioItem).focused) {
            targetIconState = 18;
        } else if (clipsItem != null && ((Widget) clipsItem).focused) {
            targetIconState = 48;
        } else {
            return result;
        }

        app.loadIconsForState(targetIconState);

        return result;
    }

    public final void update() {
		super.update();
		contentPanel.onShow();
    }

    private SearchBar pinField;
	private MenuItem defaultItem, tvItem, radioItem, clipsItem;
	private SlidingView contentPanel;
    private static PagerView favouriteList;
}
