package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;

import java.util.concurrent.Callable;

import unnamed.CategoryView;
import unnamed.MediaPlayerView;
import unnamed.PlayerScreen;

/** Key steps the clip tests share. */
final class ClipSteps {
    /** Starts the MIDlet against the stand-in server and waits for the home screen. */
    static void home() throws Exception {
        startAtHome();
    }

    /** Menu → Clips → FIRE on a category tile (the first, News Clips, or the next, Funny Clips). */
    static void openClips(boolean funny) throws Exception {
        press(-7);
        press(-2); press(-2); press(-2); press(-5);
        Thread.sleep(1000);
        if (funny) {
            press(-4);
        }
        press(-5);
        waitScreen(CategoryView.class, funny ? "Cat Jump" : "Weather Week");
    }

    static String focused() throws Exception {
        return text(screen().getFocusedChild());
    }

    /** Presses the key (DOWN or UP) until the focused widget shows the text. */
    static void moveTo(int key, String what) throws Exception {
        for (int i = 0; i < 10 && !focused().contains(what); i++) {
            press(key);
        }
    }

    /** Waits for the screen showing the text, with no dialog over it. */
    static void waitScreen(final Class type, final String shows) throws Exception {
        waitFor(type.getName() + " with " + shows, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return type.isInstance(screen()) && text(screen()).contains(shows) && dialog() == null;
            }
        });
        // Dismissing a dialog drops the keys queued in the same frame.
        Thread.sleep(300);
    }

    /** Waits until the clip player streams the clip. */
    static void waitPlaying(final String clip) throws Exception {
        waitFor("streaming " + clip, new Callable<Boolean>() {
            public Boolean call() {
                return screen() instanceof PlayerScreen && ((PlayerScreen) screen()).currentMedia.toString().equals(clip)
                        && MediaPlayerView.getPlayer().state == 4 && dialog() == null;
            }
        });
    }
}
