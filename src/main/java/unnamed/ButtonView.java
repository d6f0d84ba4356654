/*
 * Draws a text button from left, middle and right image strips, with a second set of strips used
 * while the button has focus, and fires its action on key code 8. All six images are loaded once,
 * in the static initializer, and shared by every instance. The constructor measures the label and
 * widens the button when needed. Paint lays the tiled middle strip down first, then the two end
 * caps, then the label twice to give it a shadow.
 */
package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public final class ButtonView extends ClickableView
{

    private static Image btnLeftImage;
    private static Image btnMiddleImage;
    private static Image btnRightImage;
    private static Image btnLeftFocusedImage;
    private static Image btnMiddleFocusedImage;
    private static Image btnRightFocusedImage;
	
	/**
	 * Extra width beyond the label. A 60 px label gives a 76 px button, and since paint centres
	 * the label it starts at (76 - 60) / 2 + 1 = 9.
	 */
	private static final int PADDING = 16; 
    
	private String label;
	
	/**
	 * Label width in the default plain font, measured once and used by paint to centre the label.
	 */
	private int labelWidth;
	
	static {
		btnLeftImage = QPMMIDlet.loadImage("/images/btnLeft.png");
		btnMiddleImage = QPMMIDlet.loadImage("/images/btnMiddle.png");
		btnRightImage = QPMMIDlet.loadImage("/images/btnRight.png");
		btnLeftFocusedImage = QPMMIDlet.loadImage("/images/btnLeftFocused.png");
		btnMiddleFocusedImage = QPMMIDlet.loadImage("/images/btnMiddleFocused.png");
		btnRightFocusedImage = QPMMIDlet.loadImage("/images/btnRightFocused.png");
	}
	
	public ButtonView(String text)
	{
		// Default size is 64 by 16; only the width can grow.
		super(64, 16);
		
		label = text;
		font = app.fontDefaultPlain;
		
		labelWidth = app.fontDefaultPlain.stringWidth(label);
		
		// A 40 px label needs 56, which is under 64, so the width stays 64; a 60 px label needs
		// 76, so the button grows.
		if ( labelWidth + PADDING > width ) {
			setWidth( labelWidth + PADDING );
		}
	}

	public final int handleKey(int key)
    {
        switch(key)
        {
        // Key 8 is consumed here and returned as is; every other key goes to the superclass.
        case 8:
            fireAction();
            return 8;
        }
        return super.handleKey(key);
    }

    public final void paint(Painter g)
    {
    	g.font = getFont();
    	
    	int x = 0;
    	if (super.focused)
        {
    		// Middle tiles go every 4 px from x = 5 while x < width - 5; for width 64 that is 5,
    		// 9, ..., 57. The caps are drawn after the tiles so they cover the tile ends.
    		for (x = 5; x < width - 5; x += 4)
    			g.drawImage( btnMiddleFocusedImage, x, 0,  Painter.TOP | Painter.LEFT);
    		
    		g.drawImage( btnLeftFocusedImage, 0, 0,  Painter.TOP | Painter.LEFT );
    		// The right cap is anchored by its right edge at x = width, so it ends flush whatever
    		// its image width.
    		g.drawImage( btnRightFocusedImage, width, 0,  Painter.TOP | Painter.RIGHT );    		
	    	
	    	// shadow first, then the label one pixel to the lower right
	    	g.setColor( 0xFF1E4D9D );
	    	g.drawString(label, ((width - labelWidth) >> 1) + 1, 0,  Painter.TOP | Painter.LEFT );
	    	
	    	g.setColor( 0xFFFFF300 );
	    	g.drawString(label, ((width - labelWidth) >> 1) + 2, 1,  Painter.TOP | Painter.LEFT );
        }
        else
        {
        	for (x = 5; x < width - 5; x += 4)
    			g.drawImage( btnMiddleImage, x, 0,  Painter.TOP | Painter.LEFT);
        	
    		g.drawImage( btnLeftImage, 0, 0,  Painter.TOP | Painter.LEFT );
    		g.drawImage( btnRightImage, width, 0,  Painter.TOP | Painter.RIGHT );
    		
	    	g.setColor( 0xFF1E4D9D );
	    	g.drawString(label, ((width - labelWidth) >> 1) + 1, 0,  Painter.TOP | Painter.LEFT );
	    	
	    	g.setColor( 0xFFFFFFFF );
	    	g.drawString(label, ((width - labelWidth) >> 1) + 2, 1,  Painter.TOP | Painter.LEFT );
        }
    }
}
