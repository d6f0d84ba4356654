/*
 * Flows a View's visible children into rows in mode 1 or into columns otherwise, and turns
 * direction keys into selection moves over those same rows or columns. layoutItem places one child
 * after the visible siblings before it, starting a new row or column when the content size runs
 * out and stretching the current line to a shared height or width. findFocusTarget steps to the
 * previous or next child along the flow and, across it, jumps to the matching position in the
 * neighbouring line. In both modes flags is the horizontal gap and extra the vertical gap.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

import java.util.Vector;

public final class FocusNavigation extends ViewLayout {

    public FocusNavigation() {
        super(1, 0, 0);
    }

    public FocusNavigation(int mode, int flags, int extra) {
        super(mode, flags, extra);
    }

    public final int findFocusTarget(View view, int input) {
        return findFocusTarget(view, input, mode);
    }

    public final void layoutItem(View view, Component item) {
        layoutItemAlongAxis(view, item, mode, flags, extra);
    }

    /**
     * Scanning the earlier visible siblings leaves colEnd at the current row's top, rowTop at the
     * lowest bottom seen, colStart at the last sibling's right edge and rowStart at the index
     * where the current row began; the column branch mirrors this with the axes swapped.
     */
    private static void layoutItemAlongAxis(View view, Component newItem, int mode, int flags, int extra) {
        Vector siblings = view.children;
        int newItemIndex;
        if ((newItemIndex = view.indexOfChild(newItem)) == -1) {
            return;
        }
        int colEnd = 0;
        int rowTop = 0;
        int topEnd = 0;
        int colStart = 0;
        int rowStart = newItemIndex;
        for (int index = 0; index < newItemIndex; index++) {
            Component sibling;
            if (((Component) (sibling = (Component) siblings.elementAt(index))).visible) {
                if (mode == 1) {
                    if (sibling.x == 0) {
                        colEnd = sibling.y;
                        rowStart = index;
                    }
                    colEnd = Math.min(colEnd, sibling.y);
                    rowTop = Math.max(rowTop, sibling.y + sibling.height);
                    colStart = sibling.x + sibling.width;
                } else {
                    if (sibling.y == 0) {
                        topEnd = sibling.x;
                        rowStart = index;
                    }
                    topEnd = Math.min(topEnd, sibling.x);
                    colStart = Math.max(colStart, sibling.x + sibling.width);
                    rowTop = sibling.y + sibling.height;
                }
            }
        }
        if (mode == 1) {
            int availableHorizontal;
            // A 100 px row with 47 px items and a 3 px gap holds two: the second goes to x 50, and
            // the third sees 3 px left, under the 50 it needs, so it wraps to x 0 below the lowest
            // item plus extra.
            if ((availableHorizontal = view.getContentWidth() - colStart) < (newItem.width + flags)) {
                newItem.setPosition(0, rowTop + extra);
                return;
            }
            // The gap is skipped only when no earlier visible child started a row.
            newItem.setPosition(colStart + (rowStart == newItemIndex ? 0 : flags), colEnd);
            // If the new item reaches lower than the row so far, every visible item of the row is
            // stretched down to its bottom; otherwise the new item alone is stretched to the
            // lowest bottom already seen.
            if (rowTop < newItem.y + newItem.height) {
                int rowBottom = newItem.y + newItem.height;
                for (int index = rowStart; index <= newItemIndex; index++) {
                    Component rowItem;
                    if (((Component) (rowItem = (Component) siblings.elementAt(index))).visible) {
                        ViewLayout.setVerticalSpan(rowItem, colEnd, rowBottom - colEnd);
                        continue;
                    }
                }
            } else {
                ViewLayout.setVerticalSpan(newItem, colEnd, rowTop - colEnd);
            }
        } else {
            int availableVertical;
            if ((availableVertical = view.getContentHeight() - rowTop) >= (newItem.height + extra)) {
                newItem.setPosition(topEnd, rowTop + (rowStart == newItemIndex ? 0 : extra));
                if (colStart < newItem.x + newItem.width) {
                    int columnRight = newItem.x + newItem.width;
                    for (int index = rowStart; index <= newItemIndex; index++) {
                        Component columnItem;
                        if (((Component) (columnItem = (Component) siblings.elementAt(index))).visible) {
                            ViewLayout.setHorizontalSpan(columnItem, topEnd, columnRight - topEnd);
                            continue;
                        }
                    }

                } else {
                    ViewLayout.setHorizontalSpan(newItem, topEnd, colStart - topEnd);
                }
            } else {
                // A full column sends the item to the top of a new column, flags to the right of
                // the widest edge so far.
                newItem.setPosition(colStart + flags, 0);
            }
        }
    }

    // Returns -9999 when the key moved the selection, otherwise the key itself.
    private static int findFocusTarget(View view, int focusDir, int mode) {
        // target stays -1 when there is no neighbouring line, and then the key is returned
        // unhandled.
        int target = -1;
        int index;
        int found = 0;
        int result = focusDir;
        int selected = view.selectedIndex;
        int offset = 0;
        switch (focusDir) {
        case 1:
            if (mode == 2) {
                if (ViewLayout.selectPrevious(view)) {
                    result = -9999;
                }

                return result;
            }

            // Walking back, offset counts the visible items between the selection and its row
            // start, and the next row start found begins the previous row. Rows of 4 at 0, 4 and 8
            // with 6 selected give offset 2 and target min(5, 0 + 2) = 2.
            for (index = selected; index >= 0; index--) {
                Component child;
                if ((child = (Component) view.children.elementAt(index)).visible) {
                    if (child.x == 0) {
                        if (found == 1) {
                            target = Math.min(selected - 1, index + offset);
                            break;
                        }

                        found = 1;
                    }

                    if (found == 0) {
                        offset++;
                    }
                }
            }

            if (target != -1 && view.selectChild(target)) {
                result = -9999;
            }
            break;
        case 2:
            // Mode 1 flows along rows, so this key simply steps back; in other modes the same
            // backward walk runs over column starts at y 0.
            if (mode == 1) {
                if (ViewLayout.selectPrevious(view)) {
                    result = -9999;
                }

                return result;
            }

            for (index = selected; index >= 0; index--) {
                Component child;
                if ((child = (Component) view.children.elementAt(index)).visible) {
                    if (child.y == 0) {
                        if (found == 1) {
                            target = Math.min(selected - 1, index + offset);
                            break;
                        }

                        found = 1;
                    }

                    if (found == 0) {
                        offset++;
                    }
                }
            }

            if (target != -1 && view.selectChild(target)) {
                result = -9999;
            }
            break;
        case 5:
            // Key 5 steps forward in mode 1; otherwise the forward walk resets offset at each
            // column start, counts up to the selection, and lands at that position in the next
            // column.
            if (mode == 1) {
                if (ViewLayout.selectNext(view)) {
                    result = -9999;
                }

                return result;
            }

            for (index = 0; index < view.children.size(); index++) {
                Component child;
                if ((child = (Component) view.children.elementAt(index)).visible) {
                    if (child.y == 0) {
                        if (found == 1) {
                            // Columns of 3 at 0, 3 and 6 with 4 selected give offset 1 and target
                            // 7; the cap keeps the target inside the children when the next column
                            // is the shorter last one.
                            target = Math.min(view.children.size() - 1, index + offset);
                            break;
                        }

                        offset = 0;
                    }

                    if (index == selected) {
                        found = 1;
                    }

                    if (found == 0) {
                        offset++;
                    }
                }
            }

            if (target != -1 && view.selectChild(target)) {
                result = -9999;
            }
            break;
        case 6:
            // Key 6 mirrors this for rows: a plain next step in mode 2, otherwise the same
            // position in the following row, whose start has x 0.
            if (mode == 2) {
                if (ViewLayout.selectNext(view)) {
                    result = -9999;
                }

                return result;
            }

            for (index = 0; index < view.children.size(); index++) {
                Component child;
                if ((child = (Component) view.children.elementAt(index)).visible) {
                    if (child.x == 0) {
                        if (found == 1) {
                            target = Math.min(view.children.size() - 1, index + offset);
                            break;
                        }

                        offset = 0;
                    }

                    if (index == selected) {
                        found = 1;
                    }

                    if (found == 0) {
                        offset++;
                    }
                }
            }

            if (target != -1 && view.selectChild(target)) {
                result = -9999;
            }
        }

        return result;
    }
}
