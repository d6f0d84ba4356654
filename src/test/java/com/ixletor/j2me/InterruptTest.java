/*
 * Plays the first channel, then clears the stream URL before each resume. The waits can pass only
 * if resuming, after pauseApp/startApp and after hideNotify/showNotify, fetched the URL again and
 * restarted playback.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.NavSupport.*;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import org.junit.Test;

import unnamed.MediaPlayerView;

/** Issue 15, interruptions: after pauseApp/startApp and hideNotify/showNotify the stream's URL is fetched again. */
public class InterruptTest {
    @Test
    public void resumeFetchesTheStreamAgain() throws Exception {
        startAtHome();
        playFirstChannel();
        Media media = MediaPlayerView.getPlayer().media;
        QPMMIDlet.midlet.pauseApp();
        // Any non-null value seen later must come from a fresh fetch.
        media.url = null;
        QPMMIDlet.midlet.startApp();
        AppHarness.waitFor("the URL fetched again", () -> media.url != null && MediaPlayer.isStarted());
        QPMMIDlet.canvas.hideNotify();
        media.url = null;
        QPMMIDlet.canvas.showNotify();
        AppHarness.waitFor("the URL fetched again", () -> media.url != null && MediaPlayer.isStarted());
    }
}
