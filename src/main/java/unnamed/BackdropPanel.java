/*
 * Shows a non-selectable item whose text is laid out by a wrapped child label inset four pixels
 * from the left, painted over either a filled, outlined box or a sixteen-row gradient, and sets a
 * text color for each style.
 */
package unnamed;

public final class BackdropPanel extends ContentItem
{
  private boolean bordered;

  public BackdropPanel(Object text, int width)
  {
    this(text, width, 15, false);
  }
  
  public BackdropPanel(Object text, int width, boolean bordered)
  {
    this(text, width, 15, bordered);
  }
  
  private BackdropPanel(Object text, int width, int height, boolean bordered)
  {
    super(text, width, height);
    this.bordered = bordered;
    Label label;
    (label = new Label(text.toString(), 4, 0, width - 6, height
        )).setWrapped(true);
    selectable = false;
    addChild(label);
  }
  
  public final void paint(Painter g)
  {
    if (this.bordered)
    {
      g.setColor(-986896);
      g.fillRect(0, 0, this.width - 1, this.height - 1);
      g.setColor(-11184811);
      g.drawRect(0, 0, this.width - 1, this.height - 1);
      setTextColor(-14659456);
    }
    else
    {
      for (int i = 0; i < 16; i++)
      {
        // Folds the row index so rows 0 to 7 take colors 0 to 7 and rows 8 to 15 take them back
        // down: row 8 uses 7 and row 15 uses 0.
        int ascColor = i <= 7 ? i : 15 - i;
        g.setColor(gradientColors[ascColor]);
        g.drawLine(0, i, this.width, i);
      }
      setTextColor(-1);
    }
    super.paint(g);
  }
}
