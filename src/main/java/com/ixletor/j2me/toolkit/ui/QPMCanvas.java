/*
 * Runs the application's frame loop on its own thread and connects it to the MIDP canvas
 * callbacks. Key presses arrive on the event thread, are translated through the Key-Map property
 * and fixed rules, and are queued in a KeyBuffer. Each frame, run takes one key off the queue and
 * dispatches it, paints the views into the offscreen buffer when there is one, asks the platform
 * to repaint the dirty clip, applies a pending size change and updates the views. The clip fields
 * are shared: run computes them, and paint copies or draws that rectangle. start, pause and stop
 * change a small state field that run checks each frame.
 */
package com.ixletor.j2me.toolkit.ui;

import com.ixletor.j2me.toolkit.util.ArrayList;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.KeyBuffer;
import unnamed.Log;
import unnamed.Painter;
import unnamed.Widget;

/**
 * Canvas that owns the paint thread. It holds four view slots that are always painted, updated and
 * checked for visibility in the same order: root, current, main, focused, so each later slot draws
 * over the earlier ones.
 */
public final class QPMCanvas extends Canvas implements Runnable {
    public View currentView, rootView, focusedView;
    public View mainView;
    /**
     * 0 never started, 1 running, 2 paused, 3 stopped; run loops until it sees 3, and in 2 it only
     * sleeps.
     */
    private int state = 0;
    private Thread paintThread;

    /**
     * Target frames per second; at 8 each frame is budgeted 1000 / 8 = 125 ms.
     */
    private static int fps = 8;
    /**
     * Static, so the choice applies to every canvas; flushRepaint reads it on each frame.
     */
    private static boolean fullRepaint = true;

    /**
     * Dirty rectangle in screen coordinates, written on the paint thread and read by paint when
     * the platform calls it.
     */
    private int clipX, clipY, clipWidth, clipHeight;
    /**
     * offscreenBuffer is null when views are drawn straight to the screen Graphics inside paint;
     * screenPainter is used only in that case.
     */
    private Painter screenPainter, offscreenBuffer;
    private Graphics screenGraphics;
    public int screenWidth, screenHeight;
    /**
     * Set on the event thread by sizeChanged and consumed by run after the frame's repaint.
     */
    private boolean sizeDirty;

    /**
     * One [from, to] pair per Key-Map entry; entries that fail to parse keep zeros.
     */
    private int[][] keyMap;
    private KeyBuffer keyBuffer;
    /**
     * Set by flush; the next running frame clears the key queue instead of dispatching.
     */
    private boolean keysResetPending;
    /**
     * Last translated key pressed, or 0 after any key release.
     */
    public int heldKey;

    public QPMCanvas() {
        // Read through QPMMIDlet.midlet, which must already be assigned when this constructor
        // runs; the key map is loaded before initScreen.
        String keyMapString = QPMMIDlet.midlet.getAppProperty("Key-Map");
        if (keyMapString != null) {
            loadKeyMap(keyMapString);
        }
        keyBuffer = new KeyBuffer(32);
        heldKey = 0;

        initScreen();
    }

    /**
     * Also rerun from run after a size change, so it may replace offscreenBuffer. screenWidth and
     * screenHeight are assigned before resetClip and buffer creation because both use them.
     */
    private void initScreen() {
        String fullscreen = QPMMIDlet.midlet.getAppProperty("Fullscreen");
        boolean fullScreenMode = true;
        if (fullscreen != null) {
            Log.debug("Fullscreen: " + fullscreen);
            // Only the exact string "OFF" turns full-screen mode off; any other value, or none,
            // leaves it on.
            if (fullscreen.equals("OFF")) {
                fullScreenMode = false;
            }
        }
        setFullScreenMode(fullScreenMode);
        // Screen-Size has the form "WxH"; for example, "240x320" gives w=240 and h=320. On a
        // NumberFormatException, or with no "x", the platform size is used again.
        int w = super.getWidth(), h = super.getHeight();
        String screenSize = QPMMIDlet.midlet.getAppProperty("Screen-Size");
        if (screenSize != null) {
            int pos = screenSize.indexOf("x");
            try {
                w = Integer.parseInt(screenSize.substring(0, pos));
                h = Integer.parseInt(screenSize.substring(pos+1));
                Log.debug("Screen-Size: " + w + "x" + h);
            } catch(RuntimeException e) {
                w = super.getWidth();
                h = super.getHeight();
                Log.error(e.getMessage(), e);
            }
        }
        screenWidth = w;
        screenHeight = h;
        resetClip();

        int offscreenBufferState = 0;   // auto-detect
        String offscreenBuffer_s = QPMMIDlet.midlet.getAppProperty("Offscreen-Buffer");
        if (offscreenBuffer_s != null) {
            if (offscreenBuffer_s.equals("ON")) {
                offscreenBufferState = 1;
            } else if (offscreenBuffer_s.equals("OFF")) {
                offscreenBufferState = -1;
            }
        }
        // With no property or a value other than "ON" or "OFF", a buffer is made only if the
        // platform does not double buffer; "ON" always makes one and "OFF" makes none.
        if (offscreenBufferState == 0) {
            ensureBuffer();
        } else {
            createOffscreenBuffer(offscreenBufferState == 1);
        }
    }

