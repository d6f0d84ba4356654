package com.ixletor.j2me.toolkit.ui;

import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

import unnamed.KeyHandler;
import unnamed.Layout;
import unnamed.Painter;
import unnamed.Widget;

/**
 * View is a {@link Widget} which may contain child widgets.
 */
public class View extends Widget {

	public ArrayList children;
	public int focusIndex;

	// Per child: -1 hidden, 0 partly inside the viewport, 1 fully inside the viewport.
	private int[] childStates;

	/**
	 * Assigning these fields directly skips updateClip, so the setters should be used instead.
	 */
	public int scrollX;
	public int scrollY;

	public int paddingTop = 0;
	public int paddingBottom = 0;
	public int paddingLeft = 0;
	public int paddingRight = 0;

	public Layout layoutManager;

	/**
	 * Creates an empty view of width and height 0.
	 */
	public View() {
		this(0, 0, 0, 0);
	}

	/**
	 * Creates an empty view of given width and height.
	 * @param w width
	 * @param h height
	 */
	public View(int w, int h) {
		this(0, 0, w, h);
	}

	/**
	 * Creates an empty view of given position, width and height.
	 * @param x x
	 * @param y y
	 * @param w width
	 * @param h height
	 */
	public View(int x, int y, int w, int h) {
		super(x, y, w, h);
		children = new ArrayList();
		autoSize = 0;
	}

	/**
	 * Sets X scroll for view.
	 * @param i X scroll
	 */
	public void setScrollX(int i) {
		this.scrollX = i;
		updateClip();
	}

	/**
	 * Sets Y scroll for view.
	 * @param i Y scroll
	 */
	public void setScrollY(int i) {
		this.scrollY = i;
		updateClip();
	}

	/**
	 * Sets padding for this view.
	 * @param padTop top padding
	 * @param padBottom bottom padding
	 * @param padLeft left padding
	 * @param padRight right padding
	 */
	public final void setPadding(int padTop, int padBottom, int padLeft, int padRight) {
		// New paddings take effect only after onShow or updateClip.
		paddingTop = padTop;
		paddingBottom = padBottom;
		paddingLeft = padLeft;
		paddingRight = padRight;
	}

	/**
	 * Adds a child widget to this view.
	 * <br><br>
	 * During child addition, the view does the following:
	 * <li>Sets the child's parent to this view
	 * <li>Calls the child's onShow
	 * <li>Adds it to the view's list of children
	 * <li>Places the child, using the layout manager if one is set
	 * <li>Extends the content offsets to cover the child
	 *
	 * @param widget the child to add
	 */
	public final void addChild(Widget widget) {
		// The parent is set before onShow, so a child view lays out and may resize itself before
		// this view places it.
		widget.parent = this;
		widget.onShow();
		children.add(widget);
		
		// Do placement once the child is added.
		if(null != layoutManager) {
			layoutManager.layoutChild(this, widget);
		} else {
			layoutChild(widget);
		}

		// The offset covers both paddings; a child at x = 20 with width 30 and paddings of 5 and 5
		// needs measuredWidth of at least 60.
		measuredWidth = Math.max(measuredWidth, widget.x + widget.width + paddingLeft + paddingRight);
		measuredHeight = Math.max(measuredHeight, widget.y + widget.height + paddingTop + paddingBottom);
	}

	/**
	 * removeAllChildren : removes all the children from view and resets the focus index
	 */
	public final void removeAllChildren() {
		children.clear();
		// Child states are resized on the next isChildActive or isChildShown call.
		focusIndex = 0;
	}

	/**
	 * Gets the width of this view, excluding paddings.
	 * @return inner view width
	 */
	public final int getContentWidth() {
		return width - paddingLeft - paddingRight;
	}

	/**
	 * Gets the height of this view, excluding paddings.
	 * @return inner view height
	 */
	public final int getContentHeight() {
		return height - paddingTop - paddingBottom;
	}

