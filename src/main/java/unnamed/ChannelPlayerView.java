/*
 * Plays one entry of a media playlist, shows its icon, stream metadata and a playlist pager, and
 * interrupts listening on a frame-counted schedule. The constructor builds the layout, requests
 * metadata and, if it is not cached, the icon, then hands the media to the MediaPlayer.
 * handleResponse later fills in the icon and the metadata list that the strip displays. update
 * counts frames in restartTime: at regularTime it lowers the volume and opens a countdown dialog,
 * and adTime frames later it stops playback and offers to resume. Key presses and the Continue
 * button reset that count, and icons are cached in a record store keyed by content id.
 */
package unnamed;

import com.ixletor.j2me.AppDialog;
import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ChannelPlayerView extends MediaPlayerView
  implements ResponseHandler {
  public ChannelPlayerView(ArrayList playlist, int currentIndex) {
    super.mediaList = playlist;
    super.currentIndex = currentIndex;
    super.currentMedia = (Media) super.mediaList.get(super.currentIndex);
    // A screen width of 176 selects the small background and the smaller panel sizes below; every
    // other width gets the large variants.
    underlayImage =
      QPMMIDlet.loadImage(
        AppView.canvas.screenWidth == 176
        ? "/images/bg_small.png" : "/images/bg_large.png");
    player =
      new MediaPlayer(AppView.canvas, this, 0, 0, 0, 0);

    // Only the 176-wide layout shrinks the view height by 13 pixels; its panel is 158 high when
    // the screen is at least 220 tall, else 144.
    if (AppView.canvas.screenWidth == 176) {
      this.height = AppView.canvas.screenHeight - 13;
      contentPanel =
        AppView.canvas.screenHeight >= 220
        ? new View(0, 0, 176, 158) : new View(0, 0, 176, 144);
    } else contentPanel = new View(0, 0, 240, 192);
    contentPanel.alignment = Painter.HCENTER;
    addChild(player);
    addChild(contentPanel);
    // controlsView takes whatever content height remains beneath contentPanel, so contentPanel
    // must be sized first.
    super.controlsView =
      new View(
        0,
        contentPanel.height,
        getContentWidth(),
        getContentHeight() - contentPanel.height);
    addChild(super.controlsView);

    // Centres the 96-pixel icon panel, a 7-pixel gap and the underlay strip vertically in
    // contentPanel; with height 158 and a 30-pixel underlay, top is (158 - 133) / 2 = 12, which
    // puts the strip at 115.
    int top = (contentPanel.height - 96 - 7 - underlayImage.getHeight()) / 2;

    iconPanel = new View(0, top, getContentWidth(), 96);
    iconStrip = new StreamInfoView(0, top + 7 + 96, getContentWidth(), underlayImage.getHeight());
    iconStrip.centerImage = underlayImage;
    // The strip holds the same list object that handleResponse clears and refills, so new metadata
    // appears without reassigning items.
    iconStrip.items = metaDataList;

    contentPanel.addChild(iconPanel);
    contentPanel.addChild(iconStrip);

    Media media = (Media) playlist.get(currentIndex);
    // Configured times are in seconds and are converted to frames, because update runs once per
    // frame. Media type 2 (radio) uses the radio limit.
    regularTime =
      app.configuration.width * QPMCanvas.getFps();
    moduleIndex = app.MENU_TV;
    if (media.getType() == 2) {
      regularTime =
        app.configuration.height * QPMCanvas.getFps();
      moduleIndex = app.MENU_RADIO;
    }
    adTime =
      app.configuration.maxItems * QPMCanvas.getFps();
    // reminderWaitTime is a fixed 20 seconds in frames and sets how often update requests metadata
    // again.
    reminderWaitTime = 20 * QPMCanvas.getFps();
    playlistView =
      new GridPager(
        0,
        1,
        super.controlsView.getContentWidth() - 8,
        super.controlsView.getContentHeight() - 2);
    playlistView.alignment = Painter.HCENTER;
    playlistView.setItemsAt(super.mediaList, super.currentIndex);
    super.controlsView.addChild(playlistView);
    focusDescendant(playlistView);

    app.userAgent.fetchAudioMetaData(this, media);

    // Uses the icon cached in the record store. Otherwise the loading message stays up until the
    // icon response arrives in handleResponse.
    mediaImage = loadIcon(media.getId());
    if (mediaImage != null) {
      imageView = new ImageView(mediaImage);
      imageView.alignment = Painter.HCENTER | Painter.VCENTER;
      iconPanel.addChild(imageView);
    } else {
      app.userAgent.fetchContentIconSized(this, media, true);
      app.showLoadingMessage(
        app.getString("DIALOG_INFO_TITLE"),
        app.getString("RETRIEVING_DATA"),
        true);
    }
    player.setMedia(media);
  }

  public final int handleKey(int key) {
    // While the reminder dialog is up, any key closes it and restores the saved volume, which also
    // restarts the count.
    if (isPaused) {
      // Dismiss remind dialog
      app.dismissDialog();
      restoreVolume();
    }
    // Any key restarts the listening count at 1, pushing the next volume drop a full regularTime
    // away; a count still at 0, before the first update, is left alone.
    if (restartTime > 0) restartTime = 1;

    return AppView.handleChannelKey(super.handleKey(key));
  }

  public final void resetIdleCounter() {
    // If the user moved the pager selection, it is snapped back to the playing item before the
    // base idle handling runs.
    if (playlistView.selectedIndex() != super.currentIndex)
      playlistView.selectItem(super.currentIndex);

    super.resetIdleCounter();
  }

  public final void update() {
    // The checks run only while the player reports started, but restartTime keeps rising either
    // way. Equality tests make each action fire on a single frame: with regularTime 3000 and
    // adTime 150, the volume drops at frame 3000 and playback stops at frame 3150.
    if (MediaPlayer.isStarted() &&
        restartTime >= regularTime) {
      if (restartTime == regularTime) duckVolume();

      if (restartTime == regularTime + adTime) {
        // Clears the paused flag and puts the volume back before stopping, so handleKey does not
        // treat the resume dialog as the reminder dialog.
        isPaused = false;
        MediaPlayer.setGlobalVolume(savedVolume);
        player.stop();
        showResumeDialog();
      }
    }
    restartTime++;
    reminderTime++;
    // Metadata is requested again every reminderWaitTime frames, and then the counter restarts
    // from zero.
    if (reminderTime == reminderWaitTime) {
      app.userAgent.fetchAudioMetaData(this, super.currentMedia);
      reminderTime = 0;
    }
    super.update();
  }

  /**
   * The current volume must be saved before it is set to 10, because restoreVolume and update
   * write savedVolume back.
   */
  private void duckVolume() {
    isPaused = true;
    savedVolume = MediaPlayer.getVolume();
    MediaPlayer.setGlobalVolume(10);
    showRemindDialog();
  }

  private void restoreVolume() {
    // Called from the Continue button and from handleKey; setting restartTime to 1 means the next
    // reminder comes a full regularTime later.
    AppView.canvas.resetClip();
    isPaused = false;
    restartTime = 1;
    MediaPlayer.setGlobalVolume(savedVolume);
  }

  private void showRemindDialog() {
    TextButton button =
      new TextButton(app.getString("DIALOG_BUTTON_CONTINUE"));
    button.listener =
      new ActionHandler() {
        public void onAction(Widget button) {
          restoreVolume();
        }
      };
    // The countdown is 13 pixels high and starts from adTime frames, which matches the delay until
    // update stops playback.
    View view =
      new RemindCountdownView(
        AppDialog.getDialogContentWidth(),
        13);
    AppDialog dialog =
      new AppDialog(
        app.getString("DIALOG_REMIND_TITLE"),
        view,
        button,
        null);
    dialog.setDefaultButton(button);
    AppView.canvas.setFocusedView(dialog);
  }

  private void showResumeDialog() {
    TextButton resumeButton =
      new TextButton(app.getString("DIALOG_BUTTON_RESUME"));
    resumeButton.listener =
      new ActionHandler() {
        // Resume hands the current media to the player again; Cancel has no listener and only
        // closes the dialog.
        public void onAction(Widget w) {
          player.setMedia(currentMedia);
        }
      };
    TextButton cancelButton =
      new TextButton(app.getString("DIALOG_BUTTON_CANCEL"));
    AppDialog dialog =
      new AppDialog(
        app.getString("DIALOG_RESUME_TITLE"),
        app.getString("DIALOG_RESUME_TEXT"),
        resumeButton,
        cancelButton);
    dialog.setDefaultButton(resumeButton);
    AppView.canvas.setFocusedView(dialog);
  }

  public final void playerUpdate(
      Player player, String event, Object errorData) {
    Log.debug("ChannelPLayer Event: " + event + "(" + errorData + ")");
    // Only the error event acts, hiding the menu and offering a retry; the other events are logged
    // and ignored.
    if (event.equals("started")) {
    }
    else if (event.equals("stopped")) {
    }
    else if (event.equals("endOfMedia")) {
    }
    else if (event.equals("closed")) {
    }
    else if (event.equals("volumeChanged")) {
    }
    else if (event.equals("error")) {
      app.hideMenu();
      showRetryDialog();
    }
  }

  public final void handleResponse(
    int actionType, byte[] bytes, Object params, Object headers) {
    try {

    // A null body is logged with the headers but still reaches the switch, so each case handles
    // the null itself.
    if (bytes == null) {
      Log.error(
        "Action " + actionType
          + " failed: " + (headers == null ? "" : headers.toString()));
    }
    switch (actionType) {
      case 10:
        Content content = (Content)params;
        // The loading dialog shown by the constructor is dismissed whether or not the icon
        // arrived.
        app.dismissDialog();
        if (bytes != null) {
          // The bytes are cached before decoding, so the next view of this id gets the icon from
          // loadIcon instead of the network.
          saveIcon(content.getId(), bytes);
          mediaImage =
            Image.createImage(bytes, 0, bytes.length);
          imageView = new ImageView(mediaImage);
          imageView.alignment = Painter.HCENTER | Painter.VCENTER;
          iconPanel.addChild(imageView);
        } else Log.error("Missing contentId=" + content.getId() + ", response=null");
        break;
      case 25:
        String data = null;
        ArrayList metaData = null;
        if (bytes != null) {
          data = new String(bytes);
          Log.debug(data);
          try {
            // Metadata is replaced only when the status code is 1. Each record needs at least
            // three fields; otherwise the exception is logged and the list keeps the entries added
            // so far.
            if (MetadataParser.getStatusCode(data) == 1) {
              String allMetaData[] = MetadataParser.splitRecords(data);
              metaDataList.clear();
              for (int i = 0; i < allMetaData.length; i++) {
                String fields[] = MetadataParser.splitFields(allMetaData[i]);
                MetaData md =
                  new MetaData(fields[0], fields[1], fields[2]);
                metaDataList.add(md);
                Log.debug("metaData received:" + md.toString());
              }
            }
          } catch (Exception e) {
            Log.error(e.getMessage(), e);
          }
        }
        break;
    }
    }
    catch (Exception e)
    {
      Log.error("Exception onActionResponse(ViewChannelPlayer): " + e.getMessage(),e);
    }
  }

  public final void paint(Painter painter) {
    if (AppView.canvas.screenWidth == 176) {
      // Tiles the background across the top with one extra tile to cover the remainder; width 176
      // with 50-pixel tiles gives 176 / 50 + 1 = 4 tiles.
      int count = width / tileWidth + 1;
      for (int i = 0; i < count; i++)
        painter.drawImage(
          backgroundImage,
          i * tileWidth,
          0,
          Painter.TOP | Painter.LEFT);
    }
    super.paint(painter);
  }

  /**
   * Returns null when the store is missing, no record matches, or decoding fails; the constructor
   * then requests the icon over the network.
   */
  private static Image loadIcon(String s) {
    Image image = null;
    String rsName =
      "app_" + "radio" + "_large_icons"
      + app.getLanguageSuffixForRS();
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(rsName, false);
      int len = rs.getNumRecords();
      // Record ids start at 1. The first record whose trimmed 16-byte prefix equals the id and
      // that has data past the prefix wins, so a duplicate saved later for the same id is never
      // read.
      for (int i = 1; i <= len; i++) {
        byte data[] = rs.getRecord(i);
        // Each record starts with the content id padded to 16 bytes, followed by the image data
        String sId = new String(data, 0, 16);
        if (sId.trim().equals(s) && data.length > 16) {
          image =
            Image.createImage(data, 16,
              data.length - 16);
          break;
        }
      }
    } catch (RecordStoreNotFoundException e) {
      Log.warn(e.getMessage() + ": " + rsName);
    } catch (Exception e) {
      Log.error(e.getMessage(), e);
    } finally {
      try {
        // The store is closed on every path, including failed reads.
        if (rs != null) rs.closeRecordStore();
      } catch (Exception e) {
        Log.error(e.getMessage());
      }
    }
    return image;
  }

  /**
   * Appends a new record on each call rather than replacing an old one; the store is created if
   * absent.
   */
  private static void saveIcon(String s, byte[] data) {
    String rsName =
      "app_" + "radio" + "_large_icons"
      + app.getLanguageSuffixForRS();
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore(rsName, true);
      byte record[] = new byte[data.length + 16];
      // Pads the id with spaces to 16 characters; exactly 16 bytes of its encoding are copied, so
      // a longer id is cut to its first 16 bytes.
      for (int i = s.length(); i < 16; i++) s += " ";

      System.arraycopy(s.getBytes(), 0, record, 0, (record.length - data.length));

      System.arraycopy(
        data,
        0,
        record,
        record.length - data.length,
        data.length);
      rs.addRecord(record, 0, record.length);
    } catch (RecordStoreNotFoundException e) {
      Log.debug(e.getMessage() + ": " + rsName);
    } catch (Exception e) {
      Log.error(e.getMessage(), e);
    } finally {
      try {
        if (rs != null) rs.closeRecordStore();
      } catch (Exception e) {
        Log.error(e.getMessage());
      }
    }
  }

  private int regularTime;

  private int adTime;

  /**
   * Frames since the last reset, compared in update against regularTime and regularTime + adTime.
   */
  private int restartTime;

  private int reminderWaitTime;

  private int reminderTime;

  private GridPager playlistView;

  /**
   * True from the volume drop until the reminder is dismissed or its time runs out.
   */
  private boolean isPaused;

  /**
   * The volume in effect before the drop, written back on Continue or when playback stops.
   */
  private int savedVolume;

  private Image mediaImage;

  private Image backgroundImage =
    QPMMIDlet.loadImage("/images/appBackground.png");

  /**
   * Field initializers run in order, so backgroundImage is already loaded when its width is read
   * here.
   */
  private int tileWidth = backgroundImage.getWidth();

  private Image underlayImage;

  private ImageView imageView;

  private View contentPanel;

  private View iconPanel;

  private StreamInfoView iconStrip;

  private ArrayList metaDataList = new ArrayList();

  // Shows the remaining reminder time and plays the reminder sound once per second
  final class RemindCountdownView extends View {

    public final void update() {
      if (remaining > 0) {
        // Because remaining starts at adTime, the sound and the reset to volume 10 also happen on
        // the first frame whenever adTime is a whole number of seconds.
        if (remaining % fps == 0) {
          app.playRemindSound();
          MediaPlayer.setGlobalVolume(10);
        }
        remaining--;
      }
      super.update();
    }

    public final void paint(Painter painter) {
      painter.setColor(0xFFFFFFFF);
      painter.font = app.fontDefaultPlain;
      // remaining / fps + 1 rounds the seconds up: with fps 10, remaining 95 shows 10 and
      // remaining 0 shows 1.
      painter.drawString(
        text1 + " " + (remaining / fps + 1) + " " + text2,
        0,
        height >> 1,
        Painter.LEFT | Painter.VCENTER);

      super.skipRepaint = false;
    }

    public final int handleKey(int keyCode) {
      return super.handleKey(keyCode);
    }

    private String text1;
    private int fps;
    private int remaining;
    private String text2;


    RemindCountdownView(int width, int height) {
      super(width, height);
      text1 = app.getString("DIALOG_REMIND_TEXT_1");
      fps = QPMCanvas.getFps();
      // remaining reads the enclosing view's adTime once, at construction.
      remaining = adTime;
      text2 = app.getString("DIALOG_REMIND_TEXT_2");
    }
  }

}
