package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

/**
 * GUI to display the tree list scroll bar
 *
 */
public final class ScrollBar extends ProgressBar {
    /*
     * Initialisation Variables
     */
    private static Image[] arrowImages = {
    	QPMMIDlet.loadImage("/images/scroll_arrow.png"),
    	QPMMIDlet.loadImage("/images/scroll_arrow_off.png")
	};
    private static Image[] topImages = {
    	QPMMIDlet.loadImage("/images/scroll_top.png"),
    	QPMMIDlet.loadImage("/images/scroll_top_off.png")
	};
    private static Image[] fillImages = {
    	QPMMIDlet.loadImage("/images/scroll_fill.png"),
    	QPMMIDlet.loadImage("/images/scroll_fill_off.png")
	};
    private static Image[] bottomImages = {
    	QPMMIDlet.loadImage("/images/scroll_bottom.png"),
    	QPMMIDlet.loadImage("/images/scroll_bottom_off.png")
	};
    /**
     * The width comes from the first fill image and serves both states, so focused and unfocused
     * images must share one width.
     */
    private static int thumbWidth = fillImages[0].getWidth();
    
    /**
     * instance of the ScrollBar
     */
    public ScrollBar() {
        super(VERTICAL, thumbWidth);
    }

    /**
     * Display scroll bar with arrow head and fill border based on unfocused or focused state.
     */
    public final void paint(Painter painter) {
        // Index 1 selects the *_off images; index 0 is used only while the parent is focused.
        int n = 1;
        
        // use the focused images when the parent object is focused
        if ((parent != null) && parent.focused) {
            n = 0;
        }
        
        // set up the initial scroll bar parameters
        int y,
            topHeight = topImages[n].getHeight(),
            bottomHeight = bottomImages[n].getHeight(),
            h = height-bottomHeight;
        int step = fillImages[n].getHeight();
        // Fill tiles are drawn upward from just above the bottom cap. The top cap is drawn after
        // them so it covers any tile reaching into its area, and this order must hold.
        y = h-step;

        // while the scroll bar hasn't reached the top
        while (y > 0) {
            // draw the scroll bar border
            painter.drawImage(fillImages[n], 0, y, Painter.LEFT|Painter.TOP);
            // move to the next segment
            y -= step;
        }
        
        // draw the top segment with fill border
        painter.drawImage(topImages[n], 0, 0, Painter.LEFT|Painter.TOP);
        // draw the bottom segment with fill border
        painter.drawImage(bottomImages[n], 0, height, Painter.LEFT|Painter.BASELINE);
        
        // set up the scroll bar arrow parameters
        int arrowH = arrowImages[n].getHeight();
        // endPercent == 100 pins the arrow to the top and also avoids dividing by zero. Otherwise
        // startPercent is scaled over the track between the caps: height 100, caps 10 each, arrow
        // 8, start 30 and end 40 give 10 + 72*30/60 = 46.
        y = (endPercent == 100 ? 0 : topHeight+(height-topHeight-bottomHeight-arrowH)*startPercent/(100-endPercent));
        // draw the scroll bar arrow head
        painter.drawImage(arrowImages[n], 1, y, Painter.LEFT|Painter.TOP);
    }
}