	public void paint(Painter g) {
		if(fillSet) {
			g.setColor(getFillColor());
			g.fillRect(0, 0, width, height);
		}
		
		// For example, paddingLeft 4 and scrollX 10 give dx = -6, so a child at x = 10 is drawn at
		// the inner padding edge.
		final int dx = paddingLeft - scrollX;
		final int dy = paddingTop - scrollY;
		g.translate(dx, dy);

		// XXX : The clipping rect is saved here and restored
		// XXX : once each child's drawing is completed.
		final int currClipX = g.getClipX();
		final int currClipY = g.getClipY();
		final int currClipW = g.getClipWidth();
		final int currClipH = g.getClipHeight();

		final int n = children.size;
		for(int i = 0; i < n; ++i) {
			if(super.clipToBounds) {
				// After the translate by padding minus scroll, (scrollX, scrollY) lands on the
				// top-left of the padded content area, so this clips to the visible content.
				g.clipRect(scrollX, scrollY, getContentWidth(), getContentHeight());
				// XXX : If over-ride the above clip condition, make sure
				// XXX : it is mimicked in updateClip() below
			}
			if(isChildShown(i)) {
				Widget child = getChild(i);
				if(child.visible) {
					if(child.clipToBounds) {
						// The child's bounds are in this view's content coordinates, so this clip
						// is applied before translating to the child.
						g.clipRect(child.x, child.y, child.width, child.height);
					}
					final int cx = child.x, cy = child.y;
					g.translate(cx, cy);
					child.paint(g);
					g.translate(-cx, -cy);
				}
			}
			// Restoring the saved clip after every child means each child starts from the same
			// clip, so the content clip above has to be applied again on each pass.
			g.setClip(currClipX, currClipY, currClipW, currClipH);
		}
		
		g.translate(-dx, -dy);
	}

	public int handleKey(int key) {
		int result = key;
		if(children.size > 0) {
			Widget focused = getChild(focusIndex);
			// FIRE reaches the focused child only while that child is fully inside the viewport;
			// other keys always reach it.
			if(key != Canvas.FIRE || isChildActive(focusIndex)) {
				result = focused.handleKey(key);
			}

			// Check if we need to transfer focus between children
			if(null != layoutManager) {
				// With a layout manager set, it alone decides the result, and the default focus
				// moves below are skipped.
				result = layoutManager.moveFocus(this, result);
			} else {
				switch(result) {
					// keys that move the focus backwards
					case Canvas.UP:
					case Canvas.LEFT:
						if(focusPrevious()) {
							// Once focus has moved, -9999 is returned instead of the key.
							result = -9999;
						}
						break;
					// keys that move the focus forwards
					case Canvas.RIGHT:
					case Canvas.DOWN:
						if(focusNext()) {
							result = -9999;
						}
						break;
					default:
						// no-op
				}
			}
		}
		return result;
	}

	public void update() {
		final int n = children.size;
		for(int i = 0; i < n; ++i) {
			Widget child = getChild(i);
			child.update();
		}
	}

	/**
	 * Places each of this view's children and computes this view's dimensions from children positions.
	 * <br><br>
	 * Each child horizontally placed relative to the padding of this view,
	 * using {@link View#placeHorizontally}<br>
	 * each child is vertically placed relative to the padding of this view,
	 * using {@link View#placeVertically}
	 * <br><br>
	 * The extent of the view is computed from the children's max(x + width) and max(y + height) values.
	 */
	public void onShow() {
		if(null != layoutManager) {
			layoutManager.layout(this);
		} else {
			// Offsets restart from the paddings alone, so an empty view measures just its padding.
			measuredWidth = paddingLeft + paddingRight;
			measuredHeight = paddingTop + paddingBottom;
			
			int n = children.size;
			for(int i = 0; i < n; ++i) {
				Widget child = getChild(i);
				layoutChild(child);
				//update content offsets
				measuredWidth = Math.max(measuredWidth, child.x + child.width + paddingLeft + paddingRight);
				measuredHeight = Math.max(measuredHeight, child.y + child.height + paddingTop + paddingBottom);
			}
		}
		
		//resize width / height if they are dynamically allocated
		if((autoSize & 1) == 1) {
			width = measuredWidth;
		}
		if((autoSize & 2) == 2) {
			height = measuredHeight;
		}
		
		// This runs after resizing, so child states use the new size.
		updateClip();
	}

