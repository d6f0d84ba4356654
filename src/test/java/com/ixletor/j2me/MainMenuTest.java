/*
 * Opens the main menu over a playing channel and visits each entry in turn, one DOWN from the
 * previous screen, checking its screen type and moduleIndex. It finally wraps past Exit to Home
 * and then goes up to Exit.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.dialog;
import static com.ixletor.j2me.AppHarness.press;
import static com.ixletor.j2me.NavSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixletor.j2me.component.MediaPlayer;

import org.junit.Test;

import unnamed.ChannelListView;
import unnamed.HelpScreen;
import unnamed.HomeView;
import unnamed.MainMenu;
import unnamed.SearchView;
import unnamed.ServicesView;

/** Issue 15, main menu: over a playing channel (paused, CLEAR resumes), each entry, wrapping both ways. */
public class MainMenuTest {
    @Test
    public void menuPausesAndOpensEveryEntry() throws Exception {
        startAtHome();
        playFirstChannel();
        press(MENU);
        // Opening the menu pauses playback; CLEAR closes it, and playback resumes.
        assertTrue(dialog() instanceof MainMenu);
        assertFalse(MediaPlayer.isStarted());
        press(CLEAR);
        assertNull(dialog());
        AppHarness.waitFor("the channel playing again", MediaPlayer::isStarted);

        press(MENU); // TV is preselected over the TV player
        // UP from the preselected TV entry reaches Home.
        press(UP);
        press(FIRE);
        waitForScreen(HomeView.class);
        // Entries 1 to 3 are channel lists, then come Search, My services and Help. Each loop run
        // starts from the previous entry's screen, so its moduleIndex is i + 1.
        Class<?>[] entries = { ChannelListView.class, ChannelListView.class, ChannelListView.class, SearchView.class,
                ServicesView.class, HelpScreen.class };
        for (int i = 0; i < entries.length; i++) {
            press(MENU);
            press(DOWN);
            press(FIRE);
            waitForScreen(entries[i]);
            assertEquals(i + 1, ((AppView) AppHarness.screen()).moduleIndex);
        }
        press(MENU); // Help, Exit, then Home again
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(HomeView.class);
        press(MENU); // up from Home to Exit
        press(UP);
        press(FIRE);
        waitForDialog("Do you want to quit?");
    }
}
