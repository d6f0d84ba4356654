/*
 * Positions a parent's children one at a time in rows or columns, and moves focus between them
 * with the arrow keys. layoutChild reads the positions already given to the earlier visible
 * children, so children must be laid out in index order. moveFocus relies on those positions: a
 * child at x 0 (rows) or y 0 (columns) marks the start of a line. moveFocus returns -9999 when it
 * moved focus; otherwise it returns the action so the caller can handle it.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

/**
 * Flows children into rows (orientation 1) or columns (orientation 2), wrapping when the next
 * child does not fit. moveFocus moves focus across that grid.
 */
public final class NavigationLayout extends Layout {
	
	/**
	 * 1 lays out rows; any other value passed to the constructor is stored as 2, which lays out
	 * columns.
	 */
	public int 
		orientation = 1;
	
	public int 
		hGap, 
		vGap;

	
	public NavigationLayout() {
		this(1, 0, 0);
	}
	
	 
	public NavigationLayout(int orientation, int hGap, int vGap) {
		setOrientation(orientation);
		setGaps(hGap, vGap);
	}

	public final void layoutChild(View main, Widget child) {
		ArrayList children = main.children;
		int index = main.indexOfChild(child);
		if (index == -1) {
			return;
		}
		// start ends as the index of the first child in the current line; if no earlier visible
		// child exists, it stays equal to index and the child gets no leading gap.
		int start = index, y1 = 0, y2 = 0, x1 = 0, x2 = 0, offset = 0;
		for (int i = 0; i < index; i++) {
			Widget c;
			if (!(c=(Widget)children.get(i)).visible) {
				continue;
			}
			if (orientation == 1) {
				// A child at x 0 begins a row, so y1 restarts at that row's top; y2 keeps the
				// largest bottom seen so far, and x2 ends at the last visible child's right edge.
				if (c.x == 0) {
					start = i;
					y1 = c.y;
				}
				y1 = Math.min(y1, c.y);
				y2 = Math.max(y2, c.y+c.height);
				x2 = c.x+c.width;
			} else {
				if (c.y == 0) {
					start = i;
					x1 = c.x;
				}
				x1 = Math.min(x1, c.x);
				x2 = Math.max(x2, c.x+c.width);
				y2 = c.y+c.height;
			}
		}
		if (orientation == 1) {
			offset = main.getContentWidth() - x2;
			// Wraps when the leftover width cannot hold the gap plus the child. Example: content
			// width 100, x2 70, hGap 5: a child 25 wide fits at x 75, but a child 26 wide goes to
			// x 0 below the row.
			if (offset < child.width+hGap) {
				child.setPosition(0, y2+vGap);
				return;
			}
			child.setPosition(x2+(start == index ? 0 : hGap), y1);
			// A taller child grows the row, so every visible child in it is re-aligned to the new
			// height; otherwise only this child is aligned to the existing height.
			if (y2 < child.y+child.height) {
				y2 = child.y+child.height;
				for (int i = start; i <= index; i++) {
					Widget c;
					if ((c=(Widget)children.get(i)).visible) {
						View.alignVertical(c, y1, y2 - y1);
					}
				}
			} else {
				View.alignVertical(child, y1, y2 - y1);
			}
		} else {
			offset = main.getContentHeight() - y2;
			// Same as the row case with the axes swapped, except that a wrap starts the next
			// column at y 0.
			if (offset >= child.height+vGap) {
				child.setPosition(x1, y2+(start == index ? 0 : vGap));
				if (x2 < child.x+child.width) {
					x2 = child.x+child.width;
					for (int i = start; i <= index; i++) {
						Widget c;
						if ((c=(Widget)children.get(i)).visible) {
							View.alignHorizontal(c, x1, x2 - x1);
						}
					}
				} else {
					View.alignHorizontal(child, x1, x2 - x1);
				}
			} else {
				child.setPosition(x2+hGap, 0);
			}
		}
	}
	
	public final int moveFocus(View main, int action) {
		Widget child;
		int start = main.focusIndex;
		boolean columnFound = false;
		int x    = 0,
			i    = 0,
			offset = -1;
		int n    = action;

		switch (n) {
			case Canvas.UP: {
				if (orientation==2) {
					if (main.focusPrevious()) {
						n = -9999;
					}
					break;
				} else {
					// Walks back from focus. x counts visible children from focus back to its row
					// start, which gives its column. The next row start found is the previous row,
					// and the same column there is chosen, capped at start-1.
					for (i=start; i>=0; i--) {
						child = (Widget)(main.children.get(i));
						if (!child.visible) {
							continue;
						}
						if (child.x == 0) {
							if (columnFound) {
								offset = Math.min(start-1, i+x);
								break;
							}
							columnFound = true;
						}
						if (!columnFound) {
							x++;
						}
					}
					// When there is no earlier row, offset stays -1 and the action is returned
					// unhandled.
					if (offset != -1) {
						main.focusChild(offset);
						n = -9999;
					}
				}
				
				break;
			}
			
			case Canvas.LEFT: {
				if (orientation==1) {
					if (main.focusPrevious()) {
						n = -9999;
					}
				} else {
					for (i=start; i>=0; i--) {
						child = (Widget)(main.children.get(i));
						if (!child.visible) {
							continue;
						}
						if (child.y == 0) {
							if (columnFound) {
								offset = Math.min(start-1, i+x);
								break;
							}
							columnFound = true;
						}
						if (!columnFound) {
							x++;
						}
					}
					if (offset != -1) {
						main.focusChild(offset);
						n = -9999;
					}
				}
				
				break;
			}
	
			case Canvas.RIGHT: {
				if (orientation==1) {
					if (main.focusNext()) {
						n = -9999;
					}
				} else {
					for (i=0; i<main.children.size; i++) {
						child = (Widget)(main.children.get(i));
						if (!child.visible) {
							continue;
						}
						if (child.y == 0) {
							if (columnFound) {
								offset = Math.min(main.children.size-1, i+x);
								break;
							}
							columnFound = false;
							x = 0;
						}
						if (i == start) {
							columnFound = true;
						}
						if (!columnFound) {
							x++;
						}
					}
					if (offset != -1) {
						main.focusChild(offset);
						n = -9999;
					}
				}
				break;
			}
			
			case Canvas.DOWN: {
				if (orientation==2) {
					if (main.focusNext()) {
						n = -9999;
					}
				} else {
					// Walks forward, resetting x at each row start, so x holds focus's column. The
					// first row start after focus gives the target. Example: rows 0-2 and 3-5 with
					// focus 1 give min(5, 3+1) = 4.
					for (i=0; i<main.children.size; i++) {
						child = (Widget)(main.children.get(i));
						if (!child.visible) {
							continue;
						}
						if (child.x == 0) {
							if (columnFound) {
								offset = Math.min(main.children.size-1, i+x);
								break;
							}
							columnFound = false;
							x = 0;
						}
						if (i == start) {
							columnFound = true;
						}
						if (!columnFound) {
							x++;
						}						
					}
					if (offset != -1) {
						main.focusChild(offset);
						n = -9999;
					}					
				}
				break;
			}
		}
		
		return n;
	}
	
	private void setOrientation(int s) {
		orientation = (s == 1 ? 1 : 2);
	}
	
	private void setGaps(int h, int v) {
		hGap = h;
		vGap = v;
	}
}
