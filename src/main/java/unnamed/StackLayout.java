/*
 * Places the children of a view one after another along one axis, horizontally for direction 1 and
 * vertically otherwise, with offset pixels between them. moveFocus turns the arrow keys along that
 * axis into focus moves. The no-argument constructor stacks vertically with no gap.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

public final class StackLayout extends Layout
{

	public int offset;

    public StackLayout()
    {
        this(2, 0);
    }

    public StackLayout(int type, int offset)
    {
    	setDirection(type);
    	this.offset = offset;
    }

    public final void layoutChild(View parent, Widget child)
    {
    	/*
    	 * This will only be true if any previous widgets in the 
    	 * stack are not visible
    	 */
    	boolean atTop = true;
    	Widget w;
    	
    	ArrayList children = parent.children;
    	
    	// A child counts as first only if no visible sibling comes before it in the parent's child
    	// list.
    	for (int i = 0; i < children.size; i++)
    	{
    		w = (Widget)children.get(i);
    		
    		if (w.visible && child != w)
    		{
    			atTop = false;
    			break;
    		}
    		else if (child == w)
    		{
    			atTop = true;
    			break;
    		}
    	}
    	
    	// direction 1 stacks horizontally, 2 vertically
    	if (direction == 1)
    	{
    		child.x = atTop ? 0 : parent.measuredWidth - parent.paddingLeft - parent.paddingRight + offset;
    		parent.placeVertically(child);
    	}
    	else
    	{
    		// Later children go after the parent's measured content size plus offset: measured
    		// height 34, top padding 1, bottom 0 and offset 1 give y = 34.
    		child.y = atTop ? 0 : parent.measuredHeight - parent.paddingTop - parent.paddingBottom + offset;
    		parent.placeHorizontally(child);
    	}
    }

    /**
     * -9999 means focus moved and the key is used up; when focus cannot move the key is returned
     * for the parent to handle.
     */
    public final int moveFocus(View parent, int key)
    {
    	// These direction and key pairs return -9999. All others pass the key
    	// through.
    	if ((direction == 2 && key == Canvas.UP && parent.focusPrevious())
    		|| (direction == 1 && key == Canvas.LEFT && parent.focusPrevious())
    		|| (direction == 1 && key == Canvas.RIGHT && parent.focusNext())
    		|| (direction == 2 && key == Canvas.DOWN && parent.focusNext()))
    	{
    		return -9999;
    	}
    	else
    	{
    		return key;
    	}
    }

    private void setDirection(int direction)
    {
    	// Any value other than 1 becomes vertical.
    	this.direction = direction == 1 ? 1 : 2;
    }	
}
