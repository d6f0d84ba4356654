/*
 * Drives one shared media player through create, realize, prefetch and start, one step at a time
 * from the view's per-tick update, and places direct video inside the view's bounds. setMedia or
 * resumePlayback set a sequence number that update counts up, calling advancePlayer when it
 * reaches a trigger value. Each successful step moves the number into the next range, and a
 * failure closes the player and resets the number to 0. The Player and the sequence number are
 * static, so every instance shares them. Player events are timed to track the playback position
 * and then forwarded to the supplied listener.
 */
package com.ixletor.j2me.component;

import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.View;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import unnamed.Painter;
import unnamed.Log;

public class MediaPlayer extends View implements PlayerListener {
	/**
	 * Set to 1 while loading, 2 on pause or after prefetch without autoplay, 3 after prefetch with
	 * autoplay, 4 once playback has started, and 0 on stop or error; paint reads it.
	 */
	public int state;
	
	private boolean autoPlay = true;
	private int scaleMode = 0; // 0 Full Screen, 1 Actual Size, 2 Fit To Screen
	private int offsetX, offsetY, displayWidth, displayHeight;

	/**
	 * Milliseconds: startTime is stamped on each STARTED event, and elapsedTime adds up the spans
	 * that end at each STOPPED event.
	 */
	private long startTime = 0;
	private long elapsedTime = 0;

	private QPMCanvas canvas;
	private PlayerListener listener;
	private Image snapshot;
	/**
	 * Static, so constructing an instance or calling setMedia closes whatever player another
	 * instance left open.
	 */
	private static Player player;
	public Media media;
	
	public boolean needsRestart = false;
	
	// the play sequence, advanced once per tick
	private static int playState;
	
	public MediaPlayer(QPMCanvas canvas, PlayerListener listener, int x, int y, int width, int height) {
		super(x, y, width, height);
		
		this.canvas = canvas;
		this.listener = listener;
		
		// Resets the shared sequence to 0, so update does nothing until setMedia supplies a URL.
		closePlayer();

		offsetX = 0;
		offsetY = 0;
		displayWidth = width;
		displayHeight = height;
	}

	public final boolean isVideo() {
		return (isStarted() && this.media.getType() == 1);
	}
	
	public static boolean isStarted() {
		return (player != null && player.getState() == Player.STARTED);
	}
	
	public static boolean isPrefetched() {
		return (player != null && player.getState() == Player.PREFETCHED);
	}
	
	public static boolean isUnrealized() {
		if (player != null) {
			int state = player.getState();
			
			return (state == Player.UNREALIZED || state == Player.REALIZED);
		}

		return false;
	}

	public final boolean isNearEnd() {
		if (player != null) {
			if (player.getState() == Player.STARTED && media.getStreamingType() == 32) {
				long remaining = player.getDuration() - player.getMediaTime();
				
				// Duration and media time are in microseconds, so this holds during the last two
				// seconds of playback.
				if (remaining > 0 && remaining < 1000 * 1000 * 2) {
					return true;
				}
			}
		}
		
		return false;
	}

	public static boolean isIdle() {
		return (player == null || player.getState() == Player.CLOSED);
	}

	public final void setMedia(Media media) {
		closePlayer();
		
		elapsedTime = 0;
		
		state = 1;
		this.media = media;
				
		if (this.media != null && this.media.url != null) {
			// Update counts from 201 to 205 before the first advancePlayer call creates the
			// player; without a URL the sequence stays at 0 from closePlayer.
			playState = 200;
		}
	}
	
	public static void resumePlayback() {
		// Useful once the sequence is parked at 500: the next tick reaches 502, and advancePlayer
		// starts the prefetched player.
		playState = 501;
	}
	
	public final void pause() {
		needsRestart = true;
		state = 2;
		captureSnapshot();
	}

	public final void stop() {
		state = 0;
		closePlayer();		
	}

