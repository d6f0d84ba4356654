package unnamed;

import com.ixletor.j2me.data.Media;

import javax.microedition.lcdui.Image;

/**
 * GUI to display the star rating
 */
public final class SignalIcon extends Widget {
	/*
	 * Intialisation Variables
	 */
	private static Image icon = MediaItemView.starNormalIcon;
	private Media media;

    /**
     * Create an instance of <code>SignalIcon</code> for the media.
     * 
     * @param media the media whose rating is displayed by this icon
     */
    public SignalIcon(Media media) {
        super(icon.getWidth(), icon.getHeight());
        this.media = media;
    }

	/**
	 * Display the star rating at the top right corner
	 */
	public final void paint(Painter painter) {
		// Rounds the rating to the nearest multiple of 20: 69 gives 3 and 70 gives 4. Ratings
		// under 10 give 0 and draw nothing, and levels above 5 draw the icon without a digit.
		int level = media.rating/20+(media.rating%20 >= 10 ? 1 : 0);
		if (level == 0) {
			return;
		}

		// The icon is right-aligned, 2 pixels below the top.
		int x = width-icon.getWidth();
		painter.drawImage(icon, x, 2, Painter.LEFT|Painter.TOP);

		x += 4;
		// Digit strokes are relative to this origin. The translate back at the end must stay so
		// later painting is not offset.
		painter.translate(x, 6);
		painter.setColor(0xff205080);
		// Each level is drawn as a small digit within a 4 by 5 pixel box.
		switch (level) {
			case 5: {
				painter.drawLine(3, 0, 0, 0);
				painter.drawLine(0, 0, 0, 2);
				painter.drawLine(0, 2, 3, 2);
				painter.drawLine(3, 2, 3, 4);
				painter.drawLine(3, 4, 0, 4);
				break;
			}
			case 4: {
				painter.drawLine(2, 0, 2, 4);
				painter.drawLine(0, 0, 0, 3);
				painter.drawLine(0, 3, 3, 3);
				break;
			}
			case 3: {
				painter.drawLine(0, 0, 3, 0);
				painter.drawLine(3, 0, 3, 4);
				painter.drawLine(3, 4, 0, 4);
				painter.drawLine(1, 2, 3, 2);
				break;
			}
			case 2: {
				painter.drawLine(0, 0, 3, 0);
				painter.drawLine(3, 0, 3, 2);
				painter.drawLine(3, 2, 0, 2);
				painter.drawLine(0, 2, 0, 4);
				painter.drawLine(0, 4, 3, 4);
				break;
			}
			case 1: {
				painter.drawLine(1, 0, 2, 0);
				painter.drawLine(2, 0, 2, 4);
				painter.drawLine(1, 4, 3, 4);
				break;
			}
		}
		painter.translate(-x, -6);
	}
}
