package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.dialog;
import static com.ixletor.j2me.AppHarness.text;

import com.ixletor.j2me.toolkit.ui.View;

import org.junit.Test;

/** Issue 7: no server → the login retry dialog (Retry, then by itself), the third failure → the exit dialog. */
public class LoginRetryTest {
    @Test
    public void serverDownRetriesTwiceThenExits() throws Exception {
        AppHarness.start(false);
        View first = NavSupport.waitForDialog("Try again?\nRetry\nQuit");
        AppHarness.press(NavSupport.FIRE);
        AppHarness.waitFor("a second retry dialog", () -> dialog() != null && dialog() != first && text(dialog()).contains("Try again?"));
        AppHarness.waitFor("the exit dialog after the retry by itself", () -> dialog() != null && text(dialog()).contains("Login failed, "));
        AppHarness.waitFor("the MIDlet to end", NavSupport::ended);
    }
}
