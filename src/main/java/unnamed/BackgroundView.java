/*
 * Fills the screen with an underlay image, loaded once when the class loads, by tiling it edge to
 * edge, then draws the application logo over the top-left corner.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public class BackgroundView extends AppView {
	/* background image for menu only */
    private static Image underlayImage =
    	QPMMIDlet.loadImage("/images/menuUnderlay.png");
    
	public BackgroundView() {
		super(true);
	}
	
    // tiles the underlay image over the whole screen, then draws the logo
    public static void drawBackground(Graphics g) {
        final Image img = underlayImage;
        // When underlayImage is null, no tiling is done but the logo is still drawn.
        if (img != null) {
            final int w = img.getWidth();
            final int h = img.getHeight();
            int x = 0,
            y = 0;
            // Rows and columns step by the image size from 0, so the last ones may run past the
            // screen edge.
            while (y < screen.height) {
                x = 0;
                while (x < screen.width) {
                    g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
                    x += w;
                }
                y += h;
            }
        }
        if (app.logo != null) {
        	g.drawImage(app.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    
}
