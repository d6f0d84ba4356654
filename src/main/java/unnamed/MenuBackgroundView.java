/*
 * Paints the shared menu backdrop: the underlay image tiled over the whole screen, then the app
 * logo drawn on top at the top-left corner.
 */
package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

public class MenuBackgroundView extends AppView
{
	public MenuBackgroundView()
	{
		super(true);
	}

	public static void paintBackground(Painter g)
	{
		if(menuUnderlay != null)
		{
			int menuUnderlayWidth = menuUnderlay.getWidth();
			int menuUnderlayHeight = menuUnderlay.getHeight();
			// Tiles row by row from the origin; the last row and column may extend past the screen
			// edge.
			for(int y = 0; y < AppView.canvas.screenHeight; y += menuUnderlayHeight)
				for(int x = 0; x < AppView.canvas.screenWidth; x += menuUnderlayWidth)
					g.drawImage(menuUnderlay, x, y, Painter.TOP | Painter.LEFT);

		}
		if(app.logo != null)
			g.drawImage(app.logo, 0, 0, Painter.TOP | Painter.LEFT);
	}

	private static Image menuUnderlay;

	/**
	 * Loaded once at class initialization; paintBackground skips tiling if it is null.
	 */
	static
	{
		menuUnderlay = QPMMIDlet.loadImage("/images/menuUnderlay.png");
	}
}
