/*
 * Exercises search by key presses on one app started for the class: multi-tap typing into the Home
 * search bar, the results view and its per-service tabs, the service code, and buying, playing or
 * opening results. Tests run in name order and share the app, its screens and the onOffState they
 * set, so each begins where the last one ended. The local press records the current screen on FIRE
 * and Back, and showing uses that record to wait for a new screen. A logger appender gathers the
 * app's log messages for later checks.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import com.ixletor.j2me.component.MediaPlayer;
import unnamed.CategoryView;
import unnamed.ChannelPlayerView;
import unnamed.HomeView;
import unnamed.ListItem;
import unnamed.Painter;
import unnamed.PlayerScreen;
import unnamed.SearchBar;
import unnamed.SearchView;
import unnamed.TextField;
import unnamed.ViewMoreLikeThis;

/** Jobs: search from the Home search bar, the search view, its results, the service code. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {
    /**
     * Letters on each digit key in multi-tap order, indexed by digit. The key code of digit k is
     * 48 + k, the ASCII code of that digit.
     */
    static final String[] KEYS = {" 0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    static final StringBuffer log = new StringBuffer();

    @BeforeClass
    public static void startApp() throws Exception {
        // Appends every logged message as its own line, so d_ can search for the shop request
        // after a purchase.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent e) {
                log.append(e.getMessage()).append('\n');
            }
        });
        start(true);
        showing("home", HomeView.class);
    }

    static Object before;

    static void showing(String what, Class view) throws Exception {
        showing(what, view, "");
    }

    /** Waits for the screen of the class (a new one since the last press of FIRE or Back), no dialog, and the text on it. */
    static void showing(String what, final Class view, final String text) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A SearchView counts even when it is the same object as before the press, because
                // a search can refresh the view already showing. Every other class must be a fresh
                // screen.
                return view.isInstance(screen()) && (screen() != before || view == SearchView.class) && dialog() == null
                        && text(screen()).contains(text);
            }
        });
    }

    static void press(int key) throws Exception {
        // In these steps only FIRE and Back (-5 and -6) change screens, so only they reset the
        // reference screen. This press hides the one statically imported from AppHarness.
        if (key == -5 || key == -6) {
            before = screen();
        }
        AppHarness.press(key);
    }

    /** Types lower-case letters and digits by multi-tap, each committed with RIGHT. */
    static void type(String s) throws Exception {
        for (int i = 0; i < s.length(); i++) {
            for (int k = 0; k < KEYS.length; k++) {
                // Each character's key is pressed once more than the character's index in that
                // key's string. For example, 'n' has index 1 in "mno6", so key 54 is pressed
                // twice. Keys without the character give -1, so they get no press.
                for (int j = 0, n = KEYS[k].indexOf(s.charAt(i)); j <= n; j++) {
                    press(48 + k);
                }
            }
            // RIGHT commits the letter, so the next letter on the same key starts fresh instead of
            // cycling on.
            press(-4);
        }
    }

    /** From Home or a screen the menu reaches: Menu, UP to Home, FIRE; then UP to the search bar. */
    static SearchBar homeSearchBar() throws Exception {
        press(-7);
        // getMenuIndex gives the current entry's position in the menu, and that many UP presses
        // reach Home at index 0.
        for (int i = app.getMenuIndex(); i > 0; i--) {
            press(-1);
        }
        press(-5);
        showing("home", HomeView.class);
        press(-1);
        // UP from Home focuses the bar's text field. The field's parent is the bar itself.
        return (SearchBar) screen().getFocusedChild().parent;
    }

    static void search(String text, String counts) throws Exception {
        type(text);
        press(-5);
        // The counts string only has to appear somewhere in the results view's text.
        showing("the results", SearchView.class, counts);
        Thread.sleep(1500);
    }

    @Test
    public void a_searchFromHomeTypesAndSearches() throws Exception {
        SearchBar bar = homeSearchBar();
        type("a");
        // A one-letter query brings up a dialog asking for at least 2 characters, and the next
        // FIRE dismisses it.
        press(-5);
        assertTrue(text(dialog()).contains("at least 2"));
        press(-5);
        press(42);
        type("bc");
        press(42);
        type("d");
        // Key 42 is '*'. The expected "aBC" after one -8 shows that the "bc" typed between the two
        // stars came out upper case and the trailing d was removed. Three more -8 presses empty
        // the bar.
        press(-8);
        assertEquals("aBC", bar.getText());
        press(-8);
        press(-8);
        press(-8);
        search("news", "en-CA\n0\n0\n1\n1\n0\n0\n");
        // The results view's first child is its own search bar, and it still holds the query.
        assertEquals("news", ((SearchBar) screen().getChild(0)).getText());
    }

    @Test
    public void b_searchViewTabsFollowTheServices() throws Exception {
        press(-7);
        press(-5);
        showing("the empty search view", SearchView.class, "en-CA\n\n\n\n\n\n\n");
        homeSearchBar();
        // The expected tabs follow onOffState 5. The test puts back 7, the all-on value c_ checks,
        // before it returns.
        app.onOffState = 5;
        search("er", "en-CA\n1\n1\n0\n1\n0\nVideo clips\n");
        // UP is pressed, at most five times, until a result row has focus, so the RIGHT presses
        // change tabs instead of editing the query.
        for (int i = 0; i < 5 && !(screen().getFocusedChild() instanceof ListItem); i++) {
            press(-1);
        }
        press(-4);
        assertTrue(text(screen()).contains("Audio clips"));
        press(-4);
        press(-4);
        assertTrue(text(screen()).contains("Graphics"));
        press(-3);
        assertTrue(text(screen()).contains("TV"));
        app.onOffState = 7;
    }

    @Test
    public void c_serviceCodeSwitchesAllServicesBackOn() throws Exception {
        homeSearchBar();
        // Typing the service code and FIRE must raise onOffState from 1 to 7, reload the radio and
        // clip lists, and bring back the recommendations on Home.
        app.onOffState = 1;
        type("j5n4s0i2m5");
        press(-5);
        showing("home", HomeView.class, "We recommend");
        assertEquals(7, app.onOffState);
        assertTrue(app.radioList.size > 0 && app.clipList.size > 0);
    }

    @Test
    public void d_resultsOfferToBuyPlayOrOpen() throws Exception {
        homeSearchBar();
        // Each query's expected counts show which tab holds its hit. RIGHT presses move to that
        // tab, and the next two keys reach the result and act on it.
        search("sunset", "\n1\n0\n");
        for (int i = 0; i < 4; i++) {
            press(-4);
        }
        press(-2);
        press(-5);
        // A graphic result offers a purchase. Confirming closes the dialog and must log a request
        // to the shop path.
        assertTrue(text(dialog()).contains("buy this graphic"));
        press(-5);
        assertTrue(dialog() == null);
        assertTrue(log.indexOf("/shop/g1") >= 0);
        newSearch("talk", "\n0\n0\n0\n1\n");
        for (int i = 0; i < 3; i++) {
            press(-4);
        }
        press(-2);
        press(-5);
        showing("the radio player", ChannelPlayerView.class);
        streaming();
        newSearch("kids", "\n0\n0\n1\n");
        press(-4);
        press(-4);
        press(-2);
        press(-5);
        showing("the TV player", ChannelPlayerView.class);
        streaming();
        // The folder result opens as a category listing Street Prank. Back lands on the same
        // results view, which showing accepts under its SearchView rule.
        newSearch("cat", "Cat Jump");
        press(-1);
        press(-5);
        showing("the folder", CategoryView.class, "Street Prank");
        press(-6);
        showing("the results", SearchView.class);
        press(-2);
        press(-5);
        showing("the clip player", PlayerScreen.class, "Cat Jump");
    }

    /** With the server down no tab loads; moving to an unloaded tab shows it empty, with no exception. */
    @Test
    public void e_tabsMoveWhenTheirResultsFailed() throws Exception {
        // d_ left the clip player on Cat Jump, and this waits for the view shown after it.
        // e_passwordCursorFollowsTheStars sorts before this test and touches no screen, so that
        // state carries over.
        showing("more like this", ViewMoreLikeThis.class);
        Thread.sleep(1500);
        press(-6);
        showing("the results", SearchView.class);
        server.stop();
        // With the server stopped every tab's request fails, so no counts are expected in the
        // text.
        newSearch("er", "");
        for (int i = 0; i < 5 && !(screen().getFocusedChild() instanceof ListItem); i++) {
            press(-2);
        }
        // Standard output is captured only around the tab move, so a printed stack trace fails the
        // test. The finally restores the console even when the press throws.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            press(-4);
        } finally {
            System.setOut(console);
        }
        assertTrue(text(screen()).contains("Audio clips"));
        assertTrue(out.toString(), out.toString().indexOf("Exception") < 0);
    }

    /** The channel's stream plays; Back returns to the results. */
    static void streaming() throws Exception {
        waitFor("the stream", new Callable<Boolean>() {
            public Boolean call() {
                return MediaPlayer.isStarted();
            }
        });
        press(-6);
        showing("the results", SearchView.class);
    }

    static void newSearch(String text, String counts) throws Exception {
        // UP is pressed, at most five times, until the query field has focus. Six -8 presses then
        // clear up to six characters, the length of sunset, the longest query typed before a new
        // search.
        for (int i = 0; i < 5 && !(screen().getFocusedChild() instanceof TextField); i++) {
            press(-1);
        }
        for (int i = 0; i < 6; i++) {
            press(-8);
        }
        search(text, counts);
    }

    /** A password field's cursor stands right after the stars it shows. */
    @Test
    public void e_passwordCursorFollowsTheStars() throws Exception {
        // The field shows "iiii" as four stars, so the cursor column lies at the width of "****"
        // in the field's font. Reading that one-pixel column over the full 16-pixel height must
        // find only opaque black.
        TextField field = new TextField(0, 0, 100, 16);
        field.passwordMode = true;
        field.setText("iiii");
        field.cursorVisible = true;
        Painter painter = new Painter(100, 16);
        field.paint(painter);
        int[] column = new int[16];
        painter.image.getRGB(column, 0, 1, field.getFont().stringWidth("****"), 0, 1, 16);
        for (int i = 0; i < column.length; i++) {
            assertEquals(0xFF000000, column[i]);
        }
    }
}
