package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Customised version of SlidingView
 */
public class RelayoutView extends SlidingView {

	public RelayoutView(int x, int y, int width, int height) {
		super(x, y, width, height);

		autoSize = 2;
	}
	
	public final void setFocused(boolean focused) {
		// True only on a change from focused to unfocused, which is when the focused ChannelView's
		// panel is opened.
		boolean unfocused = (this.focused && !focused);
		super.setFocused(focused);

		Widget child;
		if (unfocused && (child=getChild(focusIndex)) != null && child instanceof ChannelView) {
			((ChannelView)child).openPanel();
		}
	}

	public int handleKey(int keyCode) {
		int result = super.handleKey(keyCode);
		switch (result) {
		case Canvas.LEFT:
		case Canvas.RIGHT:
			// LEFT/RIGHT left unhandled by the superclass are swallowed so they do not leave this
			// view.
			return -9999;
		}
		return result;
	}

	public final void update() {
		boolean invalidate = false;
		int n = children.size;
		for (int i=0; i<n; i++) {
			Widget widget;
			(widget=getChild(i)).update();
			if (widget instanceof ChannelView && !((ChannelView)widget).skipRepaint) {
				// k is how far a sliding ChannelView's bottom lies below the visible area;
				// scrolling by k brings it into view. onShow runs once after the loop.
				int k = widget.y+widget.height-scrollY-height;
				if (k > 0) {
					scrollTo(scrollX, scrollY+k);
				}
				invalidate = true;
			}
		}
		if (invalidate == true) {
			onShow();
		}
	}
}