	/**
	 * Layout a child view given this view's current layout position
	 * and margins, using horizontal and vertical alignments and
	 * alignment flags provided by the child.
	 * @param child The child view to position
	 */
	public final void layoutChild(Widget child) {
		final int alignment = child.alignment;
		// A child with alignment 0 keeps its own position.
		if(alignment != 0) {
			placeHorizontally(child);
			placeVertically(child);
		}
	}

	/**
	 * Places the given child horizontally in this view's padding, based on its HCENTER, RIGHT, and LEFT anchors.
	 * Also, this method is aware of this view's currently defined paddings.
	 * @param widget the child to place horizontally
	 */
	public final void placeHorizontally(Widget widget) {
		alignHorizontal(widget, 0, getContentWidth());
	}

	/**
	 * Aligns a widget within a given range.
	 * @param widget The child view to be aligned
	 * @param origin The starting point
	 * @param extent The available physical extent
	 */
	public static void alignHorizontal(Widget widget, int origin, int extent) {
		final int alignment = widget.alignment;
		// Bit 4 alone leaves x at origin, and if bits 1 and 8 are both set, centering wins.
		if((alignment & 0xd) == 0) {
			return;
		}
		int lpos = origin;
		final int childWidth = widget.width;
		if((alignment & Painter.HCENTER) == Painter.HCENTER) {
			//           max width      - my width
			// center = --------------  + child pos x
			//                2
			lpos = origin + ((extent - childWidth) >> 1);
		} else if((alignment & Painter.RIGHT) == Painter.RIGHT) {
			// right = child pos x + max width - my width
			lpos = origin + extent - childWidth;
		}
		widget.x = lpos;
	}

	/**
	 * Places the given child vertically in this view's padding, based on its VCENTER, TOP, and BOTTOM anchors.
	 * Also, this method is aware of this view's currently defined paddings.
	 * @param widget the child to place vertically
	 */
	public final void placeVertically(Widget widget) {
		alignVertical(widget, 0, getContentHeight());
	}

	/**
	 * Aligns a widget within a given range.
	 * @param widget The child view to be aligned
	 * @param origin The starting point
	 * @param extent The available physical extent
	 */
	public static void alignVertical(Widget widget, int origin, int extent) {
		final int alignment = widget.alignment;
		// Bit 0x10 alone leaves y at origin, and centering wins over bottom.
		if((alignment & 0x32) == 0) {
			return;
		}
		int posy = origin;
		final int childHeight = widget.height;
		if((alignment & Painter.VCENTER) == Painter.VCENTER) {
			//          max height     - my height
			// center = --------------  + child pos y
			//                2
			posy = origin + ((extent - childHeight) >> 1);
		} else if((alignment & Painter.BOTTOM) == Painter.BOTTOM) {
			// btm = child pos y + max height - my height
			posy = origin + extent - childHeight;
		}
		widget.y = posy;
	}

	/**
	 * Updates clip (both parent and children)
	 * called when scroll still changes
	 */
	public final void updateClip() {
		computeChildClips(scrollX, scrollY, getContentWidth(), getContentHeight());
	}

