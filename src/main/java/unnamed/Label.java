/*
 * Draws a string, wrapped or not, inside the widget's bounds in the inherited font and text
 * colour; the setters change the text, clip width and wrapping used by the next paint.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;

/**
 * Text in fixed bounds, drawn in the inherited text colour. Text wider than maxWidth is cut;
 * wrapped text breaks at spaces within the width.
 */
public class Label extends Widget {
    private String text;
    private int maxWidth;
    private boolean wrapped;

    public Label(String text, int x, int y, int w, int h) {
        super(x, y, w, h);
        this.text = text;
        maxWidth = w;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public void paint(Painter painter) {
        if (text == null) {
            return;
        }
        QPMFont f = getFont();
        painter.font = f;
        painter.setColor(getTextColor());
        painter.clipRect(0, 0, maxWidth, height);
        int y = 0, start = 0;
        while (start < text.length()) {
            int end = text.length();
            if (wrapped) {
                // Each pass moves end back to the last space before it that lies after start, or
                // else back by one character, until the piece fits or one character remains, so
                // every line takes at least one character and the loop ends.
                while (end > start + 1 && f.stringWidth(text.substring(start, end)) > maxWidth) {
                    int space = text.lastIndexOf(' ', end - 1);
                    end = space > start ? space : end - 1;
                }
            }
            painter.drawString(text.substring(start, end).trim(), 0, y, Painter.TOP | Painter.LEFT);
            y += f.height;
            start = end;
        }
    }
}
