/*
 * Builds a header and a scrolling list for one category. If the category already holds items, the
 * rows are built at once. Otherwise the view asks ChannelListView to fetch them, with itself as
 * the response handler. handleResponse then parses the reply into the category, rebuilds the rows
 * and dismisses the dialog.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.util.ArrayList;

/**
 * One clip category: its name over a scrolling list of its sub-categories and clips. A step of 1
 * or 2 shows only the video or the audio clips; 0 shows all.
 */
public final class CategoryView extends AppView implements ResponseHandler {

	private Category category;
	private SlidingView list;

	public CategoryView(Category category) {
		this(category, 0);
	}

	public CategoryView(Category category, int step) {
		moduleIndex = app.MENU_CLIPS;
		this.step = step;
		this.category = category;

		BackdropPanel header = new BackdropPanel(category, getContentWidth());
		addChild(header);
		// The list starts one pixel below the header and fills the rest of the content height.
		list = new SlidingView(0, header.height + 1, getContentWidth(), getContentHeight() - header.height - 1);
		ScrollBar scrollBar = new ScrollBar();
		list.paddingRight = scrollBar.width;
		list.addSlider(scrollBar);
		list.layoutManager = new StackLayout(2, 1);
		list.step = 17;
		addChild(list);

		ArrayList items = category.items;
		if (items != null && items.size != 0) {
			refresh();
		} else {
			ChannelListView.request(this, category);
		}
	}

	private void refresh() {
		list.removeAllChildren();
		list.onShow();
		ArrayList items = category.items;
		for (int i = 0; items != null && i < items.size; i++) {
			Content content = (Content) items.get(i);
			// Sub-categories are shown whatever the step. A clip of type 0x21 has getType 1, so it
			// shows for step 0 or 1.
			if (content instanceof Category) {
				list.addChild(new MenuItem(content, list.getContentWidth(), 16, 2));
			} else if (step == 0 || content.getType() == step) {
				list.addChild(new MediaItemView(content, list.getContentWidth(), 16));
			}
		}
		list.onShow();
		focusDescendant(list);
	}

	public final void handleResponse(int requestId, byte[] data, Object request, Object extraInfo) {
		// A parse failure is only logged; refresh and the dismissal still run, so the list shows
		// whatever the category holds.
		try {
			ChannelListView.parseContents(requestId, data, category);
		} catch (Exception e) {
			Log.error("Action " + requestId + " failed: " + e.getMessage(), e);
		}
		refresh();
		app.dismissDialog();
	}
}
