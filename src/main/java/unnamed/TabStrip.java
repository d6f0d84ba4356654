/*
 * Draws a titled tab header: a horizontally scrolling bar of tabs along the top and a title label
 * beneath it, with one set of colours when focused and another when not. Selecting a tab scrolls
 * the bar so the tab is fully visible and moves focus to it. It also records bits in the bar's
 * stateFlags: 0x01 when tabs exist before the selected one, 0x02 when tabs follow it, and 0x04
 * mirroring the strip's own focus.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.View;

public class TabStrip extends View {
	
	private TextLabel 	titleLabel;
	private ScrollBar	tabBar;
	
	public TabStrip(String pTitle, int pX, int pY, int pWidth, int pHeight) {
		super(pX, pY, pWidth, pHeight);
		tabBar = new ScrollBar(0, 0, pWidth, 16);
		tabBar.setLayout(new DockLayout(1, 1));
		tabBar.setInsets(0, 0, 6, 6);
		addChild(tabBar);
		// The bar is 18 pixels tall, so the title label and the filled body both start at y 18,
		// and paint's separator line falls on the bar's last row, 17.
		tabBar.setHeight(18);
		titleLabel = new TextLabel(pTitle, 4, 18, width - 6, 16);
		font = app.fontDefaultPlain;
		addChild(titleLabel);
	}
	
	public void setFocused(boolean pFocus) {
		super.setFocused(pFocus);
		setTabBarFocused(pFocus);
	}

	public final void addTab(TabItem pItem) {
		tabBar.addChild(pItem);
	}

	public final void setTitle(String pTitle) {
		titleLabel.setText(pTitle);
	}

	public final void paint(Graphics pG) {
		
		pG.setColor(focused ? 0xffd18c85 : 0xffeeeeee);
		pG.drawLine(0, 17, width - 1, 17);
		
		pG.setColor(focused ? 0xffe40f00 : 0xffcccccc);
		pG.fillRect(0, 18, width, height - 18);
		
		pG.setColor(focused ? 0xffb60606 : 0xff999999);
		pG.drawLine(0, height - 1, width - 1, height - 1);
		
		setForeground(focused ? -1 : 0xff205080);
		super.paint(pG);
	}
	
	public final void selectTab(TabItem pTab) {
		
		int vVisibleStart = tabBar.scrollX;
		int vVisibleEnd = vVisibleStart + tabBar.getContentWidth();

		// scroll the tab bar so that the selected tab is fully visible
		if (pTab.x + pTab.width > vVisibleEnd) {
			// Align the tab's right edge with the window's end, e.g. scrollX 0, content width 100,
			// tab at x 90 of width 30 ends at 120, so scrollX becomes 20.
			tabBar.setScrollX(pTab.x + pTab.width - tabBar.getContentWidth());
		} else if (pTab.x < vVisibleStart) {
			tabBar.setScrollX(pTab.x);
		}
		
		tabBar.focusDescendant(pTab);
		// The tab only shows focus while the bar itself is focused, so an unfocused strip keeps no
		// highlighted tab.
		pTab.setFocused(tabBar.focused);

		int vIndex = tabBar.indexOfChild(pTab);
		// Clear both neighbour bits before recomputing; with three tabs, selecting index 0 sets
		// only 0x02 and index 2 only 0x01.
		int vFlags = tabBar.stateFlags & ~0x03;
		
		if (vIndex > 0) {
			vFlags |= 0x01;
		}

		if (vIndex < tabBar.children.size() - 1) {
			vFlags |= 0x02;
		}
		
		tabBar.stateFlags = vFlags;
	}
	
	private void setTabBarFocused(boolean pFocus) {
		int vFlags = tabBar.stateFlags & ~0x04;
		if (pFocus) {
			vFlags |= 0x04;
		}
		tabBar.stateFlags = vFlags;
	}
}
