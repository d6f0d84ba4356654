/*
 * Clips an inner view to a fixed window and slides it along one axis, so content larger than the
 * window scrolls past and then starts over.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

public final class ScrollingView extends View {
  public ScrollingView(View view, int width, int height, int scrollMode) {
    super(width, height);
    step = 1;
    interval = 2;
    tick = 0;
    this.scrollMode = 2;
    inner = view;
    this.scrollMode = scrollMode;
    inner.setPosition(0, 0);
    addChild(inner);
  }

  // Moves the inner view one step every interval ticks and wraps it back once its end has passed
  public final void update() {
    super.update();
    if (++tick % interval == 0)
      if (scrollMode == 2) {
        int y = inner.y;
        int height = inner.height;
        // Wraps once the inner bottom edge is above the window bottom: with a 22-high window and a
        // 60-high inner view, y falls from 0 to -39 and then resets to 0.
        if (y + height < this.height) {
          inner.y = 0;
        } else inner.y = y - step;
      } else {
        int x = inner.x;
        int width = inner.width;
        if (x + width < this.width) {
          inner.x = 0;
        } else inner.x = x - step;
      }
  }

  public final void paint(Painter painter) {
    int x = painter.getClipX();
    int y = painter.getClipY();
    int width = painter.getClipWidth();
    int height = painter.getClipHeight();
    // Saves the caller's clip and restores it afterwards, so siblings painted later are not
    // confined to this window.
    painter.setClip(0, 0, this.width, this.height);
    super.paint(painter);
    painter.setClip(x, y, width, height);
  }

  private View inner;
  private int step;
  private int interval;
  private int tick;
  private int scrollMode;

  public static final int SCROLLING_VERTICAL = 2;
  public static final int SCROLLING_HORIZONTAL = 1;
}
