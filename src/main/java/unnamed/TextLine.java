package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;

import javax.microedition.lcdui.Font;

/**
 * Description: View that displays a single text string
 */
public final class TextLine
    extends Widget {

  public String text = "";
	
  public TextLine(String str) {
	this(str, null);
  }

  public TextLine(String str, QPMFont ft) {
	  text = str;
	  font = ft;
	  // Sizing runs at construction, so width and height match the text immediately.
	  onShow(); 
  }

  public TextLine(String str, QPMFont ft, int color){
	text = str;
	font = ft;
	setTextColor(color);
	onShow();
  }
  
  public final void paint(Painter painter){
    // The fill colour fills the box and the text colour is used for the text.
    if(fillSet) {
	  painter.setColor(getFillColor());
	  painter.fillRect(0, 0, width, height);
    }if (text != null) {
	  painter.font = getFont();
	  painter.setColor(getTextColor());
      // TOP | LEFT anchor.
      painter.drawString(text, 0, 0, Painter.TOP | Painter.LEFT);
    }
  }

  public final void setText (String str) {
	  text = str;
	  onShow();
  }

  public final void onShow(){
	QPMFont f = getFont();
	// Falls back to the platform default font when none is set.
	if(f != null){
      setWidth(f.stringWidth(text));
      height = f.height;
    }else{
	  Font defaultFont = Font.getDefaultFont();
      setWidth(defaultFont.stringWidth(text));
      height = defaultFont.getHeight();
    }
  }	
}
