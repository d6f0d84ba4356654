/*
 * A View that scrolls its content by direction keys, pointer drags and the ChildWidgets held in
 * children2. Each scroll goes through scrollTo, which clamps it and calls layoutChildren; that
 * gives each ChildWidget an offset and length in percent, while pressing or dragging one turns its
 * percent back into a scroll position. A release after a long drag stores a distance in
 * pendingScroll, which resetChildren spends in halving steps. children2 is separate from the
 * View's children: addChild lays it out, paint draws it on top, pointer events test it first.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

import java.util.Vector;

public class ScrollPanel extends View
{
    /**
     * Horizontal key step in pixels; step is the vertical one and also the drag distance a release
     * must exceed to set pendingScroll.
     */
    private int horizontalStep = 32;
    public int step = 32;
    public Vector children2;
    public boolean hideWhenFit = true;
    /**
     * Set by a press nobody handled and cleared on release or when something else takes a drag;
     * dragStartY is the press y, dragLastY the y of the last drag event.
     */
    private boolean dragging;
    private int dragStartY;
    private int dragLastY;
    /**
     * Distance still to scroll, negative for upward; set on release and consumed by resetChildren.
     */
    private int pendingScroll;

    public ScrollPanel( int x, int y, int width, int height )
    {
        super( x, y, width, height );
        spacing = 0;
        focusable = true;
    }

    /**
     * Any enabled, visible panel whose content is wider or taller than it reports true; otherwise
     * the base class decides, and disabled or hidden gives false.
     */
    @Override
    public final boolean containsFocusable()
    {
        return (enabled && visible) && 
               ((contentHeight <= height && contentWidth <= width) 
                ? super.containsFocusable()
                : true); // content overflows the viewport
    }

    /**
     * With no active child found by the base class, an enabled, visible panel with orientation 1
     * and overflowing content still counts as active.
     */
    @Override
    public final boolean hasActiveChild()
    {
        boolean hasActive = false;
        
        if (enabled && visible && !(hasActive = super.hasActiveChild())) 
            hasActive = this.getOrientation() == 1
                        && (contentHeight > height 
                            || contentWidth > width);
            
        return hasActive;
    }

    @Override
    public void setFocused( boolean focused )
    {
        // layoutChildren runs after a real change because the percents it sets depend on the
        // focused child.
        if (this.focused != focused)
        {
            super.setFocused( focused );
            layoutChildren();
        }
    }

    /**
     * Scrolling happens only when the base class hands back a direction code. The move is capped
     * by the step and the room left: step 32, contentHeight 300, height 100, scrollY 190 scrolls
     * down 10; the action then goes to the base class again and its answer is returned.
     */
    public int handleInput( int action )
    {
        action = super.handleInput( action );
        int actualScroll;
        switch (action)
        {
        case 1: // up
            if ((actualScroll = Math.max( 0, Math.min( step, scrollY ) )) > 0)
            {
                scrollBy( 0, -actualScroll );
                action = super.handleInput( action );
            }
            break;
        case 6: // down
            if ((actualScroll = Math.max( 0, Math.min( step, contentHeight - scrollY - height ) )) > 0)
            {
                scrollBy( 0, actualScroll );
                action = super.handleInput( action );
            }
            break;
        case 2: // left
            if ((actualScroll = Math.max( 0, Math.min( horizontalStep, scrollX ) )) > 0)
            {
                scrollBy( -actualScroll, 0 );
                action = super.handleInput( action );
            }
            break;
        case 5: // right
            if ((actualScroll = Math.max( 0, Math.min( horizontalStep, contentWidth - scrollX - width ) )) > 0)
            {
                scrollBy( actualScroll, 0 );
                action = super.handleInput( action );
            }
            break;
        }
        
        layoutChildren();
        
        return action;
    }

    public final void paint( Graphics g )
    {
        super.paint( g );
        if (children2 != null)
            for (int i = 0; i < children2.size(); i++)
            {
                ChildWidget child;
                if ((child = (ChildWidget)children2.elementAt( i )) != null && child.visible)
                {
                    g.translate( child.x, child.y );
                    child.paint( g );
                    g.translate( -child.x, -child.y );
                }
            }
    }

    /**
     * Each earlier ChildWidget with dockMode bit 1 takes its height off availableH (adding to
     * occupiedH with alignFlags 16); any other takes its width off availableW (adding to occupiedW
     * with flag 4). Bit 1 makes the new one span availableW at the bottom, or at occupiedH with
     * flag 16; bit 2 makes it span availableH at the right, or at occupiedW with flag 4; neither
     * bit leaves it unsized. Panel 240x320, earlier bit-1 widget 8 high, new bit-2 widget 6 wide:
     * height 312 at (234, 0).
     */
    public final void addChild( ChildWidget second )
    {
        int occupiedW = 0;
        int occupiedH = 0;
        int availableW = width;
        int availableH = height;
        if (children2 == null)
            children2 = new Vector();
        else
            for (int i = 0; i < children2.size(); i++)
            {
                ChildWidget wgt;
                int w = (wgt = (ChildWidget)children2.elementAt( i )).width;
                int h = wgt.height;
                if ((wgt.dockMode & 1) == 1)
                {
                    availableH -= h;
                    if ((wgt.alignFlags & 16) == 16)
                        occupiedH += h;
                }
                else
                {
                    availableW -= w;
                    if ((wgt.alignFlags & 4) == 4)
                        occupiedW += w;
                }
            }
        second.parent = this;
        children2.addElement( second );
        if ((second.dockMode & 1) == 1)
        {
            second.setWidth( availableW );
            if ((second.alignFlags & 16) != 16)
                second.setPosition( occupiedW, availableH - second.height );
            else
                second.setPosition( occupiedW, occupiedH );
        }
        else if ((second.dockMode & 2) == 2)
        {
            second.setHeight( availableH );
            if ((second.alignFlags & 4) == 4)
                second.setPosition( occupiedW, occupiedH );
            else
                second.setPosition( availableW - second.width, occupiedH );
        }
    }

    public final void clearChildren()
    {
        children2 = null;
    }

    public final void scrollBy( int x, int y )
    {
        scrollTo( scrollX + x, scrollY + y );
    }

    /**
     * Content smaller than the viewport pins the position to 0; an unchanged clamped position
     * skips the relayout.
     */
    public final void scrollTo( int x, int y )
    {
        int scrolledX = Math.max( 0, Math.min( x, contentWidth - width ) );
        int scrolledY = Math.max( 0, Math.min( y, contentHeight - height ) );
        if (scrollX != scrolledX || scrollY != scrolledY)
        {
            setScrollX( scrolledX );
            setScrollY( scrolledY );
            layoutChildren();
        }
    }

    public final void doLayout()
    {
        super.doLayout();
        layoutChildren();
    }

    /**
     * f is the offset and l the length of the visible part in percent of the scrollable size, the
     * width for dockMode bit 1 and the height otherwise. A focused child replaces l with its own
     * share; as last focusable it pins f to the end, in the middle it uses its own offset, as
     * first it keeps the scroll offset.
     */
    public final void layoutChildren()
    {
        if (children2 != null)
            for (int i = 0; i < children2.size(); i++)
            {
                ChildWidget w;
                if ((w = (ChildWidget)children2.elementAt( i )) != null)
                {
                    int f;
                    int l;
                    int contentSize;
                    if ((w.dockMode & 1) == 1)
                    {
                        int scrollSize = contentWidth - left - right;
                        if (hideWhenFit && scrollSize <= width)
                            w.visible = false;
                        else
                        {
                            w.visible = true;
                            f = 0; // offset in percent
                            l = 100; // size in percent
                            if (scrollSize > 0)
                            {
                                f = scrollX * 100 / scrollSize;
                                l = width * 100 / scrollSize;
                                Component wgt;
                                if ((wgt = getFocusedChild()) != null)
                                {
                                    l = wgt.width * 100 / scrollSize;
                                    if (wgt == getLastFocusable())
                                        f = 100 - l;
                                    else if (wgt != getFirstFocusable())
                                        f = wgt.getOffsetX( this ) * 100 / scrollSize;
                                }
                                // Snaps to the end despite integer rounding: size 400, width 200,
                                // scrollX 197 gives f 49 and l 50, so f becomes 50.
                                if (l + f >= 99)
                                    f = 100 - l;
                            }
                            w.setOffsets( f, l );
                        }
                    }
                    else
                    {
                        contentSize = contentHeight - top - bottom;
                        if (hideWhenFit && contentSize <= height)
                            w.visible = false;
                        else
                        {
                            w.visible = true;
                            f = 0;
                            l = 100;
                            if (contentSize > 0)
                            {
                                f = scrollY * 100 / contentSize;
                                l = height * 100 / contentSize;
                                Component wgt;
                                if ((wgt = getFocusedChild()) != null)
                                {
                                    l = wgt.height * 100 / contentSize;
                                    if (wgt == getLastFocusable())
                                        f = 100 - l;
                                    else if (wgt != getFirstFocusable())
                                        f = wgt.getOffsetY( this ) * 100 / contentSize;
                                }
                                if (l + f >= 99)
                                    f = 100 - l;
                            }
                            w.setOffsets( f, l );
                        }
                    }
                }
            }
    }

    public void resetChildren()
    {
        int to = 0;
        // scroll half of the remaining distance each frame
        if (pendingScroll > 0)
        {
            // Half rounded up: 7 moves 4, then 2, then 1.
            to = (pendingScroll >> 1) + pendingScroll % 2;
            pendingScroll -= to;
        }
        else if (pendingScroll < 0)
        {
            // Same rounding for upward distances: -7 moves -4.
            to = -(-pendingScroll >> 1) - -pendingScroll % 2;
            pendingScroll -= to;
        }
        // Focus is set again when the last step lands.
        if (to != 0)
        {
            scrollBy( 0, to );
            if (pendingScroll == 0)
                setFocused( true );
            settled = false;
        }
        else
            settled = true;
        super.resetChildren();
    }

    /**
     * ChildWidgets are tested last-added first; a hit gets local coordinates and sets the scroll
     * from its percent, so 25 of a 600-pixel content height gives y 150 before clamping. dockMode
     * exactly 2 means vertical, any other value horizontal.
     */
    public final boolean pointerPressed( int x, int y )
    {
        boolean zoneController = false;
        if (children2 != null)
            for (int i = children2.size() - 1; i >= 0; i--)
            {
                ChildWidget w;
                if ((w = (ChildWidget)children2.elementAt( i )).visible)
                    if (x >= w.x && x < w.x + w.width && y >= w.y && y < w.y + w.height)
                    {
                        w.pointerEvent( x - w.x, y - w.y );
                        if (w.dockMode == 2)
                            scrollTo( scrollX, (contentHeight - top - bottom) * w.percent / 100 );
                        else
                            scrollTo( (contentWidth - left - right) * w.percent / 100, scrollY );
                        zoneController = true;
                        break;
                    }
            }
        if (!zoneController)
            zoneController = super.pointerPressed( x, y );
        if (!zoneController)
        {
            dragging = true;
            dragStartY = dragLastY = y;
        }
        return zoneController;
    }

    /**
     * An unhandled drag moves content with the pointer: dragLastY 100 and y 80 add 20 to scrollY.
     */
    public final boolean pointerDragged( int x, int y )
    {
        boolean dragEnded = false;
        if (children2 != null)
            for (int i = children2.size() - 1; i >= 0; i--)
            {
                ChildWidget w;
                if ((w = (ChildWidget)children2.elementAt( i )).visible)
                    if (x >= w.x && x < w.x + w.width && y >= w.y && y < w.y + w.height)
                    {
                        w.pointerEvent( x - w.x, y - w.y );
                        if (w.dockMode == 2)
                            scrollTo( scrollX, (contentHeight - top - bottom) * w.percent / 100 );
                        else
                            scrollTo( (contentWidth - left - right) * w.percent / 100, scrollY ); 
                        dragEnded = true;
                        break;
                    }
            }
        if (!dragEnded)
            dragEnded = super.pointerDragged( x, y );
        if (!dragEnded)
        {
            if (dragging)
            {
                scrollBy( 0, dragLastY - y );
                dragLastY = y;
                dragEnded = true;
            }
        }
        else
            dragging = false;
        return dragEnded;
    }

    /**
     * A hit on a ChildWidget only marks the release handled; unlike press and drag it is not
     * forwarded.
     */
    public final boolean pointerReleased( int x, int y )
    {
        boolean activated = false;
        if (children2 != null)
            for (int i = children2.size() - 1; i >= 0; i--)
            {
                Component child;
                if ((child = (ChildWidget)children2.elementAt( i )).visible)
                    if ((activated = x >= child.x && x < child.x + child.width 
                                     && y >= child.y && y < child.y + child.height))
                        break;
            }
        if (!activated)
            activated = super.pointerReleased( x, y );
        // Beyond step from the press, pendingScroll comes from the release y: scrollY 50, height
        // 200, press 40, release 120 gives max(-50, -80) = -50; upward, press 150, release 60,
        // contentHeight 500, top 0, scrollY 100 gives min(60, 200) = 60.
        if (dragging)
            if (y == dragLastY)
                layoutChildren();
            else if (Math.abs( y - dragStartY ) > step)
                if (y - dragStartY > 0)
                    pendingScroll = Math.max( -scrollY, y - height );
                else if (y - dragStartY < 0)
                    pendingScroll = Math.min( y, contentHeight - top - height - scrollY );
        dragging = false;
        return activated;
    }
}
