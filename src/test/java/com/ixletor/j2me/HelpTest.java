/*
 * Checks help loading and the help screen. The first test converts UTF-8 punctuation, then loads
 * /help.xml through a MIDlet instance whose class comes from a loader that returns at most 100
 * bytes per read, and expects the whole file back. The second test opens Help from the main menu
 * and checks the tab titles, the Call button's platform request and the About page.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.press;
import static com.ixletor.j2me.AppHarness.screen;
import static com.ixletor.j2me.AppHarness.text;
import static com.ixletor.j2me.NavSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.HomeView;

/** Issue 15, help: the tabs of /help.xml, wrapped text, the Call button, About with name and version. */
public class HelpTest {
    /** A MIDlet class that test loads with its resources delivered at most 100 bytes a read. */
    public static class ShortReads extends QPMMIDlet {
        /**
         * Left empty because the instance is never started.
         */
        public void onStartApp() {
        }
    }

    @Test
    public void helpTextIsReadWholeAndItsPunctuationDecoded() throws Exception {
        // characters it has no stand-in for, like the en dash and the left quote, are dropped whole
        assertEquals("9-17, 917 news\"", QPMMIDlet.utf8_to_8859_1("9-17, 9\u201317 \u201cnews\u201d".getBytes("UTF-8")));

        // The class's own bytes are defined again in a new loader, so the resulting class is
        // separate from ShortReads and resource reads through that loader are capped at 100 bytes
        // each.
        final byte[] bytes = HelpTest.class.getResourceAsStream("HelpTest$ShortReads.class").readAllBytes();
        ClassLoader loader = new ClassLoader(HelpTest.class.getClassLoader()) {
            {
                // defineClass is called from the initializer because it is protected on
                // ClassLoader.
                defineClass(ShortReads.class.getName(), bytes, 0, bytes.length);
            }
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 100));
                    }
                };
            }
        };
        // Unsafe.allocateInstance creates the object without running any constructor.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        // The running MIDlet is kept and put back in finally so later tests find it.
        QPMMIDlet running = QPMMIDlet.midlet;
        QPMMIDlet.midlet = (QPMMIDlet) u.getClass().getMethod("allocateInstance", Class.class)
                .invoke(u, loader.loadClass(ShortReads.class.getName()));
        try {
            // The expected text is help.xml read as ISO-8859-1 bytes and compared whole.
            assertEquals(new String(Files.readAllBytes(Paths.get("src/main/resources/help.xml")), "ISO-8859-1"),
                    QPMMIDlet.loadResourceText("/help.xml"));
        } finally {
            QPMMIDlet.midlet = running;
        }
    }

    @Test
    public void helpShowsTabsCallAndAbout() throws Exception {
        startAtHome();
        press(MENU);
        press(UP);
        press(UP);
        press(FIRE);
        waitForScreen(HelpScreen.class);
        String general = text(screen());
        // The tab titles are listed in order before General's wrapped text.
        assertTrue(general.startsWith("General\nTV\nRadio\nClips\nSearch\nMy services\nAbout\n"));
        assertTrue(general.contains("the centre key\nto select.\n"));
        press(DOWN);
        press(FIRE);
        // The call is seen through the platform request MicroEmulator reports, which NavSupport
        // collects.
        AppHarness.waitFor("the call", () -> platformRequests.toString().contains("URL: tel:18005550199"));
        // Seven RIGHT presses step from General to About.
        for (int i = 0; i < 7; i++) {
            press(RIGHT);
        }
        assertTrue(text(screen()).endsWith("on your phone.\nIxletor TV\nVersion 1.0\n"));
        press(BACK);
        waitForScreen(HomeView.class);
    }
}
