/*
 * Draws a media progress bar with a play/pause button and a stop button for a MediaPlayer, and
 * maps three key codes to those buttons. The playing field records which button is selected:
 * handleKey sets and reads it, paint picks icon variants from it, and setFocused clears it. paint
 * places the slider by position over duration and prints the time left, while update lets only
 * every fourth frame repaint.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class MediaBar extends ClickableView {

  private static Image barLeft = QPMMIDlet.loadImage("/images/progressBarLeft.png");
  private static Image barMiddle = QPMMIDlet.loadImage("/images/progressBarMiddle.png");
  private static Image barRight = QPMMIDlet.loadImage("/images/progressBarRight.png");
  private static Image sliderImage = QPMMIDlet.loadImage("/images/progressBarSlider.png");
  private static Image playOff = QPMMIDlet.loadImage("/images/mediaPlayOff.png");
  private static Image playOn = QPMMIDlet.loadImage("/images/mediaPlayOn.png");
  private static Image playFocused = QPMMIDlet.loadImage("/images/mediaPlayFocused.png");
  private static Image pauseOff = QPMMIDlet.loadImage("/images/mediaPauseOff.png");
  private static Image pauseOn = QPMMIDlet.loadImage("/images/mediaPauseOn.png");
  private static Image pauseFocused = QPMMIDlet.loadImage("/images/mediaPauseFocused.png");
  private static Image stopOff = QPMMIDlet.loadImage("/images/mediaStopOff.png");
  private static Image stopOn = QPMMIDlet.loadImage("/images/mediaStopOn.png");
  private static Image stopFocused = QPMMIDlet.loadImage("/images/mediaStopFocused.png");

  /**
   * May be null; then keys leave playback alone and the bar shows the slider at its start and
   * "00:00".
   */
  private MediaPlayer player;
  private int frame;
  private boolean playing;
  private int sliderStartX;
  private int sliderTravel;

  public MediaBar(MediaPlayer player, int x, int y, int width, int height) {
    super(x, y, width, height);

    this.player = player;
    this.frame = 0;
    // The slider range starts two pixels inside the left cap and spans the width left after both
    // caps and the slider image, plus four.
    sliderStartX = barLeft.getWidth() - 2;
    sliderTravel = this.width - sliderStartX - barRight.getWidth() -
                    sliderImage.getWidth() + 4;
  }

  public final int handleKey(int keyCode) {
    switch(keyCode) {
      // Key 5 selects the stop button and key 2 the play/pause button; each handled code reaches
      // super.handleKey as -9999.
      case 5:
        if (!playing) {
          playing = true;
        }
        keyCode = -9999;
        break;

      case 2:
        if (playing) {
          playing = false;
        }
        keyCode = -9999;
        break;

      // Acts on the selected button. With stop selected it stops the player and calls app.search
      // on its media; otherwise it pauses a started player or resumes playback.
      case 8:
      if (player != null) {
        if (playing) {
          player.stop();
          app.search(player.media);
        } else {
          if (MediaPlayer.isStarted()) {
            player.pause();
          } else {
            MediaPlayer.resumePlayback();
          }
        }
      }
      keyCode = -9999;
      break;
    }

    return super.handleKey(keyCode);
  }

  public final void setFocused(boolean focused) {
    super.setFocused(focused);

    playing = false;
  }

  public final void update() {
    // Repaints on frames 0, 4 and 8 and skips the three frames in between.
    this.skipRepaint = ((frame % 4) > 0);
    frame++;

    super.update();
  }

  public final void paint(Painter painter) {
    int midWidth = barMiddle.getWidth();
    int barEnd = this.width - barRight.getWidth();
    int x = barLeft.getWidth();

    // Tiles the middle image from the left cap's edge up to barEnd; the caps are drawn afterwards,
    // so they cover any tile overlap.
    while (x <= barEnd) {
      painter.drawImage(barMiddle, x, 0, Painter.LEFT | Painter.TOP);
      x += midWidth;
    }

    painter.drawImage(barLeft, 0, 0, Painter.LEFT | Painter.TOP);
    painter.drawImage(barRight, this.width, 0, Painter.RIGHT | Painter.TOP);

    long current = 0, total = 0;
    int slideX = 0;

    if ((player != null) && !MediaPlayer.isIdle()) {
      current = player.getPosition();
      total = MediaPlayer.getDuration();

      // Example: a travel of 100 and a position of 30 s out of 120 s give slideX 25. When current
      // equals total, the slider stays at its start.
      if ((total != 0) && (current != total)) {
        slideX = (int)((sliderTravel * current) / total);
      }
    }

    painter.drawImage(sliderImage, sliderStartX + slideX, this.height >> 1,
                      Painter.LEFT | Painter.VCENTER);

    boolean isPlaying = (player != null && MediaPlayer.isStarted());
    Image playIcon = isPlaying ? pauseOff : playOff;
    Image stopIcon = stopOff;

    // Unfocused, both buttons use their Off images; focused, the selected button uses its Focused
    // image and the other button its On image.
    if (this.focused) {
      if (playing) {
        playIcon = isPlaying ? pauseOn : playOn;
        stopIcon = stopFocused;
      } else {
        playIcon = isPlaying ? pauseFocused : playFocused;
        stopIcon = stopOn;
      }
    }

    painter.drawImage(playIcon, 2, this.height >> 1,
                      Painter.LEFT | Painter.VCENTER);
    painter.drawImage(stopIcon, 18, this.height >> 1,
                      Painter.LEFT | Painter.VCENTER);

    painter.setColor(app.WHITE);
    painter.font = app.fontStandard;
    // The time left is drawn starting 28 pixels before the bar's right edge.
    painter.drawString(formatTime(total - current), this.width - 28, 1,
                      Painter.LEFT | Painter.TOP);
  }

  /**
   * Converts microseconds to "mm:ss": 125000000 gives 125 s, printed as "02:05".
   */
  private static String formatTime(long microsec) {
    int sec = (int)(microsec / 1000000);

    int m = sec / 60;
    int s = sec % 60;

    return (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
  }
}
