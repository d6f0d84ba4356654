package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.press;
import static com.ixletor.j2me.AppHarness.screen;
import static com.ixletor.j2me.AppHarness.text;
import static com.ixletor.j2me.NavSupport.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.HomeView;

/** Issue 15, help: the tabs of /help.xml, wrapped text, the Call button, About with name and version. */
public class HelpTest {
    @Test
    public void helpShowsTabsCallAndAbout() throws Exception {
        startAtHome();
        press(MENU);
        press(UP);
        press(UP);
        press(FIRE);
        waitForScreen(HelpScreen.class);
        String general = text(screen());
        assertTrue(general.startsWith("General\nTV\nRadio\nClips\nSearch\nMy services\nAbout\n"));
        assertTrue(general.contains("the centre key\nto select.\n"));
        press(DOWN);
        press(FIRE);
        AppHarness.waitFor("the call", () -> platformRequests.toString().contains("URL: tel:18005550199"));
        for (int i = 0; i < 7; i++) {
            press(RIGHT);
        }
        assertTrue(text(screen()).endsWith("on your phone.\nIxletor TV\nVersion 1.0\n"));
        press(BACK);
        waitForScreen(HomeView.class);
    }
}
