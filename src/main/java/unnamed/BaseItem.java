package unnamed;

import com.ixletor.j2me.toolkit.ui.View;

/**
 * A row or item that shows one data object. Focus changes reach onFocusChanged and keys reach
 * handleCommand, which subclasses override.
 */
public class BaseItem extends View implements KeyHandler {
    public Object data;

    public BaseItem(Object data, int w, int h) {
        super(w, h);
        this.data = data;
    }

    public void setFocused(boolean focused) {
        onFocusChanged(focused);
    }

    public void onFocusChanged(boolean focused) {
        super.setFocused(focused);
    }

    public int handleKey(int key) {
        return handleCommand(key);
    }

    public int handleCommand(int key) {
        return super.handleKey(key);
    }
}
