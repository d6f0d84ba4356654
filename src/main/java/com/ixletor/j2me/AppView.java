/*
 * An abstract base for app screens. Each view is sized to the whole screen or to the area between
 * the header and the footer. handleKey lets children handle a key first. It then turns digit keys
 * into channel input and maps -7 to the menu and -6 or -1001 to going back. While loading is
 * unfinished, a key with no visible focused view asks the user whether to quit. update also runs a
 * frame-counted delay before fetching one pending content icon. The static canvas and userAgent
 * are shared by all views, and canvas must be set before any view is built.
 */
package com.ixletor.j2me;

import com.ixletor.j2me.data.Content;
import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.Log;
import unnamed.Painter;
import unnamed.Widget;

/**
 * 视图, 相当于其他GUI框架内的Panel, 负责管理内容的绘图和按键事件处理
 */
public abstract class AppView extends View {

    public static Image headerImage = QPMMIDlet.loadImage("/images/header.png");
    public static int headerHeight = headerImage.getHeight();
    public static int footerHeight = 13;
    /**
     * Read by the constructor, so it must be assigned before the first view is created.
     */
    public static QPMCanvas canvas;
    public static AppUserAgent userAgent;
    public int moduleIndex;
    public int step;

    public AppView() {
        this(false);
    }

    public AppView(boolean fullScreen) {
        // Starts at full screen size; the constructor shrinks it unless fullScreen is true.
        super(canvas.screenWidth, canvas.screenHeight);
        step = 1;
        if (!fullScreen) {
            // Unless full screen, the view sits 1 px inside the border, below the header and above
            // the 13-px footer. On 240x320 with a 30-px header that is (1,31), size 238x275.
            this.setPosition(1, headerHeight + 1);
            this.setSize(width - 2, height - headerHeight - footerHeight - 2);
        }
        font = app.fontDefaultPlain;
    }

    /**
     * 按键事件处理函数
     */
    public int handleKey(int key) {
        try {
            //正在加载...
            if (!app.isLoadSuccess()) {
                Widget view;
                if ((view = canvas.focusedView) == null || !view.visible) {
                    //没有可见的焦点视图, 询问是否退出应用
                    if (key != -9999) {
                        // -9999 means no key is left, so only a real key press opens the exit
                        // confirmation.
                        app.showConfirmExitDialog(false);
                    }
                    return -9999;
                }

                return super.handleKey(key);
            }

            // Children get the key first, and only what they hand back is handled below.
            key = super.handleKey(key);
            key = handleChannelKey(key);

            switch (key) {
                case -7:
                    app.showMenu();
                    key = -9999;
                    break;
                case -6:
                case -1001:
                    app.goBack();
                    key = -9999;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            // The error is logged and the key is returned as it stood when the exception was
            // thrown.
            Log.error("Exception onKeyPressed: " + e.getMessage(), e);
        }

        return key;
    }

    /**
     * Turns a digit key into its number, e.g. KEY_NUM7 - KEY_NUM0 = 7, opens channel input with it
     * and swallows the key. Other keys pass through.
     */
    public static int handleChannelKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                app.showChannelInputDialog(key - Canvas.KEY_NUM0);
                return -9999;
            default:
                return key;
        }
    }

    /**
     * 帧更新函数
     */
    public void update() {
        try {
            // Only one icon request waits at a time. The counter advances once per frame while a
            // request is pending.
            if (app.contentPendingForIcon != null) {
                //如果有内容的缩略图加载请求未完成...
                app.iconLoadingFrameCounter++;

                //判断是否延时时间已到
                if (app.iconLoadingFrameCounter == app.delayBetweenIconLoading) {
                    // Fires on the frame where the count equals the delay; e.g. a count of 0 and a
                    // delay of 5 fetch on the fifth update.
                    Content content = app.contentPendingForIcon;
                    // Cleared before the fetch, so the request is not repeated on later frames
                    // even if the fetch throws.
                    app.contentPendingForIcon = null;
                    userAgent.fetchContentIcon(content);
                }
            }
            super.update();
        }
        catch (Exception e) {
            Log.error("Exception onNextFrame: " + e.getMessage(), e);
        }
    }

    /**
     * 绘图函数
     */
    public void paint(Painter painter) {
        // Exceptions while painting are logged, not thrown, so the frame loop keeps running.
        try {
            super.paint(painter);
        }
        catch (Exception e) {
            Log.error("Exception onPaint: " + e.getMessage(), e);
        }
    }
}
