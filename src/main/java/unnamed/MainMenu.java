/*
 * Shows a full-screen main menu as a wheel of seven rows with the selected entry fixed in the
 * centre row. The constructor builds visibleIndices, which maps wheel positions to entries of the
 * static menuLabels array while skipping the TV, radio and clips entries when they are switched
 * off. handleKey starts a scroll by setting scrollOffset to plus or minus 1, update advances it by
 * 9 pixels a frame until it passes a 16-pixel row and then moves selectedIndex, and paint draws
 * the labels shifted by that offset. Every key is consumed, and the fire key closes the menu and
 * opens the selected module.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import javax.microedition.lcdui.Image;

public final class MainMenu extends MenuBackgroundView
{
  private static Image titleImage;
  private static Image separatorImage;
  private static Image topImage;
  private static Image middleImage;
  private static Image bottomImage;
  private static int topWidth;
  /**
   * The menu is three quarters of the screen width, fixed when the class is first used.
   */
  private static final int menuWidth;
  private static String[] menuLabels;
  private int[] visibleIndices;
  private int visibleCount;
  private View listView;
  private int selectedIndex;
  private int scrollOffset;

  static
  {
    titleImage = QPMMIDlet.loadImage("/images/menuTitle.png");
    separatorImage = QPMMIDlet.loadImage("/images/menuSeparator.png");
    topWidth = (topImage = QPMMIDlet.loadImage("/images/menuTop.png")).getWidth();
    middleImage = QPMMIDlet.loadImage("/images/menuMiddle.png");
    bottomImage = QPMMIDlet.loadImage("/images/menuBottom.png");
    menuWidth = app.getCanvas().screenWidth * 3 / 4;

    menuLabels = new String[] {app.getString("MENU_HOME"), app.getString("MENU_TV"), app.getString("MENU_RADIO"), app.getString("MENU_CLIPS"), app.getString("MENU_SEARCH"), app.getString("MENU_SERVICE"), app.getString("MENU_HELP"), app.getString("MENU_EXIT")};
  }

  public MainMenu()
  {
    selectedIndex = 0;
    scrollOffset = 0;

    // The menu entry whose index equals the current view's module index is preselected.
    int currentModule = ((AppView) AppView.canvas.currentView).moduleIndex;

    // The first three entries (TV, radio, clips) can be switched off
    visibleCount = menuLabels.length;
    // Each cleared bit among the three lowest bits of onOffState removes one entry, so at least
    // five of the eight entries always remain.
    for (int i = 0; i < 3; i++)
      if ((app.onOffState & 1 << i) == 0)
      {
        visibleCount -= 1;
      }
    visibleIndices = new int[visibleCount];

    selectedIndex = 0;
    int idx = 0;

    // Maps wheel slots to label indices. The preselected slot is the one whose label index equals
    // the current module index, and slot 0 is used when none matches.
    for (int i = 0; i < menuLabels.length; i++)
    {
      if (((app.tvDisabled()) && (i == 1)) || ((app.radioDisabled()) && (i == 2)) || ((app.clipDisabled()) && (i == 3)))
      {
        continue;
      }
      visibleIndices[idx] = i;
      if (i == currentModule)
        selectedIndex = idx;
      idx++;
    }

    // 146 pixels leaves room for the 26-pixel header and the 112-pixel list area that paint draws.
    listView = new View(0, 0, menuWidth, 146);
    listView.alignment = Painter.HCENTER | Painter.VCENTER;
    listView.setPadding(26, 6, 16, 3);
    listView.layoutManager = new StackLayout(2, 3);
    listView.font = app.fontDefaultPlain;
    listView.setTextColor(0xffffffff);
    addChild(listView);

    onShow();
  }

  public final int handleKey(int keyCode)
  {
    switch (keyCode)
    {
    // Up: while already scrolling up, the selection moves at once. When idle, the scroll starts. A
    // running down scroll is cancelled instead.
    case 1:
      if (scrollOffset > 0)
        selectedIndex = ((selectedIndex + visibleCount - 1) % visibleCount);
      else if (scrollOffset == 0)
        scrollOffset = 1;
      else
        scrollOffset = 0;
      break;
    // Down mirrors up with negative offsets.
    case 6:
      if (scrollOffset < 0)
        selectedIndex = ((selectedIndex + 1) % visibleCount);
      else if (scrollOffset == 0)
        scrollOffset = -1;
      else
        scrollOffset = 0;
      break;
    case -6:
    case -7:
    case -1001:
      app.hideMenu();
      app.resumeMedia();
      break;
    // Fire hides the menu and opens the module mapped to the selected slot. Falling through into
    // the empty cases has no effect.
    case 8:
      app.hideMenu();
      app.gotoModule(visibleIndices[selectedIndex]);
    case 2:
    case 3:
    case 4: case 5: case 7: }

    // The menu consumes every key
    return -9999;
  }

  public final void paint(Painter g)
  {
    MenuBackgroundView.paintBackground(g);

    int lx = listView.x;
    int ly = listView.y;
    int lw = listView.width;
    int ih = topImage.getHeight();

    g.drawRegion(topImage, 0, 0, topWidth - 10, ih, 0, lx, ly, Painter.TOP | Painter.LEFT);

    g.drawRegion(topImage, 10, 0, topWidth - 10, ih, 0, lx + lw, ly, Painter.TOP | Painter.RIGHT);

    g.drawRegion(topImage, 10, 0, topWidth - 20, ih, 0, lx + (lw >> 1), ly, Painter.TOP | Painter.HCENTER);

    // The list area is 112 pixels high, seven 16-pixel rows, tiled with the middle image every 5
    // pixels.
    int middleStart = ly + 26;
    int middleEnd = middleStart + 112;
    ih = middleImage.getHeight();
    for (int iy = middleStart; iy < middleEnd; iy += 5)
    {
      g.drawRegion(middleImage, 0, 0, topWidth - 10, ih, 0, lx, iy, Painter.TOP | Painter.LEFT);

      g.drawRegion(middleImage, 10, 0, topWidth - 10, ih, 0, lx + lw, iy, Painter.TOP | Painter.RIGHT);
    }

    ih = bottomImage.getHeight();

    g.drawRegion(bottomImage, 0, 0, topWidth - 10, ih, 0, lx, middleEnd, Painter.TOP | Painter.LEFT);

    g.drawRegion(bottomImage, (topWidth << 1) - lw - 10, 0, lw - topWidth + 10, ih, 0, lx + lw, middleEnd, Painter.TOP | Painter.RIGHT);

    g.drawRegion(bottomImage, 10, 0, topWidth - 20, ih - 2, 0, lx + (lw >> 1), middleEnd, Painter.TOP | Painter.HCENTER);

    g.font = app.fontDefaultBold;
    g.setColor(listView.getTextColor());
    g.drawImage(titleImage, lx + 6, ly + 6, Painter.TOP | Painter.LEFT);

    // Highlight bar behind the centre entry
    int gradientY = middleStart + 1 + 48;
    // 15 lines whose colour index rises 0 to 7 and falls back to 1, giving a symmetric bar over
    // the centre row, which starts at row 3 times 16 plus 1.
    for (int i = 0; i < 15; i++)
    {
      g.setColor(ContentItem.smallGradientColorsAlt[(i <= 7 ? i : 15 - i)]);
      g.drawLine(lx + 1, gradientY + i, lx + lw - 4, gradientY + i);
    }

    g.drawImage(ContentItem.triangleMenuImage, lx + 5, gradientY + 3, Painter.TOP | Painter.LEFT);

    // One separator every 16 pixels, matching the row height.
    if (separatorImage != null)
      for (int i = middleStart; i < middleEnd; i += 16)
      {
        g.drawRegion(separatorImage, 0, 0, lw - 4, 1, 0, lx + 1, i, Painter.TOP | Painter.LEFT);
      }

    g.font = app.fontDefaultPlain;
    int textHeight = 16;
    int ay = 1;
    // Seven visible rows, the selected entry in the middle (row 3)
    for (int i = 0; i < 7; i++)
    {
      // The centre row keeps full alpha and the others are masked to a lower alpha.
      g.setColor(listView.getTextColor() & (i == 3 ? 0xffffffff : 0xafffffff));

      if (scrollOffset < 0)
      {
        // Past half a row the labels are drawn one entry further on and one row back. For example,
        // offset -10 draws entry selectedIndex+1 in the centre row, 6 pixels below its rest
        // position.
        int ax = ((scrollOffset < -8) ? 1 : 0);
        int dy = ((scrollOffset < -8) ? 16 : 0);
        // Adding visibleCount keeps the sum non-negative because at least five entries remain, so
        // the remainder is a valid slot.
        int idx = (i + selectedIndex + ax - 3 + visibleCount) % visibleCount;
        g.drawString(menuLabels[visibleIndices[idx]], lx + 16, middleStart + i * textHeight + ay + scrollOffset + dy, Painter.TOP | Painter.LEFT);
      }
      else if (scrollOffset > 0)
      {
        int ax = ((scrollOffset > 8) ? -1 : 0);
        int dy = ((scrollOffset > 8) ? -16 : 0);
        int idx = (i + selectedIndex + ax - 3 + visibleCount) % visibleCount;
        g.drawString(menuLabels[visibleIndices[idx]], lx + 16, middleStart + i * textHeight + ay + scrollOffset + dy, Painter.TOP | Painter.LEFT);
      }
      else
      {
        int idx = (i + selectedIndex - 3 + visibleCount) % visibleCount;
        g.drawString(menuLabels[visibleIndices[idx]], lx + 16, middleStart + i * textHeight + ay, Painter.TOP | Painter.LEFT);
      }
    }
  }

  public final void update()
  {
    // Scroll animation: once a full row has passed the selection moves on
    if (scrollOffset != 0)
    {
      if (scrollOffset < 0)
      {
        // Starting from -1, the offset reaches -10 and then -19, so a scroll completes in two
        // frames.
        scrollOffset -= 9;
        if (scrollOffset <= -16)
        {
          selectedIndex = ((selectedIndex + 1) % visibleCount);
          scrollOffset = 0;
        }
      }
      else
      {
        scrollOffset += 9;
        if (scrollOffset >= 16)
        {
          selectedIndex = ((selectedIndex + visibleCount - 1) % visibleCount);
          scrollOffset = 0;
        }
      }
    }

    super.update();
  }
}
