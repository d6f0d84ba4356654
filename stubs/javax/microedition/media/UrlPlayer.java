// Stand-in: JSR-135 player for http:// locators. It fetches the body with Connector and keeps time by
// the clock (duration from a WAV header, else unknown); it makes no sound and draws no video.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

class UrlPlayer implements Player {
	// delivers the events of all players in order and times their ends
	private static final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "UrlPlayer events");
		thread.setDaemon(true);
		return thread;
	});

	private final String locator;
	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private final Volume volume = new Volume();
	private final Video video = new Video();
	private volatile int state = UNREALIZED;
	private HttpConnection connection;
	private String contentType;
	private long duration = TIME_UNKNOWN;
	// while STARTED: the media time at startNanos
	private long mediaTime;
	private long startNanos;
	private int loops = 1, loopsLeft = 1;
	private Future<?> end;

	UrlPlayer(String locator) {
		this.locator = locator;
	}

	public synchronized void realize() throws MediaException {
		check();
		if (state == UNREALIZED) {
			connect();
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state != REALIZED) return;
		if (connection == null) connect();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			InputStream in = connection.openInputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			throw fail(e);
		} finally {
			disconnect();
		}
		duration = wavDuration(body.toByteArray());
		state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) return;
		if (duration != TIME_UNKNOWN && mediaTime >= duration) mediaTime = 0;
		state = STARTED;
		run();
		post(PlayerListener.STARTED, mediaTime);
	}

	public synchronized void stop() throws MediaException {
		check();
		pause();
	}

	public synchronized void deallocate() {
		check();
		pause();
		if (state == PREFETCHED) state = REALIZED;
	}

	public synchronized void close() {
		if (state != CLOSED) {
			if (end != null) end.cancel(false);
			disconnect();
			state = CLOSED;
			MIDletBridge.removeMediaPlayer(this);
			post(PlayerListener.CLOSED, null);
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		realized();
		mediaTime = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
		if (state == STARTED) run();
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		check();
		if (state != STARTED) return mediaTime;
		long now = mediaTime + (System.nanoTime() - startNanos) / 1000;
		return duration == TIME_UNKNOWN ? now : Math.min(now, duration);
	}

	public int getState() { return state; }

	public synchronized long getDuration() {
		check();
		return duration;
	}

	public synchronized String getContentType() {
		realized();
		return contentType;
	}

	public synchronized void setLoopCount(int count) {
		check();
		if (state == STARTED) throw new IllegalStateException("Player is started");
		if (count == 0) throw new IllegalArgumentException("Loop count 0");
		loops = loopsLeft = count;
	}

	public synchronized void addPlayerListener(PlayerListener listener) {
		check();
		if (listener != null) listeners.addElement(listener);
	}

	public synchronized void removePlayerListener(PlayerListener listener) {
		check();
		listeners.removeElement(listener);
	}

	public synchronized Control[] getControls() {
		realized();
		return new Control[] { volume, video };
	}

	public synchronized Control getControl(String type) {
		realized();
		if (type.indexOf('.') < 0) type = "javax.microedition.media.control." + type;
		return type.equals(VolumeControl.class.getName()) ? volume : type.equals(VideoControl.class.getName()) ? video : null;
	}

	private void check() {
		if (state == CLOSED) throw new IllegalStateException("Player is closed");
	}

	private void realized() {
		check();
		if (state == UNREALIZED) throw new IllegalStateException("Player is unrealized");
	}

	private void connect() throws MediaException {
		try {
			connection = (HttpConnection) Connector.open(locator);
			int code = connection.getResponseCode();
			if (code != HttpConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + locator);
			contentType = connection.getType();
		} catch (IOException e) {
			disconnect();
			throw fail(e);
		}
	}

	private void disconnect() {
		try {
			if (connection != null) connection.close();
		} catch (IOException e) {
			// nothing left to release
		}
		connection = null;
	}

	private MediaException fail(IOException e) {
		post(PlayerListener.ERROR, e.toString());
		return new MediaException(e.toString());
	}

	// restarts the clock from mediaTime and times the end of media
	private void run() {
		startNanos = System.nanoTime();
		if (end != null) end.cancel(false);
		if (duration != TIME_UNKNOWN) end = events.schedule(this::reachEnd, duration - mediaTime, TimeUnit.MICROSECONDS);
	}

	private void pause() {
		if (state == STARTED) {
			mediaTime = getMediaTime();
			if (end != null) end.cancel(false);
			state = PREFETCHED;
			post(PlayerListener.STOPPED, mediaTime);
		}
	}

	private synchronized void reachEnd() {
		if (state != STARTED || getMediaTime() < duration) return;
		mediaTime = duration;
		post(PlayerListener.END_OF_MEDIA, duration);
		if (loopsLeft < 0 || --loopsLeft > 0) {
			mediaTime = 0;
			run();
			post(PlayerListener.STARTED, mediaTime);
		} else {
			loopsLeft = loops;
			state = PREFETCHED;
		}
	}

	private void post(String event, Object data) {
		events.execute(() -> {
			for (PlayerListener listener : listeners.toArray(new PlayerListener[0])) {
				listener.playerUpdate(this, event, data);
			}
		});
	}

	// RIFF/WAVE: the data chunk's size over the fmt chunk's byte rate, in microseconds
	private static long wavDuration(byte[] b) {
		if (b.length < 12 || !new String(b, 0, 4).equals("RIFF") || !new String(b, 8, 4).equals("WAVE")) return TIME_UNKNOWN;
		long byteRate = 0;
		for (long p = 12; p + 8 <= b.length; p += 8 + ((le(b, (int) p + 4) + 1) & ~1L)) {
			int i = (int) p;
			String id = new String(b, i, 4);
			if (id.equals("fmt ") && i + 20 <= b.length) {
				byteRate = le(b, i + 16);
			} else if (id.equals("data") && byteRate > 0) {
				return Math.min(le(b, i + 4), b.length - i - 8) * 1000000L / byteRate;
			}
		}
		return TIME_UNKNOWN;
	}

	private static long le(byte[] b, int i) {
		return (b[i] & 0xFFL) | (b[i + 1] & 0xFFL) << 8 | (b[i + 2] & 0xFFL) << 16 | (b[i + 3] & 0xFFL) << 24;
	}

	private class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;

		public synchronized void setMute(boolean mute) {
			if (mute != muted) post(PlayerListener.VOLUME_CHANGED, this);
			muted = mute;
		}

		public synchronized int setLevel(int value) {
			value = Math.max(0, Math.min(100, value));
			if (value != level) post(PlayerListener.VOLUME_CHANGED, this);
			// The level is only stored in this stub; in JSR-135 it sets the loudness of the sound
			// played.
			return level = value;
		}

		public synchronized boolean isMuted() { return muted; }
		public synchronized int getLevel() { return level; }
	}

	private class Video implements VideoControl {
		private boolean initialized;

		public synchronized Object initDisplayMode(int mode, Object arg) {
			if (initialized) throw new IllegalStateException("Display mode already set");
			// Only direct video on a Canvas is accepted in this stub; JSR-135 also defines
			// USE_GUI_PRIMITIVE, which returns a GUI item.
			if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) throw new IllegalArgumentException("Only USE_DIRECT_VIDEO on a Canvas");
			initialized = true;
			return null;
		}

		// nothing is drawn, so location, size and visibility only need a display mode
		public void setDisplayLocation(int x, int y) { shown(); }
		public void setDisplaySize(int width, int height) { shown(); }
		public void setVisible(boolean visible) { shown(); }
		/**
		 * These are fixed at 176x144 in this stub, whatever is loaded; JSR-135 gives the source
		 * video's width and height.
		 */
		public int getSourceWidth() { return 176; }
		public int getSourceHeight() { return 144; }

		public byte[] getSnapshot(String type) throws MediaException {
			shown();
			if (type != null && !type.equals("encoding=png")) throw new MediaException("Unsupported snapshot type " + type);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				// The snapshot is always an all-black frame in this stub, where JSR-135 captures
				// the frame being shown.
				ImageIO.write(new BufferedImage(getSourceWidth(), getSourceHeight(), BufferedImage.TYPE_INT_RGB), "png", png);
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
			return png.toByteArray();
		}

		private synchronized void shown() {
			if (!initialized) throw new IllegalStateException("initDisplayMode not called");
		}
	}
}
