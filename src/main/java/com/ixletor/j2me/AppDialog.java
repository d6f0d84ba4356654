/*
 * Shows a modal dialog: a skinned frame built from three images, a bold title, and a body that
 * stacks a content view over a panel of up to two buttons. The body is centred vertically, or
 * placed below a playing video when there is one. handleKey swallows close and digit keys. When
 * the base handler returns FIRE, the dialog hides itself and reports itself to listener. update
 * counts frames and, after setTimeout, closes the dialog by feeding it FIRE once the delay has
 * passed. The static helpers give the content width and build divider views of that width.
 */
package com.ixletor.j2me;

import com.ixletor.j2me.toolkit.ui.QPMCanvas;
import com.ixletor.j2me.toolkit.ui.QPMMIDlet;
import com.ixletor.j2me.toolkit.ui.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import unnamed.ActionHandler;
import unnamed.ClickableView;
import unnamed.MenuBackgroundView;
import unnamed.Painter;
import unnamed.StackLayout;
import unnamed.TextView;
import unnamed.Widget;

/**
 * 对话框
 */
public class AppDialog extends MenuBackgroundView implements ActionHandler {

    /**
     * Loaded when the class initialises. On a 176-px screen the dialog width comes straight from
     * topImage's width.
     */
    private static Image topImage = QPMMIDlet.loadImage("/images/dlgTop.png");
    private static Image middleImage = QPMMIDlet.loadImage("/images/dlgMiddle.png");
    private static Image bottomImage = QPMMIDlet.loadImage("/images/dlgBottom.png");
    private static int topImageWidth = topImage.getWidth();
    /**
     * On a 176-px screen the width is the top image's width, and otherwise three quarters of the
     * screen, e.g. 240 gives 180.
     */
    private final static int dialogWidth = app.getCanvas().screenWidth == 176 ? topImage.getWidth() :
            app.getCanvas().screenWidth * 3 / 4;
    /**
     * Leaves 12 px on each side, matching the two 12s passed to bodyView.setPadding; e.g. 180
     * gives 156.
     */
    private final static int contentWidth = dialogWidth - 12 - 12;
    private View bodyView;
    private String title;
    private View buttonPanel;
    /**
     * 对话框关闭时通知的监听者
     */
    public ActionHandler listener;
    /**
     * Auto-close delay in seconds; 0 means the dialog never closes by itself.
     */
    private int autoCloseDelay;
    /**
     * Frames counted since construction, the last setTimeout or the last auto-close.
     */
    private int frameCounter;

    public AppDialog(String title, String message) {
        this(title, message, null, null);

    }

    /**
     * 构造函数
     *
     * @param title      标题
     * @param message    对话框显示的信息
     * @param leftAction 左边的按钮
     */
    public AppDialog(String title, String message, ClickableView leftAction) {
        this(title, message, leftAction, null);
    }

    public AppDialog(String title, String message, ClickableView leftAction, ClickableView rightAction) {
        // Wraps the message into a text view exactly contentWidth wide.
        this(title, new TextView(message, app.fontDefaultPlain, contentWidth), leftAction, rightAction);
    }

    public AppDialog(String title, View contentView, ClickableView leftAction, ClickableView rightAction) {
        this.title = title;
        font = app.fontDefaultPlain;
        setTextColor(app.WHITE);
        bodyView = new View(10, 0, dialogWidth, 0);
        bodyView.setPadding(22, 6, 12, 12);
        bodyView.autoSize = 2;
        bodyView.clipToBounds = false;
        bodyView.layoutManager = new StackLayout(2, 4);
        bodyView.addChild(contentView);
        buttonPanel = new View(-2, 0, contentWidth + 2, 0);
        buttonPanel.autoSize = 2;

        // With only a left button, the buttons sit with no spacing between them.
        if (leftAction != null) {
            buttonPanel.layoutManager = new StackLayout(1, 0);
            leftAction.alignment = Painter.LEFT;
            buttonPanel.addChild(leftAction);
        }
        if (rightAction != null) {
            // Spacing is the panel width minus both button widths, which pushes the right button
            // to the far edge. leftAction must be non-null whenever rightAction is, because its
            // width is read here.
            int spacing = buttonPanel.getContentWidth() - leftAction.width - rightAction.width;
            buttonPanel.layoutManager = new StackLayout(1, spacing);
            rightAction.alignment = Painter.RIGHT;
            buttonPanel.addChild(rightAction);
        }

        bodyView.addChild(buttonPanel);
        // onShow runs before bodyView.height is read below to position the dialog.
        bodyView.onShow();
        bodyView.alignment = Painter.HCENTER;
        //计算对话框的Y坐标
        int dialogY = (AppView.canvas.screenHeight - bodyView.height + 20) >> 1;
        Widget playingVideo;
        if ((playingVideo = app.getPlayingVideo()) != null) {
            //如果当前正在放片,将对话框的位置移至视频的下面
            dialogY = (playingVideo.getAbsoluteY() + playingVideo.height);
            // Adds half of any space left below the video. For example, a video ending at y 150 on
            // a 320-px screen with a 100-px body gives 150 + 35 = 185. When no space is left, the
            // max keeps the dialog at the video's bottom edge.
            dialogY += Math.max(0, (AppView.canvas.screenHeight - dialogY - bodyView.height) >> 1);
        }
        // Without a playing video this is the centred value; e.g. screen 320 and body 200 give
        // (320 - 200 + 20) >> 1 = 70.
        bodyView.y = dialogY;
        addChild(bodyView);
        // No auto-close until setTimeout is called.
        autoCloseDelay = 0;
        frameCounter = 0;
    }