	/**
	 * Makes one transition per call, chosen by the player's current state, and stores the next
	 * trigger range in playState, so going from no player to playing takes four calls from update.
	 */
	private void advancePlayer() {			
		try {
			if (isIdle()) {
				String url = media.url;
				int start = url.indexOf('?');
				
				// Dots after the '?' are escaped, so '?f=a.b.mp4' becomes '?f=a%2Eb%2Emp4'; a '?'
				// at index 0 leaves the URL unchanged.
				if (start > 0) {
					String query = url.substring(start);
					String path = url.substring(0, start);
		
					// escape the dots in the query string
					String escapedQuery = "";
					int i = 0;
					for (int p = query.indexOf('.', 0); p >= 0; p = query.indexOf('.', i)) {
						escapedQuery += query.substring(i, p) + "%2E";
						i = p + 1;
					}
		
					escapedQuery += query.substring(i, query.length());
					query = escapedQuery;
		
					url = path + query;
				}

				player = Manager.createPlayer(url);
				
				player.setLoopCount(1);
				// Routes player events through playerUpdate, which keeps the timing and relays
				// them.
				player.addPlayerListener(this);
				
				playState = 300;
				state = 1;
				
				return;
			}
			
			if (player.getState() == Player.UNREALIZED) {
				player.realize();
				
				if (player.getState() != Player.REALIZED) {
					throw new Exception("MediaPlayer: Player failed to realize.");
				}
				
				playState = 400;
				state = 1;
				
				return;
			}
			
			if (player.getState() == Player.REALIZED) {
				player.prefetch();
				
				if (player.getState() != Player.PREFETCHED) {
					throw new Exception("MediaPlayer: Player failed to prefetch.");
				}
				
				// With autoplay the sequence goes to 501, so the next tick starts playback;
				// otherwise it parks at 500 until resumePlayback.
				if (autoPlay) {
					playState = 501;
					state = 3;
					
					return;
				}
				
				playState = 500;
				state = 2;
				
				return;
			}
			
			if (player.getState() != Player.PREFETCHED) {
				// nothing to advance in any other state
				return;
			}
			
			player.start();
			
			// After a pause the player is stopped and started once more; failures of this extra
			// pair are swallowed, and the state check below decides the outcome.
			if (needsRestart) {
				try {
					player.stop();
				} catch (Exception ex) {
					// ignored
				}
				
				try {
					player.start();
				} catch (Exception ex) {
					// ignored
				}
				
				needsRestart = false;
			}

			if (player.getState() != Player.STARTED) {
				throw new Exception("MediaPlayer: Player failed to start.");
			}
			
			state = 4;
			playState = 600;

			layoutVideo();
		} catch (IOException e) {
			reportError(e.getMessage());
			closePlayer();
			
			Log.error(e.getMessage(), e);
		} catch (MediaException e) {
			reportError(e.getMessage());
			closePlayer();

			Log.error(e.getMessage(), e);
		} catch (Exception e) {
			reportError(e.getMessage());
			closePlayer();

			Log.error(e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, so the canvas clip is reset after every step.
			canvas.resetClip();
		}
	}

	/**
	 * Saves a PNG frame of the running video for paint to show while paused, then stops the
	 * player, which moves a started player back to PREFETCHED so it can be started again.
	 */
	private void captureSnapshot() {
		try {
			if (player != null && player.getState() == Player.STARTED) {
				VideoControl videoControl = null;

				try {
					videoControl = (VideoControl)((Controllable)player).getControl("VideoControl");
					Log.debug("Video control object:" + videoControl);
					if (videoControl != null) {
						byte[] snapshot = videoControl.getSnapshot("encoding=png");
						this.snapshot = Image.createImage(snapshot, 0, snapshot.length);
					}
					Log.debug("Video Control setVibile(false) is called.");
				}
				catch(Exception ex){
					ex.printStackTrace();				
				}
				
				player.stop();
			}
		} catch (Exception e) {
			reportError(e.getMessage());
			closePlayer();
			
			Log.error(e.getMessage(), e);
		}
		
		// Parks the sequence whether or not a player was running, so update stops advancing until
		// resumePlayback.
		playState = 500;
	}
	
	/**
	 * The reference is kept; isIdle treats a closed player as idle, and playState 0 halts update.
	 */
	private static void closePlayer() {			
		if (player != null) {
			player.close();
		}
		
		playState = 0;
	}
	
	public final void layoutVideo() {
		try {
			VideoControl videoControl = (VideoControl)((Controllable)player).getControl("VideoControl");
			
			if (videoControl != null) {
				// render the video directly on the canvas
				try {
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
				} catch (IllegalStateException ise) { // display mode already initialized
				} catch (IllegalArgumentException iae) {
					iae.printStackTrace();
				}
				
				if (media.getType() == 1) {
					offsetX = 0;
					offsetY = 0;

					displayWidth = videoControl.getSourceWidth();
					displayHeight = videoControl.getSourceHeight();

					// For example, 320x240 video in a 176x208 view: full screen stretches it to
					// 176x208; actual size keeps 320x240 at offsets -72, -16; fit compares the
					// ratios scaled by 64 (85 > 54), giving 176x132 at offsets 0, 38.
					switch (scaleMode) {
						case 0: {
							displayWidth = width;
							displayHeight = height;
							break;
						}
						
						case 1: {
							offsetX = (width - displayWidth) >> 1;
							offsetY = (height - displayHeight) >> 1;
							break;
						}

						case 2: {
							if ((displayWidth << 6) / displayHeight > (width << 6) / height) {
							  displayHeight = displayHeight * width / displayWidth;
							  displayWidth = width;
							  
							  offsetX = (width - displayWidth) >> 1;
							  offsetY = (height - displayHeight) >> 1;
							} else {
							  displayWidth = displayWidth * height / displayHeight;
							  displayHeight = height;
							  
							  offsetY = (height - displayHeight) >> 1;
							  offsetX = (width - displayWidth) >> 1;
							}
							
							break;
						}
					}

					videoControl.setDisplaySize(displayWidth, displayHeight);
					// Direct video is placed in canvas coordinates, so the view's absolute
					// position is added to the centring offsets.
					videoControl.setDisplayLocation(getAbsoluteX() + offsetX, getAbsoluteY() + offsetY);
				
					videoControl.setVisible(true);
				
					Log.debug("Display Size: " + displayWidth + ", " + displayHeight);
				}
			}
		} catch (MediaException e) {
			return;
		}
	}
	
	private void reportError(String error) {
		state = 0;
		
		if (listener != null) {
			// The listener receives an ERROR event carrying the shared player and the message.
			listener.playerUpdate(player, PlayerListener.ERROR, error);
		}
	}
	
	public void playerUpdate(Player player, String event, Object data) {					
		if (event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.CLOSED)) {
			canvas.resetClip();
		}
		
		if (event.equals(PlayerListener.STARTED)) {
			startTime = System.currentTimeMillis();
		} else if (event.equals(PlayerListener.STOPPED)) {
			// Only the span since the latest STARTED is added, so repeated pauses add up.
			elapsedTime += System.currentTimeMillis() - startTime;
		}
		
		if (listener != null) {
			// Every event, including the ones used for timing, is passed on unchanged.
			listener.playerUpdate(player, event, data);
		}
	}

