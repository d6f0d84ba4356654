/*
 * Quits from Home two ways. First, the confirm that BACK raises is cancelled and Home stays. Then
 * Menu's Exit entry is confirmed, and the MIDlet must end with the stub server holding no
 * sessions.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.dialog;
import static com.ixletor.j2me.AppHarness.press;
import static com.ixletor.j2me.NavSupport.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

import server.StubServer;
import unnamed.HomeView;

/** Issue 15, exit: Back on Home → confirm, Cancel stays; Menu → Exit → Quit logs off and ends the MIDlet. */
public class ExitTest {
    @Test
    public void cancelStaysAndQuitLogsOff() throws Exception {
        startAtHome();
        press(BACK);
        waitForDialog("Do you want to quit?");
        // RIGHT moves off the default button before FIRE.
        press(RIGHT);
        press(FIRE);
        assertNull(dialog());
        assertTrue(AppHarness.screen() instanceof HomeView);

        press(MENU);
        press(UP);
        press(FIRE);
        waitForDialog("Do you want to quit?");
        press(FIRE);
        AppHarness.waitFor("the MIDlet to end", NavSupport::ended);
        // The private sessions map is read by reflection and must be empty after quitting.
        Field sessions = StubServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        assertTrue(((Map<?, ?>) sessions.get(AppHarness.server)).isEmpty());
    }
}
