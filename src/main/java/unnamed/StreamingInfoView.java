/*
 * Paints either a centred icon with label and value rows starting 1 px below its top edge, or,
 * when there are no rows, the streaming message centred one line below where the icon's top would
 * be. Rows whose value is null or the text "null" are skipped and take no space.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMFont;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.util.ArrayList;

import javax.microedition.lcdui.Image;

public final class StreamingInfoView extends View {
	public Image      icon     = null;
	public ArrayList  infoLines = null;

	public StreamingInfoView(final int x, final int y, final int width,
			final int height) {
		super(x, y, width, height);
	}

	public final void paint(final Graphics g) {
		super.paint(g);
		if (infoLines != null && infoLines.size != 0) {
			// The shift applies to the whole difference, so (width - iconWidth) >> 1 centres the
			// icon.
			final int iconX = width - (icon == null ? 0 : icon.getWidth()) >> 1;
			final int iconY = height - (icon == null ? 0 : icon.getHeight()) >> 1;
			if (icon != null) {
				g.drawImage(icon, iconX, iconY, 20);
			}
			int textX = iconX;
			int column = 0;
			int lineY = iconY + 1;
			for (int count = infoLines.size, index = 0; index < count; ++index) {
				final Metadata entry = (Metadata) infoLines.get(index);
				final String label = entry.name;
				final String value;
				if ((value = entry.value) != null && !value.equals("null")) {
					final QPMFont font = app.fontDefaultPlain;
					g.font = font;
					g.setColor(-13224394);
					// Labels end 5 px left of column 49 (anchor 24, RIGHT|TOP) and values start 5
					// px right of it (anchor 20, LEFT|TOP).
					g.drawString(label, textX + 49 - 5, lineY, 24);
					g.setColor(-1);
					g.drawString(value, textX + 49 + 5, lineY, 20);
					// Rows are one font height plus 2 px apart.
					lineY += font.height + 2;
				}
			}
		} else {
			final String message = app.getString("PLAYER_STREAMING");
			final QPMFont font = app.fontDefaultPlain;
			g.font = font;
			g.setColor(-13224394);
			g.drawString(message, width - app.fontDefaultPlain.stringWidth(message) >> 1,
					(height - (icon == null ? 0 : icon.getHeight()) >> 1) + font.height + 2, Graphics.LEFT | Graphics.TOP);
		}
	}
}
