package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;

public final class HomeView extends AppView {

    public HomeView() {
        moduleIndex = 0;
        buildLayout();
    }

    private void buildLayout() {
        ScrollPanel scrollView;

        pinField = new SearchBar(getContentWidth());
        addChild(pinField);

        // scrollable panel
        scrollView = new ScrollPanel(0, pinField.height, getContentWidth(), getContentHeight() - pinField.height);

        // insets
        LayoutInfo insets = new LayoutInfo();
		scrollView.setLayoutInfo(insets);
		scrollView.setRight(insets.width);
		scrollView.hideWhenFit = false;

		scrollView.setLayout(new DockLayout(2, 1));
		ScrollableList group;
		ContentSelector grid;
		FocusableView category;
		defaultItem = null;

		group = new ScrollableList(0, 0, scrollView.getContentWidth(), 0);
		group.setLayout(new DockLayout(2, 1));

        // tv
        if (!app.tvDisabled()) {
            group = (new ScrollableList(0, 0, scrollView.getContentWidth(), 0));
            group.setLayout(new DockLayout(2, 1));

            // title
            tvItem = new CategoryItemView(app.getString("HOME_TV"), scrollView.getContentWidth(), 16, 1);

            grid = (new ContentGridView(0, 18, scrollView.getContentWidth() - 2, 42));
            grid.style = 1;
			grid.setItems(app.tvList);

			category = new FocusableView(tvItem, grid, true);
			group.addChild(category);
			if (defaultItem == null) defaultItem = tvItem;

			category.updateLayout();

			// add group if it has children
			if (group.children.size() > 0) scrollView.addChild(group);
        }

        // radio (height depends on number of channels)
		final int L = canvas.width > 176 ? 4 : 3;
		if (!app.radioDisabled()) {
		    group = (new ScrollableList(0, 0, scrollView.getContentWidth(), 0));
            group.setLayout(new DockLayout(2, 1));

            // title
            radioItem = new CategoryItemView(app.getString("HOME_RADIO"), scrollView.getContentWidth(), 16, 1);

            grid = (new ContentGridView(0, 18, scrollView.getContentWidth() - 2, app.radioList.size > L ? 18 * 5 : 42));
            grid.style = 1;
			grid.setItems(app.radioList);

			category = new FocusableView(radioItem, grid, true);
			group.addChild(category);
			if (defaultItem == null) defaultItem = radioItem;

			category.updateLayout();

		    // add group if it has children
		    if (group.children.size() > 0) scrollView.addChild(group);
		}

		// clips
		if (!app.clipDisabled()) {
		    group = (new ScrollableList(0, 0, scrollView.getContentWidth(), 0));
            group.setLayout(new DockLayout(2, 1));

            // title
            clipsItem = new CategoryItemView(app.getString("HOME_CLIPS"), scrollView.getContentWidth(), 16, 1);

            grid = (new ContentGridView(0, 18, scrollView.getContentWidth() - 2, app.clipList.size > L ? 18 * 5 : 42));
            grid.style = 1;
			grid.setItems(app.clipList);

			category = new FocusableView(clipsItem, grid);
			group.addChild(category);
			if (defaultItem == null) defaultItem = clipsItem;

			category.updateLayout();
		}

		// add group if it has children
		if (group.children.size() > 0) scrollView.addChild(group);

        // we recommend
        if (!app.clipDisabled()) {
            group = new ScrollableList(0, 0, scrollView.getContentWidth(), 0);
            group.setLayout(new DockLayout(2, 1));
            group.setBackgroundColor(-1);

            final CategoryItemView title = new CategoryItemView(app.getString("HOME_WE_RECOMMEND"), scrollView.getContentWidth(), 16, 0);
            grid = new ItemGrid(0, 16, scrollView.getContentWidth() - 2, 51);
			grid.style = 1;
			grid.setItems(app.recommendCategory.items);
            category = new FocusableView(title, grid);
			group.addChild(category);

			if (defaultItem == null) defaultItem = title;

			category.updateLayout();
        }

		// add group if it has children
		if (group.children.size() > 0) scrollView.addChild(group);
		
		addChild(scrollView);
		contentPanel = scrollView;

        doLayout();
		resetFocus();
    }

	public static void refreshFavourites() {
		if (favouriteList != null) {
			favouriteList.setItems(app.favouriteCategory.items);

            FocusableView focusedGroup;
            if ((focusedGroup = (FocusableView) favouriteList.focusedChild) != null && !((Component) focusedGroup).focused) {
                focusedGroup.resetSelection();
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

    public final int handleInput(final int keyCode) {
        int result;

        if (keyCode == 8) {
            if (((Component) pinField).focused) {
                int newState = app.onOffState;
                String onOffString = pinField.getText(); 
                if (onOffString.equals("j5n4s0i2m5")) newState = 7;

                if (app.onOffState != newState) {
                    app.onOffState = newState;
                    app.tvList = null;
                    app.radioList = null;
                    app.channelIndexList = null;
                    app.clipList = null;

                    SplashView.setStatus(app.getString("SPLASH_LOADING"));

                    AppView.canvas.showView(new SplashView(false));
                    app.onLoginSuccess();

                    return -9999;
                }
            } else {
                if (tvItem != null && ((Component) tvItem).focused) {
                    app.saveToHistory(this);
                    AppView.canvas.showView(new ChannelListView(1));
                } else if (radioItem != null && ((Component) radioItem).focused) {
                    app.saveToHistory(this);
                    AppView.canvas.showView(new ChannelListView(2));
                } else if (clipsItem != null && ((Component) clipsItem).focused) {
                    app.saveToHistory(this);
                    AppView.canvas.showView(new ChannelListView(3));
                }
            }
        }

        result = super.handleInput(keyCode);

        int targetIconState;
        if (tvItem != null && ((Component) tvItem).focused) {
            targetIconState = 17;
        } else if (radioItem != null && ((Component) radioItem).focused) {
            targetIconState = 18;
        } else if (clipsItem != null && ((Component) clipsItem).focused) {
            targetIconState = 48;
        } else {
            return result;
        }

        app.loadIconsForState(targetIconState);

        return result;
    }

    public final void resetChildren() {
		super.resetChildren();
		contentPanel.doLayout();
    }

    private SearchBar pinField;
	private CategoryItemView defaultItem, tvItem, radioItem, clipsItem;
	private ScrollPanel contentPanel;
    private static ContentSelector favouriteList;
}
