/*
 * Checks the server's replies through the app's own request code. A second rating replaces the
 * subscriber's earlier vote, favourites stop at a limit, sign-in refuses an unknown subscriber id,
 * and a redirect with no Location header ends a request with an error. The app starts once at
 * Home, and the tests run in name order sharing its state.
 */
package com.ixletor.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.util.ArrayList;
import com.sun.net.httpserver.HttpServer;

import unnamed.HttpRequestTask;
import unnamed.RatingView;

/** The stand-in server answers from its state, driven through the app's own requests and parsers. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServerTest {
    @BeforeClass
    public static void start() throws Exception {
        AppHarness.startAtHome();
    }

    @Test
    public void a_ratingsAndFavouritesFollowTheServersState() throws Exception {
        // A RatingView for the first recommended clip receives each rating result. Each value is
        // awaited until the clip is marked rated with exactly that rating.
        final Media clip = (Media) app.recommendCategory.items.get(0);
        RatingView rating = new RatingView(clip, 0, 0, 100, 20, 0);
        for (final int value : new int[] {80, 40}) {
            app.userAgent.submitRate(rating, value);
            AppHarness.waitFor("rating " + value, new Callable<Boolean>() {
                public Boolean call() {
                    return clip.rated && clip.rating == value;
                }
            });
            // Rating the same clip twice still counts one vote, so the 40 replaces the 80 instead
            // of adding to it.
            assertEquals(1, clip.voteCount);
        }
        // Favourites are set for every TV channel plus the rated clip and the second recommended
        // item. The entry at index 5 must get the limit-reached dialog, and every earlier one the
        // info dialog, so the sixth favourite is refused.
        ArrayList items = new ArrayList();
        for (int i = 0; i < app.tvList.size; i++) {
            items.add(app.tvList.get(i));
        }
        items.add(clip);
        items.add(app.recommendCategory.items.get(1));
        for (int i = 0; i < items.size; i++) {
            app.userAgent.setFavourite((com.ixletor.j2me.data.Content) items.get(i), true);
            String limit = app.getString("DIALOG_FAVOURITE_FAILED_LIMIT_REACHED");
            assertEquals(i == 5, BuyingTest.answerDialog(i == 5 ? "DIALOG_FAVOURITE_FAILED_LIMIT_REACHED" : "DIALOG_INFO_TITLE").contains(limit));
        }
    }

    @Test
    public void b_signInKnowsSavedIdsOnly() throws Exception {
        String id = app.userAgent.loadSubscriberId();
        assertNotNull(id);
        app.userAgent.loginWithSubscriberId();
        Thread.sleep(1500);
        assertNull(AppHarness.dialog());
        assertEquals(id, app.userAgent.loadSubscriberId());
        // Overwrites record 1 of the subscriber-id store with the 7 bytes of "unknown".
        // buildBaseParams then rebuilds the request parameters, so the next login sends that id.
        RecordStore store = RecordStore.openRecordStore("app_subscribe_id", false);
        store.setRecord(1, "unknown".getBytes(), 0, 7);
        store.closeRecordStore();
        app.userAgent.buildBaseParams();
        app.userAgent.loginWithSubscriberId();
        BuyingTest.answerDialog("DIALOG_TEXT_REACTIVATE");
        // OK signs in afresh, without the refused id
        AppHarness.waitFor("a new subscriber id", new Callable<Boolean>() {
            public Boolean call() {
                String saved = app.userAgent.loadSubscriberId();
                return saved != null && !saved.equals("unknown");
            }
        });
    }

    @Test
    public void c_aRedirectWithoutLocationIsReportedAsAnError() throws Exception {
        // A loopback server on a free port answers every path with 302, no body (-1) and no
        // Location header.
        HttpServer redirecting = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        redirecting.createContext("/", ex -> { ex.sendResponseHeaders(302, -1); ex.close(); });
        redirecting.start();
        // A one-element array lets the callback lambda pass the error back to the test thread.
        final Object[] error = new Object[1];
        new Thread(new HttpRequestTask((id, data, tag, e) -> error[0] = e, false, 100,
                "http://localhost:" + redirecting.getAddress().getPort() + "/", "GET", "init?action=100", null, 0)).start();
        AppHarness.waitFor("the request's error", () -> error[0] != null);
        redirecting.stop(0);
        // The error's message carries the status code.
        assertEquals("HTTP=302", ((Exception) error[0]).getMessage());
    }
}
