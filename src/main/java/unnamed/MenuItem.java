/*
 * Paints a category header row: a label, a triangle and an optional icon on the right, over a
 * gradient or a framed band. The focus that picks the background comes from the parent ChannelView
 * when there is one, otherwise from the row itself. Key 8 on a Category row opens its view-all
 * CategoryView, following the same steps as the view-all menu action.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class MenuItem extends ContentItem {

    /**
     * Loaded once when the class loads and shared by every row.
     */
    private static Image viewAllNormalIcon = QPMMIDlet.loadImage("/images/viewAllNormal.png");
    private static Image viewAllFocusedIcon = QPMMIDlet.loadImage("/images/viewAllFocused.png");
    private static Image optionsNormalIcon = QPMMIDlet.loadImage("/images/optionsNormal.png");
    private static Image optionsFocusedIcon = QPMMIDlet.loadImage("/images/optionsFocused.png");
    /**
     * 1 draws the view-all icons on the right; 0 draws none. A requested mode 2 is stored as 1.
     */
    private int iconMode;

    public MenuItem(Object _object, int _w, int _h) {
        this(_object, _w, _h, 0);
    }

    public MenuItem(Object _object, int _w, int _h, int _iconMode) {
        super(_object, _w, _h);
        if (_iconMode == 2) {
            _iconMode = 1;
        }
        iconMode = _iconMode;

        // The label starts at x=12, after the triangle, and is 14 pixels narrower than the row. In
        // mode 1 its maximum width also loses the icon width, so the text stops before the
        // right-hand icon.
        Label label = new Label(_object.toString(), 12, 1, _w - 14, 16);
        if (iconMode == 1) {
            label.setMaxWidth(_w - 14 - viewAllNormalIcon.getWidth());
        } else if (iconMode == 2) {
            label.setMaxWidth(_w - 14 - optionsNormalIcon.getWidth());
        }
        addChild(label);
    }

    /**
     * Key 8 is rewritten to -9999 before it reaches super.handleKey, whatever the data type, so
     * the base class never acts on key 8. Every other key passes through unchanged.
     */
    public final int handleKey(int _key) {
        switch (_key) {
            case 8:
                // open the view all view for this row if it is a category
                if (data instanceof Category) {
                    AppView current = (AppView) app.getCanvas().currentView;
                    app.saveToHistory(current);

                    Category category = (Category) data;
                    if (current.moduleIndex != app.MENU_CLIPS) {
                        category = new Category(category.getId(), category.toString());
                    }
                    app.getCanvas().setCurrentView(new CategoryView(category, current.step));
                }
                _key = -9999;
                break;
        }
        return super.handleKey(_key);
    }

    public final void paint(Painter painter) {
        int x = 0;
        int y = 0;
        boolean isHighlightColor = false;
        boolean isSelected = false;
        Widget parent = this.parent;
        // Inside a ChannelView the row looks selected when the parent is focused, and the triangle
        // points down once the parent reports isPastThreshold.
        if (parent instanceof ChannelView) {
            isSelected = parent.focused;
            if (((ChannelView) parent).isPastThreshold()) {
                isHighlightColor = true;
            }
        } else {
            isSelected = super.focused;
        }

        boolean isSunken = isHighlightColor;

        if (isSelected) {
            int i;
            // Rows 0 to 7 use colours 0 to 7 and rows 8 to 15 use 15-i, which is 7 down to 0. For
            // example, row 9 uses index 6, so the gradient is mirrored about the middle.
            for (i = 0; i < 16; ++i) {
                int imageIndex = (i <= 7 ? i : 15 - i);
                painter.setColor(gradientColors[imageIndex]);
                painter.drawLine(0, i, width, i);
            }
            setTextColor(app.WHITE);
        } else {
            int i;
            // Fourteen lines start at y=1. The index is i up to 6, then 13-i (row 10 uses 3), and
            // a grey frame is drawn around the row afterwards.
            for (i = 0; i < 14; ++i) {
                int imageIndex = (i <= 6 ? i : 13 - i);
                painter.setColor(smallGradientColors[imageIndex]);
                painter.drawLine(0, i + 1, width, i + 1);
            }
            painter.setColor(0xFF808080);
            painter.drawRect(0, 0, width - 1, height - 1);
            setTextColor(0xFF205080);
        }

        Image triangle = (isSunken ? triangleDownImage : triangleRightImage);
        painter.drawImage(triangle, 2, 4, Painter.TOP | Painter.LEFT);

        if (iconMode == 1) {
            // The icon variant follows the row's own focus, not the parent-derived selection used
            // for the background.
            if (super.focused) {
                painter.drawImage(viewAllFocusedIcon, width - 1, 2, Painter.TOP | Painter.RIGHT);
            } else {
                painter.drawImage(viewAllNormalIcon, width - 1, 2, Painter.TOP | Painter.RIGHT);
            }
        } else if (iconMode == 2) {
            if (super.focused) {
                painter.drawImage(optionsFocusedIcon, width - 1, 2, Painter.TOP | Painter.RIGHT);
            }
        }
        // The base class paints last, so the label and children appear on top of the background.
        super.paint(painter);
    }
}
