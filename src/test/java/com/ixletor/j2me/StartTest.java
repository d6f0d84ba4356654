package com.ixletor.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import unnamed.HomeView;

/** Job: start, log in and load, then the home screen with the server's TV channels. */
public class StartTest {
    @Test
    public void startShowsHomeWithTheServersChannels() throws Exception {
        AppHarness.start(true);
        AppHarness.waitFor("the home view", new Callable<Boolean>() {
            public Boolean call() {
                return AppHarness.screen() instanceof HomeView;
            }
        });
        assertTrue(app.isLoadSuccess());
        assertEquals(4, app.tvList.size);
    }
}
