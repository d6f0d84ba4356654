/*
 * Renders one media entry as a list row with a type icon, a text label and optional new and
 * star-rating badges at the right edge. The constructor leaves label room for the badges, paint
 * draws the background before drawStatus and the children, and drawStatus reads the same Media
 * object.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.data.Media;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

/**
 * Description: List item for a media entry, showing its rating and new-item badges
 */
public final class MediaItemView
  extends ContentItem {

  // Rating and new-item icons
  public static Image starNormalIcon = QPMMIDlet.loadImage("/images/starMediaNormal.png");
  public static Image starHighlightIcon = QPMMIDlet.loadImage("/images/starMediaHighlight.png");
  public static Image newNormalIcon = QPMMIDlet.loadImage("/images/newMediaNormal.png");
  public static Image newHighlightIcon = QPMMIDlet.loadImage("/images/newMediaHighlight.png");
	
  private Image icon;

  private int badgesWidth;

  public MediaItemView(Object content, int width, int height){
    super(content, width, height);
	Media media = (Media)content;
	// Media type 2 takes the audio icon; every other type takes the video icon.
	icon = (media.getType() == 2 ? ListItem.audioIcon : ListItem.videoIcon);
	
	// Badge room counts the star only when rating is nonzero and the new icon only when
	// subscribed.
	badgesWidth = (media.rating == 0 ? 0 : starNormalIcon.getWidth()) + (media.subscribed ? newNormalIcon.getWidth() : 0);
	addChild(new Label(content.toString(), 0x11, 1, width-19-badgesWidth, 16));
  }
  
  public final int handleCommand(int key){
	switch(key){
	  // Key 8 starts auto-play of this item's media, and super then receives -9999 instead of 8.
	  case 8:
   		app.autoPlayStart((Media)data);
		key = -9999;
		break;
	  };
	return super.handleCommand(key);
  }

  public final void paint(Painter painter){
    if(focused){
	  int c = 16;
      for(int i = 0; i < c; i++){
		// The 16 lines use indexes 0 to 7 and then 7 down to 0, mirroring the gradient about the
		// middle.
		int j = c >> 1;
		painter.setColor(gradientColors[i < j?i:c-i-1]);
        painter.drawLine(0, i, width, i);
	  }
		painter.drawRegion(icon, 24, 0, 12, 12, 0, 2, 2, Painter.LEFT | Painter.TOP);
    }else{
      // Draw a drop shadow gradient when not focused
      int c = 14;
      for(int i = 0; i < c; i++){
		painter.setColor(shadowColors[i]);
        painter.drawLine(0, i+1, width, i+1);
      }
      // Draw the border
      painter.setColor(0xFF808080);
      painter.drawRect(0, 0, width-1, height-1);
		painter.drawRegion(icon, 12, 0, 12, 12, 0, 2, 2, Painter.LEFT | Painter.TOP);
    }
	drawStatus(painter);
	setTextColor((focused?0xFFFFFFFF:0xFF205080));
	super.paint(painter);
  }

  private void drawStatus(Painter painter){
	Media media = (Media)data;

	if(media.subscribed){
	  // The new badge starts badgesWidth from the right edge, so with a rating it sits just left
	  // of the star.
	  painter.drawImage((focused ? newHighlightIcon : newNormalIcon), width-badgesWidth, 2, Painter.LEFT | Painter.TOP);
	}

	// Determine if we show our star ratings indicator and if so how many we show
	int stars = (media.rating/20);
	// Ratings round to the nearest 20: rating 55 gives 2, and remainder 15 adds one for 3 stars;
	// rating 9 gives 0 and no star is drawn.
	if((media.rating%20) >= 10)
		++stars;
	if(stars == 0)
		return;

	// Determine x-coordinate of star indicator
	int x = width - starNormalIcon.getWidth();
	// Determine if normal or highlight rating image is drawn
	int digitColor = 0;
	if(focused){
	  digitColor = 0xFFFFF300;
	  painter.drawImage(starHighlightIcon, x, 2, Painter.LEFT | Painter.TOP);
	}else{
	  digitColor = 0xFF205080;
	  painter.drawImage(starNormalIcon, x, 2, Painter.LEFT | Painter.TOP);
	}

	// Draw the star count as a digit
    x += 4;
    int y = 6;
    // Digit strokes are relative to this origin and the translate is undone at the end.
    painter.translate(x, y);

    painter.setColor(digitColor);
    // A count above 5 matches no case, so only the star is drawn.
    switch(stars){
	case 1:
		painter.drawLine(1, 0, 2, 0);
		painter.drawLine(2, 0, 2, 4);
		painter.drawLine(1, 4, 3, 4);

  		break;

	case 2:
		painter.drawLine(0, 0, 3, 0);
		painter.drawLine(3, 0, 3, 2);
		painter.drawLine(3, 2, 0, 2);
		painter.drawLine(0, 2, 0, 4);
		painter.drawLine(0, 4, 3, 4);

    	break;

	case 3:
		painter.drawLine(0, 0, 3, 0);
		painter.drawLine(3, 0, 3, 4);
		painter.drawLine(3, 4, 0, 4);
		painter.drawLine(1, 2, 3, 2);

	    break;

	case 4:
		painter.drawLine(2, 0, 2, 4);
		painter.drawLine(0, 0, 0, 3);
		painter.drawLine(0, 3, 3, 3);

    	break;

    case 5:
		painter.drawLine(3, 0, 0, 0);
		painter.drawLine(0, 0, 0, 2);
		painter.drawLine(0, 2, 3, 2);
		painter.drawLine(3, 2, 3, 4);
		painter.drawLine(3, 4, 0, 4);

    	break;
    }
	painter.translate(-x, -y);
  }
}
