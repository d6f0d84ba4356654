package unnamed;

import com.ixletor.j2me.app;
import com.ixletor.j2me.toolkit.ui.QPMFont;

/**
 * One action of the content menu: its label on one 11 px line. ContentItem, the listener, runs
 * the action when it is selected.
 */
public class MenuAction extends ClickableView {
    public String label;

    public MenuAction(String label) {
        super(app.fontDefaultPlain.stringWidth(label) + 24, 11);
        this.label = label;
    }

    public void paint(Painter painter) {
        QPMFont f = getFont();
        painter.font = f;
        painter.setColor(focused ? 0xFFFFFFFF : getTextColor());
        painter.drawString(label, 16, (height - f.height) >> 1, Painter.TOP | Painter.LEFT);
    }
}