    public void setFocused(boolean focus) {
        AppView.canvas.resetClip();
        super.setFocused(focus);
    }

    /**
     * 按键事件处理函数
     */
    public int handleKey(int key) {
        // Lets bodyView repaint after a key press; update sets the flag again from the second
        // frame on.
        bodyView.skipRepaint = false;
        switch (key) {
            // There is no break, so close and digit keys are swallowed as -9999 and then fall into
            // the arrow case. Any of these keys cancels a pending auto-close while a child has
            // focus. Swallowing digits keeps them from starting channel input.
            case -7:
            case -6:
            case -1001:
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
                key = -9999;
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.LEFT:
            case Canvas.RIGHT:
                if (getFocusedChild() != null) {
                    autoCloseDelay = 0;
                }
        }
        // The dialog closes only when the base handler hands back FIRE, and the listener then
        // receives this dialog.
        int code = super.handleKey(key);
        if (code == Canvas.FIRE) {
            this.visible = false;
            onAction(this);
        }

        // Every key is reported as handled, so no key reaches views behind the dialog.
        return -9999;
    }

    public final void paint(Painter graphics) {
        paintBackground(graphics);
        int x = bodyView.x;
        int y = bodyView.y;
        int width = bodyView.width;
        int bottomImagePos = y + bodyView.height - bottomImage.getHeight();
        int middleImageHeight = middleImage.getHeight();
        int rowY = y + topImage.getHeight();

        // Tiles the middle image in rows every 4 px, from below the top image down to where the
        // bottom image starts.
        while (rowY <= bottomImagePos) {
            // Each image is split in two. The left part is drawn from the left edge, and the part
            // starting 10 px in is drawn right-aligned at x + width. The halves meet or overlap
            // when width is at most 2 * (topImageWidth - 10).
            graphics.drawRegion(middleImage, 0, 0, topImageWidth - 10, middleImageHeight, 0, x, rowY,
                    Painter.TOP | Painter.LEFT);
            graphics.drawRegion(middleImage, 10, 0, topImageWidth - 10, middleImageHeight, 0, x + width, rowY,
                    Painter.TOP | Painter.RIGHT);
            rowY += 4;
        }

        // The top and bottom images are drawn after the middle rows, so they cover any rows that
        // overlap them.
        int topImageHeight = topImage.getHeight();
        graphics.drawRegion(topImage, 0, 0, topImageWidth - 10, topImageHeight, 0, x, y, Painter.TOP | Painter
                .LEFT);
        graphics.drawRegion(topImage, 10, 0, topImageWidth - 10, topImageHeight, 0, x + width, y,
                Painter.TOP | Painter.RIGHT);

        int bottomImageHeight = bottomImage.getHeight();
        graphics.drawRegion(bottomImage, 0, 0, topImageWidth - 10, bottomImageHeight, 0, x, bottomImagePos,
                Painter.TOP | Painter.LEFT);
        graphics.drawRegion(bottomImage, 10, 0, topImageWidth - 10, bottomImageHeight, 0, x + width, bottomImagePos,
                Painter.TOP | Painter.RIGHT);
        graphics.font = app.fontDefaultBold;
        // The text colour is app.WHITE, so the title is drawn in white.
        graphics.setColor(getTextColor());
        // The title is placed at 11 px in and 2 px down, over the top image.
        graphics.drawString(title, x + 12 - 1, y + 2, Painter.TOP | Painter.LEFT);
        // Children are drawn last, on top of the frame and title.
        super.paint(graphics);
    }

    public final void update() {
        // bodyView, repainted after handleKey, skips repainting again from the second frame on.
        if (frameCounter > 0) {
            bodyView.skipRepaint = true;
        }

        //检查是否需要在经过几帧之后强制关闭对话框
        if (autoCloseDelay > 0 && frameCounter >= autoCloseDelay * QPMCanvas.getFps()) {
            // The delay is converted to frames; e.g. 3 seconds at 10 fps gives 30 frames. The
            // dialog closes only if the base handler turns this FIRE back into FIRE. Either way
            // the count restarts.
            handleKey(Canvas.FIRE);
            frameCounter = 0;
        }
        frameCounter++;
        super.update();
    }

    /**
     * 对话框的关闭回调
     */
    public void onAction(Widget widget) {
        // With no listener, closing just hides the dialog.
        if (listener != null) {
            listener.onAction(widget);
        }
    }

    /**
     * 自动关闭对话框前的等待时间
     */
    public final void setTimeout(int seconds) {
        // Resetting the counter makes the delay count from this call, and passing 0 turns
        // auto-close off.
        autoCloseDelay = seconds;
        frameCounter = 0;
    }

    public final void setDefaultButton(Widget button) {
        // Gives the button focus, so FIRE activates it first.
        focusDescendant(button);
    }

    public static int getDialogContentWidth() {
        // The width a content view needs to fit the dialog; it is shared by every dialog.
        return contentWidth;
    }

    /**
     * 添加分割线
     */
    public static View createDivider(final int margin, int thickness) {
        // Height is thickness + 1 + margin, so margin 4 and thickness 2 give 7.
        return new View(contentWidth, thickness + 1 + margin) {
            /**
             * 把Y坐标赋值给分割线的Y坐标
             */
            private final int dividerY = margin;

            /*
             * 画分割线的函数
             */
            public final void paint(Painter graphics) {
                graphics.setColor(app.LIGHT_GRAY);
                // Here width is the view's own field (contentWidth). The line
                // sits margin px from the top.
                graphics.drawLine(0, dividerY, width - 1, dividerY);
                super.paint(graphics);
            }
        };
    }
}
