package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import unnamed.Painter;
import unnamed.ViewMoreLikeThis;

/**
 * Job: while and after a clip plays, the screens still draw; a view in the canvas's main slot is shown, and
 * whole-screen repainting turned on again draws it all. MicroEmulator paints the canvas on a fresh
 * Graphics of its display image each time, as its window does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaintTest {
    @BeforeClass
    public static void startApp() throws Exception {
        home();
    }

    static BufferedImage magentaDisplay() {
        BufferedImage display = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        Graphics g = display.getGraphics();
        g.setColor(Color.MAGENTA);
        g.fillRect(0, 0, display.getWidth(), display.getHeight());
        return display;
    }

    /** Magenta pixels left where the display shows the canvas (below MicroEmulator's status bar). */
    static int magentaLeft(BufferedImage display) {
        Rectangle canvas = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayPaintable();
        int left = 0;
        for (int y = canvas.y; y < canvas.y + canvas.height; y++) {
            for (int x = canvas.x; x < canvas.x + canvas.width; x++) {
                left += display.getRGB(x, y) == Color.MAGENTA.getRGB() ? 1 : 0;
            }
        }
        return left;
    }

    /** At Home, with no dialog: a view in the canvas's main slot is drawn, ticked and takes the keys. */
    @Test
    public void aMainViewIsDrawnTickedAndGivenKeys() throws Exception {
        final int[] calls = new int[3];
        View main = new View(0, 0, 20, 20) {
            public void paint(Painter g) {
                calls[0]++;
            }
            public void update() {
                calls[1]++;
            }
            public int handleKey(int key) {
                calls[2]++;
                return 0;
            }
        };
        main.skipRepaint = false;
        QPMMIDlet.canvas.mainView = main;
        press(-2);
        QPMMIDlet.canvas.mainView = null;
        assertTrue(calls[0] > 0 && calls[1] > 0);
        assertEquals(1, calls[2]);
    }

    @Test
    public void menuDrawsAfterAClipHasPlayed() throws Exception {
        openClips(true);
        press(-2);
        press(-5);
        waitPlaying("Cat Jump");
        // the menu and dialogs paint after the player screen, within the clip it leaves
        Painter painter = new Painter(240, 320);
        screen().paint(painter);
        assertEquals("clip height the player screen leaves", 320, painter.getClipHeight());
        // while it plays only its bar is redrawn; whole-screen repainting, once on again, redraws all
        QPMCanvas.setFullRepaint(true);
        BufferedImage display = magentaDisplay();
        Thread.sleep(500);
        QPMCanvas.setFullRepaint(false);
        assertEquals("pixels whole-screen repainting did not draw over", 0, magentaLeft(display));
        waitScreen(ViewMoreLikeThis.class, "Office Bloopers");
        Thread.sleep(1500); // the results slide in

        display = magentaDisplay();
        press(-7);
        assertEquals("pixels the menu did not draw over", 0, magentaLeft(display));
    }
}
