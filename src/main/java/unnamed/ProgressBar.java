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
      // Converts percent to pixels: with width 120, start 25 and end 75 this gives start=30 and
      // length=90.
      int length = (endPercent * width) / 100;
      int start = (startPercent * width) / 100;
      painter.setColor(getTextColor());
      painter.fillRect(start, 0, length, height);
    } else {
      int length = (endPercent * height) / 100;
      int start = (startPercent * height) / 100;
      painter.setColor(getTextColor());
      painter.fillRect(0, start, width, length);
    }
  }

  public final void setPercents(int startPercent, int endPercent) {
    this.startPercent = startPercent;
    this.endPercent = endPercent;
  }

  /**
   * Unknown modes leave mode unchanged. Alignment is read as bit flags here. The default is applied
   * only when none of this mode's bits are set, so constructor alignment must be assigned before
   * this call.
   */
  public final void setMode(int mode) {
    if (mode == VERTICAL) {
      this.mode = mode;
      if ((alignment & (Painter.LEFT | Painter.RIGHT)) == 0) alignment = Painter.RIGHT;
    } else if (mode == HORIZONTAL) {
      this.mode = mode;
      if ((alignment & (Painter.TOP | Painter.BOTTOM)) == 0) alignment = Painter.BOTTOM;
    }
  }

  public int startPercent = 0;
  public int endPercent = 0;
  public int mode;

  public static final int VERTICAL = 2;
  public static final int HORIZONTAL = 1;
}
