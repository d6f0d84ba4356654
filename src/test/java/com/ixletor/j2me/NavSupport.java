package com.ixletor.j2me;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import unnamed.ChannelListView;

/** Steps shared by the start, menu, back, help, exit and interruption tests. */
final class NavSupport {
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -6, MENU = -7, CLEAR = -8;

    /** What the MIDlet handed to the phone through platformRequest (MicroEmulator reports it as a message). */
    static final List<String> platformRequests = new Vector<String>();

    static void startAtHome() throws Exception {
        Message.addListener((level, title, text, throwable) -> platformRequests.add(text));
        AppHarness.startAtHome();
    }

    /** Waits for the view (no dialog over it), then a few frames more, which a new view or dialog needs before keys. */
    static void waitForScreen(Class<?> view) throws Exception {
        AppHarness.waitFor(view.getSimpleName(), () -> view.isInstance(AppHarness.screen()) && AppHarness.dialog() == null);
        Thread.sleep(400);
    }

    static View waitForDialog(String text) throws Exception {
        AppHarness.waitFor("a dialog with " + text, () -> AppHarness.dialog() != null && AppHarness.text(AppHarness.dialog()).contains(text));
        Thread.sleep(400);
        return AppHarness.dialog();
    }

    /** From Home: the TV list, then its first channel, playing. */
    static void playFirstChannel() throws Exception {
        AppHarness.press(FIRE);
        waitForScreen(ChannelListView.class);
        AppHarness.press(FIRE);
        AppHarness.waitFor("the channel playing", () -> MediaPlayer.isStarted() && AppHarness.dialog() == null);
    }

    static boolean ended() {
        return MIDletBridge.getMIDletContext(QPMMIDlet.midlet) == null;
    }
}
