package unnamed;

import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Canvas;

/**
 * Sliders are kept in their own list rather than as children, so this view places and paints them
 * itself.
 */
public class SlidingView extends View
{
  private int defaultStep;
  public int step;
  public ArrayList sliders;
  public boolean hideWhenFits;

  public SlidingView(int x, int y, int width, int height)
  {
    super(x, y, width, height);
    defaultStep = 32;
    step = 32;
    hideWhenFits = true;

    autoSize = 0;
    this.clipToBounds = true;
  }

  public int handleKey(int keyCode)
  {
    // Scrolling happens only when the children return the key unconsumed. -9999 marks it consumed.
    int r = super.handleKey(keyCode);
    switch (r)
    {
    case Canvas.UP:
      // Clamped to what is left. For example, step 32 with scrollY 20 moves by 20 and ends at 0.
      int dy = Math.max(0, Math.min(step, scrollY));
      if (dy > 0)
      {
        setScrollY(scrollY - dy);
        r = -9999;
      }
      break;
    case Canvas.DOWN:
      // measuredHeight is the content height, so scrollY never goes beyond measuredHeight - height.
      dy = Math.max(0, Math.min(step, measuredHeight - scrollY - height));
      if (dy > 0)
      {
        setScrollY(scrollY + dy);
        r = -9999;
      }
      break;
    case Canvas.LEFT:
      // Horizontal moves always use defaultStep and ignore step.
      int dx = Math.max(0, Math.min(defaultStep, scrollX));
      if (dx > 0)
      {
        setScrollX(scrollX - dx);
        r = -9999;
      }
      break;
    case Canvas.RIGHT:
      dx = Math.max(0, Math.min(defaultStep, measuredWidth - scrollX - width));
      if (dx > 0)
      {
        setScrollX(scrollX + dx);
        r = -9999;
      }
      break;
    }
    updateSliders();
    return r;
  }

  public final void paint(Painter g)
  {
    super.paint(g);

    if (sliders != null)
    {
      for (int i = 0; i < sliders.size; i++)
      {
        ProgressBar slider;
        if (((slider = (ProgressBar)sliders.get(i)) != null) && (slider.visible))
        {
          // Sliders are not children, so painting them needs an explicit translate.
          g.translate(slider.x, slider.y);
          slider.paint(g);
          g.translate(-slider.x, -slider.y);
        }
      }
    }
  }

  public final boolean isSelectable()
  {
    return selectable;
  }

  /**
   * A slider with mode bit 0 spans the remaining width at the bottom, or at the top when alignment
   * bit 0x10 is set. A slider with mode bit 1 spans the remaining height at the right, or at the
   * left when alignment bit 0x4 is set.
   */
  public final void addSlider(ProgressBar child)
  {
    int offsetWidth = 0;
    int offsetHeight = 0;

    int remainingWidth = width;
    int remainingHeight = height;
    if (sliders == null)
    {
      sliders = new ArrayList();
    }
    else
    {
      // Reserve the space already taken by existing sliders
      for (int i = 0; i < sliders.size; i++)
      {
        ProgressBar last;
        int childWidth = (last = (ProgressBar)sliders.get(i)).width;
        int childHeight = last.height;
        if ((last.mode & 1) == 1)
        {
          remainingHeight -= childHeight;
          if ((last.alignment & Painter.TOP) == Painter.TOP)
          {
            offsetHeight += childHeight;
          }
        }
        else
        {
          remainingWidth -= childWidth;
          if ((last.alignment & Painter.LEFT) == Painter.LEFT)
          {
            offsetWidth += childWidth;
          }
        }
      }

    }

    child.parent = this;
    sliders.add(child);

    if ((child.mode & 1) == 1)
    {
      child.setWidth(remainingWidth);
      if ((child.alignment & Painter.TOP) != Painter.TOP)
      {
        child.setPosition(offsetWidth, remainingHeight - child.height);
      }
      else
      {
        child.setPosition(offsetWidth, offsetHeight);
      }
    } else {
      // A slider with neither mode bit stays in sliders but is never sized or placed.
      if ((child.mode & 1 << 1) != 2) {
        return;
      }

      child.height = remainingHeight;
      if ((child.alignment & Painter.LEFT) == Painter.LEFT)
      {
        child.setPosition(offsetWidth, offsetHeight);
      }
      else
      {
        child.setPosition(remainingWidth - child.width, offsetHeight);
      }
    }
  }

