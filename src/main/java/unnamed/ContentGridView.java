/*
 * Lays a selector's items out as a grid of 50 by 45 pixel cells and fills a View with the tiles of
 * one page. The constructor derives rows, columns and page size from its bounds, layoutItems
 * rebuilds the view for a page and selects a slot on it, and the two boolean methods test whether
 * the page offset lies off the first or the last column.
 */
package unnamed;

import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.ui.View;

public final class ContentGridView extends ContentSelector {
	private int rowCount;
	private int columnCount;

	public ContentGridView(final int x, final int y, final int width,
			final int height) {
		super(x, y, width, height);
		// Counts use the 50 by 45 pitch, less the trailing gap. The insets centre that grid, and >>
		// halves the whole difference. Example: height 200 gives 4 rows and an inset of
		// (200 - 176) >> 1 = 12.
		rowCount = (height + 4) / 45;
		columnCount = (width + 3) / 50;
		itemsPerPage = columnCount * rowCount;
		selectedIndex2 = 0;
		final int horizontalInset = width - (50 * columnCount - 3) >> 1;
		final int verticalInset = height - (45 * rowCount - 4) >> 1;
		setInsets(verticalInset, verticalInset, horizontalInset, horizontalInset);
	}

	public final void layoutItems(final View view, final int page,
			final int slot) {
		final int firstIndex = page * itemsPerPage;
		// The slot is capped at the page's last item: with 23 items and 9 per page, page 2 starts
		// at 18 and allows slots 0 to 4.
		final int min = items == null ? 0 : Math.min(slot, items.size - firstIndex - 1);
		view.removeAllChildren();
		view.setSize(getContentWidth(), getContentHeight());
		// Row flow with a 3 px gap across and a 4 px gap down, the same trailing gaps the
		// constructor subtracts.
		view.setLayout(new FocusNavigation(1, 3, 4));
		if (items != null) {
			final int min1 = Math.min(itemsPerPage, items.size - firstIndex);
			for (int i = 0; i < min1; ++i) {
				view.addChild(new ContentTile((Content) items.get(i + firstIndex)));
				if (i == min) {
					view.selectChild(min);
				}
			}
		}
		view.doLayout();
	}

	public final boolean isSelectable() {
		if (getPageOffset() % columnCount > 0) {
			return true;
		}
		return false;
	}

	public final boolean isInteractive() {
		if (getScrollPosition() < items.size - 1
				&& getPageOffset() % columnCount < columnCount - 1) {
			return true;
		}
		return false;
	}
}
