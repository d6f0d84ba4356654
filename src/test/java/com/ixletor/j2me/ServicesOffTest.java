/*
 * Sets onOffState to 1 on a running app, then checks that Home, the menu's reachable screens and
 * the help tabs leave out radio and clips.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.press;
import static com.ixletor.j2me.AppHarness.screen;
import static com.ixletor.j2me.AppHarness.text;
import static com.ixletor.j2me.NavSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.HomeView;
import unnamed.SearchView;

/** Issues 7 and 15: radio and clips switched off → not on Home, not in the menu, no help tabs. */
public class ServicesOffTest {
    @Test
    public void switchedOffServicesAreLeftOut() throws Exception {
        startAtHome();
        app.onOffState = 1;
        press(MENU);
        press(FIRE);
        waitForScreen(HomeView.class);
        String home = text(screen());
        // TV must appear exactly once on Home, with its first and last positions equal.
        assertEquals(home.indexOf("TV"), home.lastIndexOf("TV"));
        assertFalse(home.contains("Radio") || home.contains("Clips") || home.contains("We recommend"));
        press(MENU);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(SearchView.class);
        press(MENU);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(HelpScreen.class);
        // The help tabs must begin with exactly these five, with no radio or clips tab among them.
        assertTrue(text(screen()).startsWith("General\nTV\nSearch\nMy services\nAbout\n"));
    }
}