    /**
     * The buffer is sized to the logical screen size, which may come from Screen-Size rather than
     * the platform.
     */
    private void ensureBuffer() {
        if (!this.isDoubleBuffered()) {
            offscreenBuffer = new Painter(screenWidth, screenHeight);
        }
    }

    /**
     * With false nothing is created and any buffer already held stays.
     */
    private void createOffscreenBuffer(boolean force_on) {
        if (force_on) {
            offscreenBuffer = new Painter(screenWidth, screenHeight);
        }
    }

    // implements interfaces from Canvas
    public final int getHeight() {
        // Both size getters report the logical size set in initScreen, so views see the
        // Screen-Size value even when the platform canvas differs.
        return screenHeight;
    }

    public final int getWidth() {
        return screenWidth;
    }

    /**
     * With a buffer, only the clip rectangle of the image already drawn in run is copied. Views
     * are painted here only when there is no buffer, through a Painter built from this call's
     * Graphics, as one from an earlier call may no longer draw.
     */
    public final void paint(Graphics g) {
        if (offscreenBuffer != null) {
            // Source and destination use the same coordinates, so the buffer maps one to one onto
            // the screen.
            g.drawRegion(offscreenBuffer.image, clipX, clipY, clipWidth, clipHeight, 0, clipX, clipY, Graphics.TOP | Graphics.LEFT);
            return;
        } 
        // The Painter wraps one Graphics object and is rebuilt whenever the platform passes a
        // different one.
        if (screenPainter == null || screenGraphics != g) {
            screenPainter = new Painter(screenGraphics = g);
        }
        screenPainter.setClip(clipX, clipY, clipWidth, clipHeight);
        paintViews(screenPainter);
    }

    public final void sizeChanged(int w, int h) {
        // Only flagged here; initScreen runs later on the paint thread, so the screen fields do
        // not change in the middle of a frame.
        sizeDirty = true;
    }

    private void paintViews(Painter p) {
        // Each view is translated to its own x, y and the translation is undone after it, so every
        // view starts from the canvas origin.
        int tx, ty;
        if (rootView != null && rootView.visible) {
            tx = rootView.x; ty = rootView.y;
            p.translate(tx, ty);
            rootView.paint(p);
            p.translate(-tx, -ty);
        }
        if (currentView != null && currentView.visible) {
            tx = currentView.x; ty = currentView.y;
            p.translate(tx, ty);
            currentView.paint(p);
            p.translate(-tx, -ty);
        }
        if (mainView != null && mainView.visible) {
            tx = mainView.x; ty = mainView.y;
            p.translate(tx, ty);
            mainView.paint(p);
            p.translate(-tx, -ty);
        }
        if (focusedView != null && focusedView.visible) {
            tx = focusedView.x; ty = focusedView.y;
            p.translate(tx, ty);
            focusedView.paint(p);
            p.translate(-tx, -ty);
        }
    }

    /**
     * Runs after flushRepaint in each frame, so changes made here appear in the next frame.
     */
    private void tickViews() {
        if (rootView != null && rootView.visible) {
            rootView.update();
        }
        if (currentView != null && currentView.visible) {
            currentView.update();
        }
        if (mainView != null && mainView.visible) {
            mainView.update();
        }

        if (focusedView != null && focusedView.visible) {
            focusedView.update();
        }
    }