  public final void clearChildren()
  {
    sliders = null;
  }

  public final void setScrollX(int value)
  {
    super.setScrollX(value);

    updateSliders();
  }

  public final void setScrollY(int value)
  {
    super.setScrollY(value);

    updateSliders();
  }

  public final void onShow()
  {
    super.onShow();

    updateSliders();
  }

  public final void scrollTo(int x, int y)
  {
    // For example, measuredWidth 300 and width 240 limit x to 0..60. Content smaller than the view pins
    // x to 0.
    x = Math.max(0, Math.min(x, measuredWidth - width));
    y = Math.max(0, Math.min(y, measuredHeight - height));
    if ((scrollX != x) || (scrollY != y))
    {
      scrollX = x;
      scrollY = y;
      updateClip();

      updateSliders();
    }
  }

  private void updateSliders()
  {
    if (sliders == null)
    {
      return;
    }
    for (int i = 0; i < sliders.size; i++)
    {
      ProgressBar slider;
      if ((slider = (ProgressBar)sliders.get(i)) != null)
      {
        if ((slider.mode & 1) == 1)
        {
          // With hideWhenFits, a slider is hidden while the content fits the view.
          if ((hideWhenFits) && (measuredWidth <= width))
          {
            slider.visible = false;
            continue;
          }

          slider.visible = true;

          int startPos = 0;
          int endPos = 100;

          if (measuredWidth > 0)
          {
            // startPos is a percentage and endPos is the thumb length. For example, scrollX 60,
            // measuredWidth 300 and width 240 give 20 and 80.
            startPos = scrollX * 100 / measuredWidth;
            endPos = width * 100 / measuredWidth;

            // A focused child in the middle decides the slider position
            Widget f;
            // A focused child that is neither the first nor the last focusable sets the thumb to
            // its own position and size.
            if (((f = getFocusedChild()) != null) && (f != findFirstFocusable()) && (f != findLastFocusable()))
            {
              startPos = f.getXRelativeTo(this) * 100 / measuredWidth;
              endPos = f.width * 100 / measuredWidth;
            }
            // Snaps the thumb to the end when rounding leaves it short. For example, 19 + 80
            // becomes a start of 20.
            if (endPos + startPos >= 99)
            {
              startPos = 100 - endPos;
            }
          }

          slider.setPercents(startPos, endPos);
          Log.debug(new StringBuffer().append("Slider.setPositionX(").append(startPos).append("%, ").append(endPos).append("%)").toString());
        }
        else
        {
          if ((hideWhenFits) && (measuredHeight <= height))
          {
            slider.visible = false;
            continue;
          }

          slider.visible = true;

          int startPos = 0;
          int endPos = 100;

          if (measuredHeight > 0)
          {
            startPos = scrollY * 100 / measuredHeight;
            endPos = height * 100 / measuredHeight;

            Widget f;
            if (((f = getFocusedChild()) != null) && (f != findFirstFocusable()) && (f != findLastFocusable()))
            {
              startPos = f.getYRelativeTo(this) * 100 / measuredHeight;
              endPos = f.height * 100 / measuredHeight;
            }
            if (endPos + startPos >= 99)
            {
              startPos = 100 - endPos;
            }
          }

          slider.setPercents(startPos, endPos);
          Log.debug(new StringBuffer().append("Slider.setPositionY(").append(startPos).append("%, ").append(endPos).append("%)").toString());
        }
      }
    }
  }
}
