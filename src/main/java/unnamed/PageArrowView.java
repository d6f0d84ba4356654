package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

import javax.microedition.lcdui.Image;

/**
 * Description: View that draws paging arrows at its left and right edges
 */
public class PageArrowView
  extends View {

 /**
  * Bit 1 darkens the left arrow and bit 2 the right one. Bit 4 allows the focus highlight. The
  * constructor sets only bit 4.
  */
 public int flags;

  private int imageWidth, imageHeight;
	
  // Arrow cap image
  private Image arrowImage;

  public PageArrowView(int x, int y, int width, int height){
	 super(x ,y ,width ,height);
	  clipToBounds = true;	
	  // generate perspective arrow image
	  buildArrowImage();
	  // Highlight is on by default. Neither arrow starts darkened.
	  flags = 4;
  }

  public boolean hasPrevious(){
	 return false;
  }

  public boolean hasNext(){
	  return false;
   }

  // Builds the perspective arrow image
  public final void buildArrowImage(){
	// The cap alone takes rows 0 to 6, so views under 14 pixels high get no image. drawArrow then
	// draws nothing.
	if(height < 14){
		arrowImage = null;
		return;
	}
	imageWidth = 5;
	// Each image covers half the view height. For example, height 40 gives a 5x20 image.
	imageHeight = height>>1;
	int ai[] = new int[imageWidth * imageHeight];
    // This is the grey step per row. imageHeight 20 gives 0x44/20 = 3. Heights above 68 would
    // divide to 0, so the step is clamped to 1.
    int n = Math.max(1, 0x44 / imageHeight);
	// top arrow cap rows (zero pixels are transparent)
	for (int d = 0; d < 7; d++) {
      int cBorder = 0xFF808080;
      // Each channel is 0x99 + d*n. Since imageHeight is at least 7, n is at most 9, so row 6
      // reaches at most 0xCF.
      int cFade = 0xFF000000 | (0x99 + d * n) << 16 & 0xFF0000 | (0x99 + d * n) << 8 & 0xFF00 | 0x99 + d * n & 0xFF;
      int cEdge = cBorder;
      int cStartFade = cFade;
      int cTransitionFade = cFade;
      int cEndFade = cFade;
      int cColumn = cBorder;
      // Rows 0 to 2 stay transparent. From row 3 on, the border starts one column further left
      // each row, which makes the diagonal cap.
      if (d == 6) {
		cEdge = 0;
		cStartFade = cBorder;
      } else if (d == 5) {
		cEdge = cStartFade = 0;
		cTransitionFade = cBorder;
      } else if (d == 4) {
		cEdge = cStartFade = cTransitionFade = 0;
		cEndFade = cBorder;
      } else if (d == 3) {
		cEdge = cStartFade = cTransitionFade = cEndFade = 0;
		cColumn = cBorder;
      } else if (d <= 2) {
		cEdge = cStartFade = cTransitionFade = cEndFade = cColumn = 0;
      }
      ai[d * imageWidth + 0] = cEdge;
      ai[d * imageWidth + 1] = cStartFade;
      ai[d * imageWidth + 2] = cTransitionFade;
      ai[d * imageWidth + 3] = cEndFade;
      ai[d * imageWidth + 4] = cColumn;
	}
    // The body continues the fade from row 7. Each row adds n to every channel, and the min caps
    // the packed value at white.
    int cShadow = (0x99 + 7 * n) << 16 & 0xFF0000 | (0x99 + 7 * n) << 8 & 0xFF00 | 0x99 + 7 * n & 0xFF;
	for (int d = 7; d < imageHeight; d++) {
      ai[d * imageWidth + 0] = 0xFF808080;
      ai[d * imageWidth + 1] = 0xFF000000 | cShadow;
	  ai[d * imageWidth + 2] = 0xFF000000 | cShadow;
      ai[d * imageWidth + 3] = 0xFF000000 | cShadow;
      ai[d * imageWidth + 4] = 0xFF808080;
      cShadow = Math.min(0xFFFFFF, cShadow + (n << 16) + (n << 8) + n);
    }
	// The last row becomes a border across columns 0 to 3, with column 4 transparent, which closes
	// the bottom.
	ai[(imageHeight - 1) * imageWidth + 0] = 0xFF808080;
	ai[(imageHeight - 1) * imageWidth + 1] = 0xFF808080;
	ai[(imageHeight - 1) * imageWidth + 2] = 0xFF808080;
	ai[(imageHeight - 1) * imageWidth + 3] = 0xFF808080;
	ai[(imageHeight - 1) * imageWidth + 4] = 0;
    // With processAlpha true, zero pixels are fully transparent.
    arrowImage = Image.createRGBImage(ai, imageWidth, imageHeight, true);
  }

  public void paint(Painter painter){
	 super.paint(painter);
	 drawArrow(painter, -1, (flags & 1) == 1);
	 drawArrow(painter, 1, (flags & 2) == 2);
  }

  /**
   * A negative directionMod selects the left edge and anything else the right edge. active
   * picks the darker colours.
   */
  private void drawArrow(Painter painter, int directionMod, boolean active){
	
	if(arrowImage == null)
		return;
	// Draw arrows
    int outlineColor = active ? 0xFF666666 : 0xFF888888;
    int fillColor = active ? 0xFF666666 : 0xFFEEEEEE;
	
	// Use page menu highlight
    boolean highlight = false;
    // Highlight needs both focus and flag bit 4.
    if(this.focused && (flags & 4) == 4){
		highlight = true;
        outlineColor = active ? 0xFF880000 : 0xFF666666;
        fillColor = active ? 0xFFEE0000 : 0xFFEEEEEE;
    }
		
   
//---- Left -------------------------------------------------------
	if(directionMod < 0){
		int x = 0;
		// Two copies with different transforms are stacked. One starts at y 1 and the other at y
		// imageHeight, so together they span the view height.
		painter.drawRegion(arrowImage, 0, 0, imageWidth, imageHeight, 3, x, 0+1 , Painter.TOP | Painter.LEFT);
        painter.drawRegion(arrowImage, 0, 0, imageWidth, imageHeight, 2, x, (0+ (imageHeight-1))+1 , Painter.TOP | Painter.LEFT);
		painter.setColor(fillColor);
        
		// arrow head
     	painter.fillTriangle(x+1, 0+imageHeight, x+4, (0+imageHeight)-3, x+4, (0+imageHeight)+3);
		painter.setColor(outlineColor);
        painter.drawLine(x+1, (0+imageHeight), x+4, (0+imageHeight)-3);
        painter.drawLine(x+4, (0+imageHeight)-3, x+4, (0+imageHeight)+3);
        painter.drawLine(x+4, (0+imageHeight)+3, x+1, (0+imageHeight));
		// A highlighted active arrow gets a second, one-pixel-larger outline.
		if(highlight && active){
			painter.drawLine(x, (0+imageHeight), x+4, (0+imageHeight)-4);
            painter.drawLine(x+4, (0+imageHeight)-4, x+4, (0+imageHeight)+4);
            painter.drawLine(x+4, (0+imageHeight)+4, x, (0+imageHeight));
		}
	}else{
//---- Right ------------------------------------------------------
		int x = this.width;
		// The RIGHT anchor at x = width puts the image flush with the right edge.
		painter.drawRegion(arrowImage, 0, 0, imageWidth, imageHeight, 1, x, 0+ 1, Painter.TOP | Painter.RIGHT);
        painter.drawRegion(arrowImage, 0, 0, imageWidth, imageHeight, 0, x, (0+ (imageHeight-1))+1, Painter.TOP | Painter.RIGHT);
		painter.setColor(fillColor);
        
		// arrow head
     	painter.fillTriangle(width-2, 0+imageHeight, x-5, (0+imageHeight)-3, x-5, (0+imageHeight)+3);
		painter.setColor(outlineColor);
        painter.drawLine(x-2, (0+imageHeight), x-5, (0+imageHeight)-3);
        painter.drawLine(x-5, (0+imageHeight)-3, x-5, (0+imageHeight)+3);
        painter.drawLine(x-5, (0+imageHeight)+3, x-2, (0+imageHeight));
		if(highlight && active){
			painter.drawLine(x-1, (0+imageHeight), x-5, (0+imageHeight)-4);
            painter.drawLine(x-5, (0+imageHeight)-4, x-5, (0+imageHeight)+4);
            painter.drawLine(x-5, (0+imageHeight)+4, x-1, (0+imageHeight));
		}
	}
  }
  public final void onShow(){
	super.onShow();
	// Rebuilt on each show because the height may have changed since construction.
	buildArrowImage();
  }

 
}
