/*
 * Holds a string as one TextItem child per line and rebuilds those children through wrapLines
 * whenever the text, width, insets or resolved font change. With no wrap width the whole text is
 * one item and the view takes that item's size; otherwise lines end after spaces, hyphens, tab
 * padding and carriage returns, on newlines, and mid-word when a word alone is too wide. setBounds
 * turns the clip rectangle into a range of line indexes, so only the first and last visible lines
 * are clipped one by one.
 */
package unnamed;

import com.ixletor.j2me.toolkit.ui.QPMFont;
import com.ixletor.j2me.toolkit.ui.View;

import java.util.Vector;

public final class WrappedText extends View {

    public String   text;
    private QPMFont font;
    public boolean  wrap;
    public int      anchor;
    private int     tabWidth = 4;

    /**
     * A wrap width of 0 turns wrapping off.
     */
    public WrappedText(String text) {
        this(text, (QPMFont) null, 0);
    }

    public WrappedText(String text, QPMFont formattingFont) {
        this(text, formattingFont, 0);
    }

    public WrappedText(String text, QPMFont formattingFont, int wrapWidth) {
        this(text, formattingFont, wrapWidth, 4);
    }

    /**
     * The public constructors all pass anchor 4, which each line receives as flags through
     * addChildWithFlags.
     */
    private WrappedText(String text, QPMFont formattingFont, int wrapWidth, int anchor) {
        super(wrapWidth, 0);
        this.text = text;
        wrap = wrapWidth > 0;
        // The override is set before the font is read, and the font before wrapLines, which
        // measures every character with it.
        fontOverride = formattingFont;
        font = getFont();
        setLayout(new DockLayout(2, 0));
        this.anchor = anchor;
        wrapLines(this);
    }

    public final void setText(String newText) {
        // This compares references, so an equal but distinct string still rewraps.
        if (text != newText) {
            text = newText;
            wrapLines(this);
        }

    }

    public final void setWidth(int value) {
        // Each size or inset setter rewraps only on a real change, since wrapping depends on the
        // content width.
        if (width != value) {
            super.setWidth(value);
            wrapLines(this);
        }

    }

    public final void setTop(int value) {
        if (top != value) {
            super.setTop(value);
            wrapLines(this);
        }

    }

    public final void setLeft(int value) {
        if (left != value) {
            super.setLeft(value);
            wrapLines(this);
        }

    }

    public final void setRight(int value) {
        if (right != value) {
            super.setRight(value);
            wrapLines(this);
        }

    }

    public final void setInsets(int topInset, int bottomInset, int leftInset, int rightInset) {
        if (top != topInset || bottom != bottomInset || left != leftInset || right != rightInset) {
            super.setInsets(topInset, bottomInset, leftInset, rightInset);
            wrapLines(this);
        }

    }

    public final void doLayout() {
        QPMFont current;
        // Only a change of resolved font forces a rewrap.
        if ((current = getFont()) != font) {
            font = current;
            wrapLines(this);
        }

    }

    private int lineCount() {
        return children.size();
    }

    private int lineHeight() {
        return font.height;
    }

    public final void setFocused(boolean focused) {
        ((Component) this).focused = focused;
    }

    public final boolean containsFocusable() {
        return false;
    }

    public final int handleInput(int key) {
        return key;
    }

    public final void setBounds(int clipLeft, int clipTop, int clipRight, int clipBottom) {
        super.state = Component.clipState(clipLeft, clipTop, clipRight, clipBottom, x, y, x + width, y + height);
        int offsetX = x + left - super.scrollX;
        int offsetY = y + top - scrollY;
        // The clip rectangle is moved into content coordinates and clamped to the scrolled content
        // area.
        super.originX = Math.max(clipLeft - offsetX, super.scrollX);
        super.originY = Math.max(clipTop - offsetY, scrollY);
        super.endX = Math.min(clipRight - offsetX, super.scrollX + getContentWidth());
        super.endY = Math.min(clipBottom - offsetY, scrollY + getContentHeight());
        int firstLine;
        int lastLine;
        int lineHeight;
        if (super.state == 0) {
            lineHeight = lineHeight();
            firstLine = super.originY / lineHeight;
            lastLine = super.endY / lineHeight;
            int line;
            for (line = 0; line < firstLine; line++) {
                ((TextItem) children.elementAt(line)).state = -1;
            }

            if (firstLine >= 0 && firstLine < children.size()) {
                ((TextItem) children.elementAt(firstLine)).setBounds(super.originX, super.originY, super.endX, super.endY);

                for (line = firstLine + 1; line < lastLine; line++) {
                    ((TextItem) children.elementAt(line)).state = 1;
                }
            }

            if (lastLine >= 0 && lastLine < children.size()) {
                ((TextItem) children.elementAt(lastLine)).setBounds(super.originX, super.originY, super.endX, super.endY);

                for (line = lastLine + 1; line < children.size(); line++) {
                    ((TextItem) children.elementAt(line)).state = -1;
                }
            }
        } else {
            // Any nonzero view state is copied to every line.
            for (lineHeight = 0; lineHeight < children.size(); ++lineHeight) {
                ((TextItem) children.elementAt(lineHeight)).state = super.state;
            }
        }

    }

