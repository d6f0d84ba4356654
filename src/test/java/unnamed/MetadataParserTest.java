/*
 * Checks the reply parsers on literal strings: a status code on the first line, one record per
 * following line, and '|'-separated fields within each. It also checks how channel, clip, category
 * and subscription rows map onto Media, Category and Subscription. Each test stands alone and
 * needs no running app.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.data.Subscription;
import com.ixletor.j2me.toolkit.util.ArrayList;

import org.junit.Test;

/**
 * Replies parsed the way AppUserAgent reads them: status line, records, '|' fields.
 */
public class MetadataParserTest {

    @Test
    public void loginReplyKeepsEveryFieldInPlace() {
        // This reply ends its lines with CRLF, while the others use bare LF; both must parse.
        String reply = "1\r\n0\r\n1|sub7|sess9|+15550100\r\n1|20240102|900|600|10|5\r\n|a1,a2|3\r\n";
        assertEquals(1, MetadataParser.getStatusCode(reply));
        // splitRecords leaves out the status line, so the four lines after it give four sections.
        String[] sections = MetadataParser.splitRecords(reply);
        assertEquals(4, sections.length);
        assertArrayEquals(new String[] {"0"}, MetadataParser.splitFields(sections[0]));
        assertArrayEquals(new String[] {"1", "sub7", "sess9", "+15550100"}, MetadataParser.splitFields(sections[1]));
        // Field 5 of the third record is its sixth value, 5.
        assertEquals("5", MetadataParser.splitFields(sections[2])[5]);
        // an empty cached-category list must not shift userSubscriptions out of field 2
        assertArrayEquals(new String[] {"", "a1,a2", "3"}, MetadataParser.splitFields(sections[3]));
        // Empty fields, including one after a trailing '|', stay as empty strings, so later fields
        // keep their positions.
        assertArrayEquals(new String[] {"a", "", "b", ""}, MetadataParser.splitFields("a||b|"));
    }

    @Test
    public void emptyAndMalformedReplies() {
        // A status with no line break, or a status line alone, yields no records.
        assertEquals(0, MetadataParser.splitRecords("1").length);
        assertEquals(0, MetadataParser.splitRecords("2\n").length);
        assertEquals(0, Media.parseChannelList("1\r\n").size);
        // The status must be a bare integer. Empty text, a word, or a number followed by a space
        // each throw NumberFormatException.
        for (String bad : new String[] {"", "ok\n1|2", "1 \n"}) {
            try {
                MetadataParser.getStatusCode(bad);
                throw new AssertionError("accepted status of " + bad);
            } catch (NumberFormatException expected) {
            }
        }
    }

    @Test
    public void channelListGivesMediaWithChannelNumbers() {
        // Per the assertions, type code 1 in the fourth field gives contentType 17 and 2 gives 18.
        // The fifth field is the channel number and the sixth the subscribed flag. The sign of the
        // vote field carries the rated flag: -3 means not rated with 3 votes, 4 means rated with
        // 4.
        ArrayList list = Media.parseChannelList("1\nt1|cat|News|1|5|1|-3|60\nr2|cat|Jazz|2|12|0|4|80\n");
        assertEquals(2, list.size);
        Media tv = (Media) list.get(0);
        assertEquals("t1", tv.getId());
        assertEquals("News", tv.toString());
        assertEquals(17, tv.contentType);
        assertEquals("5", tv.channelNumber);
        assertTrue(tv.subscribed);
        assertFalse(tv.rated);
        assertEquals(3, tv.voteCount);
        assertEquals(60, tv.rating);
        Media radio = (Media) list.get(1);
        assertEquals(18, radio.contentType);
        assertEquals("12", radio.channelNumber);
        assertFalse(radio.subscribed);
        assertTrue(radio.rated);
        assertEquals(4, radio.voteCount);
    }

    @Test
    public void clipAndCategoryLists() {
        Category paid = new Category("null", "Paid");
        // A clip row with type 2 becomes contentType 34 and points to the given category, but is
        // not added to that category's items.
        ArrayList clips = Media.parseList("1\nc1|f|Song|2||0|0|0\n", paid);
        assertEquals(34, ((Media) clips.get(0)).contentType);
        assertSame(paid, ((Media) clips.get(0)).getCategory());
        assertEquals(0, paid.items.size);

        // Category rows with type 48 keep 48 as contentType and start with no items.
        ArrayList categories = Category.parseList("1\nk1|null|Sports|48\nk2|null|Music|48\n", null);
        assertEquals(2, categories.size);
        Category music = (Category) categories.get(1);
        assertEquals("k2", music.getId());
        assertEquals("Music", music.toString());
        assertEquals(48, music.contentType);
        assertEquals(0, music.items.size);

        // A status 6 reply mixes a category row and a clip row. The clip takes the passed
        // category, not k1 from its second field.
        ArrayList favourites = Category.parseList("6\nk1|null|Sports|49\nm1|k1|Clip|33|||2|40\n", paid);
        assertEquals(49, ((Category) favourites.get(0)).contentType);
        assertEquals(33, ((Media) favourites.get(1)).contentType);
        assertSame(paid, ((Media) favourites.get(1)).getCategory());
    }

    @Test
    public void subscriptionsSkipTrailingPaymentRecord() {
        // Two plan rows are followed by a payment record, and only the plans become Subscriptions.
        // A last field of 1 marks the plan as subscribed.
        String offer = "3\np0|Pay per use|One clip|Just this clip|0.99|0\np1|Gold|Gold plan|All clips|4.99|1\n1|Billed to your phone|x\n";
        assertEquals(3, MetadataParser.getStatusCode(offer));
        ArrayList plans = Subscription.parseList(offer);
        assertEquals(2, plans.size);
        Subscription gold = (Subscription) plans.get(1);
        assertEquals("p1", gold.getId());
        assertEquals("Gold", gold.name);
        assertEquals("Gold plan", gold.title);
        assertEquals("All clips", gold.details);
        assertEquals("4.99", gold.price);
        assertTrue(gold.subscribed);
        assertFalse(((Subscription) plans.get(0)).subscribed);
        // With status 1 and no trailing newline, the single record is a plan and is kept.
        assertEquals(1, Subscription.parseList("1\np1|Gold|Gold plan|All clips|4.99|1").size);
    }
}
