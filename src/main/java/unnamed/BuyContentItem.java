package unnamed;

import com.ixletor.j2me.AppContentMenu;
import com.ixletor.j2me.AppDialog;
import com.ixletor.j2me.app;
import com.ixletor.j2me.data.BuyContent;
import com.ixletor.j2me.toolkit.util.ArrayList;

import javax.microedition.lcdui.Image;

public final class BuyContentItem extends ContentItem {
    private Image       typeIcon;

    private MenuAction[] menuActions;

    public BuyContentItem(Object data, int width, int height) {
        super(data, width, height);

        BuyContent buy = (BuyContent) data;

        // Entries go into a growable list first because their count depends on which fields are
        // empty; the array below is sized from it.
        ArrayList menu = new ArrayList();
        if (buy.previewUrl.length() > 0) {
            menu.add(AppContentMenu.buyItem);
        }
        if (buy.previewUrl.length() > 0) {
            menu.add(AppContentMenu.previewItem);
        }
        if (buy.details.length() > 0) {
            menu.add(AppContentMenu.detailItem);
        }

        menuActions = new MenuAction[menu.size];
        for (int i = 0; i < menuActions.length; i++) {
            menuActions[i] = (MenuAction) menu.get(i);
        }

        // Content type 112 selects the ringtone icon; every other value gets the wallpaper icon.
        typeIcon = (buy.contentType == 112) ? ListItem.ringtoneIcon : ListItem.wallpaperIcon;

        String priceString = app.getPriceString(buy.price, false);

        TextLine price = new TextLine(priceString, app.fontDefaultPlain);
        price.setWidth(width - 2 * 15);
        price.alignment = Painter.VCENTER;

        // The label starts at x 17, just right of the 12-pixel icon drawn at x 2.
        addChild(new Label(data.toString(), 17, 1, width - 2 * 15 - 20, 16));
        addChild(price);
    }

    public final int handleKey(int key) {
        switch (key) {
        case 8:
            BuyContent buy = (BuyContent)data;

            if (buy.previewUrl.startsWith("http://")) {
                app.showBuyOrPreviewDialog((BuyContent) data, true);
            } else {
                app.showDialog(new AppDialog(app.getString("DIALOG_INFO_TITLE"), app.getString("CONTENT_UNAVAILABLE"), new TextButton(app.getString("DIALOG_BUTTON_OK"))));
            }
            key = -9999;
            break;
        }

        return super.handleKey(key);
    }

    public final void paint(Painter g) {
        if (focused) {
            for (int i = 0; i < 16; i++) {
                // The index climbs 0 to 7 and then falls back (i=8 gives 7, i=15 gives 0), so the
                // 16 rows form a gradient mirrored around the middle.
                g.setColor(ContentItem.gradientColors[(i <= 7) ? i : 15 - i]);
                g.drawLine(0, i, width, i);
            }
            // Icon images hold 12-pixel frames side by side; focus uses the frame at x 24 and the
            // unfocused row the one at x 12.
            g.drawRegion(typeIcon, 24, 0, 12, 12, 0, 2, 2, Painter.LEFT | Painter.TOP);
        } else {
            for (int i = 0; i < 14; i++) {
                g.setColor(ContentItem.shadowColors[i]);
                g.drawLine(0, i + 1, width, i + 1);
            }
            g.setColor(-8355712);
            g.drawRect(0, 0, width - 1, height - 1);
            g.drawRegion(typeIcon, 12, 0, 12, 12, 0, 2, 2, Painter.LEFT | Painter.TOP);
        }

        setTextColor(focused ? -1 : -11184811);
        super.paint(g);
    }
}
