/*
 * Shows a popup context menu that lists MenuAction rows stacked vertically. The constructor points
 * every given action's listener at one handler and adds the actions as children. handleKey filters
 * keys before the base handler sees them. Close keys hide the menu, UP and DOWN wrap focus at the
 * ends, and FIRE hides the menu but still goes to the base handler. Any other key is replaced with
 * -9999, the value this code passes when there is no key left to handle. update marks the menu to
 * skip repainting every frame, and handleKey clears that mark.
 */
package com.ixletor.j2me;

import javax.microedition.lcdui.Canvas;

import unnamed.ActionHandler;
import unnamed.MenuAction;
import unnamed.Painter;
import unnamed.StackLayout;
import unnamed.Widget;

/**
 * 内容的上下文菜单 (View)
 */
public class AppContentMenu extends AppView {
    static {
        // 关闭项只被创建, 不被保留
        new MenuAction(app.getString("CONTENT_MENU_CLOSE"));
    }

    /**
     * These actions are static, so every menu shares them. Building a menu rewrites the listener
     * of each action it receives, and the latest menu's handler wins.
     */
    public static MenuAction playItem = new MenuAction(app.getString("CONTENT_MENU_PLAY"));
    public static MenuAction selectItem = new MenuAction(app.getString("CONTENT_MENU_SELECT"));
    public static MenuAction viewAllItem = new MenuAction(app.getString("CONTENT_MENU_VIEW_ALL"));
    public static MenuAction infoItem = new MenuAction(app.getString("CONTENT_MENU_INFO"));
    public static MenuAction addFavouriteItem = new MenuAction(app.getString("CONTENT_MENU_ADD_TO_FAVOURITES"));
    public static MenuAction removeFavouriteItem = new MenuAction(app.getString("CONTENT_MENU_REMOVE_FROM_FAVOURITES"));
    public static MenuAction previewItem = new MenuAction(app.getString("CONTENT_MENU_PREVIEW"));
    public static MenuAction buyItem = new MenuAction(app.getString("CONTENT_MENU_BUY"));
    /**
     * A separate object from infoItem that carries the same label text.
     */
    public static MenuAction detailItem = new MenuAction(app.getString("CONTENT_MENU_INFO"));

    /**
     * One row per action, sized to fit them; the item carries the actions out.
     */
    public AppContentMenu(MenuAction[] actions, ActionHandler item) {
        layoutManager = new StackLayout();
        setPadding(2, 2, 0, 0);
        autoSize = 3;
        for (int i = 0; i < actions.length; i++) {
            // Overwrites any listener left by an earlier menu that used this shared action.
            actions[i].listener = item;
            addChild(actions[i]);
        }
        onShow();
    }

    /**
     * 覆盖父类的按键事件处理函数
     */
    public final int handleKey(int key) {
        // update sets this back, so the menu is repainted from a key press until the next frame.
        skipRepaint = false;
        switch (key) {
            // These are the codes that AppView.handleKey maps to the menu and back. Here all of
            // them just close the menu and are swallowed.
            case -1001:
            case -7:
            case -6:
                app.hideMenu();
                key = -9999;
                break;
            // UP on the first row wraps focus to the last row. On any other row, UP goes to the
            // base handler unchanged.
            case Canvas.UP:
                if (focusIndex == 0) {
                    focusChild(children.size - 1);
                    key = -9999;
                }
                break;
            case Canvas.DOWN:
                if (focusIndex == children.size - 1) {
                    focusChild(0);
                    key = -9999;
                }
                break;
            // FIRE is not swallowed: the menu is hidden and FIRE still reaches the base handler,
            // so the focused action gets it.
            case Canvas.FIRE:
                app.hideMenu();
                break;
            default:
                // Swallowing every other key keeps digit keys from reaching AppView's
                // channel-number input while the menu is up.
                key = -9999;
                break;
        }
        return super.handleKey(key);
    }

    /**
     * 覆盖父类的绘图函数
     */
    public final void paint(Painter g) {
        // 绘制上下文菜单框架
        g.setColor(app.LIGHT_GRAY);
        // Draws a light gray strip 6 px wide on the left edge, which the tick marks below are
        // drawn over.
        g.fillRoundRect(0, 1, 6, height - 2, 2, 2);
        g.setColor(app.GRAY);
        g.drawRoundRect(1, 1, width - 2, height - 2, 2, 2);

        // Gray ticks every 20 px starting at y 18, with lighter ticks every 20 px starting at y 6.
        for (int lineY = 18; lineY < height; lineY += 20) {
            g.drawLine(1, lineY, 5, lineY);
        }
        g.drawLine(6, 0, 6, height - 1);

        g.setColor(0xFFE0E0E0);
        for (int lineY = 6; lineY < height; lineY += 20) {
            g.drawLine(2, lineY, 5, lineY);
        }

        g.setColor(app.WHITE);
        g.drawLine(7, 0, 7, height - 2);
        g.setColor(app.YELLOW);
        // The yellow body starts at x 7, right of the white separator line, and the dark blue
        // outline is drawn last.
        g.fillRoundRect(7, 1, width - 8, height - 3, 2, 2);
        g.setColor(app.DARK_BLUE);
        g.drawRoundRect(0, 0, width - 2, height - 2, 2, 2);

        // 绘制焦点
        Widget selectedChild = getFocusedChild();

        g.setColor(app.DARK_GRAY);
        // A dark gray arrow is drawn every 11 px from y 7, and the focused row then gets its own
        // white arrow.
        for (int arrowY = 7; arrowY < height; arrowY += 11) {
            g.fillTriangle(12, arrowY, 9, arrowY - 3, 9, arrowY + 3);
        }
        g.setColor(app.BLUE);
        // The blue highlight sits at the focused child's y offset by paddingTop, and it is drawn
        // before super.paint so the row's text lands on top.
        g.fillRect(8, selectedChild.y + paddingTop, width - 11, selectedChild.height);
        g.setColor(app.WHITE);
        int focusArrowY = selectedChild.y + 7;
        g.fillTriangle(12, focusArrowY, 9, focusArrowY - 3, 9, focusArrowY + 3);

        super.paint(g);
    }

    /**
     * 覆盖父类的刷新函数
     */
    public final void update() {
        // Set before super.update runs, so a frame with no key press skips repainting the menu.
        skipRepaint = true;
        super.update();
    }
}