    // Splits the text into TextItem lines that fit the content width.
    private static void wrapLines(WrappedText view) {
        // Old lines are dropped by replacing the vector, and contentWidth and contentHeight
        // restart at 0; the unwrapped branch reads them back after adding its single item.
        view.children = new Vector();
        view.contentWidth = 0;
        view.contentHeight = 0;
        if (!view.wrap) {
            view.addChild(new TextItem(view.text, view.font));
            view.width = view.contentWidth;
            view.height = view.contentHeight;
        } else {
            try {
                int anchor = view.anchor;
                // A null text throws here; the catch swallows it and leaves no lines.
                char[] chars = view.text.toCharArray();
                int maxWidth = view.getContentWidth();
                // lineWidth is the current line's pixel width, breakWidth its width up to the last
                // break point, and segmentStart the first character not yet copied into line.
                int lineWidth = 0;
                int breakWidth = 0;
                int segmentStart = 0;
                StringBuffer line = new StringBuffer();
                int lineDone = 0;
                int spaceWidth = view.font.charWidth(' ');

                for (int index = 0; index < chars.length; ++index) {
                    int charWidth = view.font.charWidth(chars[index]);
                    switch (chars[index]) {
                        case '\t': {
                            line.append(chars, segmentStart, index - segmentStart);
                            segmentStart = index + 1;
                            // Pads to the next multiple of tabWidth: at 6 characters column is 2,
                            // so two spaces are added and the break point falls after them.
                            int column = line.length() % view.tabWidth;
                            while (true) {
                                line.append(' ');
                                lineWidth += spaceWidth;
                                if ((column + 1) % view.tabWidth == 0) {
                                    breakWidth = lineWidth;
                                    break;
                                }
                                column++;
                            }
                            break;
                        }
                        case '\n':
                            line.append(chars, segmentStart, index - segmentStart);
                            segmentStart = index + 1;
                            // The newline stays in the line's text; the line ends and both widths
                            // restart.
                            line.append('\n');
                            lineWidth = 0;
                            breakWidth = 0;
                            lineDone = 1;
                            break;
                        case '\r':
                            line.append(chars, segmentStart, index - segmentStart);
                            segmentStart = index + 1;
                            // The carriage return is left out of the text and adds no width, but
                            // marks a break point.
                            breakWidth = lineWidth;
                            break;
                        case ' ':
                            line.append(chars, segmentStart, index - segmentStart);
                            line.append(' ');
                            segmentStart = index + 1;
                            breakWidth = lineWidth += spaceWidth;
                            break;
                        case '-':
                            line.append(chars, segmentStart, index - segmentStart);
                            // The hyphen stays pending and falls through to add its width;
                            // breakWidth is taken before it, so an overflow here carries the
                            // hyphen to the next line.
                            segmentStart = index;
                            breakWidth = lineWidth;
                        default:
                            lineWidth += charWidth;
                            break;
                    }

                    if (lineWidth > maxWidth) {
                        int carried;
                        // If the part after the last break fits a line of its own and something
                        // precedes it, that part is carried over; otherwise the line is cut before
                        // the current character. With 10 px characters and maxWidth 50, "ab cdef"
                        // overflows at e (60): 60 - 30 fits, so "ab " is emitted and "cde" carries
                        // 30.
                        if (lineWidth - breakWidth <= maxWidth && line.length() != 0) {
                            carried = lineWidth - breakWidth;
                        } else {
                            line.append(chars, segmentStart, index - segmentStart);
                            segmentStart = index;
                            carried = charWidth;
                        }

                        lineWidth = carried;
                        breakWidth = carried;
                        lineDone = 1;
                    }

                    // Without an overflow the hyphen joins this line and the break point moves
                    // after it.
                    if (lineDone == 0 && chars[index] == '-') {
                        line.append('-');
                        ++segmentStart;
                        breakWidth += charWidth;
                    }

                    if (lineDone == 1) {
                        view.addChildWithFlags(new TextItem(line.toString(), view.font), anchor);
                        line.delete(0, line.length());
                        lineDone = 0;
                    }
                }

                if (segmentStart < chars.length) {
                    line.append(chars, segmentStart, chars.length - segmentStart);
                }

                // Empty text still yields one empty line, so the view is never left without a
                // line.
                if (line.length() > 0 || view.lineCount() == 0) {
                    view.addChildWithFlags(new TextItem(line.toString(), view.font), anchor);
                }
            } catch (Exception ignored) {
            }

            // Only the height follows the lines; the width is left as it is.
            view.height = view.contentHeight;
        }
    }
}
