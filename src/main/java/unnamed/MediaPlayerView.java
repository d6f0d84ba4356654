/*
 * A base for screens that play one entry from a list of Media objects: the list constructor picks
 * the current entry, sizes a MediaPlayer for the screen and places a controls area below it. The
 * player is a static field, so every instance and getPlayer share the last one created. The active
 * flag links the playback calls: suspendPlayback sets it, pausePlayback and onFlipClose clear it,
 * and onFlipClose reloads the current media when it was set. Key presses start an idle counter
 * that update advances and later switches off.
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

/**
 * A specialized AppView derived class for displaying and handling a MediaPlayer object.
 */
public abstract class MediaPlayerView extends AppView implements PlayerListener {

    public MediaPlayerView() {
        // Both constructors pass true to the base class on screens 176 pixels wide or narrower.
        super(canvas.screenWidth <= 176);
        active = false;
        resumeRequested = false;
        idleCounter = -1;
    }

    public MediaPlayerView(ArrayList list, int startIndex) {
        super(canvas.screenWidth <= 176);

        mediaList = list;
        currentIndex = startIndex;
        // startIndex must be a valid index into list, and the entry there must be a Media.
        currentMedia = (Media) mediaList.get(currentIndex);

        // player
        if (canvas.screenWidth == 176) {
            // On 176-pixel-wide screens the view is 13 pixels shorter than the screen, and the
            // player is 158 high on screens at least 220 tall, else 144.
            height = canvas.screenHeight - 13;
            player = canvas.screenHeight >= 220   ? new MediaPlayer(canvas, this, 0, 0, 176, 158)
                                            : new MediaPlayer(canvas, this, 0, 0, 176, 144);
        } else {
            player = new MediaPlayer(canvas, this, 0, 0, 240, 192);
        }
        player.setFillColor(0xFF000000);
        player.alignment = Painter.HCENTER;

        active = false;
        resumeRequested = false;

        // controls
        controlsView = new View(0, player.height, getContentWidth(), getContentHeight() - player.height);

        // The controls view fills the content area below the player, starting at player.height.
        addChild(player);
        addChild(controlsView);

        idleCounter = -1;
    }

    public final void pausePlayback() {
        if (player != null) {
            player.stop();
            active = false;
        }
    }

    /**
     * Acts only when the player state is 4: streaming type 16 is stopped, any other type is
     * paused. active is set even without a player, which lets onFlipClose reload later.
     */
    public final void suspendPlayback() {
        if (player != null) {
            if (player.state == 4) {
                // either stop or pause the player
                if (currentMedia.getStreamingType() == 16) {
                    // stop the media because it is a live stream
                    player.stop();
                } else {
                    player.getPosition();
                    player.pause();
                }
            }
        }

        active = true;
    }

    /**
     * Handle going over flip
     */
    public final void onFlipClose() {
        // immediately hide controls overlay
        controlsVisible = false;

        // When suspended here or flagged by the app, the current media is set on the player again
        // and resumeRequested is raised; both flags are cleared in every case.
        if (active || app.isFlipClosePaused) {
            // reload the current media
            if (player != null) {
                int currentType = currentMedia.getStreamingType();
                if (currentType == 16) {
                }
                player.setMedia(currentMedia);
            }
            resumeRequested = true;
        }

        // clear paused flag
        app.isFlipClosePaused = false;
        active = false;
    }
    
    public void resetIdleCounter() {
        idleCounter = -1;
    }
    
    public int handleKey(int keyCode) {
        // Key -31 shows the controls and becomes -9999 when type-16 media is in player state 2;
        // key -30 hides them.
        if (keyCode == -31) {
            controlsVisible = true;

            if (player != null && player.media.getStreamingType() == 16 && player.state == 2) {
                keyCode = -9999;
            }
        } else if (keyCode == -30) {
            controlsVisible = false;
        }

        if (player != null) {
            // ignore key presses while the player is busy
            if ((MediaPlayer.isUnrealized()) || player.isNearEnd()) return -9999;
        }

        idleCounter = 0;
        return super.handleKey(keyCode);
    }

    public void update() {
		controlsView.skipRepaint = true;

		// -1 means idle counting is off; the count grows once per update while no dialog or menu
		// is showing, and is switched off at 24.
		if (idleCounter >= 0) {
		    if (idleCounter == 12 * 2) {
				idleCounter = -1;
		        resetIdleCounter();
		    } else if (!app.showingDialogOrMenu()) idleCounter++;
		}

        super.update();
    }

    public void paint(Painter g) {
	    super.paint(g);
	}

    public abstract void playerUpdate(Player player, String event, Object eventData);

    /**
     * Displays a retry dialog and switches to loading the specified media object if Retry was placed
     */
    public final void showRetryDialog() {
        TextButton retryButton = new TextButton(app.getString("BUTTON_PLAY"));
        // Retry sets currentMedia on the shared player again; the cancel button gets no listener
        // here.
        retryButton.listener = new ActionHandler() {
            public final void onAction(Widget button) {
                player.setMedia(currentMedia);
            }
        };

        TextButton cancelButton = new TextButton(app.getString("DIALOG_BUTTON_CANCEL"));

        AppDialog dialog = new AppDialog(app.getString("DIALOG_TRY_PLAY_AGAIN_TITLE"), app.getString("DIALOG_TRY_PLAY_AGAIN_TEXT"), retryButton, cancelButton);
        dialog.setDefaultButton(retryButton);
        canvas.setFocusedView(dialog);
    }

	public static MediaPlayer getPlayer() {
		return player;
	}

	public boolean isControlsVisible() {
		return controlsVisible;
	}

	public void setControlsVisible(boolean controlsVisible) {
		this.controlsVisible = controlsVisible;
	}

	public ArrayList mediaList;
	public int currentIndex;
	public Media currentMedia;
	public static MediaPlayer player;
	public View controlsView;
	private boolean active;
	public boolean controlsVisible = false, resumeRequested;
	private int idleCounter;
}
