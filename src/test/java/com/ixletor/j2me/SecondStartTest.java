package com.ixletor.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.app.Headless;

import server.StubServer;
import unnamed.HomeView;

/**
 * Issue 7: an older Application-Version → the new-version dialog, Continue goes on; a second start
 * (file record stores, kept between the two starts) logs in with the saved subscriber id and
 * reads the lists from the cache.
 */
public class SecondStartTest {
    @Test
    public void secondStartUsesTheSavedIdAndTheCachedLists() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("rms").toString());
        StubServer server = new StubServer(0);
        server.start();
        String jad = new String(Files.readAllBytes(Paths.get("app.jad")), "ISO-8859-1")
                .replaceAll("Server-Url: .*", "Server-Url: http://localhost:" + server.getPort() + "/")
                .replace("Application-Version: 1.0", "Application-Version: 0.9");
        File file = File.createTempFile("app", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes("ISO-8859-1"));
        String[] args = { "--rms", "file", "--appclassloader", "system", "--propertiesjad", file.getPath(), "com.ixletor.j2me.app" };

        Headless.main(args);
        continueToHome();
        String id = app.userAgent.loadSubscriberId();
        byte[] list = app.loadFromRS(app.RS_CONTENT_CACHE, app.RS_CACHE_ID_TV_CHANNEL_LIST);
        app.saveToCache(app.RS_CACHE_ID_TV_CHANNEL_LIST, new String(list, "ISO-8859-1").replace("News One", "Cached One").getBytes("ISO-8859-1"));
        QPMMIDlet.exitApp();

        Headless.main(args);
        continueToHome();
        assertEquals(id, app.userAgent.loadSubscriberId());
        assertEquals("Cached One", ((Content) app.tvList.get(0)).name);
        server.stop();
    }

    /** The dialog shows the server's version (not its download URL); Continue loads the lists. */
    private static void continueToHome() throws Exception {
        assertTrue(AppHarness.text(NavSupport.waitForDialog("Download")).startsWith("New version\n1.0\n"));
        AppHarness.press(NavSupport.RIGHT);
        AppHarness.press(NavSupport.FIRE);
        NavSupport.waitForScreen(HomeView.class);
    }
}
