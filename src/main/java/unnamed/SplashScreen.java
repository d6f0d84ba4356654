package unnamed;

import com.ixletor.j2me.AppView;
import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;

import javax.microedition.lcdui.Image;

/**
 * Description: Splash screen that shows the logo centered on the background,
 * 				a loading animation and a loading message
 */
public final class SplashScreen
	extends MenuBackgroundView {

  // Background logo image
  private static Image splashLogo = QPMMIDlet.loadImage("/images/splash.png");

  /**
   * The animation strip holds 7 frames stacked vertically.
   */
  private static Image splashAnim = QPMMIDlet.loadImage("/images/splashAnim.png");
	
  // Loading message
  private static TextLine message = new TextLine("", app.fontDefaultPlain, (AppView.canvas.screenWidth - 42));

  // Counts update calls; the screen only advances every tickDivisor calls
  private static int tickCount = 0;

  // Number of update calls per animation frame
  private static int tickDivisor = 3;

  // Negative: counting up to start loading, positive: counting up to finishing
  private static int state;
	
  /**
   * andthen starts at -1 so the next update reaches 0 and starts icon loading.
   */
  public SplashScreen(boolean andthen) {
	
    state = andthen ? -1 : 0;
	clipToBounds = true;
	// message is static, so every splash instance reuses and re-adds the same label.
	message.alignment = Painter.HCENTER;
	
    FrameAnimation anim = new FrameAnimation(splashAnim, 
											 splashAnim.getWidth(), 
											 splashAnim.getHeight()/7);
	anim.alignment = Painter.HCENTER;
	anim.animating = true;
	addChild(anim);
	anim.y = (height >> 1) + 50;
	
	// Place the message below the animation
	message.y = anim.y + anim.height + 3;
	message.setTextColor(0xFFFFFFFF);
	addChild(message);
  }
  
  public final void paint(Painter painter){
    // Fill the background
    painter.setColor(0xFF83060C);
    painter.fillRect(0, 0, width, height);
	
    painter.drawImage(splashLogo, width >> 1, height >> 1, Painter.VCENTER | Painter.HCENTER);
	super.paint(painter);
  }

  public static void dismiss(){
	app.dismissDialog();
	// onLoadSuccess runs on the second update after this call, and then state returns to 0.
	state = 1;   
  }
  
  public static void setMessage(String msg){
	if(msg == null) 
		msg = "";
	message.setText(msg);
  }

  public final void update(){
    // Track state changes
	if(state < 0){
	  ++state;
	  if(state == 0)
         AppView.userAgent.login();
	}
    if(state > 0){
      if(state > 1){
        app.onLoadSuccess();
		state = 0;
	  }else{
		++state;
	  }
    }
	
	skipRepaint = false;
	
	// With tickDivisor 3, the animation advances on calls 3, 6, 9 and so on. tickCount is static
	// and never reset.
	if(++tickCount % tickDivisor == 0){
	  super.update();	
	}
  }	
}
