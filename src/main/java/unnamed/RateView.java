/*
 * Shows a rating row for one Media item: a title, five stars and, once the item is rated, a vote
 * count. doLayout turns media.rating from 0..100 into 0..5 stars. It then encodes into
 * starBar.stateFlags whether the stars can still go down or up. Keys 2 and 5 change the pending
 * star count, and key 8 submits rating*20 through app.userAgent. Once media.rated is true, those
 * keys change nothing but are still consumed.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import javax.microedition.lcdui.Image;

public final class RateView extends ContentMenuItem {
    private static Image starNormalOff = QPMMIDlet.loadImage("/images/starNormalOff.png");
    private static Image starHighlightOff = QPMMIDlet.loadImage("/images/starHighlightOff.png");
    private static Image starNormalOn = QPMMIDlet.loadImage("/images/starNormalOn.png");
    private static Image starHighlightOn = QPMMIDlet.loadImage("/images/starHighlightOn.png");
    private static String clipRateTitle = app.getString("CLIP_RATE");

    private ScrollBar starBar;
    private int rating;
    private String voteText;
    private boolean rated;

    public RateView(Media media, int x, int y, int width, int height, int defaultStars) {
        super(media, width, height);
        setPosition(x, y);
        setLeft(defaultStars);
        starBar = new ScrollBar(2, 0, getContentWidth() - 3, 16);
        starBar.setInsets(0, 0, 6, 6);
        addChild((Component) starBar);
        content = media;
    }

    public final void doLayout() {
        Media media;
        // Score 0..100 rounded to whole stars
        int voteNum = (media = (Media) content).rating / 20 + (media.rating % 20 >= 10 ? 1 : 0);
        rating = voteNum;
        voteNum = media.voteCount;
        // "s)" is used for every count except 1, including 0.
        voteText = "(" + voteNum + " " + app.getString("RATE_VOTE_NUMBER") + (voteNum == 1 ? ")" : "s)");
        rated = media.rated;
        starBar.stateFlags = computeStarState();
        super.doLayout();
    }

    /**
     * Bit 4 means not yet rated, bit 1 means the stars can go lower, and bit 2 means they can go
     * higher. For example, 0 stars gives 6, 3 stars give 7, 5 stars give 5, and a rated item gives
     * 0.
     */
    private int computeStarState() {
        int state = 0;
        if (!rated) {
            state = 4;
            if (rating > 0) state = 5;
            if (rating < 5) state |= 2;
        }
        return state;
    }

    public final int handleKey(int e) {
        switch (e) {
            case 2:
                if (!rated) {
                    // The star count stays within 0..5.
                    rating = Math.max(0, rating - 1);
                    starBar.stateFlags = computeStarState();
                }
                e = -9999;
                break;
            case 5:
                if (!rated) {
                    rating = Math.min(rating + 1, 5);
                    starBar.stateFlags = computeStarState();
                }
                e = -9999;
                break;
            case 8:
                if (!rated) {
                    app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_RATE_RATING"));
                    // Example: 4 stars are sent as 80. rated is not changed here; it is read again
                    // from the media on the next doLayout.
                    app.userAgent.submitRating(this, rating * 20);
                }
                e = -9999;
                break;
        }

        return super.handleKey(e);
    }

    public final void paint(Graphics g) {
        g.font = app.fontDefaultPlain;
        int startX = left;
        // startY holds the x coordinate where starBar's content begins.
        int startY = left + ((Component) starBar).x + ((View) starBar).left;
        int width = starBar.getContentWidth();
        // Centres the group in starBar's width: five stars 12 px apart take 60 px, or 70 px plus
        // the vote text once the item is rated.
        int n = startY + (width - (rated ? app.fontDefaultPlain.stringWidth(voteText) + 70 : 60) >> 1);
        if (super.focused) {
            for (int i = 0; i < 16; ++i) {
                // Sixteen rows mirror gradientColorsB: indices 0..7, then 7 back to 0.
                g.setColor(gradientColorsB[i <= 7 ? i : 15 - i]);
                g.drawLine(0, i, startX, i);
                g.drawLine(startY, i + 1, startY + width - 1, i + 1);
            }

            g.setColor(-1);
            for (int i = 0; i < 5; ++i) g.drawImage(i < rating ? starHighlightOn : starHighlightOff, n + i * 12, 2, Graphics.LEFT | Graphics.TOP);
        } else {
            for (int i = 0; i < gradientColorsA.length; ++i) {
                g.setColor(gradientColorsA[i]);
                g.drawLine(0, i + 1, startX, i + 1);
            }

            for (int i = 0; i < 14; ++i) {
                g.setColor(gradientColorsC[i]);
                g.drawLine(startY, i + 1, startY + width - 1, i + 1);
            }

            g.setColor(-8355712);
            g.drawRect(startY, 0, width - 1, height - 1);
            g.setColor(-14659456);
            for (int i = 0; i < 5; ++i) g.drawImage(i < rating ? starNormalOn : starNormalOff, n + i * 12, 3, Graphics.LEFT | Graphics.TOP);
        }

        g.drawString(clipRateTitle, 4, 1, Graphics.TOP | Graphics.LEFT);
        if (rated) g.drawString(voteText, n + 70, 1, Graphics.LEFT | Graphics.TOP);
        super.paint(g);
    }

    public final boolean onPointerPressed(int x, int y) {
        int startX = left;
        // A tap left of the star area submits the rating, a tap right of the bar's midpoint raises
        // it, and any other tap lowers it.
        int mid = startX + (starBar.width >> 1);
        if (x < startX) {
            handleKey(8);
            return true;
        }

        handleKey(x > mid ? 5 : 2);
        return true;
    }
}
