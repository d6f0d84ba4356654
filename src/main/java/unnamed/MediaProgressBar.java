/*
 * Draws a media control with play/pause and stop buttons, a progress slider and the remaining
 * time, and turns keys into player actions. Keys 2 and 5 move the selection between play/pause and
 * stop, held in the playing field. Key 8 then either stops playback and calls app.search on the
 * player's media, or pauses or resumes depending on MediaPlayer.isStarted. The images are static
 * and shared by every instance, and tick lets only every fourth call repaint.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class MediaProgressBar extends CommandItem {
    private static Image barLeftImage = QPMMIDlet.loadImage("/images/progressBarLeft.png");
    private static Image barMiddleImage = QPMMIDlet.loadImage("/images/progressBarMiddle.png");
    private static Image barRightImage = QPMMIDlet.loadImage("/images/progressBarRight.png");
    private static Image sliderImage = QPMMIDlet.loadImage("/images/progressBarSlider.png");

    private static Image playOffImage = QPMMIDlet.loadImage("/images/mediaPlayOff.png");
    private static Image playOnImage = QPMMIDlet.loadImage("/images/mediaPlayOn.png");
    private static Image playFocusedImage = QPMMIDlet.loadImage("/images/mediaPlayFocused.png");
    private static Image pauseOffImage = QPMMIDlet.loadImage("/images/mediaPauseOff.png");
    private static Image pauseOnImage = QPMMIDlet.loadImage("/images/mediaPauseOn.png");
    private static Image pauseFocusedImage = QPMMIDlet.loadImage("/images/mediaPauseFocused.png");
    private static Image stopOffImage = QPMMIDlet.loadImage("/images/mediaStopOff.png");
    private static Image stopOnImage = QPMMIDlet.loadImage("/images/mediaStopOn.png");
    private static Image stopFocusedImage = QPMMIDlet.loadImage("/images/mediaStopFocused.png");

    private MediaPlayer player;
    /**
     * sliderStartX and sliderTravel are computed once from the image widths and the component
     * width.
     */
    private int animTick, sliderStartX, sliderTravel;
    // True while the stop button rather than play/pause is selected
    private boolean playing;

    public MediaProgressBar(MediaPlayer player, int x, int y, int width, int height) {
        super(x, y, width, height);
        this.player = player;
        animTick = 0;
        sliderStartX = barLeftImage.getWidth() - 2;
        // Example: width 120, caps 8 px wide and a 6 px slider give a start of 6 and a travel of
        // 120-6-8-6+4 = 104.
        sliderTravel = this.width - sliderStartX - barRightImage.getWidth() - sliderImage.getWidth() + 4;
    }

    public final void setFocused(boolean flag) {
        super.setFocused(flag);
        // Any focus change resets the selection to play/pause.
        playing = false;
    }

    public final int handleKey(int e) {
        switch (e) {
            case 2:
                if (playing) playing = false;
                // Keys 2, 5 and 8 are consumed as -9999 so that super does not act on them; other
                // keys pass through.
                e = -9999;
                break;
            case 5:
                if (!playing) playing = true;
                e = -9999;
                break;
            case 8:
                // Without a player, key 8 is consumed and nothing happens.
                if (player == null) e = -9999;
                else {
                    if (playing) {
                        player.stop();
                        app.search(player.media);
                    } else if (MediaPlayer.isStarted()) player.pause();
                    else MediaPlayer.resumePlayback();
                    e = -9999;
                }
                break;
        }

        return super.handleKey(e);
    }

    public final void tick() {
        // Repaint happens when animTick is 0, 4, 8 and so on; the three ticks between are skipped.
        super.skipRepaint = animTick % 4 > 0;
        ++animTick;
        super.tick();
    }

    public final void paint(Graphics g) {
        int tileWidth = barMiddleImage.getWidth();
        int tileEnd = width - barRightImage.getWidth();
        // Tiles start at the left cap's right edge. The last tile may run under the right cap,
        // which is drawn afterwards.
        for (int i = barLeftImage.getWidth(); i <= tileEnd; i += tileWidth) {
            g.drawImage(barMiddleImage, i, 0, Graphics.LEFT | Graphics.TOP);
        }

        g.drawImage(barLeftImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(barRightImage, width, 0, Graphics.RIGHT | Graphics.TOP);
        long position = 0;
        long duration = 0;
        int posSlider = 0;
        if (player != null && !MediaPlayer.isIdle()) {
            position = player.getPosition();
            duration = MediaPlayer.getDuration();
            // Example: travel 104, position 30 s and duration 120 s give 26 px. A zero duration,
            // or a position equal to the duration, leaves the slider at its start.
            if (duration != 0 && position != duration) posSlider = (int) (sliderTravel * position / duration);
        }

        g.drawImage(sliderImage, sliderStartX + posSlider, height >> 1, Graphics.LEFT | Graphics.VCENTER);
        boolean bool = false;
        if (player != null && MediaPlayer.isStarted()) bool = true;
        Image image = bool ? pauseOffImage : playOffImage;
        Image image2 = stopOffImage;
        // Unfocused, both buttons use Off images. Focused, the selected button uses its Focused
        // image and the other its On image.
        if (super.focused) {
            if (playing) {
                image = bool ? pauseOnImage : playOnImage;
                image2 = stopFocusedImage;
            } else {
                image = bool ? pauseFocusedImage : playFocusedImage;
                image2 = stopOnImage;
            }
        }

        g.drawImage(image, 2, height >> 1, Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(image2, 18, height >> 1, Graphics.LEFT | Graphics.VCENTER);
        g.setColor(ContentMenuItem.blackColor);
        g.font = app.fontStandard;
        // Remaining time is duration minus position, drawn 28 px in from the right edge.
        g.drawString(formatTime(duration - position), width - 28, 1, Graphics.LEFT | Graphics.TOP);
    }

    // Formats a time given in microseconds as mm:ss
    private static String formatTime(long l) {
        // Example: 95,000,000 µs is 95 s, which gives "01:35".
        int n = (int) (l / 1000000);
        int hour = n / 60;
        int min = n % 60;
        return (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;
    }
}
