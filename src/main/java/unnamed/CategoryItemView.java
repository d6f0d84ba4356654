/*
 * A menu row for a content item. It paints a mirrored gradient background, an arrow, an optional
 * right-hand icon and a text label. On key code 8, when its data is a Category, it saves the
 * current view to history and opens a CategoryListView for that category.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class CategoryItemView extends ContentMenuItem {

    private static Image viewAllNormalIcon =
            QPMMIDlet.loadImage("/images/viewAllNormal.png");
    private static Image viewAllFocusedIcon =
            QPMMIDlet.loadImage("/images/viewAllFocused.png");

    private static Image optionsNormalIcon =
            QPMMIDlet.loadImage("/images/optionsNormal.png");
    private static Image optionsFocusedIcon =
            QPMMIDlet.loadImage("/images/optionsFocused.png");

	public CategoryItemView(Object contentId,
			final int width, final int height) {
		this(contentId, width, height, 0);
	}
	
	private int iconMode;
	
	public CategoryItemView(Object contentData,
			final int width, final int height, int iconStyle) {
		super(contentData, width, height);
		// A requested style of 2 is stored as 1, so it shows the view-all icon.
		if(iconStyle == 2) {
			iconStyle = 1;
		}
		iconMode = iconStyle;
        // The label starts at x 12 to clear the arrow and is 14 narrower than the row, for example
        // 162 for a width of 176.
        TextLabel itemLabel = new TextLabel(contentData.toString(),
                12, 1, width - 14, 16);
        // With an icon, the label's maximum width also loses the icon's width so the text stops
        // short of it.
        if(iconMode == 1) {
            itemLabel.setMaxWidth(width - 14 - viewAllNormalIcon.getWidth());
        } else if(iconMode == 2) {
            itemLabel.setMaxWidth(width - 14 - optionsNormalIcon.getWidth());
        }
        addChild(itemLabel);
	}

    /**
     * paint the item.
     * @param g Graphics
     */
    public final void paint(final Graphics g) {
        // Focus and pressed state come from focusTarget when it is a FocusableView; otherwise the
        // item's own focused flag is used and the arrow stays right-pointing.
        boolean isDown = false;
        boolean isFocused = this.focused;
        if (focusTarget instanceof FocusableView) {
            isFocused = focusTarget.focused;
            isDown = ((FocusableView) focusTarget).isHighlighted();
        }
        if (isFocused) {
	        // Rows 0 to 7 use palette indices 0 to 7 and rows 8 to 15 use 7 back to 0, so the band
	        // is symmetric top to bottom.
	        for (int i = 0; i < 16; ++i) {
	            int j = i;
	            if (i > 7) {
	                j = 15 - i;
	            }
	            g.setColor(gradientColorsB[j]);
	            g.drawLine(
	                    0, i,
	                    width, i);
	        }
	        this.setTextColor(0xffffffff);
        } else {
	        // Rows 1 to 14 take indices 0 to 6 and then 6 back to 0 (for example i 13 gives 0),
	        // leaving the edges for the grey border.
	        for (int i = 0; i < 14; ++i) {
	            int j = i;
	            if (i > 6) {
	                j = 13 - i;
	            }
	            int lineColor = gradientColorsD[j];
	            g.setColor(lineColor);
	            g.drawLine(0, i + 1, width, i + 1);
	        }
	        g.setColor(0xff808080);
	        g.drawRect(0, 0, width - 1, height - 1);
	        this.setTextColor(0xff205080);
        }
        // draw an arrow
        g.drawImage((isDown ? ContentMenuItem.downTriangleImage : ContentMenuItem.rightTriangleImage),
                2, 4, Graphics.LEFT | Graphics.TOP);
        // draw the icon
        if(iconMode == 1) {
	        // The icon variant follows this item's own focused flag, not focusTarget.
	        if(this.focused) {
	        	g.drawImage(viewAllFocusedIcon,
	        			width - 1, 2, Graphics.TOP | Graphics.RIGHT);
	        } else {
	        	g.drawImage(viewAllNormalIcon,
	        			width - 1, 2, Graphics.TOP | Graphics.RIGHT);
	        }
        } else if(iconMode == 2) {
	        if(this.focused) {
	        	g.drawImage(optionsFocusedIcon,
	        			width - 1, 2, Graphics.TOP | Graphics.RIGHT);
	        }
        }
        // This is called last, so base-class drawing lands over the background, arrow and icon.
        super.paint(g);
    }

	public int handleKey(int keyCode) {
		switch((int)keyCode) {
		case 8:
			Object extra = this.data;
			if(extra instanceof Category) {
				Category cat = (Category)extra;
				AppView currentView = (AppView)app.getCanvas().currentView;
				app.saveToHistory(currentView);
				// Outside view mode 3, the list view gets a new Category built from the id and
				// name instead of the original instance.
				if(currentView.viewMode != 3) {
					cat = new Category(cat.getId(), cat.toString());
				}
				CategoryListView contView = new CategoryListView(cat, currentView.scrollOffset);
				app.getCanvas().showView(contView);
			}
			// The base handler receives -9999 instead of 8, whether or not the data was a
			// Category.
			keyCode = -9999;
			break;
		}
		return super.handleKey(keyCode);
	}
    
}
