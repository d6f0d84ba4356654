/*
 * Draws and drives a search field with a button on its right end. Typing goes to an embedded
 * TextField. FIRE, or a tap on the button area, starts a search once at least two characters are
 * entered. The search is not run in the key handler: a shared static phase counter is advanced by
 * `update()`, which runs the search a few updates later and blocks repeats until the counter
 * resets. Painting tiles skin images behind the field and button, then draws divider lines and a
 * border over the children.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SearchBar extends ContentItem {
  
  /**
   * The skin images are static, so they are loaded once and shared by every search bar. The
   * focused set is used while the bar has focus.
   */
  private static Image searchLeftImage = QPMMIDlet.loadImage("/images/searchLeftNormal.png");
  private static Image searchMiddleImage = QPMMIDlet.loadImage("/images/searchMiddleNormal.png");
  private static Image searchRightImage = QPMMIDlet.loadImage("/images/searchRightNormal.png");
  
  private static Image searchLeftFocusedImage = QPMMIDlet.loadImage("/images/searchLeftFocused.png");
  private static Image searchMiddleFocusedImage = QPMMIDlet.loadImage("/images/searchMiddleFocused.png");
  private static Image searchRightFocusedImage = QPMMIDlet.loadImage("/images/searchRightFocused.png");
  
  /**
   * The phase is static, so it is shared by all instances. 0 means idle, and 1 to 6 mean a search
   * is pending or cooling down.
   */
  private static int searchPhase = 0;
  
  private TextField textField;
  private int buttonWidth;
  
  public SearchBar(int width) {
    super("Search", width, searchMiddleImage.getHeight());
    
    // The button is the label's width plus 8 px on each side.
    buttonWidth = app.fontDefaultPlain.stringWidth(app.getString("BUTTON_SEARCH")) + 16; 
    
    textField = new TextField(4, 1, width - buttonWidth - 6, 14);
    textField.setLanguage(app.getLocale());
    textField.maxLength = 20;
    textField.setMode(2);
    textField.setTextColor(0xFFFFFFFF);
    // Centres the field vertically, one pixel low: a height of 18 and a field of 14 give y = 3.
    textField.y = ((height - textField.height) >> 1) + 1;
    addChild(textField);
    
    selectable = true;
  }
  
  public final String getText() {
    return textField.getText();
  }
  
  public final void setText(String s) {
    textField.setText(s);
  }
  
  public final int handleKey(int key) {
    switch(key) {
      case Canvas.FIRE:
        // FIRE only starts a search when idle. It is always replaced by -9999 so the parent does
        // not act on it.
        if (SearchBar.searchPhase == 0) {
          if (textField.getText().length() < 2) {
            app.showInfoMessage(
              app.getString("DIALOG_SEARCH_TITLE"), 
              app.getString("DIALOG_SEARCH_INPUT_CONDITION"));
          }
          else {
            searchPhase = 1;
          }
        }
        
        key = -9999;
        break;
        
      case Canvas.KEY_STAR:
        // Star toggles the field between modes 2 and 3.
        textField.setMode(textField.mode == 2 ? 3 : 2);
        key = -9999;
        break;
    }
    
    key = super.handleKey(key);
    // A RIGHT coming back from the parent is swallowed, so focus does not leave the bar sideways.
    return (key == Canvas.RIGHT ? -9999 : key);
  }
  
  public final void update() {    
    // After FIRE sets phase 1, the third update brings it to 4 and runs the search. The sixth
    // update reaches 7 and resets it to 0, and FIRE is ignored until then.
    if (searchPhase >= 1) {
      searchPhase++;

      if (searchPhase == 4) {
        app.search(textField.getText());
      }
      else if (searchPhase == 7) {
        searchPhase = 0;
      }
    }
    
    super.update();
  }
    
  public final void paint(Painter g) {
    int i;
    
    if (super.focused) {
      //Draw search middle image
      int texWidth = searchMiddleFocusedImage.getWidth();
      int border = width - buttonWidth;
      // Middle tiles start after the left cap and continue while their start is at or before the
      // button edge. The caps are drawn afterwards over any overlap.
      for (i = searchLeftFocusedImage.getWidth(); i <= border; i+=texWidth)
        g.drawImage(searchMiddleFocusedImage, i, 0, Painter.TOP | Painter.LEFT);

      g.drawImage(searchLeftFocusedImage, 0, 0, Painter.TOP | Painter.LEFT);
      g.drawImage(searchRightFocusedImage, width - buttonWidth, 0, Painter.TOP | Painter.LEFT);

      // The right image, minus its first 6 px, is drawn flush with the bar's right edge to close
      // the button end.
      g.drawRegion(searchRightFocusedImage, 6, 0,
                     searchRightFocusedImage.getWidth()-6, searchRightFocusedImage.getHeight(),
                     Sprite.TRANS_NONE, width, 0, Painter.TOP | Painter.RIGHT);

    } else { 
      //Draw search middle image
      int texWidth = searchMiddleImage.getWidth();
      int border = width - buttonWidth;
      for (i = searchLeftImage.getWidth(); i <= border; i+=texWidth)
        g.drawImage(searchMiddleImage, i, 0, Painter.TOP | Painter.LEFT);

      g.drawImage(searchLeftImage, 0, 0, Painter.TOP | Painter.LEFT);
      g.drawImage(searchRightImage, width - buttonWidth, 0, Painter.TOP | Painter.LEFT);

      g.drawRegion(searchRightImage, 6, 0,
                     searchRightImage.getWidth()-6, searchRightImage.getHeight(),
                     Sprite.TRANS_NONE, width, 0, Painter.TOP | Painter.RIGHT);
    }
    
    g.setColor(0xFFFFFFFF);
    g.font = app.fontDefaultPlain;
    // The button label is centred in the button area.
    g.drawString(app.getString("BUTTON_SEARCH"), 
                   width - (buttonWidth >> 1),
                   height >> 1, Painter.VCENTER | Painter.HCENTER);
    
    super.paint(g);

    g.setColor(0xFFD0D0D0);
    g.drawLine(0, 1, width - buttonWidth, 1);
    g.drawLine(1, 0, 1, height - 1);
    
    g.setColor(0xFF808080);
    g.drawLine(width - buttonWidth, 0, width - buttonWidth, height - 1);
    
    g.drawRect(0, 0, width - 1, height - 1);
  }  
  
  public final boolean onPointerPressed(int x, int y) {
    // Only presses on or right of the button edge count as FIRE, yet every press is reported as
    // handled.
    if ( x >= (width - buttonWidth) )
        handleKey(Canvas.FIRE);

    return true;
  }
}
