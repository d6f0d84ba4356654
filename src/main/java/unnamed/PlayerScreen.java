/*
 * Runs one media clip in a player screen with a strip of controls below it. The strip holds three
 * stacked rows: a title bar, a clip-changing row and a rating row. The clip-changing row's
 * selection is pulled back to `currentIndex` whenever the idle counter is reset. Painting writes a
 * status string over the player area from the media type and player state. Player events drive
 * what follows a clip: canvas clipping for video, moving on at end of media, or a retry dialog on
 * error.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class PlayerScreen extends MediaPlayerView {
  private MediaBar titleBar;
  private ClipRow changeClipView;
  private RatingView clipList;
  public boolean controlsVisible = false;

  public PlayerScreen(ArrayList mediaList, int currentIndex) {
    super(mediaList, currentIndex);
    super.moduleIndex = app.MENU_CLIPS;

    // The rows are stacked at y 1, 15 and 32, with heights 13, 16 and 16.
    titleBar = new MediaBar(player, 0, 1, controlsView.getContentWidth(), 13);

    final String clipChangeLabel = app.getString("CLIP_CHANGE");
    // The label width is shared by the clip row's left padding and the rating row. Their label
    // columns therefore line up; a 60 px label gives 68.
    final int labelWidth = app.fontDefaultPlain.stringWidth(clipChangeLabel) + 8;

    // The anonymous ClipRow draws its label in the left padding and holds a horizontal strip of
    // every clip in `mediaList`.
    changeClipView = new ClipRow(0, 15, controlsView.getContentWidth(), 16) {
      private ContentRowView clipGrid;
      private String title;

      {
        title = clipChangeLabel;
        paddingLeft = labelWidth;
        clipGrid = new ContentRowView(2, 0, getContentWidth() - 3, 16);
        clipGrid.paddingTop = 0;
        // The strip starts with the screen's current clip selected.
        clipGrid.setItemsAt(PlayerScreen.this.mediaList, PlayerScreen.this.currentIndex);
        addChild(clipGrid);
      }

      public final void scrollToIndex(int index) {
        // The strip is only told to move when its selection actually differs from the index.
        if (clipGrid.selectedIndex() != index) {
          clipGrid.selectItem(index);
        }
      }

      public final void paint(Painter g) {
        int i;
        if (super.focused) {
          for( i = 0; i < 16; i++ ) {
            // The index mirrors around the middle, so rows 0 to 7 use gradient entries 0 to 7 and
            // rows 8 to 15 use 7 down to 0. For example, row 10 uses entry 5. This gives a
            // symmetric band across the 16 px row.
            g.setColor(ContentItem.gradientColors[i <= 7 ? i : 15 - i]);
            g.drawLine(0, i, paddingLeft, i);
          }

          g.setColor(0xFFFFFFFF);
        } else {
          // When not focused, one line is drawn per highlight colour, starting one pixel down.
          for( i = 0; i < ContentItem.highlightColors.length; i++ ) {
            g.setColor(ContentItem.highlightColors[i]);
            g.drawLine(0, i+1, paddingLeft, i+1);
          }

          g.setColor(0xFF205080);
        }

        g.font = app.fontDefaultPlain;
        g.drawString(title, 4, 1, Graphics.TOP | Graphics.LEFT);
        super.paint(g);
      }
    };

    clipList = new RatingView(currentMedia, 0, 32,
                            controlsView.getContentWidth(),
                            16,
                            labelWidth);

    controlsView.addChild(titleBar);
    controlsView.addChild(changeClipView);
    controlsView.addChild(clipList);

    // Keys go first to the clip row when the screen opens.
    focusDescendant(changeClipView);
    player.setMedia(currentMedia);
  }

  public final void onShow() {
    super.onShow();
    // The rating row is pointed at `currentMedia` again on each show, since the current clip can
    // change after construction.
    clipList.data = currentMedia;
  }

  public final void resetIdleCounter() {
    // The strip is put back on the playing clip before the idle counter restarts.
    changeClipView.scrollToIndex(currentIndex);

    super.resetIdleCounter();
  }
  
  public final int handleKey(int key) {
    int ret = super.handleKey(key);

    // While the clip row has focus, the user may be browsing the strip, so it is not snapped back
    // to the current clip.
    if( !changeClipView.focused )
      resetIdleCounter();
    
    // Every key repaints the controls, whatever the superclass returned.
    controlsView.skipRepaint = false;
    return ret;
  }

  public final void paint(Painter g) {
    super.paint(g);

    // The clip is restored at the end, so the views painted after this one (the menu, a dialog)
    // are not cut to the player's area.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.setColor(0xFF000000);
    // `clipRect` intersects with the current clip, so the status text cannot spill outside the
    // player.
    g.clipRect(player.x, player.y, player.width, player.height);

    if (player != null) {
      String strStatus = "";
      if (currentMedia.getType() == 1)
        strStatus += "" + app.getString("PLAYER_VIDEO") + " ";
      else if (currentMedia.getType() == 2)
        strStatus += "" + app.getString("PLAYER_AUDIO") + " ";

      // In state 4 a type 1 clip shows no text at all, while any other type gets its prefix plus
      // the streaming label.
      switch (player.state) {
        case 4:
          if (currentMedia.getType() == 1)
            strStatus = "";
          else
            strStatus += app.getString("PLAYER_STREAMING");
          break;
        case 0:
          strStatus += app.getString("PLAYER_STOPPED");
          break;
        case 2:
          strStatus += app.getString("PLAYER_PAUSED");
          break;
        case 3:
          strStatus += app.getString("PLAYER_STREAMING");
          break;
        case 1:
          // `resumeRequested` chooses between the restarting and starting labels.
          strStatus += app.getString(resumeRequested ? "PLAYER_RESTARTING" : "PLAYER_STARTING");
          break;
      }

      /* Set up the text color. */
      g.setColor(0xFFFFFFFF);
      g.font = app.fontDefaultPlain;

      /* Paint status string. */
      g.drawString(
              strStatus,
              player.width   - app.fontDefaultPlain.stringWidth(strStatus) + player.scrollX >> 1,
              player.height  + player.scrollY >> 1,
              Graphics.TOP | Graphics.LEFT);

      g.setColor(0xFFB8B8B8);
      int centerHeight = controlsView.y + clipList.y + clipList.height + 1;
      g.clipRect(controlsView.x, centerHeight, controlsView.width, getContentHeight() - centerHeight);
    }
    g.setClip(clipX, clipY, clipW, clipH);
  }

  public final void playerUpdate(Player p, String event, Object data) {
    Log.debug( "ClipPLayer Event: " + event + "(" + data + ")" );

    if (event.equals("started")) {
      if (currentMedia.isVideo()) {
        int yPos = player.getAbsoluteY() + player.height - 1;
        // For video the canvas clip starts on the player's last pixel row and spans a fixed 240 by
        // 200 area.
        AppView.canvas.setClip(0, yPos, 240, 200);

        Log.debug("clip:(0," + yPos + ",240,200)");
      }
    } else if (event.equals("stopped")) {
    } else if (event.equals("endOfMedia")) {
      app.closeMedia();
      app.hideMenu();

      // If no next clip is played automatically, a search is run on the clip that just ended.
      if (!app.autoPlayNext()) {
        app.search(currentMedia);
      }
    } else if (event.equals("closed")) {
    } else if (event.equals("error")) {
      app.hideMenu();
      // The menu is hidden first, so the retry dialog is not shown under it.
      showRetryDialog();
    }
  }

  /**
   * The abstract base exists so the anonymous row can be held in a typed field that exposes
   * `scrollToIndex`.
   */
  abstract class ClipRow extends View {
    ClipRow(int x, int y, int w, int h) { super(x, y, w, h); }
    abstract void scrollToIndex(int index);
  }

  public final boolean isControlsVisible() {
    return controlsVisible;
  }

  public final void setControlsVisible(boolean controlsVisible) {
    this.controlsVisible = controlsVisible;
  }
}
