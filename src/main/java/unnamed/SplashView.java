/*
 * Paints a black splash screen with a centred image, a spinner and a status line, and runs a small
 * load state machine from resetChildren. A delayed splash starts loadState at -1 and starts the
 * navigator on the next call; onLoadComplete sets it to 1, and the second call after that runs
 * app.onLoadSuccess and returns it to 0. The image, status text and state are static, so setStatus
 * and onLoadComplete need no instance.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class SplashView extends BackgroundView {

    private static Image    splashImage     = QPMMIDlet.loadImage("/images/splash.png");
    private static Image    splashAnimImage = QPMMIDlet.loadImage("/images/splashAnim.png");
    private static TextItem statusText      = new TextItem("", app.fontDefaultPlain, AppView.screen.width - 42);
    private static int      frameCount      = 0;
    private static int      frameInterval   = 5;
    private static int      loadState;

    public SplashView(boolean delayed) {
        loadState = delayed ? -1 : 0;
        ((Component) this).opaque = true;
        statusText.alignment = 1;
        AnimatedImage spinner;
        (spinner = new AnimatedImage(splashAnimImage, splashAnimImage.getWidth(), splashAnimImage.getHeight() / 7)).alignment = 1;
        spinner.animating = true;
        addChild(spinner);
        // The spinner sits 40 px below the vertical centre, and the status text 3 px below the
        // spinner.
        spinner.setY((height >> 1) + 40);
        statusText.setY(spinner.y + spinner.height + 3);
        statusText.setColor(-1);
        addChild(statusText);
    }

    public final void paint(Graphics g) {
        // Opaque black (0xFF000000) under the centred image.
        g.setColor(-16777216);
        g.fillRect(0, 0, width, height);
        g.drawImage(splashImage, width >> 1, height >> 1, Graphics.VCENTER | Graphics.HCENTER);
        super.paint(g);
    }

    public static void onLoadComplete() {
        app.dismissDialog();
        loadState = 1;
    }

    public static void setStatus(String status) {
        if (status == null) {
            status = "";
        }

        statusText.setText(status);
    }

    public final void resetChildren() {
        if (loadState < 0) {
            ++loadState;
            if (loadState == 0) {
                AppView.navigator.start();
            }
        }

        if (loadState > 0) {
            if (loadState > 1) {
                app.onLoadSuccess();
                loadState = 0;
            } else {
                ++loadState;
            }
        }

        ((Component) this).layoutValid = false;
        ++frameCount;
        // Layout is invalidated on every call, but the children are reset only on every fifth.
        if (frameCount % frameInterval == 0) {
            super.resetChildren();
        }

    }
}