    /**
     * Without full repaint, the clip starts empty and grows over the areas reported by
     * paintWidget, so only those are repainted. An empty clip repaints nothing. With full repaint,
     * the whole screen is. serviceRepaints blocks until paint has run, so the next frame does not
     * draw while paint is copying.
     */
    private void flushRepaint() {
        if (!fullRepaint) {
            // A zero-sized clip makes the first unionClip call take the widget's rectangle as it
            // is.
            setClip(0, 0, 0, 0);
            if (rootView != null && rootView.visible) {
                paintWidget(rootView);
            }
            if (currentView != null && currentView.visible) {
                paintWidget(currentView);
            }
            if (mainView != null && mainView.visible) {
                paintWidget(mainView);
            }
            if (focusedView != null && focusedView.visible) {
                paintWidget(focusedView);
            }
        } else {
            resetClip();
        }
        // Skipped when nothing was marked dirty.
        if (clipWidth > 0 && clipHeight > 0) {
            repaint(clipX, clipY, clipWidth, clipHeight);
            serviceRepaints();
        }
    }

    /**
     * Splits on every occurrence of separator. A trailing separator adds no empty element, but a
     * doubled one does: "a,,b," gives "a", "", "b". Empty text gives an empty Vector.
     */
    private static Vector splitString(String text, String separator) {
        Vector strs = new Vector();
        int curPos = 0, oldPos = 0;
        while (oldPos < text.length()) {
            curPos = text.indexOf(separator, oldPos);
            if (curPos < 0) {
                curPos = text.length();
            }
            String str = text.substring(oldPos, curPos);
            strs.addElement(str);
            oldPos = curPos + separator.length();
        }
        return strs;
    }

