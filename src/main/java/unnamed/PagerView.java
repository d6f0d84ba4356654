/*
 * Shows a list of items one page at a time and animates page changes by sliding. Two child views
 * alternate: showPage has the subclass fill the hidden one through onPageLoad and places it one
 * pageSpacing to the side. update then slides both views by a third of that per frame, and
 * flipPage swaps them when the slide ends. handleKey starts slides at page edges and ignores keys
 * while one runs. A LEFT or RIGHT still held after a slide, or after a short settle delay, chains
 * to the next page through applyPendingKey.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

public class PagerView extends PageArrowView {

    public ArrayList items;
    public int index;
    public String label;
    public int itemsPerPage;
    /**
     * Two reusable page views: current is the visible slot and 1 - current the incoming one.
     */
    private View[] pages;
    private int current;
    /**
     * Slide state: 1 moves to a later page, -1 to an earlier one, and 0 means idle.
     */
    private int direction;
    private int settleTimer;
    private int pageSpacing;
    /**
     * The last LEFT or RIGHT that may continue paging while held, or -9999 when there is none.
     */
    private int pendingKey;
    /**
     * Target page and in-page offset of the latest showPage call. index takes the value of page
     * only when the flip completes.
     */
    public int page;
    public int offset;

    public PagerView(int x, int y, int w, int h) {
        super(x, y, w, h);

        label = "";

        clipToBounds = true;
        // Set to -1 so the first showPage, for page 0 or later, slides in from the right.
        index = -1;

        pages = new View[2];
        current = 1;
        // Pages wait this far off to the side before sliding in, 4 pixels past the content width.
        pageSpacing = getContentWidth() + 4;
        pages[0] = new View(0, 0, 0, 0);
        pages[1] = new View(0, 0, 0, 0);
        addChild(pages[0]);
        addChild(pages[1]);

        pendingKey = -9999;
    }

    public final int handleKey(int key) {
        if (direction == 0) pendingKey = -9999;
        if (direction != 0) {
            return -9999;
        } else {
            switch (key) {
                case Canvas.LEFT:
                    pendingKey = key;
                    // When a previous item exists, the key goes to the superclass to move focus
                    // within the page. Only at the first item is it consumed, and then flag bit 1
                    // starts a slide to the previous page that keeps the same offset.
                    if (hasPrevious()) break;
                    key = -9999;
                    if ((flags & 1) == 1) {
                        showPage(index - 1, pageOffset());
                    }
                    break;
                case Canvas.RIGHT:
                    pendingKey = key;
                    if (hasNext()) break;
                    key = -9999;
                    if ((flags & 2) == 2) {
                        showPage(index + 1, pageOffset());
                    }
                    break;
                default:
                    break;
            }
            // Only LEFT and RIGHT set pendingKey, so only they arm the 3-update delay before
            // applyPendingKey checks whether the key is still held.
            if (pendingKey != -9999) {
                settleTimer = 3;
            }
            return super.handleKey(key);
        }
    }

    /**
     * A null list hides the pager; any other list shows it at item 0.
     */
    public final void setItems(ArrayList arrayList) {
        items = arrayList;
        if (items != null) {
            visible = true;
            selectItem(0);
        } else {
            visible = false;
        }
    }

    /**
     * Unlike setItems, this leaves visibility unchanged.
     */
    public final void setItemsAt(ArrayList arrayList, int i) {
        items = arrayList;
        selectItem(i);
    }

    /**
     * Position of the focused child within its page view, or 0 when nothing is focused.
     */
    public final int pageOffset() {
        int i = 0;
        Widget widget = getFocusedChild();
        if (widget != null && widget.parent != null) {
            i = widget.parent.indexOfChild(widget);
        }
        return i;
    }

    public final int selectedIndex() {
        return (index * itemsPerPage) + pageOffset();
    }

    /**
     * For example, with 4 items per page, item 9 maps to page 2, offset 1. With itemsPerPage 0,
     * every item maps to page 0, offset 0.
     */
    public final void selectItem(int i) {
        int page = 0;
        int offset = 0;
        if (!(itemsPerPage == 0)) {
            page = i / itemsPerPage;
            offset = i % itemsPerPage;
        }
        showPage(page, offset);
    }

    public void onPageLoad(View view, int page, int offset) {
        // Default implementation does nothing
    }

    public final void showPage(int page, int offset) {
        this.page = page;
        this.offset = offset;

        int pendingSlot = 1 - current;
        View pendingView = pages[pendingSlot];
        // The subclass fills the hidden slot before it is moved into place off to the side.
        onPageLoad(pendingView, page, offset);

        if (page < index) {
            pages[pendingSlot].x = -pageSpacing;
            direction = -1;
        } else {
            pages[pendingSlot].x = pageSpacing;
            direction = 1;
        }
    }

    /**
     * Called by update when a slide ends. It swaps the incoming page in, commits index, and
     * rebuilds the arrow flags.
     */
    public final void flipPage() {
        pages[current].removeAllChildren();
        current = 1 - current;

        index = page;
        int f = flags;
        f &= ~3;
        // Bit 1 marks an earlier page, and bit 2 marks items beyond this page. For example, with
        // 10 items at 4 per page, page 1 has 6 items from its start, so bit 2 is set, while page 2
        // has only 2, so it is not.
        if (index > 0) {
            f |= 1;
        }
        if (items.size - index * itemsPerPage > itemsPerPage) {
            f |= 2;
        }
        flags = f;

        clipToBounds = false;
        onShow();
        focusChild(current);
        clipToBounds = true;
        onShow();

        if (items.size <= 0) {
            visible = false;
        } else if (parent != null) {
            if (parent.focused) {
                if (parent instanceof ChannelView) {
                    parent.focusDescendant(this);
                }
            }
        }

        // If the paging key is still held, the next slide starts now and the offset is kept,
        // clamped to the last child. Otherwise focus goes to the last child after LEFT, the first
        // after RIGHT, or stays where it was.
        if (applyPendingKey()) {
            pages[current].focusChild(Math.min(offset, pages[current].children.size - 1));
        } else {
            int i = pages[current].focusIndex;
            if (pendingKey == Canvas.LEFT) {
                i = pages[current].children.size - 1;
            } else if (pendingKey == Canvas.RIGHT) {
                i = 0;
            }
            pages[current].focusChild(i);
            pendingKey = -9999;
        }
    }

    private boolean applyPendingKey() {
        boolean started = false;
        if (app.getCanvas().heldKey == pendingKey) {
            switch (pendingKey) {
                case Canvas.LEFT :
                    if ((flags & 1) == 1) {
                        showPage(index - 1, offset);
                        started = true;
                    }
                    break;
                case Canvas.RIGHT :
                    if ((flags & 2) == 2) {
                        showPage(index + 1, offset);
                        started = true;
                    }
                    break;
            }
        }
        return started;
    }

    public final void update() {
        if (direction > 0) {
            // Moves a third of pageSpacing per frame. For example, with spacing 180 the incoming
            // page goes from 180 to 120, 60 and 0. The next frame finds 0 under 60, clamps the
            // step to 0, stops and flips.
            int dx = pageSpacing / 3;
            if (pages[1 - current].x < dx) {
                dx = pages[1 - current].x;
                direction = 0;
                flipPage();
            }
            pages[0].x = pages[0].x - dx;
            pages[1].x = pages[1].x - dx;
            onShow();
            skipRepaint = false;
        } else if (direction < 0) {
            int dx = pageSpacing / 3;
            if (-pages[1 - current].x < dx) {
                dx = -pages[1 - current].x;
                direction = 0;
                flipPage();
            }
            pages[0].x = pages[0].x + dx;
            pages[1].x = pages[1].x + dx;
            onShow();
            skipRepaint = false;
        } else {
            // Idle frames skip repaint and count down the settle delay.
            skipRepaint = true;

            if (settleTimer > 0) {
                --settleTimer;
                if (settleTimer == 0) {
                    if (!applyPendingKey()) {
                        pendingKey = -9999;
                    }
                }
            }
        }

        super.update();
    }

    public final void paint(Painter painter) {
        painter.font = getFont();
        painter.setColor(getTextColor());
        // The label is drawn at the left and vertically centered, before the superclass draws the
        // arrows.
        painter.drawString(label, paddingLeft + 2, height >> 1,
                    Painter.LEFT | Painter.VCENTER);

        // arrows
        super.paint(painter);
    }
}
