/*
 * Plays a playlist of Media items in a MediaPlayer, with a view below it for extra content.
 * Subclasses receive player events through playerUpdate. The playlist constructor picks the player
 * size from the screen size and stores the player in a static field shared by all instances.
 * pauseVideo and resumeVideo track a paused flag that resumeVideo also clears when an app-wide
 * flip-close pause is set. handleKey restarts an idle frame counter that update advances.
 */
package unnamed;

import com.ixletor.j2me.AppDialog;
import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class VideoScreen extends AppView implements PlayerListener
{
  private int idleCounter;
  public ArrayList playlist;
  public Media media;
  public int playlistIndex;
  /**
   * Static, so the playlist constructor replaces the player of any earlier screen.
   */
  public static MediaPlayer mediaPlayer;
  private boolean paused;
  public boolean resumed;
  public View playerView;

  public VideoScreen()
  {
    // The superclass flag is true for screens 176 pixels wide or narrower.
    super((canvas.screenWidth <= 176));
    paused = false;
    resumed = false;
    idleCounter = -1;
  }

  public VideoScreen(ArrayList medias, int startIndex)
  {
    super((canvas.screenWidth <= 176));
    playlist = medias;
    playlistIndex = startIndex;
    media = (Media) playlist.get(playlistIndex);

    // A 176-wide screen gets a 176x158 player from height 220 upward and 176x144 below that. Any
    // other width gets 240x192.
    if (canvas.screenWidth == 176)
    {
      height = canvas.screenHeight - 13;

      if (canvas.screenHeight >= 220)
      {
        mediaPlayer = new MediaPlayer(canvas, this, 0, 0, 176, 158);
      }
      else
      {
        mediaPlayer = new MediaPlayer(canvas, this, 0, 0, 176, 144);
      }
    }
    else
    {
      mediaPlayer = new MediaPlayer(canvas, this, 0, 0, 240, 192);
    }

    mediaPlayer.setForegroundColor(0xff000000);
    mediaPlayer.alignment = Painter.HCENTER;
    paused = false;
    resumed = false;

    // The remaining area below the player
    playerView = new View(0, mediaPlayer.height, getContentWidth(), getContentHeight() - mediaPlayer.height);

    addChild(mediaPlayer);
    addChild(playerView);

    idleCounter = -1;
  }

  public final void stopVideo()
  {
    if (mediaPlayer != null)
    {
      mediaPlayer.stop();
      paused = false;
    }
  }

  public final void pauseVideo()
  {
    // Media of type 16 is stopped, and other media is paused and released; either way resumeVideo
    // later restarts it with play.
    if (mediaPlayer != null && mediaPlayer.state == 4)
    {
      if (media.getType() == 16)
      {
        mediaPlayer.stop();
      }
      else
      {
        mediaPlayer.pause();

        mediaPlayer.release();
      }
    }

    // Set even when nothing was playing, so the next resumeVideo calls play.
    paused = true;
  }

  public final void resumeVideo()
  {
    // Resuming replays the current media through play(media) when paused or flip-close paused.
    // Both flags are cleared whether or not anything was paused.
    if (paused || app.isFlipClosePaused)
    {
      if (mediaPlayer != null)
      {
        int type = media.getType();
        if (type == 16)
        {
        }

        mediaPlayer.play(media);
      }

      resumed = true;
    }

    app.isFlipClosePaused = false;
    paused = false;
  }

  public void resetIdleCounter()
  {
    idleCounter = -1;
  }

  public int handleKey(int keyCode)
  {
    // Keys are swallowed while the player is busy
    if (mediaPlayer != null && (MediaPlayer.isLoading() || mediaPlayer.isBusy()))
    {
      return -9999;
    }

    Widget child;
    if ((child = app.getPlayingVideo()) != null)
    {
      int bottom = child.getAbsoluteY() + child.height;
      // Repaints the screen strip below the playing video, because its area is not redrawn here.
      canvas.repaint(0, bottom, canvas.screenWidth, canvas.screenHeight - bottom);
    }

    // Any handled key restarts idle counting from 0.
    idleCounter = 0;
    return super.handleKey(keyCode);
  }

  public void update()
  {
    playerView.skipRepaint = true;
    if (idleCounter >= 0)
    {
      // Counts frames only while no dialog or menu is open. After 24 frames the counter returns to
      // -1 and stops.
      if (idleCounter == 24)
      {
        idleCounter = -1;
        resetIdleCounter();
      }
      else if (!app.showingDialogOrMenu())
      {
        idleCounter += 1;
      }
    }

    super.update();
  }

  public void paint(Painter g)
  {
    super.paint(g);
  }

  public abstract void playerUpdate(Player p, String event, Object eventData);

  public final void showPlayErrorDialog()
  {
    final ButtonView playBtn = new ButtonView(app.getString("BUTTON_PLAY"));
    // The play button retries the current media. Only this button gets a listener here.
    playBtn.listener = new ActionHandler()
    {
      public final void onAction(Widget sender)
      {
        mediaPlayer.play(media);
      }
    };

    final ButtonView cancelBtn = new ButtonView(app.getString("DIALOG_BUTTON_CANCEL"));

    AppDialog dom = new AppDialog(app.getString("DIALOG_TRY_PLAY_AGAIN_TITLE"), app.getString("DIALOG_TRY_PLAY_AGAIN_TEXT"), playBtn, cancelBtn);
    dom.focusButton(playBtn);

    canvas.showDialog(dom);
  }

  public static MediaPlayer getMediaPlayer()
  {
    return mediaPlayer;
  }
}
