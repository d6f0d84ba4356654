package com.ixletor.j2me;

import static com.ixletor.j2me.AppHarness.*;
import static com.ixletor.j2me.ClipSteps.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import unnamed.ViewMoreLikeThis;

/**
 * Job: after a clip plays, the screens still draw. MicroEmulator paints the canvas on a fresh
 * Graphics of its display image each time, as its window does.
 */
public class PaintTest {
    @Test
    public void menuDrawsAfterAClipHasPlayed() throws Exception {
        home();
        openClips(true);
        press(-2);
        press(-5);
        waitPlaying("Cat Jump");
        waitScreen(ViewMoreLikeThis.class, "Office Bloopers");
        Thread.sleep(1500); // the results slide in

        BufferedImage display = (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        Graphics g = display.getGraphics();
        g.setColor(Color.MAGENTA);
        g.fillRect(0, 0, display.getWidth(), display.getHeight());
        press(-7);
        int left = 0;
        for (int y = 0; y < display.getHeight(); y++) {
            for (int x = 0; x < display.getWidth(); x++) {
                left += display.getRGB(x, y) == Color.MAGENTA.getRGB() ? 1 : 0;
            }
        }
        assertEquals("pixels the menu did not draw over", 0, left);
    }
}
