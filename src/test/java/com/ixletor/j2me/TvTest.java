/*
 * Drives TV viewing by key presses on one app started for the class: the channel list and player,
 * zapping by typed channel number, the play-time limit with a failing stream, and grids of other
 * sizes. Tests run in name order, and each starts on the screen the last one left. RadioTest
 * reuses waitPlaying and find.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.toolkit.ui.View;

import unnamed.ChannelListView;
import unnamed.ChannelPlayerView;
import unnamed.ContentCell;
import unnamed.GridPager;
import unnamed.ImageView;
import unnamed.MediaPlayerView;
import unnamed.PageArrowView;

/** Jobs: browse TV and watch a channel, zap by channel number, the play-time limit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TvTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtHome();
    }

    /** Waits for a channel of that name to be playing in the channel player. */
    static void waitPlaying(final String name) throws Exception {
        // All three must hold at once: the channel player is the screen, MediaPlayer reports
        // started, and the current media has this name.
        waitFor(name + " playing", () -> screen() instanceof ChannelPlayerView && MediaPlayer.isStarted()
                && ((ChannelPlayerView) screen()).currentMedia.name.equals(name));
    }

    static void waitDialog(final String key) throws Exception {
        // Matches the text the key resolves to through the app's strings, not the key itself.
        waitFor(key, () -> dialog() != null && text(dialog()).contains(app.getString(key)));
    }

    /** The first widget of that class in the tree, or null. */
    static Object find(View v, Class c) {
        for (int i = 0; i < v.children.size; i++) {
            Object w = v.children.get(i);
            // Searches depth-first in child order, and a matching child is returned before its own
            // children are looked at. A non-View child that doesn't match gives null, and the
            // search moves on.
            Object found = c.isInstance(w) ? w : w instanceof View ? find((View) w, c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void a_browseAndWatchAChannelThenSwitchPauseAndGoBack() throws Exception {
        press(-5);
        waitFor("the TV list", () -> screen() instanceof ChannelListView && find(screen(), ContentCell.class) != null);
        View list = screen();
        Thread.sleep(1000); // the page slides in, taking no keys
        // The list shows the app's tvList, so FIRE plays its first channel, News One.
        assertEquals(app.tvList, ((ChannelListView) list).items);
        press(-5);
        waitPlaying("News One");
        waitFor("the large icon", () -> find(screen(), ImageView.class) != null);

        // In the player, three RIGHT presses and FIRE switch to Kids Fun.
        press(-4);
        press(-4);
        press(-4);
        press(-5);
        waitPlaying("Kids Fun");

        press(-7);
        // The menu opens as a dialog and stops the live channel. Back closes it and the channel
        // resumes.
        waitFor("the menu, the live channel stopped", () -> dialog() != null && !MediaPlayer.isStarted());
        press(-6);
        waitPlaying("Kids Fun");

        // Back from the player returns to the very list object seen before, with playback stopped.
        press(-6);
        waitFor("the TV list again", () -> screen() == list);
        assertFalse(MediaPlayer.isStarted());
    }

    @Test
    public void b_zapByChannelNumber() throws Exception {
        // Two presses of key '1' (49) type 11, which the dialog shows as 011. The channel with
        // that number, Hit FM, then plays.
        press(49);
        press(49);
        assertTrue(text(dialog()).contains(app.getString("DIALOG_TEXT_CHANNEL") + " 011"));
        waitPlaying("Hit FM");

        // Number 99 matches no channel, so a different dialog naming 99 appears, and FIRE closes
        // it.
        press(57);
        press(57);
        waitDialog("DIALOG_CHANNEL_TEXT_2");
        assertTrue(text(dialog()).contains(" 99 "));
        press(-5);
        assertNull(dialog());
    }

    @Test
    public void c_playLimitRemindsThenStopsAndAFailingStreamOffersToPlayAgain() throws Exception {
        press(-6);
        waitFor("the TV list", () -> screen() instanceof ChannelListView);
        // With these configuration values, News One runs into the reminder dialog and then the
        // resume dialog, which leaves playback stopped.
        app.configuration.width = 2;
        app.configuration.maxItems = 3;
        press(-5);
        waitPlaying("News One");
        waitDialog("DIALOG_REMIND_TITLE");
        assertEquals(10, MediaPlayer.getVolume());
        waitDialog("DIALOG_RESUME_TITLE");
        assertFalse(MediaPlayer.isStarted());

        // With the server stopped, FIRE on the resume dialog can't restart the stream. The
        // try-again dialog appears over the media player view.
        server.stop();
        press(-5);
        waitDialog("DIALOG_TRY_PLAY_AGAIN_TITLE");
        assertFalse(MediaPlayer.isStarted());
        assertTrue(screen() instanceof MediaPlayerView);
    }

    @Test
    public void d_zapWithTheServerDownLeavesNoLoadingDialog() throws Exception {
        press(-4); // Cancel the offer to play again; the server stays down
        press(-5);
        press(49);
        press(49);
        waitDialog("DIALOG_TEXT_CHANNEL");
        Thread.sleep(4000); // the dialog times out and asks for channel 11's list
        assertNull(dialog());
    }

    /** Channel grids of other sizes: short paging arrows, cells that fit, a page before the items. */
    @Test
    public void e_gridsOfOtherSizesLayOut() throws Exception {
        // Arrows and grid only have to build and lay out without throwing. A 240 by 260 grid must
        // hold 20 cells per page, with left padding 21 and top padding 19.
        new PageArrowView(0, 0, 40, 10).onShow();
        GridPager grid = new GridPager(0, 0, 240, 260);
        assertEquals(4 * 5, grid.itemsPerPage);
        assertEquals(21, grid.paddingLeft);
        assertEquals(19, grid.paddingTop);
        // Loads page 0 into an empty view before the grid has any items. It must not throw.
        grid.onPageLoad(new View(0, 0, 0, 0), 0, 0);
    }
}
