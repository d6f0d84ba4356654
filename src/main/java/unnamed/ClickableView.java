/*
 * Base for widgets that report the select key to an ActionHandler. handleKey turns key 8 into a
 * fireAction call and passes -9999 to the superclass in its place. fireAction notifies the
 * listener field when one is set.
 */
package unnamed;

public abstract class ClickableView extends Widget implements KeyHandler {

    public ActionHandler listener;

    public ClickableView() {
        this(0, 0, 0, 0);
    }

    public ClickableView(int w, int h) {
        this(0, 0, w, h);
    }

    public ClickableView(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public int handleKey(int key) {
        int ret = key;
        switch (key) {
            case 8: // select
                fireAction();
                ret = -9999;
                break;
            default:
                break;
        }

        return super.handleKey(ret);
    }

    public void paint(Painter painter) {
        // do nothing
    }

    /**
     * Does nothing while listener is null, and the handler receives this view as the source.
     */
    public final void fireAction() {
        if (listener != null) {
            listener.onAction(this);
        }
    }
}
