/*
 * Positions a child against one edge of its parent and remaps side codes for the layout's mode.
 * placeChild and resolveSide hand the ViewLayout fields mode, flags and extra to static helpers.
 * The parent's first visible child goes at 0; a later one goes past the parent's content extent
 * plus an offset, and ViewLayout.placeLeft or placeRight finishes it.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

public final class DockLayout extends ViewLayout
{
    public DockLayout()
    {
        super( 2, 0, 0 );
    }

    public DockLayout( int orientation, int offset )
    {
        super( orientation, offset, offset );
    }

    public final void placeChild( View parent, Component child )
    {
        placeAlongEdge( parent, child, mode, flags, extra );
    }

    public final int resolveSide( View parent, int side )
    {
        return remapSide( parent, side, mode );
    }

    /**
     * The scan stops at a visible sibling before child, or at child itself whether visible or not;
     * a child not found counts as first. With edge 1, contentWidth 100, left 4, right 4 and
     * offsetA 2, a later child gets x 94.
     */
    private static void placeAlongEdge( View parent, Component child, int edge, int offsetA, int offsetB )
    {
        boolean isFirstVisible = true;
        for (int i = 0; i < parent.children.size(); i++)
        {
            Component other;
            if ((other = (Component)parent.children.elementAt( i )).visible && child != other)
            {
                isFirstVisible = false;
                break;
            }
            if (child == other)
            {
                isFirstVisible = true;
                break;
            }
        }
        if (edge == 1)
        {
            child.setX( isFirstVisible ? 0 : (parent.contentWidth - parent.left - parent.right + offsetA) );
            ViewLayout.placeLeft( parent, child );
        }
        else
        {
            child.setY( isFirstVisible ? 0 : (parent.contentHeight - parent.top - parent.bottom + offsetB) );
            ViewLayout.placeRight( parent, child );
        }
    }

    /**
     * Gives -9999 for side 1 or 6 when flags is 2, or side 2 or 5 when flags is 1, if the parent
     * has room above (sides 1, 2) or below (sides 6, 5); every other case returns side unchanged.
     */
    private static int remapSide( View parent, int side, int flags )
    {
        int mapped = side;
        switch (side)
        {
            case 1:
                mapped = flags == 2 && ViewLayout.hasRoomAbove( parent ) ?
                              -9999 : side;
                break;
            case 2:
                mapped = flags == 1 && ViewLayout.hasRoomAbove( parent ) ?
                              -9999 : side;
                break;
            case 6:
                mapped = flags == 2 && ViewLayout.hasRoomBelow( parent ) ?
                              -9999 : side;
                break;
            case 5:
                mapped = flags == 1 && ViewLayout.hasRoomBelow( parent ) ?
                              -9999 : side;
                break;
        }
        return mapped;
    }
}
