package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.ixletor.j2me.data.Media;
import unnamed.PlayerScreen;

/** Job: rate a clip in the clip player; the row shows the server's votes, a failure the rate-failed dialog. */
public class RateTest {
    /** Pauses the playing clip and moves to its rate row. */
    static Media rateRow() throws Exception {
        press(-1);
        press(-5);
        press(-2);
        press(-2);
        return ((PlayerScreen) screen()).currentMedia;
    }

    @Test
    public void ratingSendsTheStarsAndShowsTheServersVotes() throws Exception {
        home();
        openClips(false);
        press(-5);
        waitPlaying("Morning Headlines");
        Media clip = rateRow();
        for (int i = 0; i < 4; i++) {
            press(-4);
        }
        press(-3);
        press(-5);
        waitScreen(PlayerScreen.class, "(1 vote)");
        assertEquals("the server's average of 3 stars", 60, clip.rating);

        press(-1);
        press(-4);
        Thread.sleep(1000); // the change-clip row slides
        press(-5);
        waitPlaying("Weather Week");
        rateRow();
        server.stop();
        press(-5);
        waitFor("the rate-failed dialog", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dialog() != null && text(dialog()).contains(app.getString("DIALOG_RATE_FAILED"));
            }
        });
    }
}
