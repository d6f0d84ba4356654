/*
 * Positions a view's visible children by their layout flags and records the content extent, insets
 * included, in contentRight and contentBottom. It also moves focus between children: handleKey
 * sends keys 1 and 2 to focusPrevious and keys 5 and 6 to focusNext. These skip children whose
 * selectChild call returns false.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

import java.util.Vector;

public class ViewLayout {
	
	public int mode;
	public int flags;
	public int extra;
	
	public ViewLayout() {
		this(0, 0, 0);
	}
	
	public ViewLayout(int pMode, int pFlags, int pExtra) {
		mode = pMode;
		flags = pFlags;
		extra = pExtra;
	}

	public final void layout(View pView) {

		if (pView == null) {
			return;
		}
		
		Component		vChild;
		Vector			vChildren = pView.children;

		// Starting from the insets alone means a view with no visible children still reports its
		// padding as its extent.
		pView.contentRight = pView.insetLeft + pView.insetRight;
		pView.contentBottom = pView.insetTop + pView.insetBottom;

		for (int vIndex = 0; vIndex < vChildren.size(); vIndex++) {
			
			if ((vChild = (Component)vChildren.elementAt(vIndex)) == null || !vChild.visible) {
				continue;
			}

			placeChild(pView, vChild);

			// Example: insetLeft 2, a child at x 10 of width 30 and insetRight 2 give 44.
			pView.contentRight = Math.max(pView.contentRight, pView.insetLeft + vChild.x + vChild.width + pView.insetRight);
			pView.contentBottom = Math.max(pView.contentBottom, pView.insetTop + vChild.y + vChild.height + pView.insetBottom);
		}
	}

	public static void alignHorizontal(View pView, Component pChild) {
		alignX(pChild, 0, pView.getContentWidth());
	}

	public static void alignX(Component pChild, int pStartX, int pWidth) {
		
		int vFlags;

		// Mask 0xd covers bit 1 (centre), bit 4 (left, which keeps pStartX) and bit 8 (right);
		// with none of them set, x is left untouched.
		if (((vFlags = pChild.layoutFlags) & 0xd) == 0) {
			return;
		}

		int vX = pStartX;
		int vWidth = pChild.width;
		
		if ((vFlags & 1) == 1) {
			// Example: available width 100 and child width 40 give x = pStartX + 30.
			vX = pStartX + ((pWidth - vWidth) >> 1);
		} else if ((vFlags & 8) == 8) {
			vX = pStartX + pWidth - vWidth;
		}
		
		pChild.setX(vX);
	}

	public static void alignVertical(View pView, Component pChild) {
		alignY(pChild, 0, pView.getContentHeight());
	}

	public static void alignY(Component pChild, int pStartY, int pHeight) {

		int vFlags;
		// Mask 0x32 covers bit 2 (centre), bit 0x10 (top, which keeps pStartY) and bit 0x20
		// (bottom); with none of them set, y is left untouched.
		if (((vFlags = pChild.layoutFlags) & 0x32) == 0) {
			return;
		}

		int vY = pStartY;
		int vHeight = pChild.height;
		
		if ((vFlags & 2) == 2) {
			vY = pStartY + ((pHeight - vHeight) >> 1);
		} else if ((vFlags & 0x20) == 0x20) {
			vY = pStartY + pHeight - vHeight;
		}
		
		pChild.setY(vY);
	}

	public void placeChild(View pView, Component pChild) {
		int vFlags;
		if ((vFlags = pChild.layoutFlags) != 0) {
			alignHorizontal(pView, pChild);
			alignVertical(pView, pChild);
		}
	}

	public static boolean focusNext(View pView) {
		
		boolean vSuccess = false;

		// Children that refuse selection are skipped, and the search ends after the last child
		// with focus unchanged.
		for (int vIndex = pView.selectedIndex + 1; vIndex < pView.children.size(); vIndex++) {
			
			if ((vSuccess = pView.selectChild(vIndex))) {
				
				if (vIndex != pView.selectedIndex) {
					// The previous child is fetched before selectedIndex changes, so it is the old
					// selection that loses focus.
					Component vChild = pView.getChild(pView.selectedIndex);
					vChild.setFocused(false);
					pView.selectedIndex = vIndex;
				}
				break;
			}
		}

		return vSuccess;
	}
	
	public static boolean focusPrevious(View pView) {
		
		boolean vSuccess = false;

		for (int vIndex = pView.selectedIndex - 1; vIndex >= 0; vIndex--) {
			
			if ((vSuccess = pView.selectChild(vIndex))) {
				
				if (vIndex != pView.selectedIndex) {
					Component vChild = pView.getChild(pView.selectedIndex);
					vChild.setFocused(false);
					pView.selectedIndex = vIndex;
				}
				break;
			}
		}

		return vSuccess;
	}
	
	// returns -9999 when the key moved the focus, otherwise the key itself
	public int handleKey(View pView, int pKey) {
		
		int vReturn = pKey;

		switch (pKey) {
		
			// When focusPrevious finds nothing before the first child, the key is returned
			// unchanged.
			case 1:
			case 2:
				if (focusPrevious(pView)) {
					vReturn = -9999;
				}
				break;
			
			case 5:
			case 6:
				if (focusNext(pView)) {
					vReturn = -9999;
				}
				break;
			
			default:
		}
		
		return vReturn;
	}
}
