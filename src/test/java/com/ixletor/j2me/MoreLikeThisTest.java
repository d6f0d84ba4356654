/*
 * Plays a recommended clip from Home, then stops it to reach More like this and plays another clip
 * from there. b_ depends on a_ leaving Morning Headlines playing, so the tests run in name order.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.ViewMoreLikeThis;

/** Jobs: Home's "We recommend" plays a clip; Stop in the clip player opens More like this. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreLikeThisTest {
    @BeforeClass
    public static void startApp() throws Exception {
        home();
    }

    @Test
    public void a_weRecommendPlaysTheClip() throws Exception {
        // DOWN is pressed until the focused widget shows the clip, at most ten times.
        moveTo(-2, "Morning Headlines");
        press(-5);
        waitPlaying("Morning Headlines");
    }

    @Test
    public void b_stopOpensMoreLikeThisWithItsTabs() throws Exception {
        // UP then RIGHT reach the Stop control before FIRE.
        press(-1);
        press(-4);
        press(-5);
        waitScreen(ViewMoreLikeThis.class, "Weather Week");
        String shown = text(screen());
        assertTrue(shown, shown.contains("Morning Headlines\n" + app.getString("CLIP_WATCH_AGAIN")));
        assertTrue("counts of the video and audio tabs", shown.contains("\n1\n0\n"));

        Thread.sleep(1500); // the results slide in
        // UP then RIGHT move to the audio tab, whose results must not include the video clip.
        press(-1);
        press(-4);
        waitFor("the empty audio tab", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String shown = text(screen());
                return shown.contains(app.getString("SEARCH_AUDIO_LIKE_THIS")) && !shown.contains("Weather Week");
            }
        });
        // LEFT returns to the video tab, and DOWN moves into its results.
        press(-3);
        press(-2);
        Thread.sleep(1000);
        press(-5);
        waitPlaying("Weather Week");
    }
}
