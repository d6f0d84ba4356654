/*
 * A single-line text component that resizes itself to its string in its font, or the platform
 * default font when none is set. It paints the string at its top-left corner, first filling its
 * background when filled is set.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;

import javax.microedition.lcdui.Font;

public final class TextItem extends Component {

	public String text;

	public TextItem(String pText, QPMFont pFont) {
		text = "";
		text = pText;
		font = pFont;
		// Laying out here gives the item its measured size before it is ever added or painted.
		doLayout();
	}
	
	public TextItem(String pText, QPMFont pFont, int vForeground) {
		text = "";
		text = pText;
		font = pFont;
		setForeground(vForeground);
		doLayout();
	}

	public final void paint(Graphics pG) {
		if (filled) {
			pG.setColor(getBackgroundColor());
			pG.fillRect(0, 0, width, height);
		}
		if (text != null) {
			pG.font = getFont();
			pG.setColor(getForeground());
			// Anchor 20 is TOP | LEFT in MIDP Graphics, so the text's top-left corner sits at the
			// origin.
			pG.drawString(text, 0, 0, 20);
		}
	}

	public final void setText(String pText) {
		text = pText;
		doLayout();
	}

	public final void doLayout() {
		QPMFont qpmFont = getFont();
		Font vFont;
		if (qpmFont != null) {
			setWidth(qpmFont.stringWidth(text));
			setHeight(qpmFont.height);
		} else {
			vFont = Font.getDefaultFont();
			setWidth(vFont.stringWidth(text));
			setHeight(vFont.getHeight());
		}
		super.doLayout();
	}
}
