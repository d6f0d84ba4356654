/*
 * Shows a list of items split into pages of itemsPerPage entries, and slides between two reused
 * page views when the selection moves to another page. setPosition2 fills the hidden page through
 * the layoutItems hook and places it one pageWidth to the left or right. tick then shifts both
 * pages by a third of pageWidth on each call until the hidden page reaches x 0. swapPage then
 * makes that page active, sets the previous/next bits in stateFlags and picks the selected child.
 * pendingKey remembers the key that began a move, so holding that key chains further page moves.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.util.ArrayList;

public class ContentSelector extends ScrollBar {
    public String title = "";
    public int itemsPerPage;
    public ArrayList items;
    /**
     * selectedIndex2 is the page now shown. targetIndex and targetOffset hold the page and the
     * child index that the running slide will show.
     */
    public int selectedIndex2, targetIndex, targetOffset;
    private View[] pages;
    /**
     * Index into pages of the visible view; the other view is the buffer that the next page is
     * built in and slid in from.
     */
    private int activePage;
    /**
     * scrollDirection is 0 when idle and -1 or 1 during a slide. pendingKey uses -9999 to mean
     * that no key is pending.
     */
    private int scrollDirection, focusDelay, pageWidth, pendingKey;

    public ContentSelector(int x, int y, int width, int height) {
        super(x, y, width, height);
        super.autoScroll = true;
        // Starting at -1 makes the first setPosition2 to page 0 count as a forward move, so the
        // first page slides in from the right.
        selectedIndex2 = -1;
        pages = new View[2];
        // With activePage at 1, the first page is built into pages[0].
        activePage = 1;
        pageWidth = getContentWidth() + 4;
        pages[0] = new View(0, 0, 0, 0);
        pages[1] = new View(0, 0, 0, 0);
        addChild((Component) pages[0]);
        addChild((Component) pages[1]);
        pendingKey = -9999;
    }

    public final int handleKey(int e) {
        // While a slide runs, every key is swallowed and -9999 is returned; when idle, a leftover
        // pendingKey is cleared first.
        if (scrollDirection == 0) pendingKey = -9999;
        if (scrollDirection != 0) return -9999;
        switch (e) {
            case 2:
                pendingKey = e;
                // When isSelectable is false, key 2 is consumed here and moves to the previous
                // page if stateFlags bit 1 is set, keeping the focused child's index.
                if (!isSelectable()) {
                    if ((stateFlags & 1) == 1) setPosition2(selectedIndex2 - 1, getPageOffset());
                    e = -9999;
                }
                break;
            case 5:
                pendingKey = e;
                if (!isInteractive()) {
                    if ((stateFlags & 2) == 2) setPosition2(selectedIndex2 + 1, getPageOffset());
                    e = -9999;
                }
                break;
        }
        // Gives tick three idle calls before applyPendingKey checks whether the key is still held.
        if (pendingKey != -9999) focusDelay = 3;
        int n = super.handleKey(e);
        System.out.println("ContentSelecter - onKeyPressed - focused:" + ((Component) this).focused);
        return n;
    }

    public final void setItems(ArrayList list) {
        items = list;
        if (items != null) {
            super.focusable = true;
            // A non-null list is laid out from item 0; a null list makes the control unfocusable.
            scrollToIndex(0);
        } else super.focusable = false;
    }

    public final void setItems(ArrayList list, int defaultIndex) {
        items = list;
        // Unlike the one-argument form, this leaves focusable unchanged and does not check for
        // null.
        scrollToIndex(defaultIndex);
    }

    public final int getPageOffset() {
        Component comp;
        // Index of the focused child inside its page view, or 0 when there is no focused child or
        // it has no parent.
        return (comp = getFocusedChild()) != null && comp.parent != null ? ((View) comp.parent).indexOfChild(comp) : 0;
    }

    public final int getScrollPosition() {
        // Absolute item index; for example, with itemsPerPage 5, page 2 and offset 3 this gives
        // 13.
        return selectedIndex2 * itemsPerPage + getPageOffset();
    }

    public final void scrollToIndex(int pos) {
        // Position 13 with itemsPerPage 5 gives page 2 and child 3. An itemsPerPage of 0 maps to
        // page 0, child 0 and avoids division by zero.
        int targetPage = itemsPerPage == 0 ? 0 : pos / itemsPerPage;
        int targetIndex = itemsPerPage == 0 ? 0 : pos % itemsPerPage;
        setPosition2(targetPage, targetIndex);
    }

    public void layoutItems(View targetPage, int page, int relativeIndex) { }

    // Fills the hidden page and starts sliding it in from the side of the move
    public final void setPosition2(int targetPage, int relativeIndex) {
        targetIndex = targetPage;
        targetOffset = relativeIndex;
        int pageIndex = 1 - activePage;
        layoutItems(pages[pageIndex], targetPage, relativeIndex);
        // A lower page starts at -pageWidth and slides right. An equal or higher page, including
        // the current one, starts at +pageWidth and slides left.
        if (targetPage < selectedIndex2) {
            pages[pageIndex].setX(-pageWidth);
            scrollDirection = -1;
        } else {
            pages[pageIndex].setX(pageWidth);
            scrollDirection = 1;
        }
    }

    public final void swapPage() {
        // Emptying the outgoing page lets the next setPosition2 refill it.
        pages[activePage].removeAllChildren();
        activePage = 1 - activePage;
        selectedIndex2 = targetIndex;
        // Bit 1: a previous page exists, bit 2: a next page exists
        int dirFlags = stateFlags & 0xFFFFFFFC;
        if (selectedIndex2 > 0) dirFlags |= 1;
        // Example: 12 items, 5 per page. On page 1, 12-5=7 > 5, so a next page exists; on page 2,
        // 12-10=2, so it does not.
        if (items.count - selectedIndex2 * itemsPerPage > itemsPerPage) dirFlags |= 2;
        stateFlags = dirFlags;
        super.autoScroll = false;
        doLayout();
        selectChild(activePage);
        super.autoScroll = true;
        doLayout();
        // An empty list makes the control unfocusable. Otherwise it copies focus from a focused
        // FocusableView parent.
        if (items.count > 0) {
            if (parent != null && ((Component) parent).focused && parent instanceof FocusableView) setFocused(((Component) parent).focused);
        } else super.focusable = false;
        // If applyPendingKey started another move, the new page keeps targetOffset, clamped to its
        // last child. Otherwise key 2 selects the last child, key 5 the first, and anything else
        // keeps the page's current selectedIndex.
        if (!applyPendingKey()) {
            int pageOffset = ((View)pages[activePage]).selectedIndex;
            if (pendingKey == 2) pageOffset = pages[activePage].children.size() - 1;
            else if (pendingKey == 5) pageOffset = 0;

            pages[activePage].selectChild(pageOffset);
            pendingKey = -9999;
        } else {
            pages[activePage].selectChild(Math.min(targetOffset, pages[activePage].children.size() - 1));
        }
    }

    // Keeps paging while the key that started the move is still held
    private boolean applyPendingKey() {
        // A move continues only if the canvas reports this same key as held. The method returns
        // true only when it has started a new setPosition2.
        if (app.getCanvas().heldKey != pendingKey) return false;
        switch (pendingKey) {
            case 2:
                if ((stateFlags & 1) == 1) setPosition2(selectedIndex2 - 1, targetOffset);
                else return false;
                break;
            case 5:
                if ((stateFlags & 2) == 2) setPosition2(selectedIndex2 + 1, targetOffset);
                else return false;
                break;
            default:
                return false;
        }
        return true;
    }

    public final void tick() {
        if (scrollDirection > 0) {
            // Example with pageWidth 124: the step is 41, and the incoming x runs 124, 83, 42, 1.
            // Then 1 < 41 shrinks the last step to 1, so the page lands exactly on 0, and swapPage
            // runs before that final shift.
            int step = pageWidth / 3;
            if (pages[1 - activePage].x < step) {
                step = pages[1 - activePage].x;
                scrollDirection = 0;
                swapPage();
            }
            pages[0].setX(pages[0].x - step);
            pages[1].setX(pages[1].x - step);
            doLayout();
            super.skipRepaint = false;
        } else if (scrollDirection < 0) {
            int step = pageWidth / 3;
            if (-pages[1 - activePage].x < step) {
                step = -pages[1 - activePage].x;
                scrollDirection = 0;
                swapPage();
            }
            pages[0].setX(pages[0].x + step);
            pages[1].setX(pages[1].x + step);
            doLayout();
            super.skipRepaint = false;
        } else {
            // When idle, repainting is skipped, and focusDelay counts down to the held-key check.
            super.skipRepaint = true;
            if (focusDelay > 0) {
                --focusDelay;
                if (focusDelay == 0 && !applyPendingKey()) pendingKey = -9999;
            }
        }
        super.tick();
    }

    public final void paint(Graphics g) {
        g.font = getFont();
        g.setColor(getColor());
        // The title is drawn 2 px inside left, centred vertically, before the pages paint over the
        // rest.
        g.drawString(title, left + 2, height >> 1, Graphics.LEFT | Graphics.VCENTER);
        super.paint(g);
    }
}
