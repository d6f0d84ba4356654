/*
 * Paints stream metadata as name and value rows around an optional centered image, or a streaming
 * message when items is null or empty. Callers set the public centerImage and items fields, and
 * the layout is recomputed on each paint.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMFont;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Image;

public final class StreamInfoView
  extends View {
  
  // Background image for info screen
  public Image centerImage = null;

  public ArrayList items = null;
  
  public StreamInfoView(int x, int y, int w, int h){
    super(x, y, w, h);
  }
  
  public final void paint(Painter painter){
    super.paint(painter);
	
	// Display stream metadata info if available
	if(items != null && items.size != 0){
	
	  // Width 240 with an image 100 wide gives centerX 70; with no image it is half the width.
	  int centerX = (width - (centerImage == null ? 0 : centerImage.getWidth())) >> 1;
	  int centerY = (height - (centerImage == null ? 0 : centerImage.getHeight())) >> 1;
	
      // Draw background logo image if applicable
      if(centerImage != null){
		painter.drawImage(centerImage, centerX, centerY, Painter.LEFT | Painter.TOP);
      }
		
	  // Draw info labels
      int offsetY = centerY+1;
      String name = "";

      int count = items.size;
	  for(int i = 0; i < count; i++){
		String value;
		MetaData data = (MetaData)items.get(i);
		name = data.name;
		value = data.value;
		// Do not show null values
		if(value != null && !value.equals("null")){
          QPMFont ft = QPMFont.createDefault();
          painter.font = ft; 
          painter.setColor(0xFF363636);
          // Names end 5 pixels left of centerX+49 and values start 5 pixels right of it, aligning
          // the pairs on that column.
          painter.drawString(name, (centerX+49)-5, offsetY, Painter.TOP | Painter.RIGHT);
          painter.setColor(app.WHITE);
          painter.drawString(value, (centerX+49)+5, offsetY, Painter.LEFT | Painter.TOP);
          offsetY += ft.height+2;
		}
      }
    }
    else{
	  // Display a streaming message
	  String message = app.getString("PLAYER_STREAMING");
	  QPMFont ft = QPMFont.createDefault();
      painter.font = ft; 
      painter.setColor(0xFF363636);
	  int y = (height-(centerImage == null ? 0 : centerImage.getHeight())) >> 1;
      // The message is centered by app.fontDefaultPlain widths, one line plus 2 pixels below the
      // image's top offset.
      painter.drawString(message, (width-app.fontDefaultPlain.stringWidth(message)) >> 1, y+ft.height+2, Painter.LEFT | Painter.TOP);
    }
  }
}
