package unnamed;

import com.ixletor.j2me.AppContentMenu;
import com.ixletor.j2me.data.Category;
import com.ixletor.j2me.data.Content;

import javax.microedition.lcdui.Image;

/**
 * A 47x41 grid tile with the content's icon once it is loaded. Select plays a channel or opens a
 * category, as the content menu does.
 */
public final class ContentCell extends ClickableView implements ActionHandler {

    private Content content;
    private Image icon;

    public ContentCell(Content content) {
        super(47, 41);
        this.content = content;
        icon = content.getIcon();
        listener = this;
    }

    public final void onAction(Widget w) {
        ContentItem.handleMenuAction(content instanceof Category ? AppContentMenu.selectItem : AppContentMenu.playItem, content);
    }

    public final void setFocused(boolean focused) {
        super.setFocused(focused);
        skipRepaint = false;
    }

    public final void update() {
        // A focus change or a newly loaded icon repaints the tile for one frame.
        Image i = content.getIcon();
        skipRepaint = (i == icon);
        icon = i;
    }

    public final void paint(Painter g) {
        if (icon != null) {
            g.drawImage(icon, width >> 1, height >> 1, Painter.HCENTER | Painter.VCENTER);
        }
        if (focused) {
            g.setColor(0xFF205080);
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawRect(1, 1, width - 3, height - 3);
        }
    }
}