	private void computeChildClips(int x0, int y0, int w0, int h0) {
		final int n = children.size;
		// The array is reallocated only when the child count changes, and every entry is rewritten
		// on each pass.
		if(childStates == null || childStates.length != n) {
			childStates = new int[n];
		}
		for(int i = 0; i < n; ++i) {
			Widget child = getChild(i);
			if(null == child) {
				childStates[i] = -1;
				continue;
			}
			// When this view is not clipped to its bounds, no overlap test runs and every visible child counts as
			// fully inside.
			childStates[i] = !child.visible
				? -1
				: !super.clipToBounds
					? 1
					: computeOverlap(x0, y0, w0, h0, child.x, child.y, child.width, child.height);

			int x1 = 0, y1 = 0, w1 = 0, h1 = 0;
			if(childStates[i] == 1) {
				// Only fully inside children have their focus synced: the one at focusIndex
				// mirrors this view's focus and the others lose it.
				if(i == focusIndex) {
					if(child.focused != super.focused) {
						child.setFocused(super.focused);
					}
				} else if(child.focused) {
					child.setFocused(false);
				}
				if(child instanceof View) {
					final View view = (View)child;
					x1 = view.scrollX;
					y1 = view.scrollY;
					w1 = view.width;
					h1 = view.height;
				} else {
					continue;
				}
			} else if(childStates[i] == 0) {
				if(child instanceof View) {
					final View view = (View)child;
					// This is the overlap in the child's coordinates; with x0 = 0, w0 = 100,
					// view.x = 80 and width 50, it gives x1 = 0 and w1 = 20.
					x1 = Math.max(0, x0 - view.x);
					y1 = Math.max(0, y0 - view.y);
					w1 = Math.min(w0 - Math.max(0, view.x - x0), (view.x + view.width) - x0);
					h1 = Math.min(h0 - Math.max(0, view.y - y0), (view.y + view.height) - y0);
				} else {
					continue;
				}
			} else if(!(child instanceof View)) {
				continue;
			}

			final View view = (View)child;
			view.computeChildClips(x1, y1, w1, h1);
		}
	}

	/**
	 * Returns -1 if the child range lies wholly before or after [start, start + length], 1 if it
	 * lies within it, and 0 otherwise; ending exactly at start counts as 0.
	 */
	private static int classifyRange(int start, int length, int cs, int cl) {
		int result = 0;
		if(cs < start) {
			if(cs + cl < start) {
				result = -1;
			}
		} else if(cs > start + length) {
			result = -1;
		} else if(cs + cl > start + length) {
		} else {
			result = 1;
		}
		return result;
	}

	private int computeOverlap(
		int x0, int y0, int w0, int h0, int cx, int cy, int cw, int ch)
	{
		// A zero-width or zero-height viewport hides every child.
		if(w0 == 0 || h0 == 0) {
			return -1;
		}
		// Both axes must be 1 for a fully inside result, and a -1 on the vertical axis skips the
		// horizontal test.
		int vresult = classifyRange(y0, h0, cy, ch);
		if(vresult < 0) {
			return vresult;
		} else {
			int hresult = classifyRange(x0, w0, cx, cw);
			return Math.min(vresult, hresult);
		}
	}

	/**
	 * @param index to be checked
	 * @return true - if widget lies fully inside the viewport
	 */
	public final boolean isChildActive(int index) {
		// Only a change in child count triggers a recompute here, so moving a child needs an
		// explicit updateClip.
		if(childStates == null || childStates.length != children.size) {
			updateClip();
		}
		if(index < 0 || index >= children.size) {
			return false;
		}
		return (childStates[index] == 1);
	}

	/**
	 * @param index to be checked
	 * @return true - if widget shown in viewport
	 */
	public final boolean isChildShown(int index) {
		if(childStates == null || childStates.length != children.size) {
			updateClip();
		}
		if(index < 0 || index >= children.size) {
			return false;
		}
		return (childStates[index] >= 0);
	}

	public final boolean focusNext() {
		boolean result = false;
		for(int i = focusIndex + 1, n = children.size; i < n; ++i) {
			if((result = focusChild(i))) {
				if(i != focusIndex) {
					getChild(focusIndex).setFocused(false);
					focusIndex = i;
				}
				break;
			}
		}
		return result;
	}

