/*
 * A content row that shows a media item's rating as five stars and lets the user pick and submit a
 * rating. onShow copies the rating, vote count and rated state from the Media in data, rounding
 * the rating to stars. handleKey moves the star count with LEFT and RIGHT and submits it with FIRE
 * while the item is unrated. starFlags turns that state into arrow and active flags on ratingBar,
 * and paint draws the label, the stars and, once rated, the vote count.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class RatingView extends ContentItem
{
    /**
     * The star images and label are shared by all instances and loaded once, when the class is
     * initialized.
     */
    private static Image starOff;
    private static Image starOn;
    private static Image starHighlightOff;
    private static Image starHighlightOn;
    private static String clipRateLabel;
    private PageArrowView ratingBar;
    /**
     * Star count from 0 to 5; FIRE submits it as a rating of stars * 20.
     */
    private int stars;
    private String countText;
    private boolean rated;
    
    static 
    {
        starOff = QPMMIDlet.loadImage("/images/starNormalOff.png");
        starHighlightOff = QPMMIDlet.loadImage("/images/starHighlightOff.png");
        starOn = QPMMIDlet.loadImage("/images/starNormalOn.png");
        starHighlightOn = QPMMIDlet.loadImage("/images/starHighlightOn.png");
        RatingView.clipRateLabel = app.getString("CLIP_RATE");
    }
    
    public RatingView(final Media content, final int x, final int y, final int width, final int height, final int padding) {
        super(content, width, height);
        this.setPosition(x, y);
        super.paddingLeft = padding;
        (this.ratingBar = new PageArrowView(2, 0, this.getContentWidth() - 3, 16)).setPadding(0, 0, 6, 6);
        this.addChild(this.ratingBar);
        this.data = content;
    }
    
    public final void onShow() {
        final Media media = (Media)this.data;
        // Rounds rating / 20 to the nearest star, with halves going up. For example, 73 gives 3 +
        // 1 = 4, and 69 gives 3.
        this.stars = media.rating / 20 + ((media.rating % 20 < 10) ? 0 : 1);
        final int votes = media.voteCount;
        // For example, 1 vote gives "(1 " plus the label and ")", while any other count adds an s
        // before the bracket.
        this.countText = new StringBuffer().append("(").append(votes).append(" ").append(app.getString("RATE_VOTE_NUMBER")).append((votes == 1) ? ")" : "s)").toString();
        this.rated = media.rated;
        this.ratingBar.flags = this.starFlags();
        super.onShow();
    }
    
    /**
     * Rated items get 0, which clears every flag. Unrated items always get bit 4, plus bit 1 when
     * a star can be removed and bit 2 when one can be added; for example, 0 stars give 6 and 5
     * stars give 5.
     */
    private int starFlags() {
        int result = 0;
        if (!this.rated) {
            result = 4;
            if (this.stars > 0) {
                result = 5;
            }
            if (this.stars < 5) {
                result |= 0x2;
            }
        }
        return result;
    }
    
    /**
     * All three keys are consumed even once the item is rated, so the superclass receives -9999
     * for them.
     */
    public final int handleKey(final int key) {
        int result = key;
        switch (key) {
            case Canvas.FIRE: {
                if (!this.rated) {
                    app.showInfoMessage(app.getString("DIALOG_INFO_TITLE"), app.getString("DIALOG_RATE_RATING"));
                    // Submits the stars on a 0 to 100 scale, the reverse of the rounding in
                    // onShow.
                    app.userAgent.submitRate(this, this.stars * 20);
                }
                result = -9999;
                break;
            }
            case Canvas.LEFT: {
                if (!this.rated) {
                    this.stars = Math.max(0, this.stars - 1);
                    this.ratingBar.flags = this.starFlags();
                }
                result = -9999;
                break;
            }
            case Canvas.RIGHT: {
                if (!this.rated) {
                    this.stars = Math.min(this.stars + 1, 5);
                    this.ratingBar.flags = this.starFlags();
                }
                result = -9999;
                break;
            }
        }
        return super.handleKey(result);
    }
    
    public final void paint(final Painter painter) {
        painter.font = app.fontDefaultPlain;
        final int paddingLeft = super.paddingLeft;
        final int barX = super.paddingLeft + this.ratingBar.x + this.ratingBar.paddingLeft;
        final int barWidth = this.ratingBar.getContentWidth();
        // Centers the 60-pixel run of five stars spaced 12 apart in the bar, or 70 pixels plus the
        // count text width when rated. For example, barX 40 and width 120, unrated, start the
        // stars at 70.
        final int barOffsetX = barX + (barWidth - (this.rated ? (70 + app.fontDefaultPlain.stringWidth(this.countText)) : 60) >> 1);
        if (this.focused) {
            // A mirrored 16-row gradient uses color indexes 0 to 7, then 7 back to 0, across the
            // left strip and, one row lower, the bar.
            for (int i = 0; i < 16; ++i) {
                painter.setColor(ContentItem.gradientColors[(i <= 7) ? i : (15 - i)]);
                painter.drawLine(0, i, paddingLeft, i);
                painter.drawLine(barX, i + 1, barX + barWidth - 1, i + 1);
            }
            painter.setColor(app.WHITE);
            for (int j = 0; j < 5; ++j) {
                painter.drawImage((j < this.stars) ? RatingView.starHighlightOn : RatingView.starHighlightOff, barOffsetX + j * 12, 2, Painter.LEFT | Painter.TOP);
            }
        }
        else {
            for (int k = 0; k < ContentItem.highlightColors.length; ++k) {
                painter.setColor(ContentItem.highlightColors[k]);
                painter.drawLine(0, k + 1, paddingLeft, k + 1);
            }
            for (int l = 0; l < 14; ++l) {
                painter.setColor(ContentItem.shadowColors[l]);
                painter.drawLine(barX, l + 1, barX + barWidth - 1, l + 1);
            }
            painter.setColor(app.GRAY);
            painter.drawRect(barX, 0, barWidth - 1, this.height - 1);
            painter.setColor(app.DARK_BLUE);
            for (int m = 0; m < 5; ++m) {
                painter.drawImage((m < this.stars) ? RatingView.starOn : RatingView.starOff, barOffsetX + m * 12, 3, Painter.LEFT | Painter.TOP);
            }
        }
        // The count text follows the stars at the same 70-pixel offset reserved in barOffsetX.
        painter.drawString(RatingView.clipRateLabel, 4, 1, Painter.TOP | Painter.LEFT);
        if (this.rated) {
            painter.drawString(this.countText, barOffsetX + 70, 1, Painter.LEFT | Painter.TOP);
        }
        super.paint(painter);
    }
}
