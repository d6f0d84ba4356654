/*
 * Wraps an MIDP Graphics, either a screen's or one drawing into a new off-screen Image, and passes
 * shapes, images and clipping straight to it. Text takes a different route: drawString converts
 * the anchor to a top-left position itself and has a QPMFont draw the characters in the stored
 * color.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

  /**
   * Copies of the MIDP anchor bits, combined with | by callers and tested as bitmasks in
   * drawChars.
   */
  public static int HCENTER = Graphics.HCENTER;
  public static int VCENTER = Graphics.VCENTER;
  public static int LEFT = Graphics.LEFT;
  public static int RIGHT = Graphics.RIGHT;
  public static int TOP = Graphics.TOP;
  public static int BASELINE = Graphics.BASELINE;
  public static int BOTTOM = Graphics.BOTTOM;
  /**
   * The color handed to the QPMFont. The constructors force full alpha, while setColor stores the
   * value as given.
   */
  private int color;
  private Graphics graphics;
  /**
   * Set only by the width-height constructor, and holds everything that Painter draws.
   */
  public Image image;
  public QPMFont font;

  public Painter(Graphics graphics) {
    this.graphics = graphics;
    this.color = 0xFF000000 | this.graphics.getColor();
  }

  public Painter(int width, int height) {
    this.image = Image.createImage(width, height);
    this.graphics = this.image.getGraphics();
    this.color = 0xFF000000 | this.graphics.getColor();
  }

  public final void clipRect(int x, int y, int width, int height) {
    this.graphics.clipRect(x, y, width, height);
  }

  public final void drawImage(Image image, int x, int y, int anchor) {
    this.graphics.drawImage(image, x, y, anchor);
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    this.graphics.drawLine(x1, y1, x2, y2);
  }

  public final void drawRect(int x, int y, int width, int height) {
    this.graphics.drawRect(x, y, width, height);
  }

  public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    this.graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  /**
   * Creates the default QPMFont on first use and keeps it in font. It then shifts x and y to a
   * top-left origin: a 40-pixel-wide string drawn at x 100 with RIGHT starts at 60. HCENTER takes
   * precedence over RIGHT, and VCENTER over BASELINE, which takes precedence over BOTTOM.
   */
  private void drawChars(char[] chars, int offset, int length, int x, int y, int anchor) {
    if (this.font == null) {
      this.font = QPMFont.createDefault();
    }

    int tw = this.font.charsWidth(chars, offset, length);
    int th = this.font.height;

    if ((anchor & HCENTER) == HCENTER) {
      x -= (tw >> 1);
    } else if ((anchor & RIGHT) == RIGHT) {
      x -= tw;
    }

    if ((anchor & VCENTER) == VCENTER) {
      y -= (th >> 1);
    } else if ((anchor & BASELINE) == BASELINE) {
      // For a baseline anchor, the shift is the font's leading value rather than its full height.
      y -= this.font.leading;
    } else if ((anchor & BOTTOM) == BOTTOM) {
      y -= th;
    }

    this.font.drawChars(this, chars, offset, length, x, y, this.color);
  }

  public final void drawString(String str, int x, int y, int anchor) {
    char[] chars = str.toCharArray();
    drawChars(chars, 0, chars.length, x, y, anchor);
  }

  public final void fillRect(int x, int y, int width, int height) {
    this.graphics.fillRect(x, y, width, height);
  }

  public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    this.graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public final int getClipHeight() {
    return this.graphics.getClipHeight();
  }

  public final int getClipWidth() {
    return this.graphics.getClipWidth();
  }

  public final int getClipX() {
    return this.graphics.getClipX();
  }

  public final int getClipY() {
    return this.graphics.getClipY();
  }

  /**
   * Returns the Graphics font, which is separate from the QPMFont that drawString uses.
   */
  public final Font getFont() {
    return this.graphics.getFont();
  }

  public final void setClip(int x, int y, int width, int height) {
    this.graphics.setClip(x, y, width, height);
  }

  public final void setColor(int rgb) {
    this.color = rgb;
    this.graphics.setColor(this.color);
  }

  public final void translate(int x, int y) {
    this.graphics.translate(x, y);
  }

  public final void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
    this.graphics.drawRegion(src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
  }

  public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    this.graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
  }
}
