/*
 * Drives one running app through the Radio service by key presses and checks the category lists,
 * the playing station and its now-playing strip. The app starts once for the class and the tests
 * run in name order. Each test starts on the screen the previous one left, so b_ and d_ press Back
 * first to return to the radio categories. d_ stops the server and e_ stops it again, so the
 * failure cases come last.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import unnamed.ChannelListView;
import unnamed.ChannelPlayerView;
import unnamed.MetaData;
import unnamed.Painter;
import unnamed.StreamInfoView;

/** Job: Menu, Radio, a category, a station playing with its now-playing rows; sub-categories. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RadioTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtHome();
    }

    /** FIRE on the focused tile once its page has slid in; returns the list that opens. */
    static ArrayList open() throws Exception {
        // The list must be a different screen from this one, so a list already showing can't
        // satisfy the wait. It must also have items loaded.
        final View from = screen();
        // Keys sent while the page slides in are lost, so FIRE waits out the slide.
        Thread.sleep(1000);
        press(-5);
        waitFor("a category's list", () -> screen() != from && screen() instanceof ChannelListView
                && ((ChannelListView) screen()).items.size > 0);
        return ((ChannelListView) screen()).items;
    }

    @Test
    public void a_categoryThenStationPlaysWithItsNowPlayingRows() throws Exception {
        // -7 opens the menu, and two -2 presses and FIRE reach Radio. The categories are
        // recognised by their items being the app's radioList object itself, not an equal copy.
        press(-7);
        press(-2);
        press(-2);
        press(-5);
        waitFor("the radio categories", () -> screen() instanceof ChannelListView && ((ChannelListView) screen()).items == app.radioList);
        ArrayList stations = open();
        // The opened list is the very object held as the first category's items. Opening it also
        // stored category rpop in the cache.
        assertSame(((Category) app.radioList.get(0)).items, stations);
        assertEquals(3, stations.size);
        assertNotNull(app.loadCategoryContentFromCache("rpop", 5));

        Thread.sleep(1000);
        press(-5);
        TvTest.waitPlaying("Hit FM");
        // The strip may sit anywhere in the screen's widget tree. Its second row must carry the
        // song title the server reports.
        waitFor("the now-playing rows", () -> {
            ArrayList rows = ((StreamInfoView) TvTest.find(screen(), StreamInfoView.class)).items;
            return rows.size == 2 && ((MetaData) rows.get(1)).value.equals("Summer Nights");
        });
    }

    @Test
    public void b_subCategoryOpensAsACategory() throws Exception {
        press(-6);
        press(-6);
        waitFor("the radio categories", () -> screen() instanceof ChannelListView && ((ChannelListView) screen()).items == app.radioList);
        Thread.sleep(1000);
        press(-4);
        press(-4);
        // open() presses FIRE on each call. This first call opens the focused category, and the
        // call on the next line goes one level deeper into the sub-category it starts with. Unlike
        // rpop, reuro ends up with no cache entry.
        assertTrue(open().get(0) instanceof Category);
        assertEquals("Euro Hits", open().get(0).toString());
        assertNull(app.loadCategoryContentFromCache("reuro", 5));
        Thread.sleep(1000);
        press(-5);
        TvTest.waitPlaying("Euro Hits");
    }

    @Test
    public void c_nowPlayingRowsDrawWithoutTheirImage() throws Exception {
        // The first paint runs before any rows are assigned. A row with an empty image string is
        // then painted on a fresh canvas, and the loop masks off alpha to look for any pixel that
        // isn't pure white.
        StreamInfoView strip = new StreamInfoView(0, 0, 240, 40);
        strip.paint(new Painter(240, 40));
        strip.items = new ArrayList();
        strip.items.add(new MetaData("Artist", "The Hitmakers", ""));
        Painter painter = new Painter(240, 40);
        strip.paint(painter);
        int[] row = new int[240 * 40];
        painter.image.getRGB(row, 0, 240, 0, 0, 240, 40);
        boolean drawn = false;
        for (int i = 0; i < row.length; i++) {
            drawn |= (row[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        assertTrue("the label is drawn", drawn);
    }

    /** A category whose request fails opens as an empty list, and its loading dialog closes. */
    @Test
    public void d_failedCategoryOpensEmpty() throws Exception {
        press(-6);
        press(-6);
        press(-6);
        waitFor("the radio categories", () -> screen() instanceof ChannelListView && ((ChannelListView) screen()).items == app.radioList);
        Thread.sleep(1000);
        press(-3);
        // With the server stopped the category request fails. The wait needs a new list screen
        // with two children, no items and no dialog left open.
        server.stop();
        final View from = screen();
        press(-5);
        waitFor("the empty list", () -> screen() != from && screen() instanceof ChannelListView && dialog() == null
                && screen().children.size == 2 && ((ChannelListView) screen()).items.size == 0);
    }

    @Test
    public void e_failedIconRequestDismissesTheLoadingMessage() throws Exception {
        server.stop();
        // Building the player at index 2 of the first category asks the stopped server for icons.
        // Only the closing of the loading dialog is awaited.
        new ChannelPlayerView(((Category) app.radioList.get(0)).items, 2);
        waitFor("the loading message dismissed", () -> dialog() == null);
    }
}
