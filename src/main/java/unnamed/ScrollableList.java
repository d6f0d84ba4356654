/*
 * A scroll panel that calls onBlur on its selected FocusableView child when the list loses focus,
 * consumes keys 2 and 5 that the panel hands back, and after a reset scrolls so a child needing
 * relayout is fully shown.
 */
package unnamed;

public class ScrollableList extends ScrollPanel {

	public ScrollableList(final int x, final int y, final int width,
			final int height) {
		super(x, y, width, height);
		sizeMode = 2;
	}

	public final void setFocused(final boolean hasFocus) {
		// Read before the superclass updates it, so onBlur fires only on a change from focused to
		// unfocused.
		final boolean wasFocused = ((Component) this).focused;
		super.setFocused(hasFocus);
		Component selected;
		if (wasFocused && !hasFocus
				&& (selected = this.getChild(selectedIndex)) != null
				&& selected instanceof FocusableView) {
			((FocusableView) selected).onBlur();
		}
	}

	public int handleInput(final int key) {
		final int result = super.handleInput(key);
		switch (result) {
		case 2:
		case 5:
			return -9999;
		}
		return result;
	}

	public final void resetChildren() {
		boolean relayout = false;
		int count = children.size();
		for (int index = 0; index < count; ++index) {
			final Component view = this.getChild(index);
			view.resetChildren();
			if (view instanceof FocusableView
					&& !((FocusableView) view).layoutValid) {
				final int overflow;
				// A child at y 80 and 40 high, with scrollY 20 and height 90, overflows by 10, so
				// the list scrolls down 10.
				if ((overflow = view.y + view.height - scrollY
						- height) > 0) {
					scrollTo(scrollX, scrollY + overflow);
				}
				relayout = true;
			}
		}

		if (relayout == true) {
			doLayout();
		}

	}
}
