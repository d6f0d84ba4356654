/*
 * Opens the content menu directly through app.showContentMenu over items found in the live view
 * tree and drives it with keys. It checks focus movement, closing, and the effect of each action.
 * Tests run in name order and hand state on: a_ ends in the clip player, b_ expects that playback
 * and searches, c_ searches again and opens categories, and d_ plays from the category c_ left.
 * Keys follow NavSupport's codes: -1 UP, -2 DOWN, -5 FIRE, -6 BACK, -7 MENU, -8 CLEAR.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.SearchTest.homeSearchBar;
import static com.ixletor.j2me.SearchTest.press;
import static com.ixletor.j2me.SearchTest.search;
import static com.ixletor.j2me.SearchTest.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.toolkit.ui.View;
import unnamed.CategoryView;
import unnamed.ContentItem;
import unnamed.HomeView;
import unnamed.MediaItemView;
import unnamed.MenuAction;
import unnamed.MenuItem;
import unnamed.PlayerScreen;
import unnamed.SearchView;

/** Job: the content menu, shown by app.showContentMenu over an item of a real screen, and its actions. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContentMenuTest {
    @BeforeClass
    public static void startApp() throws Exception {
        start(true);
        showing("home", HomeView.class);
    }

    static ContentItem item(Class c, int index) {
        // Takes the index-th match in depth-first order over the current screen's tree.
        return (ContentItem) find(screen(), c, new ArrayList<ContentItem>()).get(index);
    }

    /**
     * Walks the children recursively, adding each instance of c and then descending into it, so
     * nested matches follow their parent in the list.
     */
    static List<ContentItem> find(View v, Class c, List<ContentItem> out) {
        for (int i = 0; i < v.children.size; i++) {
            Object w = v.children.get(i);
            if (c.isInstance(w)) {
                out.add((ContentItem) w);
            }
            if (w instanceof View) {
                find((View) w, c, out);
            }
        }
        return out;
    }

    /**
     * Compares each media item's data by toString and returns null when nothing on screen matches.
     */
    static ContentItem named(String name) {
        List<ContentItem> items = find(screen(), MediaItemView.class, new ArrayList<ContentItem>());
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).data.toString().equals(name)) {
                return items.get(i);
            }
        }
        return null;
    }

    static AppContentMenu menu(ContentItem item, MenuAction... actions) throws Exception {
        AppContentMenu menu = new AppContentMenu(actions, item);
        app.showContentMenu(menu);
        // Gives the menu time to appear before keys are sent.
        Thread.sleep(300);
        return menu;
    }

    static String focused(View menu) {
        return ((MenuAction) menu.getFocusedChild()).label;
    }

    static void answer(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dialog() != null && text(dialog()).contains(text);
            }
        });
        // FIRE takes the dialog's default button.
        press(-5);
    }

    static void started(final boolean started) throws Exception {
        waitFor("playing " + started, new Callable<Boolean>() {
            public Boolean call() {
                return MediaPlayer.isStarted() == started;
            }
        });
    }

    @Test
    public void a_menuMovesWrapsClosesAndRunsTheFocusedAction() throws Exception {
        ContentItem clip = item(MediaItemView.class, 0);
        View menu = menu(clip, AppContentMenu.playItem, AppContentMenu.infoItem, AppContentMenu.addFavouriteItem);
        // The first action takes focus; UP from it wraps to the last, and DOWN from the last wraps
        // back.
        assertEquals("Play", focused(menu));
        press(-1);
        assertEquals("Add to favourites", focused(menu));
        press(-2);
        assertEquals("Play", focused(menu));
        press(-2);
        assertEquals("Info", focused(menu));
        // BACK, MENU and CLEAR must each close the menu with no dialog left over Home. A new
        // one-action menu is opened after each, so the final FIRE runs Play.
        int[] closers = {-6, -7, -8};
        for (int i = 0; i < closers.length; i++) {
            press(closers[i]);
            assertEquals(null, dialog());
            assertTrue(screen() instanceof HomeView);
            menu(clip, AppContentMenu.playItem);
        }
        press(-5);
        showing("the clip player", PlayerScreen.class, clip.data.toString());
    }

    @Test
    public void b_favouritesAddUpToTheLimitAndRemove() throws Exception {
        // a_ left the clip playing.
        started(true);
        press(-6);
        homeSearchBar();
        search("th", "Weather Week");
        List<ContentItem> items = find(screen(), ContentItem.class, new ArrayList<ContentItem>());
        // Items 1 to 5 are added one at a time, each confirmed, filling the favourites to five.
        for (int i = 1; i <= 5; i++) {
            menu(items.get(i), AppContentMenu.addFavouriteItem);
            press(-5);
            answer("have been updated");
        }
        assertEquals(5, app.favouriteCategory.items.size);
        // A sixth add is refused with a full-list notice.
        menu(items.get(6), AppContentMenu.addFavouriteItem);
        press(-5);
        answer("list is full");
        // With both actions in the menu, DOWN focuses Remove; removing one brings the count to
        // four.
        menu(items.get(1), AppContentMenu.addFavouriteItem, AppContentMenu.removeFavouriteItem);
        press(-2);
        press(-5);
        answer("have been updated");
        assertEquals(4, app.favouriteCategory.items.size);
    }

    @Test
    public void c_selectAndViewAllOpenTheCategoryAndPlayPlays() throws Exception {
        SearchTest.newSearch("cat", "Cat Jump");
        ContentItem folder = item(MenuItem.class, 0);
        // Select opens the folder's category, while view all opens all its video clips.
        menu(folder, AppContentMenu.selectItem);
        press(-5);
        showing("the category", CategoryView.class, "Funny Clips\nCat Jump");
        press(-6);
        showing("the results", SearchView.class);
        menu(folder, AppContentMenu.viewAllItem);
        press(-5);
        showing("all its video clips", CategoryView.class, "Street Prank");
        // The second media item in that category is the one the player check expects, Cat Jump.
        menu(item(MediaItemView.class, 1), AppContentMenu.playItem);
        press(-5);
        showing("the clip player", PlayerScreen.class, "Cat Jump");
    }

    @Test
    public void d_infoPausesShowsTheDescriptionAndResumes() throws Exception {
        menu(named("Cat Jump"), AppContentMenu.playItem);
        press(-5);
        showing("the clip player", PlayerScreen.class);
        started(true);
        menu(named("Cat Jump"), AppContentMenu.infoItem);
        press(-5);
        // Info pauses the player while the description dialog is up, and answering the dialog
        // resumes playback.
        started(false);
        answer("A cat that jumps too far.");
        started(true);
        // With the server stopped, Info falls back to the no-information text.
        server.stop();
        menu(named("Cat Jump"), AppContentMenu.infoItem);
        press(-5);
        answer("No information is available.");
    }
}
