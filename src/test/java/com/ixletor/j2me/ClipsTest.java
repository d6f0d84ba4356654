package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;
import static org.junit.Assert.*;

import org.junit.Test;

import unnamed.MediaPlayerView;

/** Jobs: browse the clips (Menu → Clips → a category) and play a clip, pausing it with FIRE. */
public class ClipsTest {
    @Test
    public void browseAClipCategoryAndPlayAClip() throws Exception {
        home();
        openClips(false);
        press(-5);
        waitPlaying("Morning Headlines");

        press(-1);
        press(-5);
        assertEquals("paused", 2, MediaPlayerView.getPlayer().state);
        press(-5);
        waitPlaying("Morning Headlines");
        assertTrue("the controls stay shown", text(screen()).contains(app.getString("CLIP_CHANGE")));
    }
}
