/*
 * A tab or list row whose height comes from a shared background image, drawn in one of three
 * looks: focused, selected (its index equals the parent's focus index) or normal. The first
 * constructor shows an icon with text at x 20; the second has no icon and centres the title using
 * the tab bar's font. The text drawn is countText, which setCount formats as a capped number. The
 * shared images load once when the class initialises, before any constructor reads the background
 * height.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class ListItem extends ClickableView {
    private static Image tabBackground = QPMMIDlet.loadImage("/images/tabBackground.png");

    public static Image tvIcon       = QPMMIDlet.loadImage("/images/iconTV.png");
    public static Image radioIcon    = QPMMIDlet.loadImage("/images/iconRadio.png");
    public static Image videoIcon    = QPMMIDlet.loadImage("/images/iconVideo.png");
    public static Image audioIcon    = QPMMIDlet.loadImage("/images/iconAudio.png");
    public static Image wallpaperIcon = QPMMIDlet.loadImage("/images/iconWallpaper.png");
    public static Image ringtoneIcon = QPMMIDlet.loadImage("/images/iconRingtone.png");

    private Image       icon;

    public String       countText;

    private int         textX;

    public ListItem(Image icon, int width) {
        super(width, tabBackground.getHeight());
        this.icon = icon;
        countText = "";
        textX = 20;
    }

    public ListItem(TitledListView tabBar, String title, int width) {
        super(width, tabBackground.getHeight());
        icon = null;
        countText = title;
        // Subtraction binds tighter than the shift, so this is (width - textWidth) / 2: a width of
        // 60 and a 20-pixel title give x 20.
        textX = width - tabBar.getFont().stringWidth(title) >> 1;
    }

    public final boolean isSelected() {
        if (parent != null && parent.indexOfChild(this) == parent.focusIndex) {
            return true;
        }
        return false;
    }

    // The background image holds three states side by side: normal, selected, focused
    public final void paint(Painter g) {
        // Each state's frame is a third of the image width; 10-pixel edges on each side leave
        // step_w pixels of middle to tile across the row.
        int left_w = tabBackground.getWidth() / 3;
        int step_w = left_w - 20;
        int mid_w = width - left_w + 10;
        int color;

        if (focused) {
            // Middle slices are drawn right-anchored at mid_w and stepped leftward until the
            // remainder fits under the left cap; with a 90-pixel image (left_w 30, step_w 10) and
            // width 100, mid_w runs 80, 70 down to 20, and the left cap then covers 0 to 20.
            while (mid_w > step_w) {
                g.drawRegion(tabBackground, 2 * left_w + 10, 0,
                               step_w, height, 0, mid_w,
                               0, Painter.RIGHT | Painter.TOP);
                mid_w -= step_w;
            }
            // The caps are drawn after the tiles so they cover any slice that overlaps either
            // edge.
            g.drawRegion(tabBackground, 2 * left_w, 0,
                           left_w - 10, height, 0, 0,
                           0, Painter.LEFT | Painter.TOP);
            g.drawRegion(tabBackground, 2 * left_w + 10, 0,
                           left_w - 10, height, 0, width,
                           0, Painter.RIGHT | Painter.TOP);
            // Icon frames sit 12 pixels apart: x 0 normal, 12 selected, 24 focused.
            if (icon != null) {
                g.drawRegion(icon, 24, 0, 12, 12,
                                0, 3, 4, Painter.LEFT | Painter.TOP);
            }

            color = -1;
        } else if (isSelected()) {
            while (mid_w > step_w) {
                g.drawRegion(tabBackground, left_w + 10, 0, step_w, height, 0, mid_w, 0, Painter.RIGHT | Painter.TOP);
                mid_w -= step_w; 
            }
            g.drawRegion(tabBackground, left_w, 0, left_w - 10, height, 0, 0, 0, Painter.LEFT | Painter.TOP);
            g.drawRegion(tabBackground, left_w + 10, 0, left_w - 10, height, 0, width, 0, Painter.RIGHT | Painter.TOP);

            if (icon != null) {
                g.drawRegion(icon, 12, 0, 12, 12,
                                0, 3, 4, Painter.LEFT | Painter.TOP);
            }

            color = -14659456;
        } else {
            while (mid_w > step_w) {
                g.drawRegion(tabBackground, 10, 0, step_w, height,
                               0, mid_w, 0, Painter.RIGHT | Painter.TOP);
                mid_w -= step_w;
            }
            g.drawRegion(tabBackground, 0, 0, left_w - 10, height, 0,
                           0, 0, Painter.LEFT | Painter.TOP);
            g.drawRegion(tabBackground, 10, 0, left_w - 10,
                           height, 0, width, 0, Painter.RIGHT
                                          | Painter.TOP);

            if (icon != null) {
                g.drawRegion(icon, 0, 0, 12, 12, 0, 3, 4, Painter.LEFT | Painter.TOP);
            }

            color = -1;
        }

        g.setColor(color);
        g.font = app.fontDefaultPlain;
        g.drawString(countText, textX, 3, Painter.LEFT | Painter.TOP);
    }

    public final void setCount(int value, boolean plus) {
        int max = 99;

        // A negative value clears the text so no count is drawn.
        if (value < 0) {
            countText = "";
            return;
        }
        // Values above 99 are clamped and forced to carry a plus, so 150 becomes 99+.
        if (value > max) {
            value = max;
            plus = true;
        }
        // The number is followed by + only when asked or clamped: 5 gives 5, or 5+ with plus set.
        countText = value + (plus ? "+" : "");
    }
}
