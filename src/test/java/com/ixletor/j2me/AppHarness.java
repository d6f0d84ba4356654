package com.ixletor.j2me;

import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import server.StubServer;
import unnamed.Widget;

/**
 * Runs the MIDlet in MicroEmulator, headless and in-process, with the JAD pointed at a stand-in
 * server on a free port; sends keys to the canvas and reads what it shows.
 */
public final class AppHarness {
    public static StubServer server;

    /** Starts the server (unless down) and the MIDlet, as the start command does. */
    public static void start(boolean serverUp) throws Exception {
        int port;
        if (serverUp) {
            server = new StubServer(0);
            server.start();
            port = server.getPort();
        } else {
            ServerSocket socket = new ServerSocket(0);
            port = socket.getLocalPort();
            socket.close();
        }
        String jad = new String(Files.readAllBytes(Paths.get("app.jad")), "ISO-8859-1")
                .replaceAll("Server-Url: .*", "Server-Url: http://localhost:" + port + "/");
        File file = File.createTempFile("app", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.getBytes("ISO-8859-1"));
        out.close();
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", file.getPath(), "com.ixletor.j2me.app" });
    }

    /** Starts with the server up and waits for Home, with no dialog, and its grids slid in. */
    public static void startAtHome() throws Exception {
        start(true);
        waitFor("the home view", new Callable<Boolean>() {
            public Boolean call() {
                return screen() instanceof unnamed.HomeView && dialog() == null;
            }
        });
        Thread.sleep(1000);
    }

    /** Presses and releases a key, then gives the paint thread time to handle it. */
    public static void press(int keyCode) throws InterruptedException {
        QPMMIDlet.canvas.keyPressed(keyCode);
        QPMMIDlet.canvas.keyReleased(keyCode);
        Thread.sleep(400);
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static View screen() {
        return QPMMIDlet.canvas.currentView;
    }

    /** The dialog or menu on top, when it is shown. */
    public static View dialog() {
        View v = QPMMIDlet.canvas.focusedView;
        return v != null && v.visible ? v : null;
    }

    /** All text held by a widget and its visible children, one piece a line. */
    public static String text(Widget w) throws IllegalAccessException {
        StringBuffer sb = new StringBuffer();
        for (Class c = w.getClass(); c != Object.class; c = c.getSuperclass()) {
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == String.class && !java.lang.reflect.Modifier.isStatic(fields[i].getModifiers())) {
                    fields[i].setAccessible(true);
                    Object value = fields[i].get(w);
                    if (value != null) {
                        sb.append(value).append('\n');
                    }
                }
            }
        }
        if (w instanceof View) {
            View v = (View) w;
            for (int i = 0; i < v.children.size; i++) {
                Widget child = (Widget) v.children.get(i);
                if (child.visible) {
                    sb.append(text(child));
                }
            }
        }
        return sb.toString();
    }
}
