/*
 * Measures and draws text with a bitmap font whose subclasses supply each character's pixel width
 * and per-row bit patterns. Widths are summed per character, and drawChars renders a whole run
 * into one ARGB array that is turned into an image and drawn once. Style bits 1, 2 and 4 select
 * bold, italic and underline. Italic widens a run by one pixel and shifts its upper half right,
 * and underline fills the bottom row.
 */
package com.ixletor.j2me.toolkit.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Painter;

public abstract class QPMFont {
    public int style;
    public int height;
    public int leading;

    public static QPMFont createDefault() {
        return createFont(0);
    }

    public static QPMFont createFont(int style) {
        return new BitmapFont(style);
    }

    /**
     * name is not stored; height and leading stay 0 here and are left to the subclass.
     */
    public QPMFont(String name, int style) {
        this.style = style;
    }

    public final boolean isBold() {
        return (style & 1) == 1;
    }

    public final boolean isItalic() {
        return (style & 2) == 2;
    }

    public final boolean isUnderlined() {
        return (style & 4) == 4;
    }

    public final int stringWidth(String str) {
        return charsWidth(str.toCharArray(), 0, str.length());
    }

    public final int charsWidth(char[] ch, int offset, int length) {
        // The italic pixel is added once per run, not per character, to make room for the shifted
        // upper half.
        int width = 0;
        for (int i = offset+length-1; i >= offset; i--) {
            width += glyphWidth(ch[i]);
        }
        return width + (isItalic() ? 1 : 0);
    }

    public final int charWidth(char ch) {
        return glyphWidth(ch) + (isItalic() ? 1 : 0);
    }

    /**
     * Printable ASCII 32 to 126 maps to 0 to 94, and 160 to 255 maps to 96 to 191: 'A' (65) gives
     * 33 and 233 gives 169. All other characters share index 95.
     */
    public static int toCharIndex(char ch) {
        int charIndex = 0;
        if (ch >= 32 && ch < 127) {
            charIndex = ch - 32;
        } else if (ch > 159 && ch <= 255) {
            charIndex = ch - 64;      // 96 - 32
        } else {
            charIndex = 95;   // undefined chars use index 95
        }
        return charIndex;
    }

    public abstract int glyphWidth(char c);

    /**
     * Returns the row's pixels as bits, which drawChars reads from bit glyphWidth down to bit 1.
     * For width 5, bits 32, 16, 8, 4 and 2 are the pixels from left to right, and bit 0 is
     * ignored.
     */
    public abstract int glyphRow(char c, int row);

    public final void drawChars(Painter graphics, char[] ch, int offset, int length, int x, int y, int color) {
        if (ch == null || ch.length == 0 || length == 0) return;
        int width = charsWidth(ch, offset, length), height = this.height;
        // Pixels left at 0 are fully transparent because the image is built with alpha processing,
        // so color must carry its alpha in the top byte, for example 0xFF000000 for opaque black.
        int[] rgbData = new int[width * height];
        for (int row = 0; row < height; row++) {
            if (row == height - 1 && isUnderlined()) {
                // fill the whole row when underline
                for (int i = 0; i < width; i++) {
                    rgbData[row * width + i] = color;
                }
            } else {
                int penX = 0;
                for (int i = offset, end = offset+length; i < end; i++) {
                    int bitLength = glyphWidth(ch[i]), widthBit = 1 << bitLength;
                    int rowBits = glyphRow(ch[i], row);

                    // For height 11, rows 0 to 5 are shifted; the extra column counted by
                    // charsWidth takes the last glyph's shifted pixels.
                    if (isItalic() && row <= height >> 1) {
                        // shift the upper half one pixel to the right when italic
                        for (int j = 0; j < bitLength; j++) {
                            if ((rowBits & widthBit) != 0) {
                                rgbData[row * width + penX + j + 1] = color;
                            }
                            widthBit >>= 1;
                        }
                    } else {
                        for (int j = 0; j < bitLength; j++) {
                            if ((rowBits & widthBit) != 0) {
                                rgbData[row * width + penX + j] = color;
                            }
                            widthBit >>= 1;
                        }
                    }
                    penX += bitLength;
                }
            }
        }
        graphics.drawImage(Image.createRGBImage(rgbData, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
