package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;
import com.ixletor.j2me.toolkit.ui.View;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Font;

/**
 * Description: View that contains text lines.
 *              If multiline is true, the text is wrapped to the content width
 *              and each wrapped line is added as a text line child
 */
public final class TextView
  extends View {

  public String text;
  public boolean multiline;

  // Tab stop width in characters
  private int tabSize = 4;

	public TextView(String str){
		this(str, null, 0);
	}

	public TextView(String str, int lineWidth){
	  	this(str, null, lineWidth);
	}
	
	public TextView(String str, QPMFont ft, int lineWidth){
	  super(lineWidth,0);
	  // Wrapping happens only when a positive line width is given.
	  multiline = (lineWidth > 0);
	  font = ft;
	  layoutManager = new StackLayout(2,0);
      text = str;
	  clipToBounds = true;
	  onShow();
	}
  
  public final void setText(String str){
    text = str;
	onShow();
  }
  
  public final void setWidth(int w) {
	super.setWidth(w);
	onShow();	
  }

  public final void onShow(){
    // Children are rebuilt from scratch on every call. The single-line size is read back from
    // measuredWidth and measuredHeight afterwards.
    children = new ArrayList();
    measuredWidth = 0;
    measuredHeight = 0;	
    QPMFont ft = getFont();
	if(!multiline){
	  addChild (new TextLine(text, ft));
      width = measuredWidth;
      height = measuredHeight;
	  return;
	}
	try {
	// A null text throws here and is caught below. Only the log entry remains.
	final char[] data = text.toCharArray();
    final int maxWidth = getContentWidth();
  
	// Current character width
    int glyphWidth = 0;
	// Pixel width of the line up to the last break point
    int breakWidth = 0;
	// Pixel width of the current line
	int currentWidth = 0;
	// Index of the first character not yet copied into the buffer
	int offset = 0;
	// String buffer to hold characters in line
	StringBuffer buf = new StringBuffer();
	// Signals we've reached the end of one text line (add it)
	boolean addLine = false;
	
	// offset marks the first character not yet in buf, so data[offset..i) is always pending.
	if(ft != null){
      int spaceWidth = ft.charWidth(' ');
	  // Wrap at spaces and dashes
      for(int i = 0; i < data.length; i++){
		glyphWidth = ft.charWidth(data[i]);
	    switch(data[i]){
		  case ' ':
		    // The space stays pending (offset = i) so it can be trimmed if the line breaks here.
		    buf.append(data, offset, i - offset);
			offset = i;
		    breakWidth = currentWidth;
			currentWidth += spaceWidth;
			break;
		  case '-':
			buf.append(data, offset, i-offset);
			offset = i;
		    breakWidth = currentWidth;
			currentWidth += glyphWidth;
			break;
		  case '\t':
		  {
		    buf.append(data, offset, i-offset);
			offset = i+1;
			// Pad with spaces up to the next tab stop
			int j = buf.length()%tabSize;
			// Pads to the next multiple of tabSize. With buf length 6 and tabSize 4, this appends
			// 2 spaces.
			while(true){
			  buf.append(' ');
			  currentWidth += spaceWidth;
			  if((j+1)%tabSize == 0){
			    breakWidth = currentWidth;
			    break;
			  }
			  ++j;
			}
			break;
		  }
		  // A carriage return is dropped without breaking the line.
		  case 13:
		    buf.append(data, offset, i-offset);
			offset = i+1;
			breakWidth = currentWidth;
			break;
		  case '\n':
		    buf.append(data, offset, i-offset);
			offset = i+1;
			// A newline forces a line and resets both widths.
			breakWidth = currentWidth = 0;
			addLine = true;
			break;
		  default:
		    currentWidth += glyphWidth;
		}
		if(currentWidth > maxWidth){
		  int carriedWidth;
		  // A word wider than half the line is broken at the current character,
		  // otherwise the last word moves to the next line
		  if((currentWidth - breakWidth) > (maxWidth>>1)){
	        // With maxWidth 100, a pending word over 50 pixels is split before character i. A
	        // shorter word moves whole to the next line.
	        buf.append(data, offset, (i)-offset);
			offset = i;
			carriedWidth = glyphWidth;
		  }else{
			carriedWidth = currentWidth - breakWidth;
		  }
		  currentWidth = carriedWidth;
		  // Trim a leading space from the new line
	      if(offset < data.length && data[offset] == ' '){
		    // A tab or carriage return at the end leaves offset at the array length, so it is checked.
		    ++offset;
		    currentWidth -= spaceWidth;
		  }
		  breakWidth = currentWidth;
		  addLine = true;
	    }
		// A dash that did not wrap stays at the end of the current line
		if(!addLine && data[i] == '-'){
		  // offset pointed at the dash, so appending it and advancing keeps the dash on this line.
		  buf.append('-');
		  ++offset;
		  breakWidth += glyphWidth;
		}
		if(addLine){
          addChild(new TextLine(buf.toString(), ft));
	      buf.delete(0, buf.length());
	      addLine = false;
	    }
	  }
	// Flushes the text after the last break.
	if(offset < data.length)
	  buf.append(data, offset, data.length - offset);
	if(buf.length() > 0)
	  addChild(new TextLine(buf.toString(), ft));
	}else{
	  Font f = Font.getDefaultFont();
	  int spaceWidth = f.charWidth(' ');
      for(int i = 0; i < data.length; i++){
		glyphWidth = f.charWidth(data[i]);
	    switch(data[i]){
		  case '\n':
		    buf.append(data, offset, i - offset);
			offset = i + 1;
			breakWidth = currentWidth = 0;
	        addLine = true;
			break;
		  case ' ':
		    buf.append(data, offset, i - offset);
			offset = i;
		    breakWidth = currentWidth;
			currentWidth += spaceWidth;
			break;
		  case '-':
			buf.append(data, offset, i-offset);
			offset = i;
		    breakWidth = currentWidth;
			currentWidth += glyphWidth;
			break;
		  case '\t':
		  {
		    buf.append(data, offset, i-offset);
			offset = i+1;
			// Pad with spaces up to the next tab stop
			int j = buf.length()%tabSize;
			while(true){
			  buf.append(' ');
			  currentWidth += spaceWidth;
			  if((j+1)%tabSize == 0){
			    breakWidth = currentWidth;
			    break;
			  }
			  ++j;
			}
			break;
		  }
		  case 13:
		    buf.append(data, offset, i-offset);
			offset = i+1;
			breakWidth = currentWidth;
			break;
		  default:
		    currentWidth += glyphWidth;
		}
		if(currentWidth > maxWidth){
		  int carriedWidth;
		  // A word wider than half the line is broken at the current character,
		  // otherwise the last word moves to the next line
		  if((currentWidth - breakWidth) > (maxWidth>>1)){
	        buf.append(data, offset, (i)-offset);
			offset = i;
			carriedWidth = glyphWidth;
		  }else{
			carriedWidth = currentWidth - breakWidth;
		  }
		  currentWidth = carriedWidth;
		  // Trim a leading space from the new line
	      if(offset < data.length && data[offset] == ' '){
		    ++offset;
		    currentWidth -= spaceWidth;
		  }
		  breakWidth = currentWidth;
		  addLine = true;
	    }
		// A dash that did not wrap stays at the end of the current line
		if(!addLine && data[i] == '-'){
		  buf.append('-');
		  ++offset;
		  breakWidth += glyphWidth;
		}
	    if(addLine){
		  TextLine tl = new TextLine(buf.toString());
          addChild(tl);
	      buf.delete(0, buf.length());
	      System.out.println("offset=" + offset + ",wordsLength=" + breakWidth + ",charsLength=" + currentWidth + "[" + tl.text + "]");
	      addLine = false;
		}
	  }
	  if(offset < data.length)
	    buf.append(data, offset, data.length - offset);
	  if(buf.length() > 0)
	    addChild(new TextLine(buf.toString(), ft));
	}
	}catch (Exception e) {
	  Log.error("TextView.update():" + e.getMessage(), e);
	}
    // Height is whatever measuredHeight holds after the children are added.
    height = measuredHeight;
  }
}
