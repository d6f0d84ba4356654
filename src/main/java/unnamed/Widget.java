/*
 * Base class for on-screen elements, holding the position, size and display flags that subclasses
 * read and set. Fill color, text color and font fall back to the parent View when they are not set
 * here. getXRelativeTo and getYRelativeTo add up offsets along the parent chain. Subclasses supply
 * paint and may override handleKey, update, onShow and setFocused.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;
import com.ixletor.j2me.toolkit.ui.View;

public abstract class Widget {

  public View parent;
  public int x;
  public int y;
  public int width;
  public int height;
  /**
   * Read only when fillSet is true or there is no parent.
   */
  private int fillColor;
  private int textColor;
  public boolean fillSet;
  private boolean textSet;
  public QPMFont font;
  public int alignment;
  public boolean skipRepaint;
  public boolean visible;
  public boolean focused;
  public boolean selectable;
  public int autoSize;
  public boolean clipToBounds;
  public int measuredWidth;
  public int measuredHeight;

  public Widget() {
    this(0, 0, 0, 0);
  }

  public Widget(int width, int height) {
    this(0, 0, width, height);
  }

  public Widget(int x, int y, int width, int height) {
    this.fillColor = 0xFFFFFFFF;
    this.textColor = 0xFF000000;
    this.fillSet = false;
    this.textSet = false;
    this.alignment = 0;
    this.skipRepaint = true;
    this.visible = true;
    this.focused = false;
    this.selectable = true;
    this.clipToBounds = false;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.autoSize = Painter.HCENTER | Painter.VCENTER;
  }

  /**
   * By default every key passes through unchanged.
   */
  public int handleKey(int keyCode) {
    return keyCode;
  }

  public void onShow() {
  }

  public void update() {
  }

  public abstract void paint(Painter painter);

  public final int getFillColor() {
    int rt = this.fillColor;

    //the fill color was not be set and the view has a parent
    //then step back to borrow parent's fill color
    if (!this.fillSet && this.parent != null) {
      rt = this.parent.getFillColor();
    }

    return rt;
  }

  public final void setFillColor(int rgb) {
    this.fillSet = true;
    this.fillColor = rgb;
  }

  public final int getTextColor() {
    int rt = this.textColor;

    if (!this.textSet && this.parent != null) {
      rt = this.parent.getTextColor();
    }

    return rt;
  }

  public final void setTextColor(int rgb) {
    this.textSet = true;
    this.textColor = rgb;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public final void setSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setFocused(boolean focused) {
    this.focused = focused;
  }

  public final QPMFont getFont() {
    if (this.font == null) {
      // Caches the first result, so later changes to the parent's font no longer reach this
      // widget.
      this.font = (this.parent != null) ? this.parent.getFont() : QPMFont.createDefault();
    }

    return this.font;
  }

  /**
   * True only for ClickableView instances whose selectable flag is set.
   */
  public boolean isSelectable() {
    return ((this instanceof ClickableView) && this.selectable);
  }

  public final int getAbsoluteX() {
    return getXRelativeTo(null);
  }

  public final int getXRelativeTo(Widget base) {
    int rt = this.x;
    Widget parent = this;

    // Stops before base, so base's own offset is left out; with base null the walk goes up to the
    // root. Example: x 5 inside a View at x 10 with paddingLeft 2, under a root at x 0 with no
    // padding, gives 17.
    while (((parent = parent.parent) != null) && (parent != base)) {
      rt += parent.x;

      if (parent instanceof View) {
        rt += ((View) parent).paddingLeft;
      }
    }

    return rt;
  }

  public final int getAbsoluteY() {
    return getYRelativeTo(null);
  }

  public final int getYRelativeTo(Widget base) {
    int rt = this.y;
    Widget parent = this;

    // The same walk as getXRelativeTo, using y and paddingTop.
    while (((parent = parent.parent) != null) && (parent != base)) {
      rt += parent.y;

      if (parent instanceof View) {
        rt += ((View) parent).paddingTop;
      }
    }

    return rt;
  }
}