	public final void update() {
		// advance the play sequence, one player step after a few ticks
		if (playState >= 200 && playState < 500) {
			// Trigger values are 205 (create), 301 (realize), 401 (prefetch) and 502 (start); each
			// step jumps playState to the start of the next range, and 0, 500 and 600 are never
			// advanced.
			if (playState < 300) {
				playState++;
				
				if (playState == 300 - 100 + 5) {
					advancePlayer();
				}
			} else if (playState < 400) {
				playState++;
				
				if (playState == 400 - 100 + 1) {
					advancePlayer();
				}
			} else if (playState < 500) {
				playState++;
				
				if (playState == 500 - 100 + 1) {
					advancePlayer();
				}
			}
		} else if (playState >= 501 && playState < 600) {
			playState++;
			
			if (playState == 600 - 100 + 2) {
				advancePlayer();
			}
		}
		
		super.update();
	}
	
	public final void paint(Painter g) {
		if (state != 4) { // fill the background when not playing
			g.setColor(getFillColor());
			g.fillRect(0, 0, width, height);
		}
		
		// draw the snapshot
		if (state == 2 && snapshot != null) {
			// The paused frame is drawn at its own size, centred in the view.
			g.drawImage(snapshot, width >> 1, height >> 1, Painter.HCENTER | Painter.VCENTER);
		}
	}
	
	public static void setVolume(Player player, int volume) {
		try {
			if (player != null) {
				VolumeControl control = (VolumeControl) ((Controllable)player).getControl("VolumeControl");
				
				if (control != null) {
					// VolumeControl levels run from 0 to 100, and values outside that range are
					// clamped by the control.
					control.setLevel(volume);
				}
			}
		} catch (Exception e) {
			Log.error(e.getMessage(), e);
		}
	}
	
	public static void setGlobalVolume(int volume) {
		if (player != null) {
			setVolume(player, volume);
		}
	}

	public static int getVolume() {
		// Stays 0 when the player is idle, has no volume control, or throws.
		int volume = 0;
		
		try {
			if (!isIdle()) {
				VolumeControl control = (VolumeControl) ((Controllable)player).getControl("VolumeControl");
			
				if (control != null) {
					volume = control.getLevel();
				}
			}
		} catch (Exception e) {
			app.showExceptionMessage(e);
			
			e.printStackTrace();
		}
		
		return volume;
	}

	// microseconds
	public static long getDuration() {
		return isIdle() ? 0 : player.getDuration();
	}
	
	public final long getPosition() {
		// Milliseconds are scaled to microseconds; while PREFETCHED only the accumulated time
		// counts, otherwise the running span is added, so 2,000 ms elapsed plus 3,000 ms since
		// start gives 5,000,000.
		long position = (isPrefetched() ? elapsedTime : System.currentTimeMillis() - startTime + elapsedTime) * 1000L; // microseconds
		long duration = getDuration();
		
		// With no open player the duration is 0, so the position is clamped to 0. An unknown duration
		// of -1 clamps it to -1.
		if (position > duration) {
			position = duration;
		}
		
		return position;
	}	
}
