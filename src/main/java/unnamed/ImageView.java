/*
 * Widget that draws an image centred in its bounds, or a boxed "Image unavailable" message when it
 * has no image. The constructor turns on auto-sizing for both axes, so the widget takes the
 * image's size.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;

import javax.microedition.lcdui.Image;

public final class ImageView extends Widget
{
	public Image image;
	
	/**
	 * Smallest size setImage allows; nothing shown sets them, so they stay 0.
	 */
	private int defaultWidth;
	private int defaultHeight;
	
	private static String labelUnavail = "Image unavailable";
	
	public ImageView( Image image ) {
		super(0, 0);
		// bit 1: fit width to the image, bit 2: fit height to the image
		autoSize = 3;
		setImage( image );
	}

	public final void paint(Painter g) {
		
		
		if ( image == null ) {
			
			int y;
			QPMFont labelFont;
			y = g.getFont().getHeight();
			if ((labelFont = getFont()) != null) {
				y = labelFont.height;
				g.font = labelFont;
			}
			
			g.setColor( getTextColor() );
			// The text is vertically centred by anchoring its bottom at (height + font height) /
			// 2; for height 40 and a 12 px font the text spans 14 to 26.
			g.drawString(labelUnavail, width >> 1, (height + y) >> 1, Painter.HCENTER | Painter.BOTTOM);
			
			// The box is drawn 2 px inside the widget's edges.
			g.drawRect(2, 2, width - 4, height - 4);
			return;
		}
		
		int frameX, frameY;
		
		frameX = (width - image.getWidth()) >> 1;
		frameY = (height - image.getHeight()) >> 1;
		// An image taller than the view is pinned to the top so its top stays visible.
		if (height < image.getHeight())
			frameY = 0;
		
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		
		g.clipRect( 0, 0, width, height );
		
		g.drawImage( image, frameX, frameY, Painter.TOP | Painter.LEFT );
		g.setClip( clipX, clipY, clipW, clipH );
	}
	
	private void setImage( Image image ) {
		
		this.image = image;
		if ( image == null ) {
			width = defaultWidth;
			height = defaultHeight;
			return;
		}
		
		// The size grows to the image only along the axes enabled in autoSize.
		if ((autoSize & 1) == 1) { 
			width = Math.max(defaultWidth, image.getWidth());
		} 
		
		if ((autoSize & 2) == 2) { 
			height = Math.max(defaultHeight, image.getHeight());
		} 	
		
		
	}
	
}
