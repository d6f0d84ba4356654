package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ixletor.j2me.toolkit.ui.QPMFont;

/**
 * QPMFont whose 192 glyphs are taken from the device font at run time: each glyph is drawn once
 * into a mutable image and its dark pixels become the row bits (bit width down to bit 1).
 * Bold is drawn by the device font; italic and underline are added by QPMFont.
 */
public class BitmapFont extends QPMFont {
    private final Font deviceFont;
    private final int[] widths = new int[192];
    private final int[][] rows = new int[192][];

    public BitmapFont(int style) {
        super("BitmapFont", style);
        deviceFont = Font.getFont(Font.FACE_PROPORTIONAL, style & Font.STYLE_BOLD, Font.SIZE_SMALL);
        height = deviceFont.getHeight();
        leading = deviceFont.getBaselinePosition();
    }

    public int glyphWidth(char c) {
        return glyph(toCharIndex(c)) == null ? 0 : widths[toCharIndex(c)];
    }

    public int glyphRow(char c, int row) {
        int[] bits = glyph(toCharIndex(c));
        return row < bits.length ? bits[row] : 0;
    }

    private synchronized int[] glyph(int index) {
        if (rows[index] == null) {
            char ch = index < 95 ? (char) (index + 32) : index == 95 ? '?' : (char) (index + 64);
            int w = Math.min(deviceFont.charWidth(ch), 30);
            int[] bits = new int[height];
            if (w > 0) {
                Image image = Image.createImage(w, height);
                Graphics g = image.getGraphics();
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, w, height);
                g.setColor(0);
                g.setFont(deviceFont);
                g.drawChar(ch, 0, 0, Graphics.TOP | Graphics.LEFT);
                int[] rgb = new int[w * height];
                image.getRGB(rgb, 0, w, 0, 0, w, height);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < w; x++) {
                        if ((rgb[y * w + x] & 0xFF) < 0x80) {
                            bits[y] |= 1 << (w - x);
                        }
                    }
                }
            }
            widths[index] = w;
            rows[index] = bits;
        }
        return rows[index];
    }
}
