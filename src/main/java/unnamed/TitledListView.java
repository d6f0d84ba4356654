/*
 * Combines a horizontal strip of items with a title label beneath it, on a background whose colors
 * follow focus. The strip is a PageArrowView whose flag bits carry state: revealItem sets bits 1
 * and 2 for the previous and next arrows around the focused item, and setFocused, through
 * setActive, sets bit 4 while the view is focused.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.View;

public class TitledListView extends View {
    
    private Label titleField;
    private PageArrowView list;
    
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        setActive(focused);
    }

    public TitledListView(String title, int x, int y, int w, int h) {
        super(x, y, w, h);

        list = new PageArrowView(0, 0, w, 16);
        list.layoutManager = new StackLayout(1, 1);
        list.setPadding(0, 0, 6, 6);
        addChild(list);

        // The strip is built 16 tall, then set to 18, the y at which the title and the filled
        // background start.
        list.height = 18;

        titleField = new Label(title, 4, 18, width - 6, 16);
        addChild(titleField);
    }

    public final void addItem(ListItem item) {
        list.addChild(item);
    }

    public final void setTitle(String title) {
        titleField.setText(title);
    }

    public final void paint(Painter painter) {
        // title background
        painter.setColor(focused ? -3044219 : -1118482);
        painter.drawLine(0, 17, width - 1, 17);
        painter.setColor(focused ? -1831168 : -3355444);
        painter.fillRect(0, 18, width, height - 18);
        painter.setColor(focused ? -4848122 : -6710887);
        painter.drawLine(0, height - 1, width - 1, height - 1);
        
        setTextColor(focused ? app.WHITE : app.DARK_BLUE);
        super.paint(painter);
    }

    /**
     * Scrolls only as far as needed to show the item whole. For example, with content width 100,
     * scroll 0, and an item at 80 with width 40, it scrolls to 20.
     */
    public final void revealItem(ListItem item) {
        int listScrollX = list.scrollX;
        if (item.x + item.width > listScrollX + list.getContentWidth()) {
            list.setScrollX(item.x + item.width - list.getContentWidth());
        } else if (item.x < listScrollX) {
            list.setScrollX(item.x);
        }
        list.focusDescendant(item);
        item.setFocused(list.focused);

        int i = list.indexOfChild(item);
        // bit 1: previous arrow, bit 2: next arrow
        int f = list.flags & ~3;
        if (i > 0) {
            f |= 1;
        }
        if (i < list.children.size - 1) {
            f |= 2;
        }
        list.flags = f;
    }

    private void setActive(boolean active) {
        int f = list.flags & ~4;
        if (active) {
            f |= 4;
        }
        list.flags = f;
    }
}
