/*
 * Base MIDlet that wires the toolkit together. Its constructor reads the DEBUG, DEBUG_TRACE and
 * Bug-DrawRGB properties, stores itself in the static midlet field and creates the single
 * QPMCanvas kept in canvas. The lifecycle callbacks drive a state field (0 created, 1 active, 2
 * paused, 3 destroyed) that shows, starts, pauses and stops the canvas and calls the subclass
 * hooks. Static helpers load images, raw resource bytes, and text decoded from UTF-8 into
 * ISO-8859-1 characters.
 */
package com.ixletor.j2me.toolkit.ui;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Log;

public abstract class QPMMIDlet extends MIDlet {
    /**
     * Measured when the class is initialized, before any instance exists.
     */
    public static long initialFreeMemory = Runtime.getRuntime().freeMemory();
    public static boolean bugDrawRGB;
    public static QPMCanvas canvas;
    public static QPMMIDlet midlet;

    public QPMMIDlet() {
        String propertyLogLevel = getAppProperty("DEBUG");
        Log.setLevel(propertyLogLevel == null ? "OFF" : propertyLogLevel);
        String trace = getAppProperty("DEBUG_TRACE");
        Log.setTrace(trace == null ? false : trace.equals("ON"));
        String bugDrawRGB_s = getAppProperty("Bug-DrawRGB");
        if (bugDrawRGB_s != null) {
            // Any value ending in "TRUE" sets the flag; without the property it stays false.
            bugDrawRGB = bugDrawRGB_s.endsWith("TRUE");
        }
        // Must come before the canvas is created, because the QPMCanvas constructor reads app
        // properties through midlet.
        this.midlet = this;
        canvas = new QPMCanvas();
    }

    public abstract void onStartApp();

    public void onRestartApp() {
        // override if needed
    }

    public void onPauseApp() {
        // override if needed
    }

    public void onExitApp() {
        // override if needed
    }

    private int state = 0;

    /************************************************************
     * implements MIDlet
     *************************************************************/
    public final void startApp() throws MIDletStateChangeException {
        Log.debug("QPMMIDlet.startApp()");
        // The first start shows the canvas and starts its thread before onStartApp; a resume calls
        // onRestartApp before restarting the loop. In state 1 or 3 nothing happens.
        if (state == 0) {
            state = 1;
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
            onStartApp();
        } else if (state == 2) {
            state = 1;
            onRestartApp();
            canvas.start();
        }
    }

    public final void pauseApp() {
        Log.debug("QPMMIDlet.pauseApp()");
        // A pause before the first start ends the application.
        if (state == 0) {
            Log.debug("State Machine interrupted when initialize.");
            exitApp();
        } else if (state == 1) {
            canvas.pause();
            onPauseApp();
            state = 2;
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Log.debug("QPMMIDlet.destroyApp()");
        // unconditional is not used and no exception is thrown, so destruction is never refused.
        canvas.stop();
        onExitApp();
        state = 3;
    }

    public static void exitApp() {
        Log.debug("QPMMIDlet.exitApp()");
        canvas.stop();
        midlet.onExitApp();
        midlet.state = 3;
        // Under MIDP the platform does not call destroyApp after notifyDestroyed, so onExitApp
        // runs once on this path.
        midlet.notifyDestroyed();
    }

    /**
     * Returns null on any failure, so callers must check the result.
     */
    public static Image loadImage(String filename) {
        Image img = null;
        try {
            img = Image.createImage(filename);
        } catch (Exception e) {
            Log.error("Load image failed: " + filename);
        }
        return img;
    }

    public static String loadResourceText(String filename) {
        byte[] data = loadResourceData(filename);
        return data == null ? null : utf8_to_8859_1(data);
    }

    /**
     * The buffer is sized from available(), so the data is only as long as that estimate. A
     * missing resource throws; an IOException returns the buffer as far as it was filled, or null
     * if available() itself failed.
     */
    public static byte[] loadResourceData(String filename) {
        byte[] buf = null;
        InputStream iis = midlet.getClass().getResourceAsStream(filename);
        if (iis == null) {
            throw new RuntimeException("Resource " + filename + " does not exist");
        }
        try {
            int availableSize = iis.available();
            buf = new byte[availableSize];
            // read may deliver fewer bytes than asked for, so it is called until the buffer is full
            int n = 0, r;
            while (n < availableSize && (r = iis.read(buf, n, availableSize - n)) > 0) {
                n += r;
            }
        } catch (IOException iex) {
            Log.error(iex.getMessage(), iex);
        } finally {
            try {
                iis.close();
            } catch (IOException iex) {
                Log.error(iex.getMessage(), iex);
            }
        }
        return buf;
    }

    // Converts UTF-8 encoded bytes to ISO-8859-1 characters
    public static String utf8_to_8859_1(byte[] src) {
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            char c = (char)(src[i]&0xff);
            switch (c) {
                case 0xc2:
                    // change 0xc2XX to 0xXX
                    char c_check = (char)(src[i+1]&0xff);
                    // With a second byte outside 0xA0 to 0xBF, the lead byte itself is emitted and
                    // the next byte is handled on its own.
                    if ((c_check>= 0xa0) && (c_check< 0xc0)) {
                        int c_outcheck = ((c<<8) + c_check)&0xffff;
                        i++;
                        str.append((char)(c_outcheck-49664/*0xc200*/));
                    } else {
                        str.append(c);
                    }
                    break;
                case 0xc3:
                    // change 0xc3XX to 0xXX + 0x40
                    c_check = (char)(src[i + 1]&0xff);
                    if ((c_check>= 128) && (c_check< 192)) {
                        int c_outcheck = ((c<<8) + c_check)&0xffff;
                        i++;
                        str.append((char)((c_outcheck-50048/*0xc380*/+193-1)));
                    } else {
                        str.append(c);
                    }
                    break;
                case 0xe2:  // punctuation and symbols
                    int c_outcheck = ((c<<16) + ((src[i + 1]&0xff) << 8) + (src[i + 2]&0xff))&0xffffff;
                    // Only these four sequences are mapped; any other three-byte 0xE2 sequence is
                    // dropped after a console message.
                    switch (c_outcheck) {
                        case 14844057:    // 0xe28099      8217
                            str.append('\'');  i += 2; break;
                        case 14844061:    // 0xe2809d      8221
                            str.append('"');  i += 2; break;
                        case 14844070:    // 0xe280a6      8230
                            str.append("...");  i += 2; break;
                        case 14844588:    // 0xe282ac      8364
                            str.append((char) 127);   i += 2; break;
                        default:
                            System.out.println("Unsupported character: " + c_outcheck);
                            i += 2;
                    }
                    break;
                 default:   str.append(c);
            }
        }
        return str.toString();
    }
}
