package unnamed;

import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

/**
 * Base class for children layout policies.
 */
public abstract class Layout {

    /** Stacking direction: 1 across, 2 down */
    public int direction;

    /**
     * Perform layout for given View and its children. The 'measuredWidth'
     * and 'measuredHeight' members of given View should be filled in with
     * attained content boundary. The layout code for each child is
     * dispatched to 'layoutChild'.
     */
    public final void layout(View view) {
        ArrayList array = view.children;
        // Extents start at the padding sums, so a view with no visible children still measures its
        // padding.
        view.measuredWidth = view.paddingLeft + view.paddingRight;
        view.measuredHeight = view.paddingTop + view.paddingBottom;
        for (int i = 0; i < array.size; i++) {

            Widget widget;
            // Null and invisible children are skipped and add nothing to the extent.
            if ((widget = (Widget) array.get(i)) != null && widget.visible) {

                layoutChild(view, widget);

                // Read after layoutChild, which places the child. E.g. padding 2 on each side and
                // a child at x 10 with width 30 give measuredWidth 44.
                view.measuredWidth = Math.max(view.measuredWidth,
                                        view.paddingLeft + widget.x + widget.width + view.paddingRight);
                view.measuredHeight = Math.max(view.measuredHeight,
                                        view.paddingTop + widget.y + widget.height + view.paddingBottom);
            }
        }
    }

    /**
     * Must be implemented by subclasses to attain layout policy for
     * given Widget in given View.
     *
     * @param view the parent View
     * @param widget the child Widget
     */
    public abstract void layoutChild(View view, Widget widget);


    /**
     * Must be implemented by subclasses.
     *
     * @param view Given view
     */
    public abstract int moveFocus(View view, int key);
}
