/*
 * Shows one frame of a sprite sheet by clipping to the frame size and drawing the whole sheet
 * shifted so that frame lands at the origin. Frames are numbered row by row, and frameOrder maps
 * each animation step to a frame. While animating is set, each update call advances one step and
 * wraps at the end.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameAnimation extends Widget
{

	private Image image;
	private int rows;
	private int columns;
	private int currentFrame;

	
	private int[] frameOrder;
	
	public boolean animating = false;
	
	public FrameAnimation( Image image, int frameWidth, int frameHeight ) {
			initFrames(image, frameWidth, frameHeight);
		}
	
	
	private void initFrames( Image image, int frameWidth, int frameHeight ) {
		int n;
		
		// A zero frame size leaves the image null, so paint draws nothing.
		if (frameWidth == 0 || frameHeight == 0) {
			this.image = null;
			return;
		}
		
		this.image = image;
		width = frameWidth;
		height = frameHeight;
		
		// A 96 by 32 sheet with 32 by 32 frames gives 3 columns and 1 row; a sheet smaller than
		// one frame still counts as 1.
		columns = Math.max(1, image.getWidth() / frameWidth );
		rows = Math.max(1, image.getHeight() / frameHeight );
		
		n = columns * rows;
		frameOrder = new int[ n ];
		for( int i = 0; i < n; i++ ) {
			frameOrder[i] = i;
		}
		
		currentFrame = 0;
	}	
	
	public final void paint(Painter g) {
		if ( image == null ) {
			return;
		}
		
		int ofsX = 0;
		int ofsY = 0;
		int frameX, frameY;
		int frame, col, row;
		
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		
		
		g.clipRect( 0, 0, width, height );
		
		frame = frameOrder[ currentFrame ];
		// With 3 columns, frame 4 is column 1, row 1, so a 32 px frame draws the sheet at (-32,
		// -32).
		col = frame % columns;
		row = frame / columns;
		frameX = col * width;
		frameY = row * height;
		
		// 20: top-left anchor
		g.drawImage( image, ofsX - frameX, ofsY - frameY, 20 );
		// Puts back the caller's clip, which clipRect narrowed.
		g.setClip( clipX, clipY, clipW, clipH );
	}	
	
	public final void update() {
		
		if( animating ) {
			// Five frames step 0, 1, 2, 3, 4, then back to 0.
			currentFrame = ++currentFrame % frameOrder.length;
		}
	}	
}
