/*
 * Animates a channel row that expands to show its program pager when it gains focus and collapses
 * back to the channel header when it loses focus. The view starts at the channel panel's height,
 * and setFocused starts the animation through openPanel or closePanel, which set a signed
 * scrollStep. Each update call then moves height toward measuredHeight or back to
 * channelPanel.height. When the movement stops, the next update call moves focus to whichever
 * panel is now showing. The static animFrame delay counter is shared by every instance. paint adds
 * a channel-number caption when the selected program is a Media item.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import javax.microedition.lcdui.Image;

/**
 * Height animates between channelPanel.height (closed) and measuredHeight (open), with programPanel
 * revealed in between.
 */
public class ChannelView extends View
{
  private static Image normalImage;
  private int viewAllX;
  /**
   * Static, so opening or closing any ChannelView restarts the six-frame delay for every instance.
   */
  private static int animFrame;
  private boolean opening;
  private boolean closing;
  private int scrollStep;
  public MenuItem channelPanel;
  public PagerView programPanel;
  private boolean showTitle;

  public ChannelView(MenuItem channelPanel, PagerView programPanel)
  {
    this(channelPanel, programPanel, false);
  }

  public ChannelView(MenuItem channelPanel, PagerView programPanel, boolean showTitle)
  {
    super(channelPanel.width, channelPanel.height);
    this.channelPanel = channelPanel;
    this.programPanel = programPanel;

    addChild(channelPanel);

    addChild(programPanel);
    clipToBounds = true;
    this.showTitle = showTitle;
    // Left edge of the caption that paint draws, measured from the right by the widths of two
    // images and a 3-pixel gap; normalImage is loaded by the static block before any constructor
    // runs.
    viewAllX = (width - normalImage.getWidth() - 3 - QPMMIDlet.loadImage("/images/viewAllNormal.png").getWidth());

    scrollStep = 0;
  }

  public void setFocused(boolean value)
  {
    if (value != focused)
    {
      super.setFocused(value);

      if (value)
      {
        // The view counts as closed only when its height is exactly the channel panel's height, so
        // a partly open view focuses the program panel.
        View target = (height == channelPanel.height ? channelPanel : programPanel);
        focusDescendant(target);
        if (target == programPanel)
        {
          programPanel.focusDescendant(programPanel.findFirstFocusable());
        }
      }
      // While a close animation is running, focus changes still move focus but do not reverse the
      // slide.
      if (closing)
      {
        return;
      }
      if (value)
      {
        openPanel();
      }
      if (!value)
      {
        closePanel();
      }
    }
  }

  public final boolean isPastThreshold()
  {
    int programHeight = programPanel.height;
    if (programHeight > 0)
    {
      // For example, programHeight 80, channel height 40 and height 81 give 41 > 40, so the view
      // is past halfway open.
      return (height - channelPanel.height > (programHeight >> 1));
    }

    return focused;
  }

  public void openPanel()
  {
    // One third of the remaining distance per frame. For example, measuredHeight 120 and height 40 give
    // 26. The clamp in update absorbs the rounding.
    scrollStep = ((measuredHeight - height) / 3);
    opening = true;
    animFrame = 0;
  }

  public final void closePanel()
  {
    // For example, a program panel 90 high gives -30, so after the delay the view closes in three
    // frames.
    scrollStep = (-programPanel.height / 3);
    opening = false;
    animFrame = 0;
  }

  public void playOpenSound()
  {
    app.playOpenSound();
  }

  public final void showChannelPanel()
  {
    focusDescendant(channelPanel);
  }

  public final void update()
  {
    if (scrollStep != 0)
    {
      // Wait a few frames before the panel starts to slide
      if (animFrame < 6)
      {
        animFrame += 1;
      }
      else
      {
        int min = channelPanel.height;
        int max = measuredHeight;
        // Plays only while the view is within one step of its closed height, which in practice is
        // the first sliding frame of an opening.
        if ((scrollStep > 0) && (height - min < scrollStep))
        {
          playOpenSound();
        }
        // With min 40, max 120 and step 26, height goes 66, 92, 118 and is then clamped to 120,
        // which stops the opening.
        height = Math.max(min, Math.min(height + scrollStep, max));
        // Repainted on every frame while sliding. Repainting stops, and focus is reapplied, on the
        // first frame after scrollStep reaches 0.
        skipRepaint = false;
        if (opening)
        {
          if ((scrollStep < 0) && (height <= max))
          {
            scrollStep = 0;
          }
          else if ((scrollStep > 0) && (height >= max))
          {
            scrollStep = 0;
          }

        }
        else if ((scrollStep < 0) && (height <= min))
        {
          scrollStep = 0;
          // Once the view is fully closed, focus returns to the channel header.
          showChannelPanel();
        }
      }
    }
    else if (!skipRepaint)
    {
      skipRepaint = true;
      View target;
      // Reapplies focus only if the panel matching the current height is not already focused, and
      // chooses the channel panel whenever programPanel is null.
      if ((focused) && (!(target = height != channelPanel.height && programPanel != null ? programPanel : channelPanel).focused))
      {
        focusDescendant(target);
        if (target == programPanel)
        {
          Widget firstNode;
          if (((target instanceof ContentRowView)) && ((firstNode = programPanel.findFirstFocusable()) != null))
          {
            programPanel.focusDescendant(firstNode);
          }
        }
      }
    }
    super.update();
  }

  public final void paint(Painter g)
  {
    super.paint(g);
    if (showTitle)
    {
      if ((focused) && (programPanel.focused))
      {
        Content item;
        // The caption appears only while the program pager holds focus and its selected item is a
        // Media.
        if (((item = (Content) programPanel.items.get(programPanel.selectedIndex())) instanceof Media))
        {
          Media film = (Media) item;

          g.setColor(-2758154);
          g.font = app.fontStandard;
          g.drawString(new StringBuffer().append(app.getString("CHANNEL_IN_CAPITAL")).append(" ").append(film.channelNumber).toString(), viewAllX + 5, 3, Painter.TOP | Painter.LEFT);
        }
      }
    }
  }

  static
  {
    // channelFocused.png is loaded without keeping the returned image.
    normalImage = QPMMIDlet.loadImage("/images/channelNormal.png");

    QPMMIDlet.loadImage("/images/channelFocused.png");

    animFrame = 0;
  }
}
