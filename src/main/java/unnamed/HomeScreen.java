/*
 * Draws the app's shared frame: a header image, a background tiled horizontally below it, a shaded
 * soft-key bar along the bottom, and, for the current view, its module's tab icon and soft-key
 * images. The constructor loads all images once. paint reads AppView.canvas.currentView on every
 * call to choose among them, and update marks repaints as skippable while a video plays.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class HomeScreen extends MenuBackgroundView {
    
    /**
     * The order must match the moduleIndex values of the screens, since paint indexes this array
     * directly with them.
     */
    private Image[] tabIcons;
    private Image background;
    private int backgroundWidth;
    private Image quitKey;
    private Image backKey;
    private Image menuKey;
    private Image selectKey;
    
    public HomeScreen() {
        super();
        this.tabIcons = new Image[] { 
            QPMMIDlet.loadImage("/images/tiHome.png"),
            QPMMIDlet.loadImage("/images/tiTv.png"),
            QPMMIDlet.loadImage("/images/tiRadio.png"),
            QPMMIDlet.loadImage("/images/tiClips.png"),
            QPMMIDlet.loadImage("/images/tiSearch.png"),
            QPMMIDlet.loadImage("/images/tiMyService.png"),
            QPMMIDlet.loadImage("/images/tiHelp.png") 
        };
        this.background = QPMMIDlet.loadImage("/images/appBackground.png");
        // Cached so paint can step tiles without querying the image each frame.
        this.backgroundWidth = this.background.getWidth();
        this.quitKey = QPMMIDlet.loadImage("/images/softKeyQuit.png");
        this.backKey = QPMMIDlet.loadImage("/images/softKeyBack.png");
        this.menuKey = QPMMIDlet.loadImage("/images/softKeyMenu.png");
        this.selectKey = QPMMIDlet.loadImage("/images/softKeySelect.png");
    }
    
    public final void update() {
        super.update();
        // skipRepaint is true only while a video is playing.
        this.skipRepaint = (app.getPlayingVideo() != null);
    }
    
    public final void paint(final Painter painter) {
        painter.setColor(-1);
        painter.fillRect(0, 0, this.width, this.height);
        painter.drawImage(AppView.headerImage, 0, 0, Painter.TOP | Painter.LEFT);
        // Draws one more tile than whole widths fit, so a partial last tile is covered. For
        // example, width 176 with a 50-pixel tile gives 4 tiles spanning 200 pixels.
        for (int width = this.width / this.backgroundWidth + 1, i = 0; i < width; ++i) {
            painter.drawImage(this.background, i * this.backgroundWidth, AppView.headerHeight, Painter.TOP | Painter.LEFT);
        }
        // The three one-pixel lines and the 10-pixel band beneath them fill the last 13 rows, the
        // bar in which the soft-key images are drawn.
        painter.setColor(-7829368);
        painter.drawLine(0, this.height - 13, this.width, this.height - 13);
        painter.setColor(-6118750);
        painter.drawLine(0, this.height - 12, this.width, this.height - 12);
        painter.setColor(-3684409);
        painter.drawLine(0, this.height - 11, this.width, this.height - 11);
        painter.setColor(-2565928);
        painter.fillRect(0, this.height - 10, this.width, 10);
        
        AppView screen;
        int moduleIndex;
        // Icon and keys are drawn only when a view is current, and its module index must be 0 to 6.
        if ((screen = (AppView) AppView.canvas.currentView) != null) {
            moduleIndex = screen.moduleIndex;
            
            painter.drawImage(this.tabIcons[moduleIndex], 108, 16, Painter.LEFT | Painter.TOP);
            // Home is the top level, so its left key quits; every other tab goes back.
            painter.drawImage((moduleIndex == app.MENU_HOME) ? this.quitKey : this.backKey, 10, this.height - 11, Painter.LEFT | Painter.TOP);
            painter.drawImage(this.menuKey, this.width - 10, this.height - 11, Painter.RIGHT | Painter.TOP);
            // Anchoring the right edge at half the width plus half the image width centers it. For
            // example, width 176 and a 30-pixel image place it from 73 to 103.
            painter.drawImage(this.selectKey, this.width / 2 + this.selectKey.getWidth() / 2, this.height - 11, Painter.RIGHT | Painter.TOP);
        }
    }
    
}