    /**
     * For "-6=1,-7=2", keyMap becomes {{-6,1},{-7,2}}. An entry without exactly one "=" keeps
     * {0,0}; if only the second number fails to parse, the first is kept with a target of 0. An
     * empty string leaves keyMap null.
     */
    private void loadKeyMap(String keyMapString) {
        if (keyMapString != null) {
            Vector entries = splitString(keyMapString, ",");
            int size = entries.size();
            if (size > 0) {
                keyMap = new int[size][2];
                for (int i=0;i<size;++i) { // every entries
                    String entry = (String)entries.elementAt(i);
                    Vector pair = splitString(entry, "=");
                    if (pair.size() == 2) {
                        try {
                            keyMap[i][0] = Integer.parseInt((String)pair.elementAt(0));
                            keyMap[i][1] = Integer.parseInt((String)pair.elementAt(1));
                        } catch(NumberFormatException nfe) {
                            Log.error(nfe.getMessage(), nfe);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search in which the first matching entry wins. 0 means no mapping, so a target of 0
     * falls through to the rules in translateKey.
     */
    private int mapKey(int keyCode) {
        int result = 0;
        if (keyMap != null) {
            for (int i=0;i<keyMap.length;++i) {
                if (keyMap[i][0] == keyCode) {
                    result = keyMap[i][1];
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Tries the Key-Map first, then game actions for negative key codes, then a fixed table for
     * the rest. For example, keyCode -1 whose game action is UP becomes UP, while key '2' (50)
     * stays KEY_NUM2 even if the device reports UP for it.
     */
    private int translateKey(int keyCode) {
        int code = mapKey(keyCode);
        if (code != 0) {
            return code;
        }
        int gameAction = 0;
        try {
            gameAction = getGameAction(keyCode);
        } catch(Exception e) {
            Log.error("GameCode not supported", e);
    	}
    	if (keyCode < 0 && gameAction > 0) {
    	    switch (gameAction) {
                case UP:    code = UP; break;
                case DOWN:  code = DOWN; break;
                case LEFT:  code = LEFT; break;
                case RIGHT: code = RIGHT; break;
                case FIRE:  code = FIRE; break;
                // Other game actions, such as GAME_A, keep the raw key code.
                default:    code = keyCode;break;
            }
        } else {
            // standard j2me key definition
            switch (keyCode) {
                case -8:    code = -1001; break;
                // -5 reaches this table only when getGameAction reported no game action for it or
                // threw.
                case -5:    code = FIRE; break;
                case -11:   code = -11; break;
                // MIDP defines KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND as the character codes
                // 48 to 57, 42 and 35, so these cases return their input.
                case 48:    code = KEY_NUM0; break;
                case 49:    code = KEY_NUM1; break;
                case 50:    code = KEY_NUM2; break;
                case 51:    code = KEY_NUM3; break;
                case 52:    code = KEY_NUM4; break;
                case 53:    code = KEY_NUM5; break;
                case 54:    code = KEY_NUM6; break;
                case 55:    code = KEY_NUM7; break;
                case 56:    code = KEY_NUM8; break;
                case 57:    code = KEY_NUM9; break;
                case 42:    code = KEY_STAR; break;
                case 35:    code = KEY_POUND; break;
                // -21 and -22 are folded onto -6 and -7, so handlers only need to test one code
                // per soft key.
                case -21:
                case -6:    code = -6; break;      // left soft key
                case -22:
                case -7:    code = -7; break;      // right soft key
                default:    code = keyCode;break;
            }
        }
        return code;
    }

    /**
     * Runs on the event thread. The key is only queued here and is dispatched one per frame by
     * run. heldKey holds the translated key until release.
     */
    public final void keyPressed(int keyCode) {
        int key = translateKey(keyCode);
        keyBuffer.add(key);
        heldKey = key;
    }

    public final void keyReleased(int keyCode) {
        // Any release clears heldKey, even a release of a key other than the one stored.
        heldKey = 0;
        super.keyReleased(keyCode);
    }

    /**
     * A visible focused view takes the key before the main view. The current view then receives
     * whatever value that handler returned.
     */
    private void dispatchKey(int key) {
        if (focusedView != null && focusedView.visible) {
            key = focusedView.handleKey(key);
        } else if (mainView != null && mainView.visible) {
            key = mainView.handleKey(key);
        }
        if (currentView != null && currentView.visible) {
            currentView.handleKey(key);
        }
    }

    /************************************************************
     * implements thread behaviour
     ************************************************************/
    public final void start() {
        // From 0 a new paint thread is created; from 2 the existing loop simply resumes. Once
        // stopped (3), start does nothing, so the loop cannot be restarted.
        if (state == 0) {
            state = 1;
            paintThread = new Thread(this);
            paintThread.start();
        } else if (state == 2) {
            state = 1;
        }
    }

    public final void pause() {
        // Pausing before the first start sets 3, which makes any later start do nothing. A paused
        // loop keeps ticking at 4 fps without doing frame work.
        if (state == 0) {
            state = 3;
        } else if (state == 1) {
            state = 2;
        } else {
            return;
        }
    }

    public final void stop() {
        // The loop exits the next time it checks state after its sleep; the thread is not joined.
        state = 3;
        paintThread = null;
    }

    public final void run() {
        Log.info("Paint thread started.");  
        long cycleTime, overSleepTime = 0, sleepTime;
        long lastFrame = System.currentTimeMillis();

        resetClip();

        keysResetPending = false;

        while (state != 3) {
            long currentTime = System.currentTimeMillis(); //get current time
            // lastFrame is taken after the previous sleep, so elapsed is the time spent on that
            // frame's work.
            long elapsed = (int) (currentTime - lastFrame);
            // Paused frames use a 1000 / 4 = 250 ms cycle.
            cycleTime = 1000 / (state == 2 ? 4 : fps);
            // sleep on time x overshot from the last frame
            sleepTime = cycleTime - elapsed;
            // At a 125 ms cycle with 40 ms of work and 5 ms of oversleep last time, 85 is above 7,
            // so the sleep is 80 ms; if the work took 130 ms, the result -5 falls to the 2 ms
            // minimum.
            if (sleepTime > overSleepTime + 2L) {
                sleepTime = sleepTime - overSleepTime;
            } else {
                sleepTime = 2L;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException iex) {
                iex.printStackTrace();
                state = 3;
                break;
            }
            overSleepTime = System.currentTimeMillis() - currentTime - sleepTime; // overshot time
            // overshot time for current frame
            lastFrame = System.currentTimeMillis(); // last call to run
            if (state == 1) {
                int key;
                // A reset takes the frame's key slot, so no key is dispatched in that frame.
                if (keysResetPending) {
                    keyBuffer.clear();
                    keysResetPending = false;
                } else {
                    key = keyBuffer.poll();
                    if (key != -9999) { // -9999: buffer empty
                        dispatchKey(key);
                    }
                }
                // Views are drawn into the buffer before flushRepaint so that paint copies a
                // finished frame.
                if (offscreenBuffer != null) {
                    paintViews(offscreenBuffer);
                }
                flushRepaint();
                if (sizeDirty) {
                    sizeDirty = false;
                    initScreen();
                }
                tickViews();
            }
        } // end of main game loop
        Log.info("Paint thread stopped.");
    }

    public final void resetClip() {
        // Marks the whole logical screen dirty.
        clipX = clipY = 0;
        clipWidth = screenWidth;
        clipHeight = screenHeight;
    }

    public final void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    /**
     * Grows the clip to cover the new rectangle, limited to the screen's right and bottom edges
     * and to 0 on the left and top. For example, clip (10,10,20,20) plus (5,40,10,10) on 240x320
     * gives right 30, bottom 50, x 5 and y 10, so the clip becomes (5,10,25,40). The clip counts
     * as empty only when both width and height are 0, and that first rectangle is taken unclamped.
     */
    public final void unionClip(int x, int y, int w, int h) {
        if (clipWidth == 0 && clipHeight == 0) {
            clipX = x; clipY = y; clipWidth = w; clipHeight = h;
        } else {
            int right = Math.max(clipX+clipWidth, Math.min(x+w, screenWidth));
            int bottom = Math.max(clipY+clipHeight, Math.min(y+h, screenHeight));
            clipX = Math.max(0, Math.min(x, clipX));
            clipY = Math.max(0, Math.min(y, clipY));
            clipWidth = right - clipX;
            clipHeight = bottom - clipY;
        }
    }

    private void paintWidget(Widget w) {
        // Compares only the size: a clip as wide and high as the screen is taken as a full
        // repaint, and no more area is added.
        if (clipWidth == screenWidth && clipHeight == screenHeight) {
            return; // already total repaint
        }
        if (!w.visible) {
            return;
        }
        // Views that skip repainting only recurse into their children; other widgets add their own area.
        // The area of a widget not clipped to its bounds extends to measuredWidth/measuredHeight when these are larger.
        if (w.skipRepaint) {
            if (w instanceof View) {
                ArrayList array = ((View)w).children;
                for (int i=0;i<array.size;++i) {
                    Widget child = (Widget)array.get(i);
                    paintWidget(child);
                }
            }
        } else {
            if (w.clipToBounds) {
                unionClip(w.getAbsoluteX(), w.getAbsoluteY(), w.width, w.height);
            }
            unionClip(w.getAbsoluteX(), w.getAbsoluteY(), w.clipToBounds?w.width:Math.max(w.width,w.measuredWidth),w.clipToBounds?w.height:Math.max(w.height,w.measuredHeight));
        }
    }

    /*************************************************************************************
     * Accessors
     *************************************************************************************/
    public final void setCurrentView(View view) {
        // The view being replaced is left as it is; only the new one gets setFocused(true).
        currentView = view;
        if (currentView != null) {
            currentView.setFocused(true);
        }
    }

    public final void setFocusedView(View view) {
        focusedView = view;
        if (focusedView != null) {
            focusedView.setFocused(true);
        }
    }

    public final void flush() {
        // Takes effect on the paint thread's next running frame; heldKey is not touched.
        keysResetPending = true;
    }

    /**
     * fps is private and never assigned outside its initializer, so this returns 8.
     */
    public static int getFps() {
        return fps;
    }

    /**
     * Static, so it switches every canvas from its next frame.
     */
    public static void setFullRepaint(boolean value) {
        fullRepaint = value;
    }

    /**
     * These platform callbacks reach the MIDlet hooks directly, in addition to the calls made from
     * startApp and pauseApp.
     */
    public final void showNotify() {
        QPMMIDlet.midlet.onRestartApp();
    }

    public final void hideNotify() {
        QPMMIDlet.midlet.onPauseApp();
    }
}
