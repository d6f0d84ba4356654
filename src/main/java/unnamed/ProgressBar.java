package unnamed;

/**
 * Fills the whole bar with the fill colour, then paints the start-to-end span in the
 * text colour.
 */
public class ProgressBar extends Widget {
  public ProgressBar(int mode, int size) {
    this(mode, size, 0);
  }

  public ProgressBar(int mode, int size, int alignment) {
    width = size;
    height = size;
    this.alignment = alignment;
    setMode(mode);
  }

  public void paint(Painter painter) {
    painter.setColor(getFillColor());
    painter.fillRect(0, 0, width, height);
    if (mode == HORIZONTAL) {
      // Converts percent to pixels: with width 120, start 25 and end 75 this gives x2=30 and
      // x1=90.
      int x1 = (endPercent * width) / 100;
      int x2 = (startPercent * width) / 100;
      painter.setColor(getTextColor());
      painter.fillRect(x2, 0, x1, height);
    } else {
      int y1 = (endPercent * height) / 100;
      int y2 = (startPercent * height) / 100;
      painter.setColor(getTextColor());
      painter.fillRect(0, y2, width, y1);
    }
  }

  public final void setPercents(int startPercent, int endPercent) {
    this.startPercent = startPercent;
    this.endPercent = endPercent;
  }

  /**
   * Unknown modes leave mode unchanged. Padding is read as bit flags here. The default is applied
   * only when none of this mode's bits are set, so constructor padding must be assigned before
   * this call.
   */
  public final void setMode(int mode) {
    if (mode == VERTICAL) {
      this.mode = mode;
      if ((alignment & 0xc) == 0) alignment = Painter.RIGHT;
    } else if (mode == HORIZONTAL) {
      this.mode = mode;
      if ((alignment & 0x30) == 0) alignment = Painter.BOTTOM;
    }
  }

  public int startPercent = 0;
  public int endPercent = 0;
  public int mode;

  public static final int VERTICAL = 2;
  public static final int HORIZONTAL = 1;
}
