/*
 * Gets a clip's stream URL from the server and plays it in MediaPlayer, calling update every 125
 * ms as a view does. It then checks the events the player raised and that a stopped player reports
 * no duration or position.
 */
package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

import com.ixletor.j2me.component.MediaPlayer;
import com.ixletor.j2me.data.Media;

import unnamed.MetadataParser;

/** Issue 5: a stream URL the server hands out plays to its end in MediaPlayer, ticked as a view ticks it. */
public class StreamTest {
    @Test
    public void aClipUrlFromTheServerPlaysToItsEnd() throws Exception {
        startAtHome();
        final Media clip = new Media("v1", "Morning Headlines");
        clip.contentType = 33;
        // The URL is the second field of the reply's second record. The callback writes it into
        // the clip, which the next line waits for.
        app.userAgent.request((id, data, media, extra) -> clip.url = MetadataParser.splitFields(MetadataParser.splitRecords(new String(data))[1])[1],
                false, 7, "content?action=4&cType=33&contentId=v1", clip, 45000);
        waitFor("the clip's URL", () -> clip.url != null);

        final Vector events = new Vector();
        MediaPlayer player = new MediaPlayer(AppView.canvas, new PlayerListener() {
            public void playerUpdate(Player p, String event, Object data) {
                events.addElement(event + "@" + data);
            }
        }, 0, 0, 176, 144);
        player.setMedia(clip);
        long begin = System.currentTimeMillis();
        // Polls until the endOfMedia event with time 5000000 arrives or 20 seconds pass. MMAPI
        // times are in microseconds, so that is 5 s, and at least 5000 ms must therefore have
        // elapsed.
        while (!events.contains("endOfMedia@5000000") && System.currentTimeMillis() - begin < 20000) {
            player.update();
            Thread.sleep(125);
        }
        // Exactly these two events, in this order, and no others.
        assertEquals("[started@0, endOfMedia@5000000]", events.toString());
        assertTrue(System.currentTimeMillis() - begin >= 5000);
        // stopped, the player is closed: no duration and no position
        player.stop();
        assertEquals(0, MediaPlayer.getDuration());
        assertEquals(0, player.getPosition());
    }
}