	public final boolean focusPrevious() {
		boolean result = false;
		for(int i = focusIndex - 1; i >= 0; --i) {
			if((result = focusChild(i))) {
				if(i != focusIndex) {
					getChild(focusIndex).setFocused(false);
					focusIndex = i;
				}
				break;
			}
		}
		return result;
	}

	public boolean isSelectable() {
		boolean result = false;
		if(selectable) {
			// A view with the selectable flag is selectable if it implements KeyHandler itself or
			// if any child is selectable.
			if(this instanceof KeyHandler) {
				result = true;
			} else {
				for(int i = 0; i < children.size && !(result = getChild(i).isSelectable()); ++i) {
				}
			}
		}
		return result;
	}

	/**
	 * The child at focusIndex gets the flag before this view does.
	 */
	public void setFocused(boolean focus) {
		if(children.size > 0) {
			Widget child = getChild(focusIndex);
			child.setFocused(focus);
		}
		super.setFocused(focus);
	}

	public final boolean focusChild(int index) {
		boolean result = false;
		// Only a child that is fully inside the viewport, selectable and visible can take focus,
		// and the previous child loses focus first.
		if(index >= 0 && index < children.size && isChildActive(index)) {
			Widget child = getChild(index);
			if(child.isSelectable() && child.visible) {
				if(index != focusIndex) {
					getChild(focusIndex).setFocused(false);
					focusIndex = index;
				}
				child.setFocused(true);
				result = true;
			}
		}
		return result;
	}
	
	public final boolean focusDescendant(Widget w) {
		boolean result = false;
		Widget parent, node = w;
		// Find parent child
		do {
			parent = node.parent;
			if(parent == null) {
				return result;
			} else if(parent == this) {
				break;
			}
		} while((node = parent) != null);
		int indexOf = children.indexOf(node);
		if(indexOf != -1) {
			focusChild(indexOf);
			if(node == w) {
				result = true;
			} else {
				// The walk repeats one level down toward w, whether or not focusChild succeeded.
				result = ((View)node).focusDescendant(w);
			}
		}
		return result;
	}

	public final int indexOfChild(Widget w) {
		int result = -1;
		for(int i = 0, n = children.size; i < n; ++i) {
			if(children.get(i) == w) {
				result = i;
				break;
			}
		}
		return result;
	}

	public final Widget getChild(int index) {
		Widget result = null;
		if(index >= 0 && index < children.size) {
			result = (Widget)children.get(index);
		}
		return result;
	}

	public Widget getFocusedChild() {
		Widget result = null;
		Widget node = this;
		if(children.size > 0) {
			// This descends through focusIndex at each level and returns the deepest widget that
			// is focused and selectable, or null.
			node = (Widget)children.get(focusIndex);
			if(node instanceof View) {
				if((result = ((View)node).getFocusedChild()) != null) {
					node = result;
				}
			}
		}
		if(node != null
			&& node.isSelectable()
			&& node.focused)
		{
			result = node;
		}
		return result;
	}

	public final Widget findFirstFocusable() {
		Widget result = null, child;
		for(int i = 0, n = children.size; i < n; ++i) {
			child = ((Widget)children.get(i));
			if(!child.visible || !child.selectable) {
				continue;
			}
			// A child view is only searched, never returned, even when it is itself selectable.
			if(child instanceof View) {
				if((result = ((View)child).findFirstFocusable()) != null) {
					break;
				}
			} else if(child != null && child.isSelectable()) {
				result = child;
				break;
			}
		}
		return result;
	}

	public final Widget findLastFocusable() {
		Widget result = null, child;
		for(int i = children.size - 1; i >= 0; --i) {
			child = ((Widget)children.get(i));
			if(!child.visible || !child.selectable) {
				continue;
			}
			if(child instanceof View) {
				if((result = ((View)child).findLastFocusable()) != null) {
					break;
				}
			} else if(child != null && child.isSelectable()) {
				result = child;
				break;
			}
		}
		return result;
	}
}
