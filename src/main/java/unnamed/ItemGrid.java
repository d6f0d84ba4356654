/*
 * Builds one page of rows in a container view from the item list. The page index picks a slice of
 * `items`, `columns` rows long. The grid resizes itself to fit the rows shown and refreshes a
 * focused FocusableView. Then it refills the container with one fixed-height row per item,
 * choosing the row class from the content type.
 */
package unnamed;

import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.ui.View;

public final class ItemGrid extends ContentSelector {

  public ItemGrid(int x, int y, int width, int height) {
    super(x, y, width, height);
    // Each row takes 17 px, 16 for the row view plus one spare. A height of 101 gives (101 + 1) /
    // 17 = 6 rows per page.
    columns = (this.height + 1) / 17;
    scrollIndex = 0;

    setInsets(1, 0, 6, 6);
  }

  public final void layoutItems(View container, int startIndex, int extra) {
    // With 6 rows per page, page 2 starts at item 12.
    int offset = startIndex * columns;

    if (items != null) {
      // The last page may be short: with 14 items, page 2 shows min(6, 14 - 12) = 2 rows.
      int displayed = Math.min(columns, items.size - offset);
      int contentHeight = displayed * 17;

      // The layout and focus reset run only when the row count changes the height, not on every
      // page turn.
      if (height != contentHeight) {
        setHeight(contentHeight);
        doLayout();

        if (focus != null) {
          if (focus instanceof FocusableView) {
            focus.doLayout();
            ((FocusableView)focus).reset();
          }
        }
      }

      container.removeAllChildren();
      container.setSize(getContentWidth(), getContentHeight());
      container.setLayout(new DockLayout(2, 1));

      int type;

      for( int i = 0; i < displayed; i++ ) {
        Content content = (Content)items.get(i + offset);
        type = content.getContentType();

        // A content type other than 48, 32, 96 or 112 adds no row, so the container can end up
        // with fewer children than `displayed`.
        if (type == 48) {
          container.addChild(
                  new CategoryItemView(
                          content,
                          container.getContentWidth(), 16,
                          2));
        }
        else if (type == 32) {
          container.addChild(
                  new MediaItem(content, container.getContentWidth(), 16));
        }
        else if (type == 96 || type == 112) {
          container.addChild(
                  new BuyContentItem(content, container.getContentWidth(), 16));
        }
      }
    }

    // This also runs when `items` is null, in which case the container keeps its old children.
    container.doLayout();
  }
}
