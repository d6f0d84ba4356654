/*
 * Drives the running app through the purchase flow by key presses and checks screens and dialogs
 * by their text. The four tests run in name order and depend on it. a_ leaves the Office Bloopers
 * offer open with no billing set. b_ installs a billing that records into charges and buys from
 * that same screen. c_ lists what b_ bought, and d_ builds a view on its own. The helpers pause
 * after each key and wait on screen or dialog predicates through AppHarness, since keys sent too
 * early are lost.
 */
package com.ixletor.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.data.Subscription;
import com.ixletor.j2me.toolkit.ui.View;
import unnamed.CategoryView;
import unnamed.ChannelListView;
import unnamed.MediaPlayerView;
import unnamed.PlayerScreen;
import unnamed.ServicesView;
import unnamed.SlidingView;
import unnamed.SubscriptionView;

/** Jobs: the purchase offer, buying a clip or a plan (refused, then paid by a test billing), My services. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuyingTest {
    static final int FIRE = -5, BACK = -6, MENU = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * Each charge the test billing records, as item then price. It is shared across tests, and b_
     * checks it for exactly two charges in call order.
     */
    static final List<String> charges = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        AppHarness.startAtHome();
    }

    /** Presses the keys, giving animations time to end. */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            AppHarness.press(key);
            Thread.sleep(600);
        }
    }

    /** Opens a main menu entry by its index. */
    static void menu(int index) throws Exception {
        press(MENU);
        // Presses DOWN once per step from the current screen's moduleIndex, so index must not be
        // below it. For example, from a screen with moduleIndex 1, menu(3) presses DOWN twice.
        for (int i = ((AppView) AppHarness.screen()).moduleIndex; i < index; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    static void waitScreen(final Class<?> view, final String text) throws Exception {
        AppHarness.waitFor(view.getSimpleName() + " with " + text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // An empty text matches any content, so waitScreen(type, "") waits only for the
                // type.
                return view.isInstance(AppHarness.screen()) && AppHarness.text(AppHarness.screen()).contains(text);
            }
        });
    }

    /** Waits for a dialog showing the text, then presses FIRE on it (its default button). */
    static String answerDialog(final String key) throws Exception {
        // The key is looked up through app.getString, so the check matches the text the app itself
        // shows.
        final String text = app.getString(key);
        AppHarness.waitFor(text, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppHarness.dialog() != null && AppHarness.text(AppHarness.dialog()).contains(text);
            }
        });
        // The dialog text is read before FIRE closes it and is returned so callers can assert on
        // it.
        String shown = AppHarness.text(AppHarness.dialog());
        Thread.sleep(400); // keys in the frame after a dialog opens are dropped
        press(FIRE);
        return shown;
    }

    static void waitPlaying(final String id) throws Exception {
        AppHarness.waitFor("playing " + id, new Callable<Boolean>() {
            public Boolean call() {
                // Checks the id of the media the shared player holds, not the screen text.
                return AppHarness.screen() instanceof PlayerScreen && MediaPlayerView.getPlayer().media.getId().equals(id);
            }
        });
    }

    @Test
    public void a_offerThenPurchaseAndSubscriptionRefused() throws Exception {
        // Entry 3 opens a channel list; RIGHT then FIRE picks the tile whose category shows Office
        // Bloopers.
        menu(3);
        waitScreen(ChannelListView.class, "");
        press(RIGHT, FIRE);
        waitScreen(CategoryView.class, "Office Bloopers");
        press(FIRE);
        waitScreen(SubscriptionView.class, "Office Bloopers");
        String offer = AppHarness.text(AppHarness.screen());
        for (String s : new String[] {"Charged to your phone bill.", "Play", "$0.99", "Clip Pass", "Subscribe", "$2.99/month"}) {
            assertTrue(s, offer.contains(s));
        }
        // FIRE on the focused Play offer; with no billing set on the server yet, the purchase
        // fails.
        press(FIRE);
        answerDialog("DIALOG_PURCHASE_FAILED_EXTERNALLY");
        // DOWN moves to Subscribe; its confirmation dialog is answered with FIRE before the
        // failure dialog appears.
        press(DOWN, FIRE);
        String confirm = answerDialog("DIALOG_SUBSCRIBE_TEXT");
        assertTrue(confirm, confirm.contains("Video and audio clips") && confirm.contains("Clip Pass") && confirm.contains("$2.99/month"));
        answerDialog("DIALOG_SUBSCRIPTION_FAILED_EXTERNALLY");
        // Ending on the offer screen is what b_ relies on.
        assertTrue(AppHarness.screen() instanceof SubscriptionView);
    }

    @Test
    public void b_paidBillingBuysClipThenPlan() throws Exception {
        // From here on the server charges by recording item and price, so purchases succeed.
        AppHarness.server.billing = (msisdn, item, price) -> charges.add(item + " " + price);
        // UP returns focus from Subscribe, where a_ left it, to Play.
        press(UP, FIRE);
        answerDialog("DIALOG_PURCHASE_SUCCESS");
        waitPlaying("v3");
        press(BACK);
        waitScreen(CategoryView.class, "Street Prank");
        press(DOWN, DOWN, FIRE);
        waitScreen(SubscriptionView.class, "Street Prank");
        // This clip's offer carries no single-clip price, so FIRE lands on the plan.
        assertFalse(AppHarness.text(AppHarness.screen()).contains("$0.99"));
        press(FIRE);
        answerDialog("DIALOG_SUBSCRIBE_TEXT");
        answerDialog("DIALOG_SUBSCRIPTION_SUCCESS");
        waitPlaying("v5");
        // The clip purchase is charged first, then the plan, in that order.
        assertEquals("[v3 0.99, clips 2.99]", charges.toString());
    }

    @Test
    public void c_myServicesListsPlansAndPaidClips() throws Exception {
        menu(5);
        // Entry 5 opens My services on its plans tab.
        waitScreen(ServicesView.class, "Clip Pass");
        String plans = AppHarness.text(AppHarness.screen());
        assertTrue(plans, plans.contains("plan is:") && plans.contains("Live Pass") && plans.contains("$4.99/month"));
        // Holding the server's monitor makes any server code synchronized on it wait until the
        // paid-clip load has been cancelled and the notice answered.
        synchronized (AppHarness.server) {
            press(RIGHT);
            answerDialog("DIALOG_LOAD_PAID_CLIP_LIST_TEXT");
            answerDialog("DIALOG_SERVICE_LIST_CANCELLED");
        }
        // After the cancel, the clip bought in b_ is not listed; LEFT then RIGHT loads the tab
        // again, and it appears.
        assertFalse(AppHarness.text(AppHarness.screen()).contains("Office Bloopers"));
        press(LEFT, RIGHT);
        waitScreen(ServicesView.class, "Office Bloopers");
        // The third row down is the bought clip, which plays.
        press(DOWN, DOWN, FIRE);
        waitPlaying("v3");
    }

    /** Plans taller than the list get its scroll bar. */
    @Test
    public void d_plansTallerThanTheListGetAScrollBar() throws Exception {
        String reply = "3";
        for (int i = 0; i < 10; i++) {
            // Ten plan rows in the pipe-separated form Subscription.parseList reads, more than the
            // list can show at once.
            reply += "\nc" + i + "|Plan " + i + "|Plan " + i + "|Many clips each month.|2.99|0";
        }
        View view = new SubscriptionView(new Media("v3", "Office Bloopers"), Subscription.parseList(reply), false, "");
        SlidingView list = (SlidingView) TvTest.find(view, SlidingView.class);
        // The list's measured content is taller than its visible height, and exactly one scroll
        // bar is attached.
        assertTrue(list.measuredHeight > list.height);
        assertEquals(1, list.sliders.size);
    }
}
