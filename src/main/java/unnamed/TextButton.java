/*
 * Draws a fixed-height push button from three skin images with a text label, and fires its action
 * on FIRE. The width starts at 64 and grows to fit the label. Painting tiles the middle image,
 * draws the end caps over it, then draws the label twice for a drop shadow. A focused button uses
 * the focused images and a yellow label; an unfocused one uses the normal images and a white
 * label.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextButton extends ClickableView {
 
  /**
   * Static images are loaded once and shared by every button.
   */
  private static Image leftImage = QPMMIDlet.loadImage("/images/btnLeft.png");
  private static Image middleImage = QPMMIDlet.loadImage("/images/btnMiddle.png");
  private static Image rightImage = QPMMIDlet.loadImage("/images/btnRight.png");
  
  private static Image leftFocusedImage = QPMMIDlet.loadImage("/images/btnLeftFocused.png");
  private static Image middleFocusedImage = QPMMIDlet.loadImage("/images/btnMiddleFocused.png");
  private static Image rightFocusedImage = QPMMIDlet.loadImage("/images/btnRightFocused.png");
  
  private String label;
  private int labelWidth;
  
  public TextButton(final String label) {
    super(64, 16);
    
    this.label = label;
    this.font = app.fontDefaultPlain;
    
    labelWidth = app.fontDefaultPlain.stringWidth(label);
    
    // The width only grows: a 70 px label gives 86, while a 30 px label keeps 64.
    if (labelWidth + 16 > width) // 8px padding on each side
      setWidth(labelWidth + 16);
  }
  
  public final int handleKey(int key) {
    switch(key) {
      case Canvas.FIRE:
        // FIRE is handled here and returned as is, without passing through the parent's key
        // handling.
        fireAction();
        return key;
    }
    
    return super.handleKey(key);
  }
    
  public final void paint(Painter g) {
    g.font = getFont();
    
    int i;
    
    if (super.focused) {
      
      // Middle tiles are placed every 4 px from x 5 up to 5 px before the end. The caps are drawn
      // afterwards so they cover the tile ends.
      for (i = 5; i < width - 5; i+=4)
        g.drawImage(middleFocusedImage, i, 0, Graphics.TOP | Graphics.LEFT);
      
      g.drawImage(leftFocusedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(rightFocusedImage, width, 0, Graphics.TOP | Graphics.RIGHT);
      
      //Draw drop shadow for text
      g.setColor(0xFF1E4D9D); 
      // The shadow sits one pixel left of and above the main label drawn below.
      g.drawString(label, ((width - labelWidth) >> 1) + 1, 0, Graphics.TOP | Graphics.LEFT);
      
      g.setColor(0xFFFFF300); 
    } else { 
      
      for (i = 5; i < width - 5; i+=4)
        g.drawImage(middleImage, i, 0, Graphics.TOP | Graphics.LEFT);
      
      g.drawImage(leftImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(rightImage, width, 0, Graphics.TOP | Graphics.RIGHT);

      //Draw drop shadow for text
      g.setColor(0xFF1E4D9D); 
      g.drawString(label, ((width - labelWidth) >> 1) + 1, 0, Graphics.TOP | Graphics.LEFT);
      
      g.setColor(0xFFFFFFFF);
    }
    
    // The colour set in whichever branch ran decides the label colour: yellow when focused, white
    // otherwise.
    g.drawString(label, ((width - labelWidth) >> 1) + 2, 1, Graphics.TOP | Graphics.LEFT);
  }
}
