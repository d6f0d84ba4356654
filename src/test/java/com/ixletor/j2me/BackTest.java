/*
 * Drives the MIDlet through AppHarness key presses and checks which view object each back step
 * restores, both after a played channel and after Help is opened over Search.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.press;
import static com.ixletor.j2me.AppHarness.screen;
import static com.ixletor.j2me.NavSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.toolkit.ui.View;

import org.junit.Test;

import unnamed.ChannelListView;
import unnamed.HelpScreen;
import unnamed.HomeView;
import unnamed.SearchView;

/** Issue 15, back: the left soft key or CLEAR stops media and shows the last saved view (never a player). */
public class BackTest {
    @Test
    public void backReturnsThroughTheHistory() throws Exception {
        startAtHome();
        View home = screen();
        playFirstChannel();
        press(BACK);
        waitForScreen(ChannelListView.class);
        assertFalse(MediaPlayer.isStarted());
        press(CLEAR);
        waitForScreen(HomeView.class);
        // Same instance, so Home is shown again rather than rebuilt.
        assertSame(home, screen());

        press(MENU);
        // Four presses move focus from the first menu entry to the fifth, which the test expects
        // to open Search.
        for (int i = 0; i < 4; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitForScreen(SearchView.class);
        View search = screen();
        press(MENU);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(HelpScreen.class);
        press(BACK);
        // press already waits 400 ms, so the check needs no polling.
        assertSame(search, screen());
        press(BACK);
        assertSame(home, screen());
    }
}
