/*
 * Plays a clip from the News Clips category and pauses and resumes it with FIRE. It then checks
 * that a paused clip still resumes after a flip close with the pause flag set.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MediaPlayerView;
import unnamed.PlayerScreen;

/** Jobs: browse the clips (Menu → Clips → a category) and play a clip, pausing it with FIRE. */
public class ClipsTest {
    @Test
    public void browseAClipCategoryAndPlayAClip() throws Exception {
        home();
        MediaPlayerView noPlayer = new MediaPlayerView() {
            public void playerUpdate(Player player, String event, Object eventData) {
            }
        };
        // Only checks that the call returns without throwing.
        noPlayer.handleKey(-31); // the show-controls key before any player is set
        openClips(false);
        press(-5);
        waitPlaying("Morning Headlines");

        // UP first brings the controls up; FIRE then pauses, which is state 2, and FIRE again
        // resumes.
        press(-1);
        press(-5);
        assertEquals("paused", 2, MediaPlayerView.getPlayer().state);
        press(-5);
        waitPlaying("Morning Headlines");
        assertTrue("the controls stay shown", text(screen()).contains(app.getString("CLIP_CHANGE")));

        MediaPlayerView view = (MediaPlayerView) screen();
        view.pausePlayback();
        // With the flag set, onFlipClose after a pause is expected to leave the clip playing.
        app.isFlipClosePaused = true;
        view.onFlipClose();
        waitPlaying("Morning Headlines");
        ((PlayerScreen) view).playerUpdate(null, "closed", null);
    }
}
